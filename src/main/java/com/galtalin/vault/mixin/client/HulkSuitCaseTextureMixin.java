/*
 * Makes the Hulk suit class give stands that match galtalin$isSuitCaseStand the Bruce Banner
 * texture and model. It also forces its (LivingEntity)boolean method to false for them. The model
 * is built by reflection from BRUCE_BANNER_MODEL and scaled by the suit's own getScale. Any
 * reflection failure leaves the original model in place.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.SuitCaseClientStandUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Redirects the Hulk suit's texture and model lookups for suit-case stands to the Bruce Banner texture and model.
 */
@Pseudo
@Mixin(targets = "com.tihyo.legends.superheroes.armors.suits.hulk.Hulk", remap = false)
public abstract class HulkSuitCaseTextureMixin {

    private static final String BRUCE_BANNER_MODEL =
            "com.tihyo.legends.superheroes.client.models.suits.hulk.BruceBannerModel";

    @Shadow(remap = false)
    public abstract String getDefaultSuitTexture(Entity entity, EquipmentSlot slot);

    @Inject(method = "getDefaultSuitTexture", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$useHulkTextureForSuitCaseStand(
            Entity entity, EquipmentSlot slot, CallbackInfoReturnable<String> cir) {
        if (galtalin$isSuitCaseStand(entity)) {
            // Returns the layer path for the slot and skips the suit's own texture choice.
            cir.setReturnValue(galtalin$hulkBruceTexture(slot));
        }
    }

    @Inject(method = "getHumanoidArmorModel", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$useBruceBannerModelForSuitCaseStand(
            LivingEntity entity,
            ItemStack itemStack,
            EquipmentSlot slot,
            HumanoidModel<?> original,
            CallbackInfoReturnable<HumanoidModel<?>> cir) {
        if (!galtalin$isSuitCaseStand(entity)) {
            return;
        }

        // A null result, from a missing or incompatible model class, lets the original model
        // through.
        HumanoidModel<?> model = galtalin$createBruceBannerModel(entity, slot);
        if (model != null) {
            cir.setReturnValue(model);
        }
    }

    /** Disables the custom Hulk model for suit-case stands. Its method is known only by its (LivingEntity)boolean form. */
    @Inject(method = "*(Lnet/minecraft/world/entity/LivingEntity;)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private void galtalin$disableCustomHulkModelForSuitCaseStand(
            LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        if (galtalin$isSuitCaseStand(entity)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Matches either a suit-case stand or a Hulk armour stand, so both get the Bruce Banner
     * texture and model.
     */
    private static boolean galtalin$isSuitCaseStand(Entity entity) {
        return SuitCaseClientStandUtil.isSuitCaseStand(entity)
                || SuitCaseClientStandUtil.isHulkArmorStand(entity);
    }

    /**
     * LEGS uses layer_1, and every other slot uses layer_0, as in HulkSuitCaseArmorLayerMixin.
     */
    private static String galtalin$hulkBruceTexture(EquipmentSlot slot) {
        return "legends_superheroes:textures/suits/hulk/"
                + (slot == EquipmentSlot.LEGS ? "layer_1" : "layer_0") + ".png";
    }

    private HumanoidModel<?> galtalin$createBruceBannerModel(LivingEntity entity, EquipmentSlot slot) {
        try {
            // The class is looked up on every call. ReflectiveOperationException or LinkageError
            // returns null, so the original model is used.
            Class<?> modelClass = Class.forName(BRUCE_BANNER_MODEL);
            Constructor<?> constructor = modelClass.getConstructor(Entity.class, float.class);
            Object model = constructor.newInstance(entity, galtalin$getSuitScale(slot));
            // An instance that isn't a HumanoidModel is discarded as null.
            return model instanceof HumanoidModel<?> humanoidModel ? humanoidModel : null;
        } catch (ReflectiveOperationException | LinkageError ignored) {
            return null;
        }
    }

    /** Looks up the suit's per-slot scale by reflection, falling back to 1. */
    private float galtalin$getSuitScale(EquipmentSlot slot) {
        // Walks from the runtime class up through its superclasses and invokes the first declared
        // getScale(EquipmentSlot) on this object. setAccessible lets a non-public method be
        // called.
        Class<?> type = this.getClass();
        while (type != null) {
            try {
                Method scaleMethod = type.getDeclaredMethod("getScale", EquipmentSlot.class);
                scaleMethod.setAccessible(true);
                Object value = scaleMethod.invoke(this, slot);
                // A non-Number result gives 1. An invoke or access failure also gives 1, as does
                // finding no getScale in any class.
                return value instanceof Number number ? number.floatValue() : 1f;
            } catch (NoSuchMethodException ignored) {
                type = type.getSuperclass();
            } catch (ReflectiveOperationException | SecurityException ignored) {
                return 1f;
            }
        }
        return 1f;
    }
}
