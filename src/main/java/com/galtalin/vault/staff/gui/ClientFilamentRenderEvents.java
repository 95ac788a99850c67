/*
 * Draws an animated ring around each living entity whose id ClientFilamentTargets reports as
 * active, once that entity has rendered. The ring's size and height come from two entity
 * dimensions, and it turns with the level's tick counter plus the partial tick. It is built from
 * short segments whose end points come from vertex. The pose stack is pushed before drawing and
 * popped after, so the event's pose is handed back unchanged.
 */
package com.galtalin.vault.staff.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientFilamentRenderEvents {
    /**
     * Each segment writes both of its end points, so 54 segments give 108 vertices. The last
     * segment ends at t = 1.0, which lands on the first point and closes the ring.
     */
    private static final int SEGMENTS = 54;

    private ClientFilamentRenderEvents() {
    }

    @SubscribeEvent
    public static void renderFilament(RenderLivingEvent.Post<?, ?> event) {
        LivingEntity entity = event.getEntity();
        // This is the same id that FilamentTargetSyncPacket carries. Entities without a fresh
        // entry return before any buffer or pose work.
        if (!ClientFilamentTargets.isActive(entity.m_19879_())) {
            return;
        }

        PoseStack poseStack = event.getPoseStack();
        poseStack.m_85836_();
        VertexConsumer consumer = event.getMultiBufferSource().m_6299_(RenderType.m_269399_(3.0));
        PoseStack.Pose pose = poseStack.m_85850_();

        // The radius is 0.64 times m_20205_ but never below 0.34. For example, 0.5 gives 0.32,
        // which is raised to 0.34.
        double radius = Math.max(0.34D, entity.m_20205_() * 0.64D);
        double y = entity.m_20206_() * 0.88D;
        // At 0.18 radians per tick, the ring makes a full turn about every 35 ticks.
        double phase = (entity.m_9236_().m_46467_() + (double) event.getPartialTick()) * 0.18D;

        for (int index = 0; index < SEGMENTS; index++) {
            double t0 = index / (double) SEGMENTS;
            double t1 = (index + 1) / (double) SEGMENTS;
            vertex(consumer, pose, radius, y, phase, t0);
            vertex(consumer, pose, radius, y, phase, t1);
        }

        poseStack.m_85849_();
    }

    /**
     * Maps t in [0,1] to a point on the ring. The angle sweeps one full turn offset by phase. The
     * radius is scaled by 1 ± 0.035, with three ripples per turn. The height moves by up to 0.025,
     * with two ripples per turn. Both ripples drift as phase grows.
     */
    private static void vertex(VertexConsumer consumer, PoseStack.Pose pose, double radius, double y, double phase, double t) {
        double angle = phase + t * Math.PI * 2.0D;
        double wobble = 1.0D + Math.sin(phase * 0.7D + t * Math.PI * 6.0D) * 0.035D;
        float x = (float) (Math.cos(angle) * radius * wobble);
        float yy = (float) (y + Math.sin(phase * 0.35D + t * Math.PI * 4.0D) * 0.025D);
        float z = (float) (Math.sin(angle) * radius * wobble);
        consumer.m_252986_(pose.m_252922_(), x, yy, z)
            .m_6122_(255, 101, 219, 235)
            .m_252939_(pose.m_252943_(), 0.0F, 1.0F, 0.0F)
            .m_5752_();
    }
}
