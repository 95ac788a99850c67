// Stand-in for the host class net.minecraft.server.level.ServerPlayerGameMode: a plain replacement, not the original.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * A player's block actions on the server: right-click on a block (which also places blocks, through
 * the held item's use), left-click on a block, and breaking one.
 */
public class ServerPlayerGameMode {
    protected final ServerPlayer player;

    public ServerPlayerGameMode(ServerPlayer player) {
        this.player = player;
    }

    /**
     * Right-click on a block: RightClickBlock; then Forge's onItemUseFirst of the held item (unless
     * the event denies the item; anything but PASS ends the click); then the block's use (skipped
     * while sneaking with something in a hand, or when the event denies it); then the held item's
     * useOn (unless denied, or the item is cooling down).
     */
    public InteractionResult useItemOn(Level level, InteractionHand hand, BlockHitResult hit) {
        BlockPos pos = hit.m_82425_();
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hit);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = player.m_21120_(hand);
        if (event.getUseItem() != Event.Result.DENY && !stack.m_41619_()) {
            InteractionResult first = stack.m_41720_().onItemUseFirst(stack, new UseOnContext(level, player, hand, stack, hit));
            if (first != InteractionResult.PASS) return first;
        }
        boolean handsBusy = !player.m_21205_().m_41619_() || !player.m_21206_().m_41619_();
        if (event.getUseBlock() != Event.Result.DENY && (!player.m_6144_() || !handsBusy)) {
            BlockState state = level.m_8055_(pos);
            InteractionResult used = state.m_60734_().m_6227_(state, level, pos, player, hand, hit);
            if (used.m_19077_()) return used;
        }
        if (event.getUseItem() == Event.Result.DENY || stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) {
            return InteractionResult.PASS;
        }
        return stack.m_41720_().m_6225_(new UseOnContext(level, player, hand, stack, hit));
    }

    /** Left-click on a block (the start of breaking it): LeftClickBlock START; false when cancelled. */
    public boolean handleLeftClick(BlockPos pos) {
        return !MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickBlock(player, pos, PlayerInteractEvent.LeftClickBlock.Action.START));
    }

    /**
     * Breaking a block: unless the player is creative or the block has no hardness (both break at
     * the click), the break's end posts LeftClickBlock STOP first (cancelling keeps it). Then
     * BreakEvent (cancelling keeps it), the block's playerWillDestroy, then the
     * block is removed. Unless the player is creative, a block that was removed drops its loot
     * table (data/<ns>/loot_tables/blocks/<path>.json; none without the file), rolled with the
     * block, its block entity, the player and a copy of the main-hand tool and run through the global loot modifiers;
     * a block that requires the correct tool drops nothing unless the tool is right for it. True
     * when it was broken.
     */
    public boolean destroyBlock(BlockPos pos) {
        Level level = player.m_9236_();
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) return false;
        if (!player.m_7500_() && state.m_60734_().properties().destroyTime() != 0.0F && MinecraftForge.EVENT_BUS.post(
                new PlayerInteractEvent.LeftClickBlock(player, pos, PlayerInteractEvent.LeftClickBlock.Action.STOP))) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        state.m_60734_().m_5707_(level, pos, state, player);
        if (player.m_7500_()) {
            return level.m_7471_(pos, false);
        }
        ItemStack tool = player.m_21205_().m_41777_();
        boolean canHarvest = !state.m_60734_().properties().requiresCorrectToolForDrops()
                || tool.m_41720_().isCorrectToolForDrops(tool, state);
        BlockEntity blockEntity = level.m_7702_(pos);
        boolean removed = level.m_7471_(pos, false);
        if (!removed || !canHarvest) return removed;
        LootContext context = new LootContext(net.minecraft.util.RandomSource.create())
                .withParameter(LootContextParams.f_81461_, state)
                .withParameter(LootContextParams.f_81462_, blockEntity)
                .withParameter(LootContextParams.f_81455_, player)
                .withParameter(LootContextParams.f_81463_, tool);
        ResourceLocation id = state.m_60734_().getRegistryName();
        ResourceLocation table = new ResourceLocation(id.m_135827_(), "blocks/" + id.m_135815_());
        for (ItemStack drop : player.m_20194_().getLootTable(table).getRandomItems(context)) {
            level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, drop));
        }
        return removed;
    }
}
