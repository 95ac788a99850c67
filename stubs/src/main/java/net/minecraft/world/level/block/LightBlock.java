// Stand-in for the host class net.minecraft.world.level.block.LightBlock: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** The invisible light block: gives off LEVEL light, no shape. */
public class LightBlock extends Block {
    public static final IntegerProperty LEVEL = BlockStateProperties.LIGHT_LEVEL;

    public LightBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60953_(state -> state.m_61143_(LEVEL)));
        m_49959_(m_49966_().m_61124_(LEVEL, 15));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        // Only LEVEL; the game's light block also has WATERLOGGED.
        builder.m_61104_(LEVEL);
    }

    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Always empty; in the game, holding a light item makes it a full block.
        return Shapes.m_83040_();
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.INVISIBLE;
    }
}
