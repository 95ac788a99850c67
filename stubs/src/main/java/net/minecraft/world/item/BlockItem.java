// Stand-in for the host class net.minecraft.world.item.BlockItem: a plain replacement, not the original.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

/** The item form of a block; using it on a block places the block. */
public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    // getBlock
    public Block m_40614_() {
        return block;
    }

    // useOn: places the block
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    // place: asks the block for its placement state, sets it, lets the block react, uses up one item
    public InteractionResult m_40576_(BlockPlaceContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        if (!context.m_7059_()) {
            return InteractionResult.FAIL;
        }
        BlockState state = block.m_5573_(context);
        BlockState previous = level.m_8055_(pos);
        if (state == null || !level.m_7731_(pos, state, 11)) {
            return InteractionResult.FAIL;
        }
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        BlockState placed = level.m_8055_(pos);
        // Forge: the placement is announced; a cancelled placement is taken back
        if (!level.f_46443_ && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, pos, placed, player))) {
            level.m_7731_(pos, previous, 11);
            return InteractionResult.FAIL;
        }
        placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.m_19078_(level.f_46443_);
    }

    // getDescriptionId: a block item is named like its block
    @Override
    public String m_5524_() {
        return block.m_7705_();
    }
}
