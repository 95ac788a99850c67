// Stand-in for the host class net.minecraft.world.level.block.state.BlockState: a plain replacement, not the original.
package net.minecraft.world.level.block.state;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * One state of a block: the block plus a value for each of its properties. States are interned by
 * their StateDefinition, so they can be compared with ==.
 */
public class BlockState {
    private final Block owner;
    private final Map<Property<?>, Comparable<?>> values;
    private final StateDefinition<Block, BlockState> definition;

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values, StateDefinition<Block, BlockState> definition) {
        this.owner = owner;
        this.values = values;
        this.definition = definition;
    }

    // getBlock
    public Block m_60734_() {
        return owner;
    }

    // is(Block)
    public boolean m_60713_(Block block) {
        return owner == block;
    }

    // is(tag)
    public boolean m_204336_(TagKey<Block> tag) {
        return owner.isInTag(tag);
    }

    // isAir
    public boolean m_60795_() {
        return owner.isAir();
    }

    public Map<Property<?>, Comparable<?>> getValues() {
        return values;
    }

    // hasProperty
    public boolean m_61138_(Property<?> property) {
        return values.containsKey(property);
    }

    // getValue
    public <T extends Comparable<T>> T m_61143_(Property<T> property) {
        Comparable<?> value = values.get(property);
        if (value == null) {
            throw new IllegalArgumentException("Cannot get property " + property + " as it does not exist in " + owner);
        }
        return property.getValueClass().cast(value);
    }

    // setValue
    public <T extends Comparable<T>, V extends T> BlockState m_61124_(Property<T> property, V value) {
        if (!values.containsKey(property)) {
            throw new IllegalArgumentException("Cannot set property " + property + " as it does not exist in " + owner);
        }
        if (!property.accepts(value)) {
            throw new IllegalArgumentException("Cannot set property " + property + " to " + value + " on " + owner
                    + ", it is not an allowed value");
        }
        if (value.equals(values.get(property))) {
            return this;
        }
        Map<Property<?>, Comparable<?>> changed = new HashMap<>(values);
        changed.put(property, value);
        return definition.stateFor(changed);
    }

    // canBeReplaced: a block placed by this context may take this state's place
    public boolean m_60629_(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    // getFluidState
    public FluidState m_60819_() {
        return owner.getFluidState(this);
    }

    // getDestroySpeed: the block's hardness (negative for unbreakable blocks)
    public float m_60643_(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime();
    }

    // getShape
    public VoxelShape m_60808_(BlockGetter level, BlockPos pos) {
        return owner.m_5940_(this, level, pos, CollisionContext.empty());
    }

    // getCollisionShape
    public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
        return owner.m_5939_(this, level, pos, CollisionContext.empty());
    }

    // isSolidRender: an occluding block whose shape is the full cube
    public boolean m_60838_(BlockGetter level, BlockPos pos) {
        return owner.properties().canOcclude() && m_60808_(level, pos) == Shapes.m_83144_();
    }

    /** Light given off by this state (0..15), from the block's light-level function. */
    public int getLightEmission() {
        return owner.properties().lightEmission(this);
    }

    @Override
    public String toString() {
        String text = owner.toString();
        if (!values.isEmpty()) {
            text += values.entrySet().stream()
                    .map(e -> e.getKey().getName() + "=" + nameOf(e.getKey(), e.getValue()))
                    .collect(Collectors.joining(",", "[", "]"));
        }
        return text;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String nameOf(Property<T> property, Comparable<?> value) {
        return property.getName((T) value);
    }
}
