/*
 * Defines a horizontally facing teleporter block that draws no model of its own. Its outline and
 * collision shapes come from one of six precomputed frame shapes, picked by the shape step held in
 * its TeleporterBlockEntity and passed with the facing to TeleporterOrientation.shape. The block
 * creates that entity and ticks it through TeleporterBlockEntity.tick. When the block is replaced
 * by a different block, the linked partner is unlinked, but only if the partner still points back
 * here.
 */
package com.galtalin.vault.teleporter;

import com.galtalin.vault.finalization.TeleporterOrientation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TeleporterBlock extends HorizontalDirectionalBlock implements EntityBlock {
    /**
     * Built once at class load and indexed by shape step 0 to 5, so shape queries never allocate
     * geometry.
     */
    private static final VoxelShape[] MODEL_SHAPES = buildModelShapes();

    public TeleporterBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New blocks default to facing south until placement sets the facing.
        m_49959_(this.m_49966_().m_61124_(f_54117_, Direction.SOUTH));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(f_54117_);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // Facing comes from the placement context, so the frame lines up with how the player
        // placed it.
        return this.m_49966_().m_61124_(f_54117_, context.m_8125_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(f_54117_, rotation.m_55954_(state.m_61143_(f_54117_)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        // Mirroring is reduced to the rotation the mirror applies to the current facing, then
        // reuses the rotate logic.
        return m_6843_(state, mirror.m_54846_(state.m_61143_(f_54117_)));
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        // The block itself renders no model.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape m_5940_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext context) {
        // Passes false, so this shape always follows the current shape step even while compression
        // is active.
        return TeleporterOrientation.shape(shapeFor(level, pos, false), state.m_61143_(f_54117_));
    }

    @Override
    public VoxelShape m_5939_(BlockState state, net.minecraft.world.level.BlockGetter level, BlockPos pos, CollisionContext context) {
        // Passes true, so this shape drops back to the step 0 frame while compression is active.
        return TeleporterOrientation.shape(shapeFor(level, pos, true), state.m_61143_(f_54117_));
    }

    private static VoxelShape shapeFor(net.minecraft.world.level.BlockGetter level, BlockPos pos, boolean useCompression) {
        // Without a teleporter entity at the position, for example during early world loading or
        // after removal, the step 0 shape is used.
        if (level == null || pos == null || !(level.m_7702_(pos) instanceof TeleporterBlockEntity teleporter)) {
            return MODEL_SHAPES[0];
        }

        if (useCompression && teleporter.isCompressionActive()) {
            // While compression is active, collision falls back to the base shape.
            return MODEL_SHAPES[0];
        }

        int shapeStep = teleporter.getShapeStep();
        // The step is clamped to 0 to 5 to stay inside MODEL_SHAPES: a step of 7 uses index 5, and
        // -2 uses index 0.
        if (shapeStep < 0) {
            shapeStep = 0;
        }
        if (shapeStep > 5) {
            shapeStep = 5;
        }
        return MODEL_SHAPES[shapeStep];
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new TeleporterBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(Level level, BlockState state, BlockEntityType<T> type) {
        // Other entity types get no ticker, which is what makes the cast in the lambda below hold.
        if (type != TeleporterBootstrap.TELEPORTER_BLOCK_ENTITY.get()) {
            return null;
        }

        return (tickLevel, tickPos, tickState, blockEntity) -> TeleporterBlockEntity.tick(tickLevel, tickPos, tickState,
                (TeleporterBlockEntity) blockEntity);
    }

    @Override
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Runs only when the block itself changes, not when only the state changes, such as a
        // facing update.
        if (state.m_60734_() != newState.m_60734_()) {
            if (level.m_7702_(pos) instanceof TeleporterBlockEntity teleporter && teleporter.isLinked()) {
                BlockPos partnerPos = new BlockPos(teleporter.getLinkX(), teleporter.getLinkY(), teleporter.getLinkZ());
                // The back-link check stops this removal from clearing a partner that has since
                // linked to a different teleporter.
                if (level.m_7702_(partnerPos) instanceof TeleporterBlockEntity partner && partner.isLinkedBackTo(pos)) {
                    partner.unlink();
                }
            }
        }
        // The parent call comes last, so the block entity is still readable while the partner is
        // being unlinked.
        super.m_6810_(state, level, pos, newState, isMoving);
    }

    // Six precomputed shapes, one per shape step, each with a different vertical offset.
    private static VoxelShape[] buildModelShapes() {
        VoxelShape[] shapes = new VoxelShape[6];
        for (int step = 0; step <= 5; step++) {
            // Step 3 gives an offset of 0.6 blocks, and step 5 gives a full block.
            shapes[step] = buildModelShape(step / 5.0D);
        }
        return shapes;
    }

    /**
     * Frame geometry reaches past one block, from about -0.46 to 1.46 on x and up to about 2.44 on
     * y. The offset slides the top members down and the bottom members up toward each other. The
     * side posts and end caps stay fixed.
     */
    private static VoxelShape buildModelShape(double shapeStepOffset) {
        VoxelShape shape = Shapes.m_83040_();

        // Top members subtract the offset. At step 5 this bar sits at 1.35 to 1.4125, still above
        // the bottom bar's 1.03125 to 1.09375.
        shape = addBox(shape, -0.3125, 2.35 - shapeStepOffset, 0.0, 1.3125, 2.4125 - shapeStepOffset, 0.9375);
        shape = addBox(shape, -0.31875, 2.3308395816 - shapeStepOffset, 0.9135821686, 1.31875, 2.4124997669 - shapeStepOffset, 0.9952423539);
        shape = addBox(shape, -0.30625, 2.3001937071 - shapeStepOffset, 0.9510481465, 1.30625, 2.3885820547 - shapeStepOffset, 1.0394364941);
        shape = addBox(shape, -0.31875, 2.3308396373 - shapeStepOffset, -0.0577426169, 1.31875, 2.4124998226 - shapeStepOffset, 0.0239175684);
        shape = addBox(shape, -0.30625, 2.3001937715 - shapeStepOffset, -0.1019364297, 1.30625, 2.3885821191 - shapeStepOffset, -0.0135480821);
        // Bottom members add the offset, so they rise as the step grows.
        shape = addBox(shape, 1.3125, 0.03125 + shapeStepOffset, 0.375, 1.4375, 0.21875 + shapeStepOffset, 0.625);
        shape = addBox(shape, -0.4375, 0.03125 + shapeStepOffset, 0.375, -0.3125, 0.21875 + shapeStepOffset, 0.625);
        // The tall side posts take no offset, so the frame keeps its full height at every step.
        shape = addBox(shape, 1.35625, 0.025, 0.425, 1.39375, 2.41875, 0.575);
        shape = addBox(shape, -0.39375, 0.025, 0.425, -0.35625, 2.41875, 0.575);
        shape = addBox(shape, -0.3125, 0.03125 + shapeStepOffset, 0.0, 1.3125, 0.09375 + shapeStepOffset, 0.9375);
        shape = addBox(shape, -0.31875, 0.0206924431 + shapeStepOffset, 0.9020336744, 1.31875, 0.1129104184 + shapeStepOffset, 0.9976341254);
        shape = addBox(shape, -0.30625, 0.0551679453 + shapeStepOffset, 0.9510481465, 1.30625, 0.1435562929 + shapeStepOffset, 1.0394364941);
        shape = addBox(shape, -0.31875, 0.0312501774 + shapeStepOffset, -0.0577426169, 1.31875, 0.1129103627 + shapeStepOffset, 0.0239175684);
        shape = addBox(shape, -0.30625, 0.0551678809 + shapeStepOffset, -0.1019364297, 1.30625, 0.1435562285 + shapeStepOffset, -0.0135480821);
        shape = addBox(shape, 1.3125, 2.225 - shapeStepOffset, 0.375, 1.4375, 2.4125 - shapeStepOffset, 0.625);
        shape = addBox(shape, -0.4375, 2.225 - shapeStepOffset, 0.375, -0.3125, 2.4125 - shapeStepOffset, 0.625);
        shape = addBox(shape, -0.3125, 0.0993617581 + shapeStepOffset, 0.9816940123, 1.3125, 0.1810219434 + shapeStepOffset, 1.0633541976);
        shape = addBox(shape, -0.3125, 0.0993620211 + shapeStepOffset, -0.1258541419, 1.3125, 0.1810222064 + shapeStepOffset, -0.0441939566);
        shape = addBox(shape, -0.3125, 2.2627277936 - shapeStepOffset, -0.1258541419, 1.3125, 2.3443879789 - shapeStepOffset, -0.0441939566);
        shape = addBox(shape, -0.3125, 2.2627280566 - shapeStepOffset, 0.9816940123, 1.3125, 2.3443882419 - shapeStepOffset, 1.0633541976);
        shape = addBox(shape, -0.25, 2.2875 - shapeStepOffset, 0.45625, 1.25, 2.35 - shapeStepOffset, 0.55);
        // These four end caps, at the very top and bottom, also stay fixed and bound the range the
        // moving bars travel in.
        shape = addBox(shape, -0.45625, 2.4125, 0.3625, -0.29375, 2.44375, 0.6375);
        shape = addBox(shape, 1.29375, 2.4125, 0.3625, 1.45625, 2.44375, 0.6375);
        shape = addBox(shape, 1.29375, 0.0, 0.3625, 1.45625, 0.03125, 0.6375);
        shape = addBox(shape, -0.45625, 0.0, 0.3625, -0.29375, 0.03125, 0.6375);

        return shape;
    }

    private static VoxelShape addBox(VoxelShape base, double x1, double y1, double z1, double x2, double y2, double z2) {
        // Each box is unioned onto the running shape, so the final shape is the union of all the
        // boxes above.
        return Shapes.m_83110_(base, Shapes.m_83048_(x1, y1, z1, x2, y2, z2));
    }
}
