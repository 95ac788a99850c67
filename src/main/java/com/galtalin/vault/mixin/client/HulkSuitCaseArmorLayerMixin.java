/*
 * Redirects HumanoidArmorLayer's armour texture lookup to the Hulk suit layers for Hulk armour on
 * suit-case stands or Hulk armour stands.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.SuitCaseClientStandUtil;

import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Uses the Hulk suit textures for Hulk armour worn by suit-case and Hulk armour stands. */
@Mixin(HumanoidArmorLayer.class)
public abstract class HulkSuitCaseArmorLayerMixin {

    private static final String HULK_NAMESPACE = "legends_superheroes";
    private static final ResourceLocation HULK_LAYER_0 =
            new ResourceLocation(HULK_NAMESPACE, "textures/suits/hulk/layer_0.png");
    private static final ResourceLocation HULK_LAYER_1 =
            new ResourceLocation(HULK_NAMESPACE, "textures/suits/hulk/layer_1.png");

    @Inject(method = "getArmorResource", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$useBruceHulkTextureForSuitCaseStand(
            Entity entity,
            ItemStack stack,
            EquipmentSlot slot,
            String type,
            CallbackInfoReturnable<ResourceLocation> cir) {
        // Acts only when type is null, so calls with any non-null type keep their normal texture.
        // The entity must be such a stand and the stack must be Hulk armour.
        if (type != null || !galtalin$isHulkArmorStand(entity) || !SuitCaseClientStandUtil.isHulkArmor(stack)) {
            return;
        }

        // LEGS gets layer_1, and every other slot gets layer_0.
        cir.setReturnValue(slot == EquipmentSlot.LEGS ? HULK_LAYER_1 : HULK_LAYER_0);
    }

    /**
     * Requires an ArmorStand before checking either stand kind in SuitCaseClientStandUtil.
     */
    private static boolean galtalin$isHulkArmorStand(Entity entity) {
        return entity instanceof ArmorStand
                && (SuitCaseClientStandUtil.isSuitCaseStand(entity)
                || SuitCaseClientStandUtil.isHulkArmorStand(entity));
    }
}
