// Stand-in for the host class net.minecraft.world.level.storage.loot.parameters.LootContextParams: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** The values a loot context can carry. */
public class LootContextParams {
    /** this_entity: the entity that died, or the one breaking the block. */
    public static final LootContextParam<Entity> f_81455_ = new LootContextParam<>("this_entity");
    /** block_state: the block being broken. */
    public static final LootContextParam<BlockState> f_81461_ = new LootContextParam<>("block_state");
    /** block_entity: the broken block's block entity, where it has one. */
    public static final LootContextParam<BlockEntity> f_81462_ = new LootContextParam<>("block_entity");
    /** tool: the stack used to break the block. */
    public static final LootContextParam<ItemStack> f_81463_ = new LootContextParam<>("tool");
    /** explosion_radius: set when an explosion breaks the block. */
    public static final LootContextParam<Float> f_81464_ = new LootContextParam<>("explosion_radius");

    private LootContextParams() {
    }
}
