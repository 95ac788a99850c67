// Stand-in for the host class net.minecraft.world.damagesource.DamageTypes: a plain replacement, not the original.
package net.minecraft.world.damagesource;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The keys of the vanilla damage types, and the type each key stands for. */
public final class DamageTypes {
    private static final Map<ResourceKey<DamageType>, DamageType> TYPES = new HashMap<>();

    public static final ResourceKey<DamageType> f_268612_ = key("in_wall", "inWall"); // IN_WALL
    public static final ResourceKey<DamageType> FALL = key("fall", "fall");
    public static final ResourceKey<DamageType> GENERIC = key("generic", "generic");
    public static final ResourceKey<DamageType> MAGIC = key("magic", "magic");
    public static final ResourceKey<DamageType> PLAYER_ATTACK = key("player_attack", "player");
    public static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack", "mob");
    public static final ResourceKey<DamageType> THROWN = key("thrown", "thrown");
    public static final ResourceKey<DamageType> LIGHTNING_BOLT = key("lightning_bolt", "lightningBolt");
    // lava contact and freezing in powder snow
    public static final ResourceKey<DamageType> LAVA = key("lava", "lava");
    public static final ResourceKey<DamageType> FREEZE = key("freeze", "freeze");

    private DamageTypes() {
    }

    private static ResourceKey<DamageType> key(String path, String msgId) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("damage_type")),
                new ResourceLocation(path));
        TYPES.put(key, new DamageType(msgId));
        return key;
    }

    /** The damage type a key stands for. */
    public static DamageType type(ResourceKey<DamageType> key) {
        return TYPES.get(key);
    }
}
