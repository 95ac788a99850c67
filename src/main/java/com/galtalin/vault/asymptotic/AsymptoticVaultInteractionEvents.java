/*
 * Shields vault blocks from ordinary interaction. Both handlers first resolve the clicked or
 * broken position to the vault's controller and ignore anything that is not a vault block or part.
 * A main-hand right click while m_6144_ is true is consumed on both sides, and on the server it
 * toggles the vault open. A player's break is cancelled unless m_7500_ is true or the held item is
 * a pickaxe of netherite tier or above.
 */
package com.galtalin.vault.asymptotic;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.TierSortingRegistry;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public final class AsymptoticVaultInteractionEvents
{
    private AsymptoticVaultInteractionEvents()
    {
    }

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event)
    {
        Player player = event.getEntity();
        if (event.getHand() != InteractionHand.MAIN_HAND || !player.m_6144_())
        {
            return;
        }

        Level level = event.getLevel();
        BlockPos controller = controllerFor(level, event.getPos());
        if (controller == null)
        {
            return;
        }

        // Denying both results and cancelling stops both the item's use and the block's use on
        // each side; only the server goes on to act.
        event.setUseItem(Event.Result.DENY);
        event.setUseBlock(Event.Result.DENY);
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);

        if (!(level instanceof ServerLevel))
        {
            return;
        }
        // With no vault block entity at the controller, the click is still consumed but nothing
        // toggles.
        if (level.m_7702_(controller) instanceof AsymptoticVaultBlockEntity blockEntity)
        {
            blockEntity.toggleOpen();
        }
    }

    public static void onBreakBlock(BlockEvent.BreakEvent event)
    {
        // BreakEvent's getLevel returns a LevelAccessor, which may not be a Level; in that case
        // the event is left alone.
        if (!(event.getLevel() instanceof Level level))
        {
            return;
        }
        BlockPos controller = controllerFor(level, event.getPos());
        if (controller == null)
        {
            return;
        }

        Player player = event.getPlayer();
        if (player == null || player.m_7500_())
        {
            return;
        }

        if (!hasNetheritePickaxeStrength(player.m_21205_()))
        {
            event.setCanceled(true);
        }
    }

    private static BlockPos controllerFor(Level level, BlockPos pos)
    {
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() == AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get())
        {
            // An anchor vault block is its own controller. Any other vault block, or any part,
            // searches through VaultStructure, which may return null.
            return AsymptoticVaultBlock.isAnchor(state) ? pos : VaultStructure.findController(level, pos);
        }
        if (state.m_60734_() == AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_PART.get())
        {
            return VaultStructure.findController(level, pos);
        }
        return null;
    }

    /**
     * Sorted tiers are compared through registry order. Unsorted tiers fall back to comparing
     * m_6604_ against netherite's.
     */
    private static boolean hasNetheritePickaxeStrength(ItemStack stack)
    {
        if (stack.m_41619_())
        {
            return false;
        }
        Item item = stack.m_41720_();
        if (!(item instanceof TieredItem tiered))
        {
            return false;
        }
        // A tiered item that is not a PickaxeItem still counts if it can perform the pickaxe dig
        // action.
        if (!(item instanceof PickaxeItem) && !item.canPerformAction(stack, ToolActions.PICKAXE_DIG))
        {
            return false;
        }
        Tier tier = tiered.m_43314_();
        if (tier == Tiers.NETHERITE)
        {
            return true;
        }
        if (TierSortingRegistry.isTierSorted(tier))
        {
            // Sorted tiers pass only when netherite ranks strictly below them, because
            // Tiers.NETHERITE itself was accepted above.
            return TierSortingRegistry.getTiersLowerThan(tier).contains(Tiers.NETHERITE);
        }
        return tier.m_6604_() >= Tiers.NETHERITE.m_6604_();
    }
}
