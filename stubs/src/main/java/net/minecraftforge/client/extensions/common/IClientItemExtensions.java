// Stand-in for the host class net.minecraftforge.client.extensions.common.IClientItemExtensions: a plain replacement, not the original.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Client-side hooks an item gives through Item.initializeClient. Each method has a default that
 * keeps the game's own behaviour.
 */
public interface IClientItemExtensions {
    /** The renderer for an item whose model asks for a custom renderer; none by default. */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }

    /** The model worn armor is drawn with; the game's own model by default. */
    default HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot,
            HumanoidModel<?> original) {
        return original;
    }
}
