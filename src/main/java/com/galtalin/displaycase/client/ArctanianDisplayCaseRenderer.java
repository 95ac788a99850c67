/*
 * Draws a display case's stored item floating, bobbing and spinning above a "display field" item
 * that sweeps up and down inside the case. All motion is timed from System.nanoTime measured from
 * class load, not from the game's tick counter. The field item gets a CustomModelData tag taken
 * from where the case's block sits in DisplayCaseVariantRegistry.BOTTOMS. The stored item's scale,
 * height offset and tilt come from per-item lookup methods, where the first matching item wins.
 * Nothing is drawn, not even the field, when the stored stack fails the m_41619_ check.
 */
package com.galtalin.displaycase.client;

import com.galtalin.arctanianarmor.ArctanianBattleaxeRegistration;
import com.galtalin.displaycase.DisplayCaseMod;
import com.galtalin.displaycase.DisplayCaseVariantRegistry;
import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseBlockEntity;
import com.galtalin.vault.registry.BatsDraupnirRegistration;
import com.galtalin.vault.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Quaternionf;

public class ArctanianDisplayCaseRenderer implements BlockEntityRenderer<ArctanianDisplayCaseBlockEntity> {
    /**
     * Captured once when the class initialises, so every case animates from the same zero point
     * and all displays move in step.
     */
    private static final long VISUAL_EPOCH_NANOS = System.nanoTime();

    private final ItemRenderer itemRenderer;

    public ArctanianDisplayCaseRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    /**
     * Elapsed nanoseconds divided by 50 ms gives ticks at 20 per second, with fractions: one
     * second after load gives 1e9 / 5e7 = 20.0.
     */
    private static float smoothVisualTicks() {
        return (float) ((System.nanoTime() - VISUAL_EPOCH_NANOS) / 50_000_000.0);
    }

    /**
     * Returns the 1-based position of this case's block in BOTTOMS. For example, a block equal to
     * BOTTOMS[2] gives 3. It returns 0 when there is no state, no array or no match, and 0 means
     * no CustomModelData tag is written. Null entries are skipped.
     */
    private static int getDisplayFieldModelData(ArctanianDisplayCaseBlockEntity blockEntity) {
        BlockState state = blockEntity.m_58900_();
        if (state == null) return 0;

        Block block = state.m_60734_();
        RegistryObject<Block>[] bottoms = DisplayCaseVariantRegistry.BOTTOMS;
        if (bottoms == null) return 0;

        for (int i = 0; i < bottoms.length; i++) {
            RegistryObject<Block> entry = bottoms[i];
            if (entry != null && entry.get() == block) {
                return i + 1;
            }
        }

        return 0;
    }

    private void renderDisplayCase(
            ArctanianDisplayCaseBlockEntity blockEntity,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        ItemStack stored = blockEntity.getStoredItem();
        if (stored.m_41619_()) return;

        var level = blockEntity.m_58904_();
        float visualTicks = smoothVisualTicks();

        // The stored item gently bobs and spins while the display field sweeps up and down.
        double itemFloat = Math.sin(visualTicks * 0.12D) * 0.080D;
        // The bob is 0.08 blocks high with a period of 2π / 0.12 ≈ 52 ticks. The spin is 0.08
        // radians per tick, so one full turn takes about 78.5 ticks.
        float itemRotation = visualTicks * 0.080F;

        ItemStack displayField = new ItemStack(DisplayCaseMod.ARCTANIAN_DISPLAY_FIELD_ITEM.get());
        int fieldModelData = getDisplayFieldModelData(blockEntity);

        if (fieldModelData > 0) {
            displayField.m_41784_().m_128405_("CustomModelData", fieldModelData);
        }

        double startY = 0.36D;
        double endY = 1.64D;
        // The cycle runs from 0 to 2 over 200 ticks (10 s). The first half rises from 0.36 to 1.64
        // and the second half falls back. For example, cycle 0.5 gives 0.36 + 1.28 × 0.5 = 1.0,
        // and cycle 1.5 gives 1.64 − 0.64 = 1.0.
        double cycle = (visualTicks * 0.010D) % 2.0D;
        double sweepY;

        if (cycle <= 1.0D) {
            sweepY = startY + ((endY - startY) * cycle);
        } else {
            sweepY = endY - ((endY - startY) * (cycle - 1.0D));
        }

        // The two m_85836_ calls pair with the two m_85849_ calls. The inner pair closes right
        // after the field is drawn, so the field's transforms do not carry over to the stored
        // item. The outer pair closes at the end of the method.
        poseStack.m_85836_();
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, sweepY, 0.5D);
        // A quarter turn about X lays the field item flat, so it sweeps as a horizontal plane.
        poseStack.m_252781_(new Quaternionf().rotationX((float) (Math.PI / 2.0D)));
        poseStack.m_85841_(1.18F, 1.18F, 1.18F);
        itemRenderer.m_269128_(
                displayField,
                ItemDisplayContext.FIXED,
                packedLight,
                packedOverlay,
                poseStack,
                buffer,
                level,
                0
        );
        poseStack.m_85849_();

        // The item is centred in X and Z, 1.0 block up plus the bob, then moved by its per-item Y
        // offset.
        poseStack.m_85837_(0.5D, 1.0D + itemFloat, 0.5D);
        poseStack.m_85837_(0.0D, getStoredDisplayCaseItemYOffset(stored), 0.0D);
        poseStack.m_252781_(new Quaternionf().rotationY(itemRotation));

        // Only NIXY_STRIKER returns a non-zero tilt (π/3), so other items skip the extra rotation.
        float zRotation = getStoredDisplayCaseItemZRotation(stored);
        if (zRotation != 0.0F) {
            poseStack.m_252781_(new Quaternionf().rotationZ(zRotation));
        }

        // X and Y scale are derived from the base scale, while Z keeps the base value. For
        // example, OGDUE_SNOWSTORM uses (0.94, 1.18, 1.18), and OBSIDIAN_RIPSTICK uses (0.65,
        // 0.4225, 0.65).
        float itemScale = getStoredDisplayCaseItemScale(stored);
        float itemXScale = getStoredDisplayCaseItemXScale(stored, itemScale);
        float itemYScale = getStoredDisplayCaseItemYScale(stored, itemScale);
        poseStack.m_85841_(itemXScale, itemYScale, itemScale);

        itemRenderer.m_269128_(
                stored,
                ItemDisplayContext.FIXED,
                packedLight,
                packedOverlay,
                poseStack,
                buffer,
                level,
                0
        );

        poseStack.m_85849_();
    }

    /**
     * partialTicks is not used, because smoothVisualTicks already gives a continuous clock.
     */
    @Override
    public void m_6922_(
            ArctanianDisplayCaseBlockEntity blockEntity,
            float partialTicks,
            PoseStack poseStack,
            MultiBufferSource buffer,
            int packedLight,
            int packedOverlay
    ) {
        renderDisplayCase(blockEntity, poseStack, buffer, packedLight, packedOverlay);
    }

    /**
     * Checked in order and the first match returns; any other item gets 0.78.
     */
    private static float getStoredDisplayCaseItemScale(ItemStack stack) {
        var item = stack.m_41720_();

        if (ModItems.ARCTANIAN_STAFF.get() == item) return 0.45F;
        if (ModItems.ARCTANIAN_HAMMER.get() == item) return 0.68F;
        if (ArctanianBattleaxeRegistration.OGDUE_SNOWSTORM.get() == item) return 1.18F;
        if (ArctanianBattleaxeRegistration.DEVIL_SWORD_CONIN.get() == item) return 0.48F;
        if (ArctanianBattleaxeRegistration.NIXY_STRIKER.get() == item) return 0.92F;
        if (ArctanianBattleaxeRegistration.OBSIDIAN_RIPSTICK.get() == item) return 0.65F;
        if (ModItems.HENNIS_BLADE.get() == item) return 0.65F;
        if (ModItems.VOLOS_IRON_VERDICT.get() == item) return 0.55F;

        return 0.78F;
    }

    /**
     * OGDUE_SNOWSTORM gets an absolute X scale of 0.94 rather than a factor of its base. Every
     * other item keeps the base scale.
     */
    private static float getStoredDisplayCaseItemXScale(ItemStack stack, float baseScale) {
        var item = stack.m_41720_();

        if (ArctanianBattleaxeRegistration.OGDUE_SNOWSTORM.get() == item) {
            return 0.94F;
        }

        return baseScale;
    }

    /**
     * Negative values lower the item below the 1.0 base height. Unlisted items get no shift.
     */
    private static double getStoredDisplayCaseItemYOffset(ItemStack stack) {
        var item = stack.m_41720_();

        if (ArctanianBattleaxeRegistration.ARCTANIAN_BATTLEAXE.get() == item) return -0.20D;
        if (ModItems.ARCTANIAN_HAMMER.get() == item) return -0.12D;
        if (ArctanianBattleaxeRegistration.OGDUE_SNOWSTORM.get() == item) return -0.08D;
        if (ArctanianBattleaxeRegistration.NIXY_STRIKER.get() == item) return -0.08D;
        if (BatsDraupnirRegistration.BATS_DRAUPNIR.get() == item) return -0.12D;
        if (ModItems.HENNIS_BLADE.get() == item) return -0.12D;
        if (ModItems.VOLOS_IRON_VERDICT.get() == item) return -0.20D;

        return 0.0D;
    }

    private static float getStoredDisplayCaseItemZRotation(ItemStack stack) {
        var item = stack.m_41720_();

        if (ArctanianBattleaxeRegistration.NIXY_STRIKER.get() == item) {
            return (float) (Math.PI / 3.0D);
        }

        return 0.0F;
    }

    /**
     * These values are factors of the base scale. For example, SCOOBS_RIPTIDE at the default base
     * gives 0.78 × 0.62 = 0.4836, and BATS_DRAUPNIR's factor of 1.00 leaves its base unchanged.
     */
    private static float getStoredDisplayCaseItemYScale(ItemStack stack, float baseScale) {
        var item = stack.m_41720_();

        if (ArctanianBattleaxeRegistration.OBSIDIAN_RIPSTICK.get() == item) {
            return baseScale * 0.65F;
        }
        if (BatsDraupnirRegistration.BATS_DRAUPNIR.get() == item) {
            return baseScale * 1.00F;
        }
        if (ModItems.SCOOBS_RIPTIDE.get() == item) {
            return baseScale * 0.62F;
        }

        return baseScale;
    }
}
