/*
 * A repair block holding at most one item in its ScrapsyRepairWhirligigBlockEntity. Server-side
 * use either takes the held item back out, which needs an empty hand and operator rights while a
 * locked item is still damaged, or charges Scrap from the player's inventory and inserts one
 * damaged item from the hand. The block entity's static tick, wired in m_142354_, drives the
 * repair itself. Replacing the block with a different block drops any stored item.
 */
package com.galtalin.scrapsyrepair.block;

import com.galtalin.scrapsyrepair.block.entity.ScrapsyRepairWhirligigBlockEntity;
import com.galtalin.scrapsyrepair.registry.ModBlockEntities;
import com.galtalin.scrapsyrepair.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ScrapsyRepairWhirligigBlock extends BaseEntityBlock {
    /**
     * Registered in m_7926_ and defaulted to false in the constructor. This class never changes it
     * afterwards.
     */
    public static final BooleanProperty LIT = BlockStateProperties.f_61443_;

    public ScrapsyRepairWhirligigBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state must set LIT because m_7926_ adds it to every state of this block.
        this.m_49959_(this.f_49792_.m_61090_().m_61124_(LIT, false));
    }

    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(LIT);
    }

    @Override
    public RenderShape m_7514_(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public InteractionResult m_6227_(
            BlockState state,
            Level level,
            BlockPos pos,
            Player player,
            InteractionHand hand,
            BlockHitResult hit
    ) {
        BlockEntity blockEntity = level.m_7702_(pos);

        if (!(blockEntity instanceof ScrapsyRepairWhirligigBlockEntity whirligig)) {
            return InteractionResult.PASS;
        }

        ItemStack held = player.m_21120_(hand);

        // On the client, use reports SUCCESS and changes nothing. All inventory and block entity
        // changes happen on the server side only.
        if (level.f_46443_) {
            return InteractionResult.SUCCESS;
        }

        // While a repair runs, use is consumed with no message, so nothing can be inserted or
        // taken out mid-repair.
        if (whirligig.isRepairing()) {
            return InteractionResult.CONSUME;
        }

        if (whirligig.hasItem()) {
            // Retrieval needs an empty hand, so the player is never handed a second stack while
            // holding one.
            if (!held.m_41619_()) {
                player.m_5661_(Component.m_237115_("message.arctanias_vault.busy"), true);
                return InteractionResult.CONSUME;
            }

            ItemStack repairedItem = whirligig.getStoredItem();
            // Per the messages, the two checks mean the stored item is damageable and still
            // damaged, that is, not yet fully repaired. Only players at permission level 2 can
            // take it out in that state.
            boolean locked = repairedItem != null
                    && !repairedItem.m_41619_()
                    && repairedItem.m_41763_()
                    && repairedItem.m_41768_();

            if (locked && !isOp(player)) {
                player.m_5661_(Component.m_237115_("message.arctanias_vault.locked"), true);
                return InteractionResult.CONSUME;
            }

            ItemStack removed = whirligig.removeStoredItem();

            // If the inventory cannot take the item, it is dropped at the player instead of being
            // lost.
            if (!player.m_36356_(removed)) {
                player.m_36176_(removed, false);
            }

            level.m_5594_(null, pos, SoundEvents.f_12019_, SoundSource.BLOCKS, 0.70F, 1.45F);
            player.m_5661_(Component.m_237115_("message.arctanias_vault.retrieved"), true);
            return InteractionResult.CONSUME;
        }

        // An empty hand on an empty machine does nothing.
        if (held.m_41619_()) {
            return InteractionResult.CONSUME;
        }

        if (!held.m_41763_()) {
            player.m_5661_(Component.m_237115_("message.arctanias_vault.not_damageable"), true);
            return InteractionResult.CONSUME;
        }

        if (!held.m_41768_()) {
            player.m_5661_(Component.m_237115_("message.arctanias_vault.not_damaged"), true);
            return InteractionResult.CONSUME;
        }

        // A cost of zero or less is treated as nothing to repair and gets the same message as an
        // undamaged item.
        int scrapCost = ScrapsyRepairWhirligigBlockEntity.getScrapCostFor(held);

        if (scrapCost <= 0) {
            player.m_5661_(Component.m_237115_("message.arctanias_vault.not_damaged"), true);
            return InteractionResult.CONSUME;
        }

        int availableScrap = countScrap(player);

        // For example, a cost of 5 with 3 Scrap carried shows "This item needs 5 Scrap. You have
        // 3." and takes nothing.
        if (availableScrap < scrapCost) {
            player.m_5661_(
                    Component.m_237113_("This item needs " + scrapCost + " Scrap. You have " + availableScrap + "."),
                    true
            );
            return InteractionResult.CONSUME;
        }

        // Because the total was checked first, consumeScrap removes the full cost here before the
        // item is moved.
        int consumedScrap = consumeScrap(player, scrapCost);

        // Only one copy goes into the machine, and the held stack loses one. From a stack of
        // several, the rest stay in the hand.
        ItemStack insertedItem = held.m_41777_();
        insertedItem.m_41764_(1);

        held.m_41774_(1);
        whirligig.insertItem(insertedItem);

        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 0.90F, 0.85F);
        level.m_5594_(null, pos, SoundEvents.f_144119_, SoundSource.BLOCKS, 0.65F, 1.20F);
        player.m_5661_(Component.m_237113_("Used " + consumedScrap + " Scrap."), true);

        return InteractionResult.CONSUME;
    }

    private static boolean isOp(Player player) {
        return player.m_20310_(2);
    }

    private static boolean isScrapStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return false;
        }

        return stack.m_41720_() == ModItems.SCRAP.get();
    }

    /**
     * Totals Scrap across every slot the inventory reports, not only the hotbar.
     */
    private static int countScrap(Player player) {
        var inventory = player.m_150109_();
        int total = 0;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);

            if (isScrapStack(stack)) {
                total += stack.m_41613_();
            }
        }

        return total;
    }

    /**
     * Walks the slots in order, taking min(remaining, stack size) from each Scrap stack. For
     * example, amount 10 with stacks of 4 then 64 takes 4, then 6, and returns 10. The return
     * value is smaller than amount only when there was not enough Scrap.
     */
    private static int consumeScrap(Player player, int amount) {
        var inventory = player.m_150109_();
        int remaining = amount;

        for (int i = 0; i < inventory.m_6643_(); i++) {
            if (remaining <= 0) {
                break;
            }

            ItemStack stack = inventory.m_8020_(i);

            if (!isScrapStack(stack)) {
                continue;
            }

            int toRemove = Math.min(remaining, stack.m_41613_());

            if (toRemove > 0) {
                stack.m_41774_(toRemove);
                remaining -= toRemove;
            }
        }

        return amount - remaining;
    }

    @Override
    public void m_6810_(
            BlockState oldState,
            Level level,
            BlockPos pos,
            BlockState newState,
            boolean isMoving
    ) {
        // The drop runs only when the block itself changes. A state change on the same block, such
        // as LIT toggling, keeps the stored item.
        if (oldState.m_60734_() != newState.m_60734_()) {
            BlockEntity blockEntity = level.m_7702_(pos);

            if (blockEntity instanceof ScrapsyRepairWhirligigBlockEntity whirligig && whirligig.hasItem()) {
                ItemStack stored = whirligig.removeStoredItemSilently();

                if (level instanceof ServerLevel serverLevel) {
                    // The item spawns at the block's centre, 0.7 above its base, and only in a
                    // ServerLevel.
                    Containers.m_18992_(
                            serverLevel,
                            pos.m_123341_() + 0.5D,
                            pos.m_123342_() + 0.7D,
                            pos.m_123343_() + 0.5D,
                            stored
                    );
                }
            }
        }

        // The parent call comes last, so the block entity can still be read above before it is
        // removed.
        super.m_6810_(oldState, level, pos, newState, isMoving);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new ScrapsyRepairWhirligigBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> m_142354_(
            Level level,
            BlockState state,
            BlockEntityType<T> blockEntityType
    ) {
        // m_152132_ returns the ticker only when the requested type matches
        // SCRAPSYS_REPAIR_WHIRLIGIG, and the cast to ScrapsyRepairWhirligigBlockEntity relies on
        // that match.
        return m_152132_(
                blockEntityType,
                ModBlockEntities.SCRAPSYS_REPAIR_WHIRLIGIG.get(),
                (tickLevel, tickPos, tickState, tickEntity) ->
                        ScrapsyRepairWhirligigBlockEntity.tick(
                                tickLevel,
                                tickPos,
                                tickState,
                                (ScrapsyRepairWhirligigBlockEntity) tickEntity
                        )
        );
    }
}
