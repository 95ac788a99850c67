// Stand-in for the host class net.minecraft.world.entity.ai.attributes.Attributes: a plain replacement, not the original.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;

/** The vanilla attributes. */
public final class Attributes {
    public static final Attribute MAX_HEALTH = new Attribute("minecraft:generic.max_health", 20.0D, 1.0D, 1024.0D);
    public static final Attribute MOVEMENT_SPEED = new Attribute("minecraft:generic.movement_speed", 0.1D, 0.0D, 1024.0D);
    public static final Attribute f_22281_ = new Attribute("minecraft:generic.attack_damage", 2.0D, 0.0D, 2048.0D); // ATTACK_DAMAGE
    public static final Attribute f_22283_ = new Attribute("minecraft:generic.attack_speed", 4.0D, 0.0D, 1024.0D); // ATTACK_SPEED
    public static final Attribute KNOCKBACK_RESISTANCE = new Attribute("minecraft:generic.knockback_resistance", 0.0D, 0.0D, 1.0D);
    public static final Attribute ARMOR = new Attribute("minecraft:generic.armor", 0.0D, 0.0D, 30.0D);

    static {
        // the vanilla attributes in the attribute registry, under their ids
        for (Attribute attribute : all()) {
            net.minecraftforge.registries.ForgeRegistries.ATTRIBUTES.register(new net.minecraft.resources.ResourceLocation(attribute.id()), attribute);
        }
    }

    private Attributes() {
    }

    /** Every vanilla attribute, for the attribute registry. */
    public static List<Attribute> all() {
        return List.of(MAX_HEALTH, MOVEMENT_SPEED, f_22281_, f_22283_, KNOCKBACK_RESISTANCE, ARMOR);
    }
}
