/*
 * Guards display cases, suit cases and repair whirligigs against players who lack claim rights, by
 * listening on the Forge event bus for block right-clicks, breaks, placements and armor stand
 * interactions. Each handler first maps the touched block to every position its multi-block
 * structure occupies, then asks ClaimProtectionHooks about each position and cancels the event at
 * the first refusal. Armor stands tied to a suit case carry that case's coordinates in persistent
 * data, so using the stand is checked against the suit case blocks as well as against the stand
 * itself. ensureRegistered attaches the handlers; apart from its flag the handlers share no state.
 */
package com.galtalin.vault.protection;

import com.galtalin.displaycase.DisplayCaseMod;
import com.galtalin.displaycase.block.ArctanianDisplayCaseBlock;
import com.galtalin.scrapsyrepair.block.ScrapsyRepairWhirligigBlock;
import com.galtalin.vault.block.ArctanianSuitCaseBlock;
import com.galtalin.vault.block.ArctanianSuitCaseData;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;

public final class ClaimProtectionEvents {
    /**
     * Persistent-data keys on an armor stand that hold the integer coordinates of the suit case
     * block it belongs to; a stand missing any one of the three is treated as unrelated.
     */
    private static final String STAND_X_KEY = "galtalinSuitCaseX";
    private static final String STAND_Y_KEY = "galtalinSuitCaseY";
    private static final String STAND_Z_KEY = "galtalinSuitCaseZ";

    /**
     * Set after the first registration so repeat calls do not attach the listeners twice; only
     * read and written inside the synchronized ensureRegistered.
     */
    private static boolean registered;

    private ClaimProtectionEvents() {
    }

    /**
     * Adds all five listeners at HIGHEST priority so they run before normal-priority handlers;
     * being synchronized, concurrent first calls still register once. The flag is set only after
     * every add has returned.
     */
    public static synchronized void ensureRegistered() {
        if (registered) {
            return;
        }

        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimProtectionEvents::onRightClickBlock);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimProtectionEvents::onBreakBlock);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimProtectionEvents::onPlaceBlock);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimProtectionEvents::onEntityInteract);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, ClaimProtectionEvents::onEntityInteractSpecific);
        registered = true;
    }

    /**
     * Already-canceled events are left alone so an earlier handler's decision stands. Denying both
     * block use and item use keeps the held item from acting once the block is refused, and FAIL
     * is the result the interaction reports.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (event.isCanceled()) {
            return;
        }

        Level level = event.getLevel();
        BlockPos clickedPos = event.getPos();
        // Reads the current state at the clicked position; a click on any non-protected block
        // exits here without consulting claims.
        BlockState clickedState = level.m_8055_(clickedPos);
        if (!isProtectedBlock(clickedState)) {
            return;
        }

        if (!canUseAll(event.getEntity(), level, relatedPositions(level, clickedPos, clickedState), event.getHand())) {
            event.setUseBlock(Event.Result.DENY);
            event.setUseItem(Event.Result.DENY);
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    public static void onBreakBlock(BlockEvent.BreakEvent event) {
        // Breaks reported against a level that is not a full Level are skipped, since the position
        // helpers need one.
        if (event.isCanceled() || !(event.getLevel() instanceof Level level)) {
            return;
        }

        BlockState state = event.getState();
        // The state comes from the event, so the check is about the block being broken. Example:
        // breaking the top of a display case checks both its bottom and top positions.
        if (isProtectedBlock(state) && !canEditAll(event.getPlayer(), level, relatedPositions(level, event.getPos(), state))) {
            event.setCanceled(true);
        }
    }

    public static void onPlaceBlock(BlockEvent.EntityPlaceEvent event) {
        // Only placements by players are checked; placements by other entities pass through.
        if (event.isCanceled() || !(event.getEntity() instanceof Player player) || !(event.getLevel() instanceof Level level)) {
            return;
        }

        BlockState placedState = event.getPlacedBlock();
        // placementPositions treats the placed position as the structure's base, so the whole
        // footprint must be placeable before the block goes down.
        if (isProtectedBlock(placedState) && !canPlaceAll(player, level, placementPositions(event.getPos(), placedState), placedState)) {
            event.setCanceled(true);
        }
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        protectSuitCaseStand(event, event.getTarget());
    }

    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        protectSuitCaseStand(event, event.getTarget());
    }

    /**
     * Only armor stands carrying suit case coordinates are checked. The anchor's block claims come
     * first; if they allow use, the stand is checked as an entity with the anchor as its fallback
     * position, and either refusal cancels with FAIL.
     */
    private static void protectSuitCaseStand(PlayerInteractEvent event, Entity target) {
        if (event.isCanceled() || !(target instanceof ArmorStand stand)) {
            return;
        }

        BlockPos anchor = suitCaseStandAnchor(stand);
        if (anchor == null) {
            return;
        }

        Level level = event.getLevel();
        BlockState anchorState = level.m_8055_(anchor);
        // If the anchor is no longer a protected block, for example after it was broken, this
        // block check is skipped and only the entity check below runs.
        if (isProtectedBlock(anchorState)
                && !canUseAll(event.getEntity(), level, relatedPositions(level, anchor, anchorState), event.getHand())) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
            return;
        }

        if (!ClaimProtectionHooks.canInteractEntity(event.getEntity(), stand, anchor)) {
            event.setCancellationResult(InteractionResult.FAIL);
            event.setCanceled(true);
        }
    }

    /**
     * Returns false at the first refused position without checking the rest; an empty list returns
     * true.
     */
    private static boolean canUseAll(Player player, Level level, List<BlockPos> positions, InteractionHand hand) {
        for (BlockPos pos : positions) {
            if (!ClaimProtectionHooks.canUseBlock(player, level, pos, hand)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same first-refusal rule as canUseAll, using the edit check for each position.
     */
    private static boolean canEditAll(Player player, Level level, List<BlockPos> positions) {
        for (BlockPos pos : positions) {
            if (!ClaimProtectionHooks.canEditBlock(player, level, pos)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Same first-refusal rule, passing the placed state so each position is judged against the
     * block being placed.
     */
    private static boolean canPlaceAll(Player player, Level level, List<BlockPos> positions, BlockState placedState) {
        for (BlockPos pos : positions) {
            if (!ClaimProtectionHooks.canPlaceBlock(player, level, pos, placedState)) {
                return false;
            }
        }
        return true;
    }

    private static boolean isProtectedBlock(BlockState state) {
        Block block = state.m_60734_();
        return block instanceof ArctanianDisplayCaseBlock
                || block instanceof ArctanianSuitCaseBlock
                || block instanceof ScrapsyRepairWhirligigBlock;
    }

    /**
     * For an existing block: a display case yields its two stacked positions, a suit case is
     * traced from the clicked part back to its bottom center before all six positions are listed,
     * and any other protected block yields just the clicked position.
     */
    private static List<BlockPos> relatedPositions(Level level, BlockPos clickedPos, BlockState state) {
        Block block = state.m_60734_();
        if (block instanceof ArctanianDisplayCaseBlock) {
            return displayCasePositions(clickedPos, state);
        }
        if (block instanceof ArctanianSuitCaseBlock) {
            return suitCasePositions(suitBottom(clickedPos, state), facing(state));
        }
        ArrayList<BlockPos> positions = new ArrayList<>(1);
        positions.add(clickedPos);
        return positions;
    }

    /**
     * Unlike relatedPositions, a suit case is not traced through suitBottom here; the placed
     * position is used as the bottom center directly.
     */
    private static List<BlockPos> placementPositions(BlockPos placedPos, BlockState placedState) {
        Block block = placedState.m_60734_();
        if (block instanceof ArctanianDisplayCaseBlock) {
            return displayCasePositions(placedPos, placedState);
        }
        if (block instanceof ArctanianSuitCaseBlock) {
            return suitCasePositions(placedPos, facing(placedState));
        }
        ArrayList<BlockPos> positions = new ArrayList<>(1);
        positions.add(placedPos);
        return positions;
    }

    private static List<BlockPos> displayCasePositions(BlockPos placedPos, BlockState state) {
        // A top-half state means the given position is the upper block, so the base is taken one
        // block down; the list then holds the base and the block above it. Example: a top at y=65
        // gives entries for y=64 and y=65.
        BlockPos bottom = isDisplayCaseTop(state) ? placedPos.m_6625_(1) : placedPos;
        ArrayList<BlockPos> positions = new ArrayList<>(2);
        positions.add(bottom);
        positions.add(bottom.m_7494_());
        return positions;
    }

    /**
     * Compares against the registered top block; any failure while reading that entry counts as
     * not-top, which makes the given position the base.
     */
    private static boolean isDisplayCaseTop(BlockState state) {
        try {
            return state.m_60734_() == DisplayCaseMod.ARCTANIAN_DISPLAY_CASE_TOP.get();
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Walks from any suit case part to the bottom of its center column: down by the part's
     * vertical index, then, for a side part, back across by the side offset. Example: a side part
     * at (10,66,5) with verticalPart 2 facing SOUTH gives (10,64,5), then (9,64,5). A
     * non-suit-case block returns the clicked position unchanged.
     */
    private static BlockPos suitBottom(BlockPos clickedPos, BlockState clickedState) {
        Block block = clickedState.m_60734_();
        if (!(block instanceof ArctanianSuitCaseBlock suitCase)) {
            return clickedPos;
        }

        ArctanianSuitCaseData.Part part = suitCase.part();
        BlockPos bottomCenter = clickedPos.m_6625_(part.verticalPart());
        if (!part.side()) {
            return bottomCenter;
        }

        Direction facing = facing(clickedState);
        return bottomCenter.m_7918_(-sideX(facing), 0, -sideZ(facing));
    }

    /**
     * Lists a two-column, three-high footprint: three stacked center positions, then three side
     * positions. Example: bottom (0,64,0) facing NORTH puts the side column at x=-1. A facing with
     * no side offset lists the center column twice.
     */
    private static List<BlockPos> suitCasePositions(BlockPos bottomCenter, Direction facing) {
        ArrayList<BlockPos> positions = new ArrayList<>(6);
        positions.add(bottomCenter);
        positions.add(bottomCenter.m_7918_(0, 1, 0));
        positions.add(bottomCenter.m_7918_(0, 2, 0));

        BlockPos sideBottom = bottomCenter.m_7918_(sideX(facing), 0, sideZ(facing));
        positions.add(sideBottom);
        positions.add(sideBottom.m_7918_(0, 1, 0));
        positions.add(sideBottom.m_7918_(0, 2, 0));
        return positions;
    }

    private static Direction facing(BlockState state) {
        try {
            // A state without the horizontal facing property falls back to SOUTH instead of
            // failing.
            return state.m_61143_(HorizontalDirectionalBlock.f_54117_);
        } catch (Throwable ignored) {
            return Direction.SOUTH;
        }
    }

    // X offset of the suit case's second column relative to its facing.
    private static int sideX(Direction facing) {
        // SOUTH puts the side column at +1 X and NORTH at -1; EAST and WEST return 0 here and are
        // handled by sideZ.
        if (facing == Direction.SOUTH) {
            return 1;
        }
        if (facing == Direction.NORTH) {
            return -1;
        }
        return 0;
    }

    // Z offset of the suit case's second column relative to its facing.
    private static int sideZ(Direction facing) {
        // EAST gives -1 Z and WEST +1, so together with sideX exactly one axis is offset for each
        // horizontal facing.
        if (facing == Direction.EAST) {
            return -1;
        }
        if (facing == Direction.WEST) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns null unless all three coordinate keys are present, which is how ordinary armor
     * stands are told apart from suit case stands.
     */
    private static BlockPos suitCaseStandAnchor(ArmorStand stand) {
        CompoundTag tag = stand.getPersistentData();
        if (!tag.m_128441_(STAND_X_KEY) || !tag.m_128441_(STAND_Y_KEY) || !tag.m_128441_(STAND_Z_KEY)) {
            return null;
        }

        return new BlockPos(tag.m_128451_(STAND_X_KEY), tag.m_128451_(STAND_Y_KEY), tag.m_128451_(STAND_Z_KEY));
    }

}
