/*
 * Checks the Arctanian suit as a player meets it, on a test host that stands in for a live server
 * and client. Each test places a player at its own far x position and gives them the first pieces
 * of the set, helmet first. It then drives damage, falls, effects and ticks through the host and
 * checks health, effects, action-bar text, particles and drawn vertices. Messages and effect
 * refreshes show only after a tick, so most checks come after Host.tick. Retribution waits use
 * Thread.sleep because its release timer runs on wall-clock milliseconds, not ticks.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.BufferBuilder;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The jobs of the Arctanian armour suit, each from the mod's start through the host's move. */
class ArctanianArmorSuitTest {
    /**
     * PIECES and SLOTS are parallel arrays, so index i puts piece i in slot i; wearing(n) depends
     * on this order.
     */
    private static final String[] PIECES = {"arctanian_helmet", "arctanian_chestplate", "arctanian_leggings", "arctanian_boots"};
    private static final EquipmentSlot[] SLOTS = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
    /** Each test plays far from the others, so area hits and particles never cross. */
    private static int nextSite = 1;

    /**
     * Synchronized because nextSite is shared static state. Each call returns a new x 1000 blocks
     * further out: the first gives -51000 and the second -52000, keeping every test well away from
     * the origin and from each other.
     */
    private static synchronized double site() {
        return -50000.0 - 1000.0 * nextSite++;
    }

    /**
     * Looks the id up in the Forge item registry without a null check; a missing id gives whatever
     * the registry returns.
     */
    private static Item item(String namespace, String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(namespace, path));
    }

    /**
     * Uses the vanilla registry under the "minecraft" namespace, so only vanilla effect paths such
     * as "speed" or "fire_resistance" are meant here.
     */
    private static MobEffect effect(String path) {
        return BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation("minecraft", path));
    }

    /** A player wearing the first `pieces` Arctanian pieces (helmet first). */
    private static ServerPlayer wearing(int pieces, double x, double y, double z) {
        // The player starts with no armour. Pieces beyond `pieces` stay empty, so wearing(3)
        // leaves the boots slot bare.
        ServerPlayer player = Host.player(x, y, z);
        for (int i = 0; i < pieces; i++) {
            // A fresh stack for each slot, so no two slots share an ItemStack.
            player.m_8061_(SLOTS[i], new ItemStack(item("arctanias_vault", PIECES[i])));
        }
        return player;
    }

    /**
     * The last message is the newest; null, not an exception, when none was sent, so assertNull
     * can check for silence.
     */
    private static String lastActionBar(ServerPlayer player) {
        List<Component> lines = player.getActionBarMessages();
        return lines.isEmpty() ? null : lines.get(lines.size() - 1).getString();
    }

    private static List<Level.ParticleRecord> particlesSince(int from, String path) {
        // The registered particle type is compared by identity below, so it must be fetched from
        // the same registry that the mod's own calls use.
        Object type = ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("arctanias_vault", path));
        // Fails the test at once when the particle id is not registered, rather than quietly
        // returning an empty list.
        assertNotNull(type, path);
        List<Level.ParticleRecord> all = Host.overworld().getParticles();
        // Only records from index `from` onward count, so callers take the list size before acting
        // and see just the particles that action made.
        return all.subList(from, all.size()).stream().filter(r -> r.options() == type).toList();
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    void fourPiecesAreBoostedNetheriteArmour() {
        // All four pieces are worn, which is the full set the later effects need.
        ServerPlayer player = wearing(4, site(), 64, 0);
        // Expected m_41776_ values for helmet, chestplate, leggings and boots, in PIECES order.
        int[] durability = {448, 652, 611, 530};
        for (int i = 0; i < 4; i++) {
            ItemStack stack = player.m_6844_(SLOTS[i]);
            assertTrue(stack.m_41720_() instanceof ArmorItem, PIECES[i]);
            assertEquals(durability[i], stack.m_41776_(), PIECES[i]);
            assertEquals("arctanias_vault:textures/models/armor/arctanian_armor_atlas.png",
                    stack.m_41720_().getArmorTexture(stack, player, SLOTS[i], null));
        }
        // Attribute values are read after one tick, after the piece modifiers have been applied.
        Host.tick(1);
        // netherite defence 3/8/6/3 raised to the floors 3/9/7/3; knockback resistance 0.1 to 0.12 a piece
        assertEquals(22.0, player.getAttributeValue(Attributes.ARMOR), 1e-6);
        assertEquals(0.48, player.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-6);
    }

    /**
     * With all four pieces, a lava hit returns false, leaves health at 20 and clears the burn set
     * just before. Fire resistance then appears with a duration of exactly 80.
     */
    @Test
    void lavaHitIsCancelledAndLifeSupportTakesOver() {
        ServerPlayer player = wearing(4, site(), 64, 0);
        // Sets the player burning so the test can show that the cancelled lava hit also clears it.
        player.m_20254_(5);

        assertFalse(player.m_6469_(player.m_269291_().lava(), 4.0F));

        assertEquals(20.0F, player.m_21223_());
        assertFalse(player.m_6060_());
        MobEffectInstance fireResistance = player.getEffect(effect("fire_resistance"));
        assertNotNull(fireResistance);
        assertEquals(80, fireResistance.getDuration());
        Host.tick(1);
        // The action bar line comes only after the tick, not at the moment of the hit.
        assertEquals("§bLife Support Reserve active", lastActionBar(player));
    }

    /**
     * The 40 set here reads 300 after the hit, which is the refill the test checks.
     */
    @Test
    void emergencySealCutsTheLethalHitAndTheNextFiveSeconds() {
        ServerPlayer player = wearing(4, site(), 64, 0);
        player.m_20301_(40);

        // 30 on 20 health would kill; the hit still returns true, but only 1.5 is taken, leaving
        // 18.5.
        assertTrue(player.m_6469_(player.m_269291_().m_269425_(), 30.0F));
        assertEquals(18.5F, player.m_21223_(), 1e-4);
        assertEquals(300, player.m_20146_());
        assertTrue(ArctanianEmergencySealVisualState.isActive(player));
        // Eleven ticks pass before reading the bar. This also gives the seal time to run before
        // the follow-up hit.
        Host.tick(11);
        assertEquals("§bEmergency Seal engaged", lastActionBar(player));

        // Inside the seal window a 10-point hit costs only 0.5: 18.5 falls to 18.
        player.m_6469_(player.m_269291_().m_269425_(), 10.0F);
        assertEquals(18.0F, player.m_21223_(), 1e-4);
    }

    @Test
    void retributionCoreStoresHitsAndReleasesOnNearbyMobs() throws InterruptedException {
        double x = site();
        ServerPlayer player = wearing(4, x, 64, 0);
        Mob attacker = Host.mob(x + 2, 64, 0, 20);
        Mob near = Host.mob(x + 5, 64, 0, 20);
        Mob far = Host.mob(x + 12, 64, 0, 20);

        // 10 damage leaves 12 health, so 8 lands and 2 is stored, a 0.8 share.
        player.m_6469_(player.m_269291_().mobAttack(attacker), 10.0F);
        assertEquals(12.0F, player.m_21223_(), 1e-4);
        Host.tick(1);
        assertEquals("§9Retribution Core charging", lastActionBar(player));

        // The release is timed in real milliseconds. Sleeping just over 8 s, then ticking once,
        // triggers it on that tick.
        Thread.sleep(8050);
        // The particle count is taken before the releasing tick, so only that tick's particles are
        // inspected.
        int from = Host.overworld().getParticles().size();
        Host.tick(1);

        // stored 2: 4 + 1.5 * 2 = 7 magic damage to the mobs within 7 blocks
        assertEquals(13.0F, attacker.m_21223_(), 1e-4);
        assertEquals(13.0F, near.m_21223_(), 1e-4);
        assertEquals(20.0F, far.m_21223_(), 1e-4);
        // The release does not cost the wearer anything: health stays at the 12 left by the hit.
        assertEquals(20.0F - 8.0F, player.m_21223_(), 1e-4);
        assertEquals("§9Retribution Core released", lastActionBar(player));
        assertFalse(particlesSince(from, "life_line_red").isEmpty());
    }

    @Test
    void lifeSupportRefreshesEffectsInAndOutOfWaterAndStripsThemWhenAPieceComesOff() {
        double x = site();
        ServerLevel level = Host.overworld();
        level.m_7731_(new BlockPos((int) x, 64, 0), Blocks.WATER.m_49966_(), 3);
        ServerPlayer player = wearing(4, x + 0.5, 64, 0.5);
        // This value reads 300 after the first tick, the same refill the seal gives.
        player.m_20301_(10);

        Host.tick(1);
        assertEquals(1, player.getEffect(effect("speed")).getAmplifier());
        assertNotNull(player.getEffect(effect("jump_boost")));
        assertNotNull(player.getEffect(effect("water_breathing")));
        assertNotNull(player.getEffect(effect("dolphins_grace")));
        // At least 259, not an exact figure, since the refresh may already have counted down by a
        // tick.
        assertTrue(player.getEffect(effect("night_vision")).getDuration() >= 259);
        assertEquals(1, player.getEffect(effect("regeneration")).getAmplifier());
        assertEquals(300, player.m_20146_());
        assertEquals("§bLife Support Reserve active", lastActionBar(player));

        // Moving six blocks up takes the player out of the water. The water-only effects drop on
        // the next tick, while speed, which is not tied to water, stays.
        player.m_6034_(x + 0.5, 70, 0.5);
        Host.tick(1);
        assertNull(player.getEffect(effect("water_breathing")));
        assertNull(player.getEffect(effect("dolphins_grace")));
        assertNull(player.getEffect(effect("night_vision")));
        assertNotNull(player.getEffect(effect("speed")));

        // Emptying one slot breaks the set, so on the next tick the suit's own speed and jump
        // boost are removed.
        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        Host.tick(1);
        assertNull(player.getEffect(effect("speed")));
        assertNull(player.getEffect(effect("jump_boost")));
    }

    @Test
    void ashfallDescentCutsTheFallAndHitsWhatStandsAround() {
        // The near mob stands 3 blocks away and the far one 6, either side of the shockwave's
        // reach.
        double x = site();
        ServerPlayer player = wearing(4, x, 64, 0);
        Mob near = Host.mob(x + 3, 64, 0, 20);
        Mob far = Host.mob(x + 6, 64, 0, 20);
        int from = Host.overworld().getParticles().size();

        // Fall damage, the mob hits and the particles all happen inside causeFall, so the checks
        // before the tick need no tick.
        player.causeFall(10.0F);

        // (10 - 3) * 0.4 = 2.8, taken as 3
        assertEquals(17.0F, player.m_21223_(), 1e-4);
        // Mobs in range take a flat 2.5, not a share of the wearer's fall.
        assertEquals(20.0F - 2.5F, near.m_21223_(), 1e-4);
        assertEquals(20.0F, far.m_21223_(), 1e-4);
        // Exactly 33 ashfall_trace particles are sent for this fall.
        assertEquals(33, particlesSince(from, "ashfall_trace").size());
        Host.tick(1);
        assertEquals("§bAshfall Descent stabilized impact", lastActionBar(player));
    }

    @Test
    void freezeDamageIsCancelledAndFreezingShowsTheThermalMembrane() {
        ServerPlayer player = wearing(4, site(), 64, 0);

        // Freeze damage with the full set returns false and leaves health at 20.
        assertFalse(player.m_6469_(player.m_269291_().freeze(), 2.0F));
        assertEquals(20.0F, player.m_21223_());

        // Sets 140 on the player, then ticks once so the thermal hooks see it.
        player.m_146917_(140);
        Host.tick(1);
        assertTrue(FreezeSupportHooks.isThermalVisualActive(player));
        // The membrane mode read for a freezing wearer is 3.
        assertEquals(3, ArctanianArmorClientArmor.LifeSupportMembraneRenderState.mode(player));
    }

    @Test
    void hammerSlamSendsOneCrackParticleInFrontOfThePlayer() throws InterruptedException {
        double x = site();
        ServerPlayer player = Host.player(x, 64, 0);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(item("arctanias_vault", "arctanian_hammer")));
        int from = Host.overworld().getParticles().size();

        player.useItem(InteractionHand.MAIN_HAND);
        // The crack is delayed by wall-clock time. Waiting 450 ms, then ticking once, lets it
        // fire.
        Thread.sleep(450);
        Host.tick(1);

        List<Level.ParticleRecord> cracks = particlesSince(from, "hammer_ashfall_trace").stream()
                .filter(r -> Math.abs(r.x() - x) < 8).toList();
        assertEquals(1, cracks.size());
        Level.ParticleRecord crack = cracks.get(0);
        // One record with count 0, placed 0.16 above the feet and 1.35 along +z, in front of the
        // player.
        assertEquals(0, crack.count());
        assertEquals(x, crack.x(), 1e-6);
        assertEquals(64.16, crack.y(), 1e-6);
        assertEquals(1.35, crack.z(), 1e-6);
    }

    @Test
    void armourModelDrawsItsGeometryWithTheSealShellWhileSealed() {
        // the test geometry (src/test/resources): helmet eye-slit quad (uv 0.1-0.2) and crown quad (uv 0.3-0.4)
        double x = site();
        // The client copy is placed at the server player's position, so the armour is drawn on
        // screen.
        ServerPlayer player = wearing(4, x, 64, 0);
        LocalPlayer local = joinAs(player);
        try {
            List<BufferBuilder.Vertex> plain = armourDrawn();
            // Unsealed, the two test quads give 8 vertices, all with red 255 and alpha 255.
            assertEquals(8, plain.size());
            assertTrue(plain.stream().allMatch(v -> v.red == 255 && v.alpha == 255));

            // A 30-point hit on 20 health makes it lethal, so the seal engages.
            player.m_6469_(player.m_269291_().m_269425_(), 30.0F);
            List<BufferBuilder.Vertex> sealed = armourDrawn();
            assertEquals(12, sealed.size());
            // The 4 extra vertices come after the plain 8 and form one quad, tinted black at alpha
            // 239.
            List<BufferBuilder.Vertex> shell = sealed.subList(8, 12);
            assertTrue(shell.stream().allMatch(v -> v.red == 0 && v.green == 0 && v.blue == 0 && v.alpha == 239));
            // Every shell vertex has u of at least 0.3, so it covers the crown quad and leaves the
            // slit quad (u 0.1 to 0.2) open.
            assertTrue(shell.stream().allMatch(v -> v.u >= 0.3F), "the eye slit stays open");
        } finally {
            leave();
        }
    }

    /** The client joins with its own copy of the server player (same profile), wearing what it wears; third person. */
    private static LocalPlayer joinAs(ServerPlayer player) {
        // A separate client level holds the client-side player.
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, player.m_36316_());
        local.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        level.m_7967_(local);
        // Third person back is needed so the player's own armour is in the frame; leave() puts the
        // camera back to first person.
        Minecraft.m_91087_().f_91066_.setCameraType(CameraType.THIRD_PERSON_BACK);
        Minecraft.m_91087_().join(level, local);
        return local;
    }

    /**
     * Callers run this in finally, so a failed assertion still detaches the client. Otherwise
     * later tests would start joined and in third person.
     */
    private static void leave() {
        Minecraft.m_91087_().leave();
        Minecraft.m_91087_().f_91066_.setCameraType(CameraType.FIRST_PERSON);
    }

    /** One frame; the vertices drawn with the armour atlas. */
    private static List<BufferBuilder.Vertex> armourDrawn() {
        Minecraft minecraft = Minecraft.m_91087_();
        // The batches already recorded are counted first, so only this frame's batches are kept
        // below.
        int from = minecraft.m_91269_().m_110104_().drawn().size();
        List<MultiBufferSource.Batch> drawn = minecraft.renderFrame(0.0F, 0, 0).buffers().drawn();
        ResourceLocation atlas = new ResourceLocation("arctanias_vault", "textures/models/armor/arctanian_armor_atlas.png");
        // Keeps batches whose texture is the armour atlas, so other drawn geometry is left out of
        // the vertex counts.
        return drawn.subList(from, drawn.size()).stream()
                .filter(batch -> atlas.equals(batch.type().texture()))
                .flatMap(batch -> batch.buffer().vertices().stream())
                .toList();
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    void anUnknownPieceIsRefused() {
        // Any name outside the four pieces is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ArmorFactory.create("gauntlets"));
    }

    @Test
    void threePiecesGiveNoProtection() {
        // Three pieces, with the boots slot left empty, do not count as a full set.
        ServerPlayer player = wearing(3, site(), 64, 0);

        assertTrue(player.m_6469_(player.m_269291_().lava(), 4.0F));
        // Eleven ticks separate the two hits, so the second is not absorbed by post-hit immunity.
        Host.tick(11);
        assertTrue(player.m_6469_(player.m_269291_().freeze(), 2.0F));

        // Both hits land: 20 - 4 - 2 = 14.
        assertEquals(14.0F, player.m_21223_(), 1e-4);
        assertNull(player.getEffect(effect("fire_resistance")));
        assertNull(player.getEffect(effect("speed")));
    }

    @Test
    void aStrongerSpeedPotionOutlastsTheSuitsOwnSpeed() {
        ServerPlayer player = wearing(4, site(), 64, 0);
        // Amplifier 2 for 6000 ticks, above the suit's amplifier 1.
        player.m_7292_(new MobEffectInstance(effect("speed"), 6000, 2));

        Host.tick(1);

        assertEquals(2, player.getEffect(effect("speed")).getAmplifier());
        // The suit does not shorten the stronger potion: its duration stays above 5000 after a
        // tick.
        assertTrue(player.getEffect(effect("speed")).getDuration() > 5000);
    }

    @Test
    void ashfallShockwavePushesWhatStandsAroundAway() {
        double x = site();
        ServerPlayer player = wearing(4, x, 64, 0);
        // Standing at +3 x from the wearer, so any push away from the wearer runs along +x.
        Mob near = Host.mob(x + 3, 64, 0, 20);

        player.causeFall(10.0F);

        assertTrue(near.m_20184_().f_82479_ > 0.0, "pushed along +x, away from the wearer");
    }

    @Test
    void aMobHitWhileBurningStillLands() {
        double x = site();
        ServerPlayer player = wearing(4, x, 64, 0);
        Mob attacker = Host.mob(x + 1, 64, 0, 20);
        // Burning does not change how a mob hit is handled: 6 * 0.8 = 4.8 taken, the same share as
        // the 10-point hit that leaves 12.
        player.m_20254_(3);

        assertTrue(player.m_6469_(player.m_269291_().mobAttack(attacker), 6.0F));
        assertEquals(15.2F, player.m_21223_(), 1e-4);
    }

    @Test
    void sealCountsAbsorptionAndWaitsForALethalHit() {
        ServerPlayer player = wearing(4, site(), 64, 0);
        // Health 4 plus absorption 8 gives 12 in all against a 10-point hit.
        player.m_21153_(4.0F);
        player.m_7911_(8.0F);

        // 4 + 8 - 10 = 2 left: not lethal, so the hit goes through whole
        player.m_6469_(player.m_269291_().m_269425_(), 10.0F);
        assertEquals(2.0F, player.m_21223_(), 1e-4);
        // The absorption is spent first and ends at 0.
        assertEquals(0.0F, player.m_6103_(), 1e-4);
        assertFalse(ArctanianEmergencySealVisualState.isActive(player));

        // Eleven ticks later the same 10 hits 2 health with no absorption, which is lethal, so the
        // seal engages and leaves 1.5.
        Host.tick(11);
        player.m_6469_(player.m_269291_().m_269425_(), 10.0F);
        assertEquals(1.5F, player.m_21223_(), 1e-4);
        assertTrue(ArctanianEmergencySealVisualState.isActive(player));
    }

    @Test
    void messagesOfOneTickShareOneActionBarLine() {
        // One 30-point mob hit on 20 health both triggers the seal and charges retribution in the
        // same tick.
        double x = site();
        ServerPlayer player = wearing(4, x, 64, 0);
        Mob attacker = Host.mob(x + 1, 64, 0, 20);

        player.m_6469_(player.m_269291_().mobAttack(attacker), 30.0F);
        Host.tick(1);

        assertEquals("§bEmergency Seal engaged §8| §9Retribution Core charging", lastActionBar(player));
        // The two messages are joined with " §8| " into one action bar send, not two.
        assertEquals(1, player.getActionBarMessages().size());
    }

    @Test
    void retributionCoreStoresAtMostFortyAndReleasesAtMostThirty() throws InterruptedException {
        double x = site();
        ServerPlayer player = wearing(4, x, 64, 0);
        // Raises max health, then fills it, so three 100-point hits can be survived.
        player.m_21051_(Attributes.MAX_HEALTH).setBaseValue(400.0);
        player.m_21153_(400.0F);
        // The attacker has 100 health, so the clamp can be read as 100 - 30.
        Mob attacker = Host.mob(x + 2, 64, 0, 100);
        // Standing 2 blocks away, well inside the release radius, to show that players are not
        // struck.
        ServerPlayer bystander = Host.player(x - 2, 64, 0);

        for (int hit = 0; hit < 3; hit++) {
            // Each hit lands 80 and stores 20 until 40 is stored; after that the hit passes whole.
            player.m_6469_(player.m_269291_().mobAttack(attacker), 100.0F);
            Host.tick(11);
        }
        // 20 + 20 stored, then the cap: the third hit passes whole
        assertEquals(400.0F - 80.0F - 80.0F - 100.0F, player.m_21223_(), 1e-4);

        // Sleeping just over 8 s of wall-clock time, then one tick, fires the release.
        Thread.sleep(8050);
        Host.tick(1);
        // 4 + 1.5 * 40 = 64, clamped to 30; players are left out
        assertEquals(70.0F, attacker.m_21223_(), 1e-4);
        assertEquals(20.0F, bystander.m_21223_(), 1e-4);
    }

    @Test
    void membraneShowsFireBeforeTheThermalHold() {
        // Freezing first makes the thermal hold active. The client then burns, and once the burn
        // is cleared the frozen colours show.
        ServerPlayer player = wearing(4, site(), 64, 0);
        // The 140 set on the server player is carried over the tick before the client joins.
        player.m_146917_(140);
        Host.tick(1);
        LocalPlayer local = joinAs(player);
        try {
            local.m_20254_(2);
            List<BufferBuilder.Vertex> burning = armourDrawn();
            assertEquals(16, burning.size());
            // Both extra quads, vertices 8 to 15, take the fire tint while burning.
            assertTrue(burning.subList(8, 16).stream().allMatch(v -> v.red == 255 && v.green == 20 && v.blue == 7 && v.alpha == 86));

            // m_20095_ is called on the client copy; the frozen colours then show on the same
            // vertices.
            local.m_20095_();
            List<BufferBuilder.Vertex> frozen = armourDrawn();
            assertEquals(16, frozen.size());
            assertTrue(frozen.subList(8, 16).stream().allMatch(v -> v.red == 140 && v.green == 229 && v.blue == 255 && v.alpha == 140));
        } finally {
            leave();
        }
    }

    @Test
    void ashfallShockwaveNeedsSevenBlocksAndASurvivableFall() {
        double x = site();
        ServerPlayer low = wearing(4, x, 64, 0);
        Mob nearLow = Host.mob(x + 2, 64, 0, 20);
        // A 6-block fall takes 2 health and sends no shockwave.
        low.causeFall(6.0F);
        // (6 - 3) * 0.4 = 1.2, taken as 2; no shockwave
        assertEquals(18.0F, low.m_21223_(), 1e-4);
        assertEquals(20.0F, nearLow.m_21223_(), 1e-4);

        double x2 = site();
        ServerPlayer weak = wearing(4, x2, 64, 0);
        // Health 2 against a 10-block fall; the mob at +2 keeps its 20.
        weak.m_21153_(2.0F);
        Mob nearWeak = Host.mob(x2 + 2, 64, 0, 20);
        weak.causeFall(10.0F);
        // the estimate 2.8 would use up 2 health: no shockwave
        assertEquals(20.0F, nearWeak.m_21223_(), 1e-4);
    }
}
