// Stand-in for the host class net.minecraft.world.level.block.state.properties.BlockStateProperties: a plain replacement, not the original.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

/** The shared properties that blocks put on their states. */
public class BlockStateProperties {
    // HORIZONTAL_FACING
    public static final DirectionProperty f_61374_ = DirectionProperty.of("facing",
            Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
    // LIT
    public static final BooleanProperty f_61443_ = BooleanProperty.m_61465_("lit");
    // POWERED
    public static final BooleanProperty f_61448_ = BooleanProperty.m_61465_("powered");
    // LEVEL of the light block, 0..15
    public static final IntegerProperty LIGHT_LEVEL = IntegerProperty.m_61631_("level", 0, 15);

    private BlockStateProperties() {
    }
}
