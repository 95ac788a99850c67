/*
 * Draws the stored item bobbing and spinning above the block, faster while a repair runs, and
 * circles it with scrap items that stand for the repair cost. The number of scraps comes from the
 * starting damage, read by reflection from the block entity's private field or estimated from
 * current damage and progress, and is capped at 20. As progress rises, scraps vanish from the
 * highest slot down, and the orbit tightens. The scrap being used up shrinks and rises before it
 * disappears. All motion runs on the block entity's client visual ticks plus partialTick.
 */
package com.galtalin.scrapsyrepair.client;

import com.galtalin.scrapsyrepair.block.entity.ScrapsyRepairWhirligigBlockEntity;
import com.galtalin.scrapsyrepair.registry.ModItems;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.lang.reflect.Field;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class ScrapsyRepairWhirligigRenderer implements BlockEntityRenderer<ScrapsyRepairWhirligigBlockEntity> {
    private static final float TWO_PI = (float) (Math.PI * 2.0D);
    /**
     * Caps the orbit, so an item with 600 starting damage, worth 24 scrap, still draws 20 icons.
     */
    private static final int MAX_VISIBLE_SCRAPS = 20;

    /**
     * Static, so a single reflective lookup result is shared by every renderer instance.
     */
    private static Field startingDamageField;
    private static boolean triedStartingDamageField;

    private final ItemRenderer itemRenderer;

    public ScrapsyRepairWhirligigRenderer(BlockEntityRendererProvider.Context context) {
        this.itemRenderer = context.m_234447_();
    }

    public void render(
        ScrapsyRepairWhirligigBlockEntity blockEntity,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        int packedOverlay
    ) {
        ItemStack storedItem = blockEntity.getStoredItem();
        if (storedItem.m_41619_()) {
            return;
        }

        // The animation runs on the client counter rather than repairTicks, so it keeps moving
        // between server syncs.
        float time = (float) blockEntity.getClientVisualTicks() + partialTick;
        float remainingProgress = blockEntity.getRepairProgress(partialTick);

        // The bob offset is passed on to the orbit, so the scraps rise and fall with the item.
        float itemBob = (float) Math.sin(time * 0.105F) * 0.045F;
        float itemSpin = blockEntity.isRepairing() ? 6.5F : 1.25F;

        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.86D + itemBob, 0.5D);
        poseStack.m_252781_(Axis.f_252436_.m_252977_(time * itemSpin));
        poseStack.m_252781_(Axis.f_252529_.m_252977_(18.0F));
        poseStack.m_85841_(0.42F, 0.42F, 0.42F);
        // Rendered at full brightness with no overlay.
        this.itemRenderer.m_269128_(
            storedItem,
            ItemDisplayContext.FIXED,
            15728880,
            OverlayTexture.f_118083_,
            poseStack,
            bufferSource,
            blockEntity.m_58904_(),
            0
        );
        poseStack.m_85849_();

        // The slot count is fixed by starting damage rather than remaining cost, so slots keep
        // their angular spacing while single scraps fade.
        int scrap_cost = this.getStableScrapSlotCount(blockEntity, storedItem, remainingProgress);
        if (scrap_cost > 0) {
            this.renderCostScrapOrbit(
                blockEntity,
                poseStack,
                bufferSource,
                time,
                remainingProgress,
                scrap_cost,
                itemBob
            );
        }
    }

    private void renderCostScrapOrbit(
        ScrapsyRepairWhirligigBlockEntity blockEntity,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        float time,
        float remainingProgress,
        int scrap_cost,
        float itemBob
    ) {
        ItemStack scrapStack = new ItemStack(ModItems.SCRAP.get());

        // Progress removes the equivalent number of floating scrap icons.
        // The last scrap visibly shrinks as the final durability points are restored.
        float remainingFraction = clamp(1.0F - remainingProgress, 0.0F, 1.0F);
        // Example: 4 slots at progress 0.3 give remainingScrap 2.8, so slots 0 and 1 are whole,
        // slot 2 is at 0.8 and slot 3 is skipped.
        float remainingScrap = scrap_cost * remainingFraction;

        float orbitAngularSpeed = blockEntity.isRepairing() ? 0.105F : 0.035F;
        float baseOrbitY = 0.91F + itemBob;
        // Radius and vertical wave shrink as the repair finishes, from 0.33 and 0.12 at the start
        // to 0.23 and 0.085 at the end.
        float orbitRadius = 0.23F + 0.10F * remainingFraction;
        float radialWave = 0.085F + 0.035F * remainingFraction;

        for (int slotIndex = 0; slotIndex < scrap_cost; slotIndex++) {
            float slotVisibility = clamp(remainingScrap - (float) slotIndex, 0.0F, 1.0F);
            // Near-zero slots are skipped, so a used-up scrap is not drawn at its 15 percent
            // minimum size.
            if (slotVisibility <= 0.025F) {
                continue;
            }

            // The eased value smooths the fade: visibility 0.8 becomes 0.896, and 0.5 stays 0.5.
            float visibilityEased = smoothStep(slotVisibility);
            // The slots are spaced evenly around the circle by slot count and rotate together.
            float angle = time * orbitAngularSpeed + TWO_PI * ((float) slotIndex / (float) scrap_cost);
            float radialOffset = (float) Math.sin(time * 0.047F + (float) slotIndex * 1.913F) * 0.035F;
            float radius = orbitRadius + radialOffset;

            float x = 0.5F + (float) Math.cos(angle) * radius;
            float z = 0.5F + (float) Math.sin(angle) * radius;
            // A fading scrap drifts up by as much as 0.075 while it shrinks.
            float y = baseOrbitY
                + (float) Math.sin(time * 0.090F + (float) slotIndex * 1.371F) * radialWave
                + (1.0F - visibilityEased) * 0.075F;

            // Slot index mod 4 varies the size from 0.070 to 0.088, so neighbouring scraps differ.
            float baseScale = 0.070F + (float) (slotIndex % 4) * 0.006F;
            float scale = baseScale * (0.15F + 0.85F * visibilityEased);

            poseStack.m_85836_();
            poseStack.m_85837_(x, y, z);
            poseStack.m_252781_(Axis.f_252436_.m_252977_(time * 7.0F + (float) (slotIndex * 41)));
            poseStack.m_252781_(Axis.f_252529_.m_252977_(35.0F + (float) (slotIndex * 23)));
            poseStack.m_85841_(scale, scale, scale);
            // Each scrap passes 101 + slotIndex as the final argument, unlike the 0 used for the
            // stored item.
            this.itemRenderer.m_269128_(
                scrapStack,
                ItemDisplayContext.FIXED,
                15728880,
                OverlayTexture.f_118083_,
                poseStack,
                bufferSource,
                blockEntity.m_58904_(),
                101 + slotIndex
            );
            poseStack.m_85849_();
        }
    }

    /**
     * Calculates the scrap count from the item's starting damage.
     */
    private static int getStableScrapSlotCount(
        ScrapsyRepairWhirligigBlockEntity blockEntity,
        ItemStack storedItem,
        float remainingProgress
    ) {
        // Items failing m_41763_ get no orbit, even when their starting damage is positive.
        if (!storedItem.m_41763_()) {
            return 0;
        }

        int startingDamage = getStartingDamageSafe(blockEntity, storedItem, remainingProgress);
        if (startingDamage <= 0) {
            return 0;
        }

        // Rounds up the same way as getScrapCostFor but from starting damage, so 26 damage gives 2
        // slots.
        int scrapCount = (startingDamage + ScrapsyRepairWhirligigBlockEntity.DURABILITY_PER_SCRAP - 1)
            / ScrapsyRepairWhirligigBlockEntity.DURABILITY_PER_SCRAP;
        return clampInt(scrapCount, 1, MAX_VISIBLE_SCRAPS);
    }

    /**
     * Reads the private startingDamage field reflectively. If that fails or the value is not
     * positive, it estimates the starting damage as damage / (1 - progress).
     */
    private static int getStartingDamageSafe(
        ScrapsyRepairWhirligigBlockEntity blockEntity,
        ItemStack storedItem,
        float remainingProgress
    ) {
        // A positive field value is used as is; zero or any reflection error falls through to the
        // estimate.
        try {
            Field field = getStartingDamageField();
            if (field != null) {
                int startingDamage = field.getInt(blockEntity);
                if (startingDamage > 0) {
                    return startingDamage;
                }
            }
        } catch (Throwable ignored) {
            // Fall through to the fallback below.
        }

        // Reverses the block entity's damage formula: damage 30 at progress 0.4 gives 30 / 0.6 =
        // 50. The 0.05 floor caps the estimate at twenty times current damage near the end, and
        // Math.max keeps it at least the current damage.
        int currentDamage = Math.max(0, storedItem.m_41773_());
        float repaired = clamp(1.0F - remainingProgress, 0.05F, 1.0F);
        return Math.max(currentDamage, Math.round((float) currentDamage / repaired));
    }

    private static Field getStartingDamageField() {
        // The flag is set before the lookup, so a failing lookup is not retried every frame.
        if (!triedStartingDamageField) {
            triedStartingDamageField = true;
            try {
                startingDamageField = ScrapsyRepairWhirligigBlockEntity.class.getDeclaredField("startingDamage");
                // Needed because startingDamage is private in the block entity.
                startingDamageField.setAccessible(true);
            } catch (Throwable ignored) {
                startingDamageField = null;
            }
        }

        return startingDamageField;
    }

    /**
     * Cubic ease 3x^2 - 2x^3 on the clamped input; 0 and 1 map to themselves.
     */
    private static float smoothStep(float value) {
        float clamped = clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    private static float clamp(float value, float min, float max) {
        return value < min ? min : (value > max ? max : value);
    }

    private static int clampInt(int value, int min, int max) {
        return value < min ? min : (value > max ? max : value);
    }

    /**
     * The overridden entry point delegates to render, which uses fixed light and overlay values
     * instead of packedLight and packedOverlay.
     */
    @Override
    public void m_6922_(
        ScrapsyRepairWhirligigBlockEntity blockEntity,
        float partialTick,
        PoseStack poseStack,
        MultiBufferSource bufferSource,
        int packedLight,
        int packedOverlay
    ) {
        this.render(blockEntity, partialTick, poseStack, bufferSource, packedLight, packedOverlay);
    }
}
