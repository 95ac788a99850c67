/*
 * Draws a floating display-field item over an Arctanian suit case when an armor stand wearing any
 * armor piece stands in the scan box next to it. The render method first filters the block state
 * down to the bottom, non-side part, then reads its facing as the outward direction. The
 * sideX/sideZ helpers turn that direction into a neighbouring column, so the stand scan and the
 * drawing position use the same offset. The item's look comes from the variant index, and its
 * height follows a triangle wave driven by wall-clock time.
 */
package com.galtalin.vault.client;

import com.galtalin.displaycase.DisplayCaseMod;
import com.galtalin.vault.block.ArctanianSuitCaseBlock;
import com.galtalin.vault.block.ArctanianSuitCaseData;
import com.galtalin.vault.block.entity.ArctanianSuitCaseBlockEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;

public final class ArctanianSuitCaseRenderer implements BlockEntityRenderer<ArctanianSuitCaseBlockEntity> {
    /**
     * Fixed when the class loads, so elapsed times stay small enough to keep float precision.
     */
    private static final long VISUAL_EPOCH_NANOS = System.nanoTime();

    private final ItemRenderer itemRenderer;

    public ArctanianSuitCaseRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    /**
     * Divides by 50 ms, the length of one game tick, to give fractional ticks: one second gives
     * 20.0.
     */
    private static float smoothVisualTicks() {
        return (float) ((System.nanoTime() - VISUAL_EPOCH_NANOS) / 50_000_000D);
    }

    /**
     * Returns the variant's position in VARIANTS; null or an unlisted variant gives 0, the same as
     * the first entry, and 0 means no CustomModelData tag is written.
     */
    private static int modelData(ArctanianSuitCaseData.Variant variant) {
        if (variant == null) return 0;
        int index = ArctanianSuitCaseData.VARIANTS.indexOf(variant);
        return index < 0 ? 0 : index;
    }

    /**
     * NORTH gives π, EAST π/2 and WEST −π/2; SOUTH and every other direction give 0.
     */
    private static float yawRadians(Direction outward) {
        if (outward == Direction.NORTH) return (float) Math.PI;
        if (outward == Direction.EAST) return (float) (Math.PI / 2.0D);
        if (outward == Direction.WEST) return (float) (-Math.PI / 2.0D);
        return 0.0F;
    }

    /**
     * NORTH gives −1, EAST and WEST give 0, and all other directions give +1, so SOUTH shifts the
     * other way from NORTH.
     */
    private static int sideX(Direction outward) {
        if (outward == Direction.NORTH) return -1;
        if (outward == Direction.EAST || outward == Direction.WEST) return 0;
        return 1;
    }

    /**
     * Together with sideX this offsets exactly one axis: EAST gives z−1, WEST gives z+1, and
     * NORTH/SOUTH leave z alone.
     */
    private static int sideZ(Direction outward) {
        if (outward == Direction.EAST) return -1;
        if (outward == Direction.WEST) return 1;
        return 0;
    }

    /**
     * Hand slots are ignored; a stand counts once any of the four armor slots holds a stack for
     * which m_41619_ is false.
     */
    private static boolean standHasSuit(ArmorStand stand) {
        return !stand.m_6844_(EquipmentSlot.HEAD).m_41619_()
            || !stand.m_6844_(EquipmentSlot.CHEST).m_41619_()
            || !stand.m_6844_(EquipmentSlot.LEGS).m_41619_()
            || !stand.m_6844_(EquipmentSlot.FEET).m_41619_();
    }

    /**
     * The box covers this block's column plus the offset column, from y−0.25 to y+3.5; for example
     * pos (10,64,5) facing NORTH gives x 9..11, y 63.75..67.5, z 5..6.
     */
    private static boolean hasSuitStand(Level level, BlockPos pos, Direction outward) {
        if (level == null || pos == null) return false;

        int sx = sideX(outward);
        int sz = sideZ(outward);
        int x = pos.m_123341_() + sx;
        int z = pos.m_123343_() + sz;
        int minX = Math.min(pos.m_123341_(), x);
        int maxX = Math.max(pos.m_123341_(), x) + 1;
        int minZ = Math.min(pos.m_123343_(), z);
        int maxZ = Math.max(pos.m_123343_(), z) + 1;
        AABB scan = new AABB(minX, pos.m_123342_() - 0.25D, minZ, maxX, pos.m_123342_() + 3.5D, maxZ);

        // The first stand with any armor ends the scan.
        for (ArmorStand stand : level.m_6443_(ArmorStand.class, scan, candidate -> candidate != null)) {
            if (standHasSuit(stand)) return true;
        }
        return false;
    }

    @Override
    public void m_6922_(ArctanianSuitCaseBlockEntity blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource bufferSource, int packedLight, int packedOverlay) {
        BlockState state = blockEntity.m_58900_();
        if (state == null) return;
        if (!(state.m_60734_() instanceof ArctanianSuitCaseBlock block)) return;

        ArctanianSuitCaseData.Part part = block.part();
        // Only one part of the multi-block case passes this check, so the field is drawn once per
        // case.
        if (part == null || part.verticalPart() != 0 || part.side()) return;

        Direction outward = state.m_61143_(ArctanianSuitCaseBlock.f_54117_);
        Level level = blockEntity.m_58904_();
        if (!hasSuitStand(level, blockEntity.m_58899_(), outward)) return;

        ItemStack field = new ItemStack(DisplayCaseMod.ARCTANIAN_DISPLAY_FIELD_ITEM.get());
        int modelData = modelData(block.variant());
        // A positive index is written as CustomModelData, which the item model can use to pick the
        // variant's look.
        if (modelData > 0) field.m_41784_().m_128405_("CustomModelData", modelData);

        float visualTicks = smoothVisualTicks();
        double low = 0.24D;
        double high = 2.76D;
        // Phase advances 0.01 per tick and wraps at 2.0, so a full up-and-down cycle takes 200
        // ticks (about 10 s); at phase 0.5 the height is 0.24 + 2.52 × 0.5 = 1.5.
        double phase = (visualTicks * 0.01D) % 2.0D;
        double bob = phase <= 1.0D ? low + (high - low) * phase : high - (high - low) * (phase - 1.0D);

        // Half the offset puts the field on the edge shared with the scanned column; for example
        // NORTH gives x 0, z 0.5.
        double x = 0.5D + (sideX(outward) * 0.5D);
        double z = 0.5D + (sideZ(outward) * 0.5D);

        // The transforms stay between this push and the pop at the end, so they cannot leak into
        // later renders.
        poseStack.m_85836_();
        poseStack.m_85837_(x, bob, z);
        // The order matters: it turns to face outward, tips 90° about X, then stretches 2.06 along
        // the item's first axis.
        poseStack.m_252781_(new Quaternionf().rotationY(yawRadians(outward)));
        poseStack.m_252781_(new Quaternionf().rotationX((float) (Math.PI / 2.0D)));
        poseStack.m_85841_(2.06F, 1.18F, 1.18F);
        itemRenderer.m_269128_(field, ItemDisplayContext.FIXED, packedLight, packedOverlay, poseStack, bufferSource, level, 0);
        poseStack.m_85849_();
    }
}
