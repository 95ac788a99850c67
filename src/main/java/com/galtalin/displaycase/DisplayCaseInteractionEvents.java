/*
 * Intercepts right-clicks on any display-case block before normal block use and forwards them to
 * ArctanianDisplayCaseBlock.handleInteraction. onRightClickBlock drops events that are already
 * canceled, come from the off hand, lack a level or player, hit a non-case block, or arrive while
 * level.f_46443_ is set. A hit on a top half is redirected to the position below() it.
 * isDisplayCaseBottom and isDisplayCaseTop test the base blocks from DisplayCaseMod first and then
 * the colored arrays in DisplayCaseVariantRegistry, using matches.
 */
package com.galtalin.displaycase;

import com.galtalin.displaycase.block.ArctanianDisplayCaseBlock;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Right-click hook that routes main-hand clicks on display cases, regular or
 * colored, top or bottom half, to the display case interaction handler.
 */
public final class DisplayCaseInteractionEvents {

    private DisplayCaseInteractionEvents() {}

    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // A cancel from an earlier listener wins, and this hook never reverses it.
        if (event.isCanceled()) {
            return;
        }
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Level level = event.getLevel();
        Player player = event.getEntity();
        if (level == null || player == null) {
            return;
        }
        BlockPos pos = event.getPos();
        Block clickedBlock = level.m_8055_(pos).m_60734_();
        boolean displayCaseBottom = isDisplayCaseBottom(clickedBlock);
        boolean displayCaseTop = isDisplayCaseTop(clickedBlock);
        if (!displayCaseBottom && !displayCaseTop) {
            return;
        }
        // The block checks run before this test, so clicks on other blocks return earlier. When
        // level.f_46443_ is set, nothing is handled or canceled here.
        if (level.f_46443_) {
            return;
        }

        // Clicks on the top half are handled by the bottom block below it.
        InteractionResult result = ArctanianDisplayCaseBlock.handleInteraction(level, displayCaseTop ? below(pos) : pos, player, event.getHand());
        // PASS leaves the event untouched, so other listeners and normal processing still see the
        // click. Any other result is stored as the event's outcome.
        if (result != InteractionResult.PASS) {
            event.setCanceled(true);
            event.setCancellationResult(result);
        }
    }

    private static boolean isDisplayCaseBottom(Block block) {
        if (block == DisplayCaseMod.ARCTANIAN_DISPLAY_CASE.get()) {
            return true;
        }
        return matches(block, DisplayCaseVariantRegistry.BOTTOMS);
    }

    private static boolean isDisplayCaseTop(Block block) {
        if (block == DisplayCaseMod.ARCTANIAN_DISPLAY_CASE_TOP.get()) {
            return true;
        }
        return matches(block, DisplayCaseVariantRegistry.TOPS);
    }

    /**
     * A null array or a null slot counts as no match, so an unfilled variant array never throws
     * here.
     */
    private static boolean matches(Block block, RegistryObject<Block>[] objects) {
        if (objects == null) {
            return false;
        }
        for (RegistryObject<Block> object : objects) {
            if (object != null && block == object.get()) {
                return true;
            }
        }
        return false;
    }

    private static BlockPos below(BlockPos pos) {
        return new BlockPos(pos.m_123341_(), pos.m_123342_() - 1, pos.m_123343_());
    }
}
