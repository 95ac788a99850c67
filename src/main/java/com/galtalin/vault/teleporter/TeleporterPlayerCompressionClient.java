/*
 * Squeezes a player's rendered model between a teleporter's closing rails on the client. Before
 * each player render, findActiveTeleporter picks the nearest non-idle teleporter around the
 * player. If that teleporter names this player's entity id and is compressing, the rail heights
 * for the current progress give a visible span, and the pose stack is pushed, shifted and scaled
 * to fit it. The ThreadLocal records which player got a push, and the after-render handler pops
 * only for that player, so each push meets one pop.
 */
package com.galtalin.vault.teleporter;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class TeleporterPlayerCompressionClient {
    /**
     * Player whose render currently has an extra pose pushed; null means none is outstanding.
     */
    private static final ThreadLocal<Player> PUSHED_FOR = new ThreadLocal<>();

    // Rendered player height in blocks.
    private static final double PLAYER_HEIGHT = 1.9052734375D;

    // Top/bottom in-world rail Y (above teleporter base Y).
    private static final double BOTTOM_OPEN_CONTACT_Y = 1.5D / 16.0D;
    private static final double TOP_OPEN_CONTACT_Y = 2.35D;

    /**
     * Each rail moves this far at full progress, so the gap between the open contacts shrinks from
     * 2.25625 to 0.25625.
     */
    private static final double HALF_TRAVEL = 1.0D;

    // Minimum rendered height (so feet don't vanish entirely).
    private static final double MIN_RENDER_HEIGHT = 0.015D;

    // Gap kept between the player's head and the top rail.
    private static final double TOP_CLEARANCE = 1.0D / 256.0D;

    private TeleporterPlayerCompressionClient() {
    }

    /**
     * LOWEST priority makes this run after other pre-render listeners.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void beforePlayerRender(RenderPlayerEvent.Pre event) {
        if (PUSHED_FOR.get() != null) {
            // Re-entrancy guard
            return;
        }

        Player player = event.getEntity();
        int[] baseYHolder = new int[1];
        TeleporterBlockEntity teleporter = findActiveTeleporter(player, baseYHolder);
        // The teleporter must target this exact player and either be flagged for compression or be
        // in PRE_ARRIVAL_CLOSING, which squashes fully whatever its step.
        if (teleporter == null || teleporter.getCompressionTravelerId() != player.m_19879_() || (!teleporter.isCompressionActive() && teleporter.getAnimationState() != TeleporterBlockEntity.PRE_ARRIVAL_CLOSING)) {
            return;
        }

        float progress = teleporter.animationProgress(event.getPartialTick());
        if (teleporter.getAnimationState() == TeleporterBlockEntity.PRE_ARRIVAL_CLOSING) {
            progress = 1.0F;
        }
        // Progress this small leaves the model untouched.
        if (progress <= 0.0001F) {
            return;
        }
        if (progress > 1.0F) {
            progress = 1.0F;
        }

        double baseY = baseYHolder[0];

        // Rails move toward each other as progress grows.
        double bottomRailY = baseY + BOTTOM_OPEN_CONTACT_Y + (HALF_TRAVEL * progress);
        double topRailY = baseY + TOP_OPEN_CONTACT_Y - (HALF_TRAVEL * progress);

        double feetY = player.m_20186_();
        double headY = feetY + PLAYER_HEIGHT;

        // Worked example with base Y 64, feet at 64.1 and progress 0.5: the rails sit at 64.59375
        // and 65.85, the span runs from 64.59375 to 65.84609375, the height is 1.25234375, the
        // shift is 0.49375 and the scale is about 0.657.
        double renderBottomY = Math.max(feetY, bottomRailY);
        double renderTopY = Math.min(headY, topRailY - TOP_CLEARANCE);
        double renderHeight = renderTopY - renderBottomY;

        // Nothing is clipped yet, so render normally.
        // Keep a minimum visible height.
        if (renderHeight >= (PLAYER_HEIGHT - 0.0001D)) {
            return;
        }
        if (renderHeight < MIN_RENDER_HEIGHT) {
            renderHeight = MIN_RENDER_HEIGHT;
        }

        // Shift the model up so its feet sit on the visible bottom.
        double translateY = renderBottomY - feetY;

        float scaleY = (float) (renderHeight / PLAYER_HEIGHT);
        if (scaleY > 1.0F) {
            scaleY = 1.0F;
        }
        if (scaleY < 0.007872886F) {
            scaleY = 0.007872886F;
        }

        PoseStack poseStack = event.getPoseStack();
        // Push, translate, then scale, so the scale applies about the shifted origin.
        poseStack.m_85836_();
        poseStack.m_85837_(0.0D, translateY, 0.0D);
        poseStack.m_85841_(1.0F, scaleY, 1.0F);
        PUSHED_FOR.set(player);
    }

    /**
     * HIGHEST priority pops before other post-render listeners run; a post event for another
     * player, or with no push outstanding, leaves the stack alone.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void afterPlayerRender(RenderPlayerEvent.Post event) {
        Player pushedFor = PUSHED_FOR.get();
        if (pushedFor != event.getEntity()) {
            return;
        }
        event.getPoseStack().m_85849_();
        PUSHED_FOR.remove();
    }

    /**
     * Searches the 27 block positions around the player's floored position and skips IDLE
     * teleporters. It keeps the closest one within 0.8 of the centre on X and Z, with feet Y from
     * 0.35 below to 2.6 above its base, and returns that base Y through baseYHolder[0].
     */
    private static TeleporterBlockEntity findActiveTeleporter(Player player, int[] baseYHolder) {
        if (player == null) {
            return null;
        }
        Level level = player.m_9236_();
        if (level == null) {
            return null;
        }

        double px = player.m_20185_();
        double py = player.m_20186_();
        double pz = player.m_20189_();
        int baseX = floor(px);
        int baseY = floor(py);
        int baseZ = floor(pz);

        TeleporterBlockEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (int dy = -1; dy <= 1; dy++) {
            for (int dx = -1; dx <= 1; dx++) {
                for (int dz = -1; dz <= 1; dz++) {
                    BlockPos pos = new BlockPos(baseX + dx, baseY + dy, baseZ + dz);
                    BlockEntity blockEntity = level.m_7702_(pos);
                    if (!(blockEntity instanceof TeleporterBlockEntity teleporter) || teleporter.getAnimationState() == TeleporterBlockEntity.IDLE) {
                        continue;
                    }
                    // Accept player standing "within" a narrow XZ band around the teleporter.
                    double cx = pos.m_123341_() + 0.5D;
                    double cz = pos.m_123343_() + 0.5D;
                    double distXZ = Math.abs(px - cx);
                    double distZ = Math.abs(pz - cz);
                    if (distXZ > 0.80D || distZ > 0.80D) {
                        continue;
                    }
                    // Must be near the teleporter base height.
                    if (py < (pos.m_123342_() - 0.35D) || py > (pos.m_123342_() + 2.6D)) {
                        continue;
                    }
                    // Vertical offset is weighted by 0.04, so one block of height counts like 0.2
                    // block sideways; ties keep the first found because the comparison is strict.
                    double dist = (distXZ * distXZ) + (distZ * distZ) + ((py - pos.m_123342_()) * (py - pos.m_123342_()) * 0.04D);
                    if (dist < bestDist) {
                        bestDist = dist;
                        best = teleporter;
                        baseYHolder[0] = pos.m_123342_();
                    }
                }
            }
        }

        return best;
    }

    /**
     * The cast truncates toward zero, so negative values need one subtracted: -0.5 gives -1, while
     * 2.0 stays 2.
     */
    private static int floor(double value) {
        int i = (int) value;
        return value < (double) i ? (i - 1) : i;
    }
}
