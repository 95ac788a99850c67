package com.galtalin.vault.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.client.effect.ScannerDirectionalSonarClientEvents;
import com.galtalin.vault.client.effect.ScannerEntityHighlightRuntime;
import com.galtalin.vault.client.effect.ScannerEntityModeBridge;
import com.galtalin.vault.client.effect.ScannerModeInputClient;
import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.lang.reflect.Field;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ScannerTest {
    private static final Minecraft MC = Minecraft.m_91087_();
    /** The client tests' site (x). */
    private static final int X = 9700;

    private static ItemStack stack(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    /** A client in a fresh level, its player at X+0.5 64 0.5 looking along +Z with the scanner in the main hand. */
    private static LocalPlayer client() {
        LocalPlayer player = Host.client(X + 0.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, stack("arctanias_vault:arctanian_scanner"));
        return player;
    }

    private static void use(boolean down) {
        MC.pressKey(MC.f_91066_.f_92095_.getKey(), down);
    }

    /**
     * Use released for a tick, then held: a client tick starts the charge, whose start is set 1.2 s back (past the 1 s charge); the tip
     * (fresh for 120 ms, so after a first frame) is recorded as ScannerItemTipRenderMixin would at the head of the item render (no mixin environment
     * here), and the frame launches the pulse. Returns the frame's sonar batches.
     */
    private static List<BufferUploader.Draw> launch() throws Exception {
        MC.tick();
        use(true);
        MC.tick();
        MC.renderFrame(0F, 0, 0);
        Field start = ScannerDirectionalSonarClientEvents.class.getDeclaredField("chargeCycleStartNanos");
        start.setAccessible(true);
        start.setLong(null, System.nanoTime() - 1_200_000_000L);
        ScannerDirectionalSonarClientEvents.onScannerItemRendered(MC.f_91074_.m_21205_(), ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false, new PoseStack());
        BufferUploader.clearDrawn();
        MC.renderFrame(0F, 0, 0);
        use(false);
        return List.copyOf(BufferUploader.drawn());
    }

    private static void ticks(int n) {
        for (int i = 0; i < n; i++) MC.tick();
    }

    private static void assertRingColour(List<BufferUploader.Draw> drawn, int red, int green, int blue) {
        BufferUploader.Draw rings = drawn.stream().filter(d -> d.buffer().mode() == VertexFormat.Mode.QUADS
                && d.buffer().format() == DefaultVertexFormat.f_85815_ && !d.buffer().vertices().isEmpty()).findFirst().orElseThrow();
        assertEquals(64 * 8, rings.buffer().vertices().size(), "one 64-segment double-sided ring");
        BufferBuilder.Vertex v = rings.buffer().vertices().get(0);
        assertEquals(List.of(red, green, blue), List.of(v.red, v.green, v.blue));
    }

    /** Held use launches a cyan ring; the ancient debris ahead (not behind) is marked with netherite scrap when the ring reaches it, for 100 ticks. */
    @Test
    void sonarPulseMarksOreAhead() throws Exception {
        LocalPlayer player = client();
        try {
            player.m_9236_().m_7731_(new BlockPos(X, 65, 15), Blocks.ANCIENT_DEBRIS.m_49966_(), 3);
            player.m_9236_().m_7731_(new BlockPos(X, 65, -8), Blocks.ANCIENT_DEBRIS.m_49966_(), 3);
            assertRingColour(launch(), 0, 228, 255);

            ticks(20);
            BufferUploader.clearDrawn();
            MC.renderFrame(0F, 0, 0);
            assertTrue(BufferUploader.drawn().stream().noneMatch(d -> d.buffer().format() == DefaultVertexFormat.f_85819_), "not reached yet");

            ticks(10);
            BufferUploader.clearDrawn();
            MC.renderFrame(0F, 0, 0);
            BufferUploader.Draw markers = BufferUploader.drawn().stream().filter(d -> d.buffer().format() == DefaultVertexFormat.f_85819_).findFirst().orElseThrow();
            assertEquals(InventoryMenu.f_39692_, markers.texture());
            assertEquals(4, markers.buffer().vertices().size(), "one marker quad");
            TextureAtlasSprite scrap = MC.m_91291_().m_174264_(stack("minecraft:netherite_scrap"), player.m_9236_(), null, 0).m_6160_();
            assertEquals(scrap.m_118409_(), markers.buffer().vertices().get(0).u);
            assertEquals(scrap.m_118412_(), markers.buffer().vertices().get(0).v);

            ticks(100);
            BufferUploader.clearDrawn();
            MC.renderFrame(0F, 0, 0);
            assertTrue(BufferUploader.drawn().stream().allMatch(d -> d.buffer().vertices().isEmpty()), "markers expired");
        } finally {
            MC.leave();
        }
    }

    /**
     * Sneak + use switches to entity mode (red rings); a pulse then highlights the living entity ahead once the
     * ring reaches it, as read by ScannerEntityHighlightRuntime (what the outline and team-colour mixins ask).
     * Sneak-use of the item (ScannerModeItemMixin's hand-off) switches back.
     */
    @Test
    void sneakUseSwitchesToEntityModeWhichHighlightsEntitiesAhead() throws Exception {
        LocalPlayer player = client();
        try {
            Mob ahead = Host.DUMMY.m_20615_(player.m_9236_());
            ahead.m_6034_(X - 0.5, 65.3, 8.5); // in line with the scanner tip, right of the eyes
            player.m_9236_().m_7967_(ahead);
            Mob behind = Host.DUMMY.m_20615_(player.m_9236_());
            behind.m_6034_(X + 0.5, 64, -8.5);
            player.m_9236_().m_7967_(behind);

            player.setShiftKeyDown(true);
            use(true);
            ticks(3);
            assertTrue(ScannerEntityModeBridge.isEntityMode(), "toggled once per press");
            use(false);
            player.setShiftKeyDown(false);

            assertRingColour(launch(), 255, 32, 32);
            assertFalse(ScannerEntityHighlightRuntime.isHighlighted(ahead), "ring not there yet");
            Thread.sleep(900);
            assertTrue(ScannerEntityHighlightRuntime.isHighlighted(ahead));
            assertFalse(ScannerEntityHighlightRuntime.isHighlighted(behind));
            assertFalse(ScannerEntityHighlightRuntime.isHighlighted(player));

            ScannerModeInputClient.onScannerUse(player);
            assertTrue(ScannerEntityModeBridge.isEntityMode(), "not sneaking");
            player.setShiftKeyDown(true);
            ScannerModeInputClient.onScannerUse(player);
            assertFalse(ScannerEntityModeBridge.isEntityMode());
        } finally {
            if (ScannerEntityModeBridge.isEntityMode()) ScannerEntityModeBridge.toggleModeNow();
            MC.leave();
        }
    }

    /** The hammer's ashfall particle starts the hologram sphere: a shell growing from 0.2 to 7 blocks over 18 ticks, then gone. */
    @Test
    void hammerParticleDrawsGrowingHologramSphere() {
        client();
        try {
            ticks(19); // hammer pulses left by earlier tests (they live in a static list) run out, as on the client's own ticks
            MC.particleEngine.m_107347_((net.minecraft.core.particles.SimpleParticleType) ForgeRegistries.PARTICLE_TYPES.getValue(new ResourceLocation("arctanias_vault", "hammer_ashfall_trace")),
                    X + 0.5, 64, 20.5, 0, 0, 0);
            assertEquals(0.2, shellRadius(), 0.01);
            ticks(9);
            assertEquals(0.2 + 0.875 * 6.8, shellRadius(), 0.05);
            ticks(10);
            BufferUploader.clearDrawn();
            MC.renderFrame(0F, 0, 0);
            assertTrue(BufferUploader.drawn().stream().noneMatch(d -> d.buffer().mode() == VertexFormat.Mode.TRIANGLES), "pulse over");
        } finally {
            MC.leave();
        }
    }

    /** The largest distance of a drawn shell vertex from the sphere's centre (camera-relative). */
    private static double shellRadius() {
        BufferUploader.clearDrawn();
        MC.renderFrame(0F, 0, 0);
        var eye = MC.f_91074_.m_146892_();
        BufferUploader.Draw shell = BufferUploader.drawn().stream().filter(d -> d.buffer().mode() == VertexFormat.Mode.TRIANGLES).findFirst().orElseThrow();
        return shell.buffer().vertices().stream()
                .mapToDouble(v -> Math.sqrt(sq(v.x - (X + 0.5 - eye.f_82479_)) + sq(v.y - (64 - eye.f_82480_)) + sq(v.z - (20.5 - eye.f_82481_))))
                .max().orElseThrow();
    }

    private static double sq(double d) {
        return d * d;
    }

    /** Server side: use counts entities and ores within the configured radii, then waits out the cooldown; disabled does nothing. */
    @Test
    void serverScanUsesConfiguredRadiiAndCooldown() {
        ServerPlayer player = Host.player(12350.5, 64, 0.5);
        try {
            player.m_21008_(InteractionHand.MAIN_HAND, stack("arctanias_vault:arctanian_scanner"));
            Host.overworld().m_7731_(new BlockPos(12353, 64, 0), Blocks.ANCIENT_DEBRIS.m_49966_(), 3);
            Host.overworld().m_7731_(new BlockPos(12370, 64, 0), Blocks.ANCIENT_DEBRIS.m_49966_(), 3);
            Host.mob(12355.5, 64, 0.5, 20);
            int particles = Host.overworld().getParticles().size();
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals("Scan complete: 1 entities, 1 ores.", lastMessage(player));
            List<Level.ParticleRecord> sent = Host.overworld().getParticles().subList(particles, Host.overworld().getParticles().size());
            assertEquals(List.of(ParticleTypes.END_ROD, ParticleTypes.GLOW), sent.stream().map(Level.ParticleRecord::options).toList());
            assertEquals(List.of(8, 2), sent.stream().map(Level.ParticleRecord::count).toList(), "configured counts");

            player.useItem(InteractionHand.MAIN_HAND);
            assertTrue(lastMessage(player).startsWith("Scanner recharging for 1"), lastMessage(player));

            ArctaniasVaultConfig.SCANNER_ORE_RADIUS_BLOCKS.set(24);
            player.getPersistentData().m_128356_("galtalinScannerNextScan", 0L);
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals("Scan complete: 1 entities, 2 ores.", lastMessage(player));

            ArctaniasVaultConfig.SCANNER_ENABLED.set(false);
            player.getPersistentData().m_128356_("galtalinScannerNextScan", 0L);
            int messages = player.getActionBarMessages().size();
            player.useItem(InteractionHand.MAIN_HAND);
            assertEquals(messages, player.getActionBarMessages().size());
        } finally {
            ArctaniasVaultConfig.SCANNER_ORE_RADIUS_BLOCKS.set(14);
            ArctaniasVaultConfig.SCANNER_ENABLED.set(true);
        }
    }

    private static String lastMessage(ServerPlayer player) {
        List<?> messages = player.getActionBarMessages();
        return ((net.minecraft.network.chat.Component) messages.get(messages.size() - 1)).getString();
    }
}
