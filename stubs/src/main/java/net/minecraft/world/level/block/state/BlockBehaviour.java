// Stand-in for the host class net.minecraft.world.level.block.state.BlockBehaviour: a plain replacement, not the original.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The overridable behaviour of a block (shape, use, removal, neighbour updates...) and the
 * {@link Properties} it was made with. The level calls these hooks as the game does.
 */
public abstract class BlockBehaviour {
    protected final Properties properties;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    // getShape: the outline shape
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.m_83144_();
    }

    // getCollisionShape
    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision() ? m_5940_(state, level, pos, context) : Shapes.m_83040_();
    }

    // use: a player's right-click on the block
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand,
            BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    // onPlace: called after the state was set at pos (server side)
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    // onRemove: called after another state replaced this one at pos (server side); removes the block
    // entity when the block itself changes
    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        if (state.m_60734_() instanceof EntityBlock && !newState.m_60713_(state.m_60734_())) {
            level.removeBlockEntity(pos);
        }
    }

    // neighborChanged
    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighborBlock, BlockPos neighborPos,
            boolean movedByPiston) {
    }

    // getRenderShape
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    // rotate
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state;
    }

    // mirror
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state;
    }

    /** Whether placing a block at this state's position replaces it (air, liquids, snow layers...). */
    public boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        return properties.isReplaceable();
    }

    /** Redstone signal this state sends towards the block on its side (0 for most blocks). */
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        return 0;
    }

    /** What a block is made with: hardness, resistance, sound, light, occlusion, collision, drops. */
    public static class Properties {
        private float destroyTime;
        private float explosionResistance;
        private SoundType soundType = SoundType.STONE;
        private ToIntFunction<BlockState> lightEmission = state -> 0;
        private boolean canOcclude = true;
        private boolean hasCollision = true;
        private boolean requiresCorrectToolForDrops;
        private boolean isAir;
        private boolean replaceable;
        private boolean dynamicShape;

        protected Properties() {
        }

        // of()
        public static Properties m_284310_() {
            return new Properties();
        }

        // copy(block): the same settings as another block
        public static Properties m_60926_(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.destroyTime = from.destroyTime;
            copy.explosionResistance = from.explosionResistance;
            copy.soundType = from.soundType;
            copy.lightEmission = from.lightEmission;
            copy.canOcclude = from.canOcclude;
            copy.hasCollision = from.hasCollision;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.isAir = from.isAir;
            copy.replaceable = from.replaceable;
            copy.dynamicShape = from.dynamicShape;
            return copy;
        }

        // strength(destroyTime, explosionResistance)
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        // sound
        public Properties m_60918_(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        // noOcclusion
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        // lightLevel: light emitted per state
        public Properties m_60953_(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        // dynamicShape: the shape is asked of the block each time, never cached per state
        public Properties m_60988_() {
            this.dynamicShape = true;
            return this;
        }

        // requiresCorrectToolForDrops
        public Properties m_60999_() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        /** Marks the block as air: no collision, no occlusion (the air blocks of Blocks). */
        public Properties air() {
            this.isAir = true;
            this.replaceable = true;
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        /** Placing a block here replaces this one (air, liquids, snow layers, light). */
        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        /** No collision and no occlusion (the light block). */
        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public float destroyTime() {
            return destroyTime;
        }

        public float explosionResistance() {
            return explosionResistance;
        }

        public SoundType soundType() {
            return soundType;
        }

        public int lightEmission(BlockState state) {
            return lightEmission.applyAsInt(state);
        }

        public boolean canOcclude() {
            return canOcclude;
        }

        public boolean hasCollision() {
            return hasCollision;
        }

        public boolean requiresCorrectToolForDrops() {
            return requiresCorrectToolForDrops;
        }

        public boolean isAir() {
            return isAir;
        }

        public boolean isReplaceable() {
            return replaceable;
        }

        public boolean hasDynamicShape() {
            return dynamicShape;
        }
    }
}
