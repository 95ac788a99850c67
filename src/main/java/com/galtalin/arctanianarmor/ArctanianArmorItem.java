/*
 * Armor piece item that records which piece it is, returns one shared atlas texture for every slot
 * and layer, and gives the client a custom humanoid model through ArctanianArmorClientArmor.
 */
package com.galtalin.arctanianarmor;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ArctanianArmorItem extends ArmorItem {
    private static final String ARMOR_TEXTURE = "arctanias_vault:textures/models/armor/arctanian_armor_atlas.png";
    /**
     * The piece name set at construction, which arctanianPiece returns unchanged.
     */
    private final String piece;

    public ArctanianArmorItem(ArmorMaterial material, ArmorItem.Type type, Item.Properties properties, String piece) {
        super(material, type, properties);
        this.piece = piece;
    }

    public String arctanianPiece() {
        return this.piece;
    }

    /**
     * Ignores the stack, entity, slot and layer type, so every piece and layer draws from the same
     * atlas.
     */
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return ARMOR_TEXTURE;
    }

    /**
     * Registers a client extension whose model hook passes the slot, the vanilla model and the
     * wearer to ArctanianArmorClientArmor.get and returns its result.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity entity, ItemStack stack, EquipmentSlot slot, HumanoidModel<?> original) {
                return ArctanianArmorClientArmor.get(slot, original, entity);
            }
        });
    }
}
