/*
 * Draws an animated purple fire overlay on living entities within 7 blocks of any player whose
 * DEVIL_SWORD_CONIN stack in either hand carries a DevilSwordConinBladeFlame timestamp under 7600
 * ms old, or, for the local player, whose start time is read from DevilSwordConinClientEffects.
 * onRenderLevel finds those players and their targets each frame, batches one quad strip per
 * target into a single buffer and draws it once. shouldHideVanillaFire answers for a given entity
 * using the same player scan. Both methods fill VANILLA_FIRE_HIDE_UNTIL, so suppression lasts 4600
 * ms past the last match.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.item.HammerImpactTargetGuard;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.math.Axis;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;

/**
 * ブレードフレーム発動中のプレイヤー周囲の生物に紫の炎アトラスを貼り、バニラの炎表示を抑える。
 */
public final class DevilSwordConinPurpleBurnRenderer {

    private static final String TRIGGER_TAG = "DevilSwordConinBladeFlame";
    private static final ResourceLocation PURPLE_FIRE_TEXTURE =
            new ResourceLocation("arctanias_vault", "textures/effect/conin_purple_fire.png");
    /**
     * How long after the trigger timestamp the effect stays active, in milliseconds.
     */
    private static final long EFFECT_MS = 7_600L;
    private static final double RADIUS = 7;
    private static final double RADIUS_SQUARED = RADIUS * RADIUS;
    /**
     * Must stay a power of two: frame indices are wrapped with & (FIRE_FRAME_COUNT - 1), which
     * equals modulo only then.
     */
    private static final int FIRE_FRAME_COUNT = 32;
    private static final long VANILLA_FIRE_SUPPRESS_TAIL_MS = 4_600L;
    /**
     * Maps entity UUID to the wall-clock millisecond until which vanilla fire stays hidden;
     * expired entries are dropped on lookup or when the map grows past 256 entries.
     */
    private static final Map<UUID, Long> VANILLA_FIRE_HIDE_UNTIL = new HashMap<>();

    private DevilSwordConinPurpleBurnRenderer() {
    }

    /**
     * Answers from the remembered deadline first; otherwise it rescans all players as
     * onRenderLevel does, and a hit refreshes the deadline. Unlike isTarget, this check applies
     * neither the m_6084_ test nor HammerImpactTargetGuard, so any living entity in range counts.
     */
    public static boolean shouldHideVanillaFire(Entity entity) {
        if (!(entity instanceof LivingEntity)) {
            return false;
        }
        long now = System.currentTimeMillis();
        UUID entityId = entity.m_20148_();
        Long hideUntil = VANILLA_FIRE_HIDE_UNTIL.get(entityId);
        if (hideUntil != null) {
            if (hideUntil >= now) {
                return true;
            }
            // The deadline has passed, so the entry is dropped and the live scan below decides.
            VANILLA_FIRE_HIDE_UNTIL.remove(entityId);
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return false;
        }
        for (AbstractClientPlayer player : level.m_6907_()) {
            // Main hand first, then off hand, then the local client start time for the local
            // player only; the first positive value is used.
            long started = activeStarted(player.m_21205_(), now);
            if (started <= 0L) {
                started = activeStarted(player.m_21206_(), now);
            }
            if (started <= 0L && player == minecraft.f_91074_) {
                started = localClientStarted(now);
            }
            if (started <= 0L || !player.m_6084_()) {
                continue;
            }
            // The sphere centre sits 0.45 above the player's position.
            Vec3 center = new Vec3(player.m_20185_(), player.m_20186_() + 0.45D, player.m_20189_());
            if (isVanillaFireSuppressionTarget(entity, player, center)) {
                rememberVanillaFireSuppression(entity, now);
                return true;
            }
        }
        return false;
    }

    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Only the AFTER_PARTICLES stage draws, so the overlay is emitted once per frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            return;
        }
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = minecraft.f_91073_;
        if (level == null) {
            return;
        }

        long now = System.currentTimeMillis();
        Camera camera = event.getCamera();
        Vec3 cameraPos = camera.m_90583_();
        PoseStack poseStack = event.getPoseStack();
        Tesselator tesselator = Tesselator.m_85913_();
        BufferBuilder buffer = tesselator.m_85915_();

        boolean blendStarted = false;
        for (AbstractClientPlayer player : level.m_6907_()) {
            long started = activeStarted(player.m_21205_(), now);
            if (started <= 0L) {
                started = activeStarted(player.m_21206_(), now);
            }
            if (started <= 0L && player == minecraft.f_91074_) {
                started = localClientStarted(now);
            }
            if (started <= 0L || !player.m_6084_()) {
                continue;
            }

            Vec3 center = new Vec3(player.m_20185_(), player.m_20186_() + 0.45D, player.m_20189_());
            // The box reaches 7 on each horizontal side but only from 2 below to 4.2 above the
            // centre; isTarget then trims it to the 7-block sphere measured to each entity's
            // mid-height.
            AABB area = new AABB(center.f_82479_ - RADIUS, center.f_82480_ - 2.0D, center.f_82481_ - RADIUS,
                    center.f_82479_ + RADIUS, center.f_82480_ + 4.2D, center.f_82481_ + RADIUS);
            List<Entity> targets = level.m_6249_(player, area, entity -> isTarget(entity, player, center));
            if (targets.isEmpty()) {
                continue;
            }

            // Render state and the buffer are set up lazily on the first player that has targets,
            // so a frame with none changes no state; the targets of all players share this one
            // QUADS batch.
            if (!blendStarted) {
                RenderSystem.enableBlend();
                RenderSystem.defaultBlendFunc();
                RenderSystem.disableCull();
                RenderSystem.disableDepthTest();
                RenderSystem.depthMask(false);
                RenderSystem.setShader(GameRenderer::m_172814_);
                RenderSystem.setShaderTexture(0, PURPLE_FIRE_TEXTURE);
                RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
                buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85818_);
                blendStarted = true;
            }

            // Seconds since the trigger. Wall-clock time already moves smoothly between ticks.
            double time = (now - started) / 1000.0D;
            // The cast holds because isTarget admits only LivingEntity instances.
            for (Entity target : targets) {
                // Drawing refreshes the suppression deadline, so vanilla fire stays hidden for
                // 4600 ms after the overlay last showed.
                rememberVanillaFireSuppression(target, now);
                drawPurpleBurn(buffer, poseStack, (LivingEntity) target, cameraPos, time, camera.m_90590_());
            }
        }

        // Ends the batch and restores the state changed above, only when it was changed.
        if (blendStarted) {
            tesselator.m_85914_();
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
            RenderSystem.enableCull();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Pruning runs only once the map exceeds 256 entries and removes every entry whose deadline
     * has passed, so the map can stay above 256 while entries are live.
     */
    private static void rememberVanillaFireSuppression(Entity entity, long now) {
        VANILLA_FIRE_HIDE_UNTIL.put(entity.m_20148_(), now + VANILLA_FIRE_SUPPRESS_TAIL_MS);
        if (VANILLA_FIRE_HIDE_UNTIL.size() > 256) {
            VANILLA_FIRE_HIDE_UNTIL.entrySet().removeIf(entry -> entry.getValue() < now);
        }
    }

    private static boolean isTarget(Entity entity, Entity player, Vec3 center) {
        if (entity == player || !(entity instanceof LivingEntity) || !entity.m_6084_()) {
            return false;
        }
        if (!HammerImpactTargetGuard.isValidImpactTarget(entity)) {
            return false;
        }
        Vec3 entityCenter = new Vec3(entity.m_20185_(), entity.m_20227_(0.5D), entity.m_20189_());
        return entityCenter.m_82557_(center) <= RADIUS_SQUARED;
    }

    private static boolean isVanillaFireSuppressionTarget(Entity entity, Entity player, Vec3 center) {
        if (entity == player || !(entity instanceof LivingEntity)) {
            return false;
        }
        Vec3 entityCenter = new Vec3(entity.m_20185_(), entity.m_20227_(0.5D), entity.m_20189_());
        return entityCenter.m_82557_(center) <= RADIUS_SQUARED;
    }

    /**
     * Returns the trigger timestamp when the stack is the item and its tag holds the key with an
     * age from 0 to 7600 ms inclusive, else 0; e.g. a timestamp 8000 ms old gives 0.
     */
    private static long activeStarted(ItemStack stack, long now) {
        if (stack == null || stack.m_41720_() != ArctanianBattleaxeRegistration.DEVIL_SWORD_CONIN.get()) {
            return 0L;
        }
        CompoundTag tag = stack.m_41783_();
        if (tag == null || !tag.m_128441_(TRIGGER_TAG)) {
            return 0L;
        }
        long started = tag.m_128454_(TRIGGER_TAG);
        long elapsed = now - started;
        return elapsed >= 0L && elapsed <= EFFECT_MS ? started : 0L;
    }

    /**
     * Reads the static long localClientStartMs by reflection and applies the same 0 to 7600 ms
     * window; a zero or negative value, or any failure reading the field, gives 0.
     */
    private static long localClientStarted(long now) {
        try {
            Class<?> type = Class.forName("com.galtalin.arctanianarmor.DevilSwordConinClientEffects");
            Field field = type.getDeclaredField("localClientStartMs");
            field.setAccessible(true);
            long started = field.getLong(null);
            long elapsed = now - started;
            return started > 0L && elapsed >= 0L && elapsed <= EFFECT_MS ? started : 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Builds a camera-facing stack of overlapping quads in a space scaled by 1.4 times the
     * entity's width, so the section count follows height divided by that scale. Example: width
     * 0.6 and height 1.8 give scale 0.84 and scaled height about 2.14; each pass removes 0.45, so
     * the loop runs 5 times. Each section starts 0.45 higher, is 10% narrower and sits 0.03
     * further along z than the one before.
     */
    private static void drawPurpleBurn(BufferBuilder buffer, PoseStack poseStack, LivingEntity entity,
                                       Vec3 cameraPos, double time, float cameraYaw) {
        // The 0.001 floor keeps the division by scale finite for a zero-width entity.
        float scale = Math.max(0.001F, entity.m_20205_() * 1.4F);
        float width = 0.5F;
        float height = entity.m_20206_() / scale;
        float offsetY = 0.0F;
        float offsetZ = 0.0F;
        // Animation runs at 20 frames per second over the 32-frame atlas; e.g. time 1.23 s gives
        // 24.6, floored to 24, so counter is 24.
        int counter = Math.floorMod((int) (time * 20.0D), FIRE_FRAME_COUNT);

        poseStack.m_85836_();
        poseStack.m_85837_(entity.m_20185_() - cameraPos.f_82479_, entity.m_20186_() - cameraPos.f_82480_,
                entity.m_20189_() - cameraPos.f_82481_);
        poseStack.m_85841_(scale, scale, scale);
        // Rotating by the negated camera yaw turns the quads to face the camera horizontally.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(-cameraYaw));
        // Shifts the quads along z by 0.02 per whole unit of scaled height; e.g. scaled height
        // 2.14 gives -0.3 + 2 * 0.02 = -0.26.
        poseStack.m_252880_(0.0F, 0.0F, -0.3F + (int) height * 0.02F);

        Matrix4f matrix = poseStack.m_85850_().m_252922_();
        int section = 0;
        while (height > 0.0F) {
            // Each section is two frames ahead of the one below, plus 16, so neighbours never show
            // the same frame; with counter 24, section 0 uses (24 + 16) & 31 = 8 and section 1
            // uses 10.
            int frameIndex = (counter + section * 2 + 16) & (FIRE_FRAME_COUNT - 1);
            // The atlas is a vertical strip: frame i covers v from i/32 to (i+1)/32.
            float v1 = frameIndex / (float) FIRE_FRAME_COUNT;
            float v2 = (frameIndex + 1.0F) / (float) FIRE_FRAME_COUNT;
            // u flips every two sections, so sections 0 and 1 use the texture as is and sections 2
            // and 3 mirror it.
            float u1 = ((section / 2) & 1) == 0 ? 0.0F : 1.0F;
            float u2 = 1.0F - u1;
            fireVertex(buffer, matrix, width, 0.0F - offsetY, offsetZ, u2, v2);
            fireVertex(buffer, matrix, -width, 0.0F - offsetY, offsetZ, u1, v2);
            fireVertex(buffer, matrix, -width, 1.4F - offsetY, offsetZ, u1, v1);
            fireVertex(buffer, matrix, width, 1.4F - offsetY, offsetZ, u2, v1);
            height -= 0.45F;
            offsetY -= 0.45F;
            width *= 0.9F;
            offsetZ += 0.03F;
            section++;
        }

        // Pops the pose pushed above so the shared PoseStack is left as the event passed it.
        poseStack.m_85849_();
    }

    /**
     * Emits one vertex transformed by the current pose matrix, in opaque white so the texture's
     * own colour and alpha show.
     */
    private static void fireVertex(BufferBuilder buffer, Matrix4f matrix, float x, float y, float z, float u, float v) {
        buffer.m_252986_(matrix, x, y, z).m_6122_(255, 255, 255, 255).m_7421_(u, v).m_5752_();
    }
}
