/*
 * Builds an armour Item for one of four piece names by mapping the name to an ArmorItem.Type,
 * looking up the vanilla NETHERITE material by reflection, wrapping it in ArmorStatsProxy and
 * passing the proxy, type, default properties and the name to ArctanianArmorItem. An unknown name
 * fails before any material lookup.
 */
package com.galtalin.arctanianarmor;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;

public final class ArmorFactory {
    private ArmorFactory() {
    }

    public static Item create(String variant) {
        ArmorItem.Type type = typeFor(variant);
        ArmorMaterial base = vanillaNetheriteMaterial();
        // The wrapper forwards to netherite but adjusts durability, defense and the float stats as
        // ArmorStatsProxy decides.
        ArmorMaterial proxy = (ArmorMaterial) ArmorStatsProxy.wrap(base);

        return new ArctanianArmorItem(proxy, type, new Item.Properties(), variant);
    }

    /**
     * Case-sensitive match on the lowercase names; anything else throws IllegalArgumentException,
     * and a null variant throws NullPointerException from the string switch.
     */
    private static ArmorItem.Type typeFor(String variant) {
        switch (variant) {
            case "helmet":
                return ArmorItem.Type.HELMET;
            case "chestplate":
                return ArmorItem.Type.CHESTPLATE;
            case "leggings":
                return ArmorItem.Type.LEGGINGS;
            case "boots":
                return ArmorItem.Type.BOOTS;
            default:
                throw new IllegalArgumentException("Unknown armor piece: " + variant);
        }
    }

    /**
     * Scans ArmorMaterials' enum constants for one whose string form is NETHERITE. A missing
     * class, a non-enum class (null constants) or no match all end in IllegalStateException, so
     * item creation stops rather than using another material.
     */
    private static ArmorMaterial vanillaNetheriteMaterial() {
        try {
            Class<?> cls = Class.forName("net.minecraft.world.item.ArmorMaterials");
            Object[] constants = cls.getEnumConstants();

            if (constants != null) {
                for (Object value : constants) {
                    if ("NETHERITE".equals(String.valueOf(value))) {
                        return (ArmorMaterial) value;
                    }
                }
            }
        } catch (Throwable ignored) {
        }

        throw new IllegalStateException("Could not find vanilla NETHERITE armor material");
    }
}
