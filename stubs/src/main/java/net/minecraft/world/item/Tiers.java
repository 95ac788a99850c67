// Stand-in for the host class net.minecraft.world.item.Tiers: a plain replacement, not the original.
package net.minecraft.world.item;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;

/** The vanilla tool tiers with their mining level, uses, damage bonus and (Forge) the tag of blocks needing them. */
public enum Tiers implements Tier {
    WOOD(0, 59, 0.0F, "forge:needs_wood_tool"),
    STONE(1, 131, 1.0F, "minecraft:needs_stone_tool"),
    IRON(2, 250, 2.0F, "minecraft:needs_iron_tool"),
    DIAMOND(3, 1561, 3.0F, "minecraft:needs_diamond_tool"),
    GOLD(0, 32, 0.0F, "forge:needs_gold_tool"),
    NETHERITE(4, 2031, 4.0F, "forge:needs_netherite_tool");

    private final int level;
    private final int uses;
    private final float damage;
    private final TagKey<Block> tag;

    Tiers(int level, int uses, float damage, String tag) {
        this.level = level;
        this.uses = uses;
        this.damage = damage;
        this.tag = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation(tag));
    }

    @Override
    public int m_6609_() {
        return uses;
    }

    @Override
    public int m_6604_() {
        return level;
    }

    @Override
    public float m_6631_() {
        return damage;
    }

    @Override
    public TagKey<Block> getTag() {
        return tag;
    }
}
