/*
 * Adds a first-person swing to DraconianItem while the right-click slash plays, rolling the held
 * model about a point near its middle. apply filters by stack, exact item class name and
 * first-person hand context, then applyFirstPerson reads progress from DraconianAttackAnimBridge
 * and changes the given PoseStack in place.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.client.DraconianAttackAnimBridge;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

/**
 * 竜牙剣の FP 用の微調整。
 * - 右クリック攻撃中だけ剣を振る姿勢を加える
 */
public final class DraconianHeldTransform {

    private DraconianHeldTransform() {}

    public static void apply(ItemStack stack, ItemDisplayContext ctx, boolean left, PoseStack pose) {
        if (stack == null) return;

        Item item = stack.m_41720_();
        if (item == null || !isDraconianItem(item)) return;

        if (ctx == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND || ctx == ItemDisplayContext.FIRST_PERSON_LEFT_HAND) {
            applyFirstPerson(ctx, left, pose);
        }
    }

    private static boolean isDraconianItem(Item item) {
        // Matches the runtime class name exactly, so a subclass of DraconianItem does not qualify.
        return "com.galtalin.arctanianarmor.DraconianItem".equals(item.getClass().getName());
    }

    private static void applyFirstPerson(ItemDisplayContext ctx, boolean left, PoseStack pose) {
        if (pose == null) return;

        float sign = left ? -1.0F : 1.0F;
        final float progress;
        try {
            progress = DraconianAttackAnimBridge.getRightClickSlashProgressPublic();
        } catch (Throwable ignored) {
            return;
        }
        if (progress <= 0.001F) return;

        // The square root front-loads the arc: swing peaks at progress 0.25 (phase 0.5, sin = 1)
        // and falls back to about zero at progress 1.
        float phase = (float) Math.sqrt(progress);
        float swing = (float) Math.sin(phase * Math.PI);
        if (swing <= 0.001F) return;

        // 回転の中心をアイテムの中央付近へ移してから回す。
        pose.m_85837_(0.5D, 0.35D, 0.5D);
        pose.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(0.0 * swing)));
        pose.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(sign * 0.0 * swing)));
        // At full swing this is an 80 degree roll, negated for the left hand through sign.
        pose.m_252781_(new Quaternionf().rotationZ((float) Math.toRadians(sign * 80.0 * swing)));
        pose.m_85837_(0.0D, -0.18D * swing, 0.0D * swing);
        pose.m_85837_(-0.5D, -0.35D, -0.5D);
    }
}
