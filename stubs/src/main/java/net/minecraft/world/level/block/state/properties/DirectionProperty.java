// Stand-in for the host class net.minecraft.world.level.block.state.properties.DirectionProperty: a plain replacement, not the original.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class);
        // Unlike Minecraft, which throws on an empty list and keeps a set, this accepts empty
        // lists and keeps duplicates.
        this.values = List.copyOf(values);
    }

    public static DirectionProperty of(String name, Direction... values) {
        return new DirectionProperty(name, List.of(values));
    }

    @Override
    public List<Direction> getPossibleValues() {
        return values;
    }
}
