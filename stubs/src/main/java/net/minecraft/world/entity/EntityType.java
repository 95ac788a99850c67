// Stand-in for the host class net.minecraft.world.entity.EntityType: a plain replacement, not the original.
package net.minecraft.world.entity;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;

/** A kind of entity: its id, its box size and how to make one. */
public class EntityType<T extends Entity> {
    private static final Map<String, EntityType<?>> BY_ID = new LinkedHashMap<>();

    public static final EntityType<ArmorStand> ARMOR_STAND = register("minecraft:armor_stand", 0.5F, 1.975F, ArmorStand::new);
    public static final EntityType<ItemEntity> ITEM = register("minecraft:item", 0.25F, 0.25F, ItemEntity::new);
    public static final EntityType<LightningBolt> f_20465_ = register("minecraft:lightning_bolt", 0.0F, 0.0F, LightningBolt::new); // LIGHTNING_BOLT
    public static final EntityType<Display.ItemDisplay> f_268643_ = register("minecraft:item_display", 0.0F, 0.0F, Display.ItemDisplay::new); // ITEM_DISPLAY
    /** Players are made by the server (or the client), never by create. */
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER = register("minecraft:player", 0.6F, 1.8F, null);

    private final String id;
    private final float width;
    private final float height;
    private final BiFunction<EntityType<T>, Level, T> factory;

    public EntityType(String id, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        this.id = id;
        this.width = width;
        this.height = height;
        this.factory = factory;
    }

    private static <T extends Entity> EntityType<T> register(String id, float width, float height, BiFunction<EntityType<T>, Level, T> factory) {
        EntityType<T> type = new EntityType<>(id, width, height, factory);
        BY_ID.put(id, type);
        return type;
    }

    public String id() { return id; }
    public float width() { return width; }
    public float height() { return height; }

    /** The type registered under an id such as "minecraft:armor_stand", or null. */
    public static EntityType<?> byId(String id) { return BY_ID.get(id); }

    // create(Level): a new entity of this type, or null when this type cannot be made so
    public T m_20615_(Level level) {
        return factory == null ? null : factory.apply(this, level);
    }

    // create(CompoundTag, Level): the entity the tag's "id" names, loaded from the tag
    public static Optional<Entity> m_20642_(CompoundTag tag, Level level) {
        EntityType<?> type = BY_ID.get(tag.m_128461_("id"));
        if (type == null) return Optional.empty();
        Entity entity = type.m_20615_(level);
        if (entity == null) return Optional.empty();
        entity.load(tag);
        return Optional.of(entity);
    }

    @Override
    public String toString() { return id; }
}
