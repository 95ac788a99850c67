/*
 * Runs client-only effects from the local player's end-of-tick event. It refreshes the Undermaw
 * preview tags, drifts motes out of nearby phase corridor blocks, and recomputes the Riftspike
 * blink endpoint. The endpoint is kept in riftEndpoint. renderRiftOrb reads it in the
 * AFTER_PARTICLES stage and draws a textured quad there. The tick writes the field and the render
 * pass only reads it, so a null value hides the orb.
 */
package com.galtalin.vault.starter.client;

import com.galtalin.vault.starter.StarterWeaponRegistration;
import com.galtalin.vault.starter.UndermawItem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

@Mod.EventBusSubscriber(modid = "arctanias_vault", value = Dist.CLIENT)
public final class StarterClientEffects {
    private static final DustParticleOptions PHASE_MOTE = new DustParticleOptions(new Vector3f(0.12F, 0.48F, 0.58F), 0.55F);
    private static final ResourceLocation RIFT_ORB = new ResourceLocation("arctanias_vault", "textures/particle/riftspike_target_orb.png");
    /**
     * Null whenever no Riftspike is held, its marker is disabled, or no endpoint fits.
     */
    private static Vec3 riftEndpoint;

    private StarterClientEffects() { }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Only the END phase runs, so the work happens once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // Tick events for other players are ignored; only the local player drives previews and the
        // orb.
        if (mc.f_91074_ == null || event.player != mc.f_91074_) return;
        Player player = event.player;
        Level level = player.m_9236_();
        if (!level.m_5776_()) return;
        updateUndermawPreview(level, player);
        phaseMotes(level, player);
        ItemStack stack = player.m_21205_();
        // The main hand is preferred; the off hand is used only when the main hand is not a
        // Riftspike.
        if (stack.m_41619_() || stack.m_41720_() != StarterWeaponRegistration.RIFTSPIKE) stack = player.m_21206_();
        if (!stack.m_41619_() && stack.m_41720_() == StarterWeaponRegistration.RIFTSPIKE && !stack.m_41784_().m_128471_("RiftMarkerDisabled")) {
            riftEndpoint = findBlinkEndpoint(level, player);
        } else {
            riftEndpoint = null;
        }
    }

    private static void phaseMotes(Level level, Player player) {
        // Runs on one tick in four, when the low two bits of game time are zero.
        if ((level.m_46467_() & 3L) != 0L || StarterWeaponRegistration.PHASE_CORRIDOR == null) return;
        int baseX = (int)Math.floor(player.m_20185_());
        int baseY = (int)Math.floor(player.m_20186_());
        int baseZ = (int)Math.floor(player.m_20189_());
        long gameTime = level.m_46467_();
        int spawned = 0;
        // Scans a 17x13x17 box (3757 positions) around the player but stops after 12 particles.
        for (int x = baseX - 8; x <= baseX + 8 && spawned < 12; x++) {
            for (int y = baseY - 6; y <= baseY + 6 && spawned < 12; y++) {
                for (int z = baseZ - 8; z <= baseZ + 8 && spawned < 12; z++) {
                    // The hash mixes position with game time, so the roughly 1 in 32 positions
                    // passing the low-five-bit test change every run.
                    long seed = (x * 73428767L) ^ (y * 912931L) ^ (z * 42349L) ^ (gameTime * 31L);
                    if ((seed & 31L) != 0L) continue;
                    BlockPos pos = new BlockPos(x, y, z);
                    if (level.m_8055_(pos).m_60734_() != StarterWeaponRegistration.PHASE_CORRIDOR) continue;
                    // Ten bits of the seed divided by 1461 give 0 to about 0.70, so each
                    // coordinate lands between 0.15 and 0.85 inside the block.
                    double px = x + 0.15D + ((seed >>> 8) & 1023L) / 1461.0D;
                    double py = y + 0.15D + ((seed >>> 18) & 1023L) / 1461.0D;
                    double pz = z + 0.15D + ((seed >>> 28) & 1023L) / 1461.0D;
                    // Adds a small sideways drift of at most 0.006 and a steady upward 0.004.
                    double dx = Math.sin((gameTime + seed) * 0.17D) * 0.006D;
                    double dz = Math.cos((gameTime - seed) * 0.19D) * 0.006D;
                    level.m_7106_(PHASE_MOTE, px, py, pz, dx, 0.004D, dz);
                    spawned++;
                }
            }
        }
    }

    /**
     * Tries distances from 7 down to 0.75 in 0.25 steps, shifting the player's bounding box along
     * the look direction, and keeps the first, farthest one m_45756_ accepts.
     */
    private static Vec3 findBlinkEndpoint(Level level, Player player) {
        Vec3 look = player.m_20154_().m_82541_();
        Vec3 start = player.m_20182_();
        double safe = 0.0D;
        AABB box = player.m_20191_();
        for (double d = 7.0D; d >= 0.75D; d -= 0.25D) {
            if (level.m_45756_(player, box.m_82386_(look.f_82479_ * d, look.f_82480_ * d, look.f_82481_ * d))) {
                safe = d;
                break;
            }
        }
        // If even 0.75 fails there is no endpoint, which hides the orb.
        if (safe < 0.75D) return null;
        return new Vec3(start.f_82479_ + look.f_82479_ * safe, start.f_82480_ + look.f_82480_ * safe, start.f_82481_ + look.f_82481_ * safe);
    }

    private static void updateUndermawPreview(Level level, Player player) {
        ItemStack stack = player.m_21205_();
        if (stack.m_41619_() || stack.m_41720_() != StarterWeaponRegistration.UNDERMAW) return;
        // The tags are only cleared when the preview was on, so with no exit and no prior preview
        // the stack is left untouched.
        boolean previous = stack.m_41784_().m_128471_("UndermawPreview");
        if (UndermawItem.hasRealExit(level, player)) {
            stack.m_41784_().m_128379_("UndermawPreview", true);
            stack.m_41784_().m_128379_("UndermawActive", true);
        } else if (previous) {
            stack.m_41784_().m_128379_("UndermawPreview", false);
            stack.m_41784_().m_128379_("UndermawActive", false);
        }
    }

    @SubscribeEvent
    public static void renderRiftOrb(RenderLevelStageEvent event) {
        // Draws once per frame, at the AFTER_PARTICLES stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES || riftEndpoint == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        Vec3 camera = event.getCamera().m_90583_();
        PoseStack pose = event.getPoseStack();
        pose.m_85836_();
        // Positions are relative to the camera, and the orb floats 0.20 above the endpoint.
        pose.m_85837_(riftEndpoint.f_82479_ - camera.f_82479_, riftEndpoint.f_82480_ + 0.20D - camera.f_82480_, riftEndpoint.f_82481_ - camera.f_82481_);
        pose.m_252781_(event.getCamera().m_253121_());
        // The wall clock makes the scale pulse between 0.275 and 0.325, so the quad is about 0.6
        // blocks wide.
        float scale = 0.30F + (float)Math.sin(System.currentTimeMillis() * 0.008D) * 0.025F;
        pose.m_85841_(scale, scale, scale);
        RenderType type = RenderType.m_234338_(RIFT_ORB);
        MultiBufferSource.BufferSource source = mc.m_91269_().m_110104_();
        VertexConsumer consumer = source.m_6299_(type);
        Matrix4f m = pose.m_85850_().m_252922_();
        // Corners run from -1 to 1 with v=1 at the bottom edge, so the texture is drawn upright.
        vertex(consumer, m, -1.0F, -1.0F, 0.0F, 0.0F, 1.0F);
        vertex(consumer, m, 1.0F, -1.0F, 0.0F, 1.0F, 1.0F);
        vertex(consumer, m, 1.0F, 1.0F, 0.0F, 1.0F, 0.0F);
        vertex(consumer, m, -1.0F, 1.0F, 0.0F, 0.0F, 0.0F);
        source.m_109912_(type);
        // Pops the entry pushed at the start, keeping the shared pose stack balanced.
        pose.m_85849_();
    }

    private static void vertex(VertexConsumer consumer, Matrix4f pose, float x, float y, float z, float u, float v) {
        // 15728880 is the same packed light as 0xF000F0 in PulseArmRenderer.
        consumer.m_252986_(pose, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880).m_5601_(0.0F, 0.0F, 1.0F).m_5752_();
    }
}
