/*
 * Checks the Nixy Striker's cast. A use, a block click or an entity click spends the cooldown and
 * writes NixyCastStart. A 25-tick wind-up follows; then a lightning field at the target slows and
 * strikes the mobs within reach. When the field ends, the cast rewinds through NixyCastReturn,
 * after which its keys are cleared. The client item properties are read straight from the stack:
 * the cast frame reads 25 after 25 ticks and 0 once the keys are gone, and the sparkle frame
 * depends on who holds the stack. Damage checks use tickWithoutImmunity, and each test takes its
 * own x from site().
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;

import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The Nixy Striker's cast, its lightning field, and what the client reads from the stack. */
class NixyStrikerTest {
    private static int nextSite = 1;

    private static synchronized double site() {
        return 150000.0 + 1000.0 * nextSite++;
    }

    private static Item nixy() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "nixy_striker"));
    }

    /** A player at x, 64, 0 looking along +z with the striker in the main hand. */
    private static ServerPlayer caster(double x) {
        ServerPlayer player = Host.player(x, 64, 0);
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(nixy()));
        return player;
    }

    /**
     * Looks slowness up by its registry key and returns the mob's instance of it, or null if the
     * mob has none.
     */
    private static MobEffectInstance slowness(Mob mob) {
        return mob.getEffect(BuiltInRegistries.f_256974_.m_7745_(new ResourceLocation("minecraft", "slowness")));
    }

    private static ItemPropertyFunction property(String path) {
        return ItemProperties.getProperty(nixy(), new ResourceLocation("arctanias_vault", path));
    }

    /** Server ticks with the mobs' hit immunity cleared first, so every hit lands whole. */
    private static void tickWithoutImmunity(int ticks, Mob... mobs) {
        for (int i = 0; i < ticks; i++) {
            for (Mob mob : mobs) mob.f_19802_ = 0;
            Host.tick(1);
        }
    }

    private static List<LightningBolt> bolts(ServerLevel level, Vec3 around) {
        // Only living bolts within 10 blocks of the point are counted.
        return level.m_6443_(LightningBolt.class, new AABB(around, around).m_82400_(10.0), LightningBolt::m_6084_);
    }

    // ---------------------------------------------------------------- the jobs

    @Test
    void castReleasesALightningFieldThatSlowsAndStrikesForItsFullLife() {
        double x = site();
        ServerPlayer player = caster(x);
        ServerLevel level = Host.overworld();
        // looked is 6 blocks along the look direction. beside is 4 blocks to one side of it, and
        // outside is 9.
        Mob looked = Host.mob(x, 64, 6, 100);
        Mob beside = Host.mob(x + 4, 64, 6, 100);
        Mob outside = Host.mob(x + 9, 64, 6, 100);

        assertEquals(InteractionResult.CONSUME, player.useItem(InteractionHand.MAIN_HAND));
        ItemStack stack = player.m_21205_();
        // The start key holds the game time of the use.
        assertEquals(level.m_46467_(), stack.m_41783_().m_128454_("NixyCastStart"));
        assertTrue(player.m_36335_().m_41519_(nixy()));

        // 25 ticks of wind-up: no damage yet, and the cast frame reads 25.
        tickWithoutImmunity(25, looked, beside);
        assertEquals(100.0F, looked.m_21223_(), "still winding up");
        assertEquals(25.0F, property("nixy_striker_cast_frame").call(stack, null, player, 0));

        // Tick 26 brings the first strike of 3.5 to both mobs, slowness with amplifier 5 for 30
        // ticks, and 5 bolts that are visual only and carry no damage.
        tickWithoutImmunity(1, looked, beside);
        assertEquals(96.5F, looked.m_21223_(), 1e-4);
        assertEquals(96.5F, beside.m_21223_(), 1e-4);
        assertEquals(5, slowness(looked).getAmplifier());
        assertEquals(30, slowness(beside).getDuration());
        List<LightningBolt> bolts = bolts(level, looked.m_20182_());
        assertEquals(5, bolts.size());
        assertTrue(bolts.stream().allMatch(b -> b.isVisualOnly() && b.getDamage() == 0.0F));

        // After 25 + 1 + 139 = 165 ticks: 10 × 3.5 + 7 × 1.0 = 42, which leaves 58.
        tickWithoutImmunity(139, looked, beside);
        // 10 strikes of 3.5 and 7 field hits of 1.0
        assertEquals(100.0F - 42.0F, looked.m_21223_(), 1e-4);
        assertEquals(100.0F - 42.0F, beside.m_21223_(), 1e-4);
        assertEquals(100.0F, outside.m_21223_());
        assertNull(slowness(outside));
        assertEquals(20.0F, player.m_21223_());
        assertTrue(stack.m_41783_().m_128441_("NixyCastReturn"), "the cast rewinds when the field ends");

        // 27 ticks play the rewind. After it the tag is removed entirely and the frame drops to 0.
        Host.tick(27);
        assertNull(stack.m_41783_(), "the cast keys are gone once the rewind has played");
        assertEquals(0.0F, property("nixy_striker_cast_frame").call(stack, null, player, 0));
        // 40 more ticks, with immunity cleared, change nothing.
        tickWithoutImmunity(40, looked);
        assertEquals(58.0F, looked.m_21223_(), 1e-4, "the field is over");
    }

    @Test
    void reequipIsSuppressedForCastKeysOnlyAndTheSparkleFollowsTheHand() {
        ServerPlayer player = caster(site());
        // Copies are made so that each variant differs from before in exactly one way: cast keys
        // only, or the value set by m_41721_(5).
        ItemStack before = player.m_21205_().m_41777_();
        ItemStack casting = before.m_41777_();
        casting.m_41784_().m_128356_("NixyCastStart", 12L);
        ItemStack worn = before.m_41777_();
        worn.m_41721_(5);

        // When only the cast keys changed, there is no reequip animation.
        assertFalse(nixy().shouldCauseReequipAnimation(before, casting, false));
        // Any other change still animates, and so does a slot change (true third argument) even
        // when only the keys differ.
        assertTrue(nixy().shouldCauseReequipAnimation(before, worn, false));
        assertTrue(nixy().shouldCauseReequipAnimation(before, casting, true));

        ItemPropertyFunction sparkle = property("nixy_striker_sparkle_frame");
        assertNotNull(sparkle);
        // While held by a player, the sparkle reads a frame from 1 to 4. For a player whose main
        // hand is empty, it reads 0.
        float frame = sparkle.call(player.m_21205_(), null, player, 0);
        assertTrue(frame >= 1.0F && frame <= 4.0F, "sparkle frame " + frame);
        ServerPlayer empty = Host.player(site(), 64, 0);
        assertEquals(0.0F, sparkle.call(before, null, empty, 0));
    }

    // ---------------------------------------------------------------- rules the jobs rest on

    @Test
    void aClickOnABlockOrAnEntityCastsThereAndAnInvalidTargetCostsNothing() {
        double x = site();
        ServerLevel level = Host.overworld();
        // The block is 20 blocks along x from the caster, and onBlock stands 3 blocks from it.
        BlockPos floor = new BlockPos((int) Math.floor(x) + 20, 63, 0);
        level.m_7731_(floor, Blocks.f_50075_.m_49966_(), 3);
        Mob onBlock = Host.mob(floor.m_123341_() + 3, 64, 0.5, 100);
        ServerPlayer player = caster(x);

        BlockHitResult hit = new BlockHitResult(new Vec3(floor.m_123341_() + 0.5, 64.0, 0.5), Direction.UP, floor, false);
        // A click on the block's top face casts there. 26 ticks later, the first strike of 3.5
        // reaches onBlock.
        assertEquals(InteractionResult.SUCCESS, player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, hit));
        Host.tick(26);
        assertEquals(96.5F, onBlock.m_21223_(), 1e-4, "the field stands on the clicked block");

        // A second caster 40 blocks further on, so the first field can't reach its mobs.
        ServerPlayer second = caster(x + 40);
        Mob clicked = Host.mob(x + 43, 64, 0, 100);
        Mob dying = Host.mob(x + 42, 64, 2, 100);
        // A mob set to 0 is dying and is no valid target: the click answers PASS and the cooldown
        // stays unspent.
        dying.m_21153_(0.0F);
        assertEquals(InteractionResult.PASS, second.interactOn(dying, InteractionHand.MAIN_HAND),
                "a dying mob is no target: refused, no cooldown spent");
        assertFalse(second.m_36335_().m_41519_(nixy()));
        // The living mob is a valid target; 26 ticks later it has taken the first 3.5.
        assertEquals(InteractionResult.SUCCESS, second.interactOn(clicked, InteractionHand.MAIN_HAND));
        Host.tick(26);
        assertEquals(96.5F, clicked.m_21223_(), 1e-4);
    }

    @Test
    void droppingTheStrikerMidCastRewindsWithoutAField() {
        double x = site();
        ServerPlayer player = caster(x);
        Mob looked = Host.mob(x, 64, 6, 100);
        player.useItem(InteractionHand.MAIN_HAND);
        ItemStack stack = player.m_21205_();
        Host.tick(10);

        // Empties the main hand after 10 ticks of wind-up.
        player.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        // The loss is seen on tick 11, so the rewind starts from pose 11.
        Host.tick(1);
        // the pose is the frame reached on the tick the loss is seen
        assertEquals(11L, stack.m_41783_().m_128454_("NixyCastReturnPose"));
        // 30 ticks later no field has fired and the keys are cleared, yet the cooldown spent at
        // the start is still running.
        Host.tick(30);

        assertEquals(100.0F, looked.m_21223_());
        assertNull(stack.m_41783_());
        assertTrue(player.m_36335_().m_41519_(nixy()), "the cooldown was spent at the start");
    }
}
