/*
 * Implements a two-block-tall display case whose lower half owns an
 * ArctanianDisplayCaseBlockEntity holding at most one item, while the upper half, built with
 * topPart true, has no block entity and forwards clicks to the block below it. Placing the lower
 * half also sets the upper half above it, copying FACING, OPEN and POWERED. Later changes to OPEN
 * or POWERED go to both halves through setOpenPair and setPoweredPair, so the pair stays in step.
 * handleInteraction toggles OPEN unless the player's m_6144_ check is true; with it true and the
 * case open, it moves single items between hand and case. Breaking either half removes the other,
 * and when the lower block becomes a different block its stored item is dropped at the block
 * centre.
 */
package com.galtalin.displaycase.block;

import com.galtalin.displaycase.DisplayCaseMod;
import com.galtalin.displaycase.block.entity.ArctanianDisplayCaseBlockEntity;
import com.galtalin.vault.worldgen.VaultCaseRotation;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;

public class ArctanianDisplayCaseBlock extends BaseEntityBlock {
  public static final DirectionProperty FACING = HorizontalDirectionalBlock.f_54117_;
  /**
   * A custom boolean property named "open", added alongside FACING and POWERED in m_7926_.
   */
  public static final BooleanProperty OPEN = BooleanProperty.m_61465_("open");
  public static final BooleanProperty POWERED = BlockStateProperties.f_61448_;

  /**
   * Fixed per instance: true for the upper half, which creates no block entity and redirects
   * interaction to below(pos).
   */
  private final boolean topPart;

  public ArctanianDisplayCaseBlock(BlockBehaviour.Properties properties, boolean topPart) {
    super(properties);
    this.topPart = topPart;
    // The default state faces SOUTH, closed and unpowered; m_5573_ later replaces FACING and
    // POWERED.
    m_49959_(set(set(set(f_49792_.m_61090_(), FACING, Direction.SOUTH), OPEN, false), POWERED, false));
  }

  @Override
  public RenderShape m_7514_(BlockState state) {
    return RenderShape.MODEL;
  }

  @Override
  public BlockEntity m_142194_(BlockPos pos, BlockState state) {
    // only the lower half carries the block entity
    return topPart ? null : new ArctanianDisplayCaseBlockEntity(pos, state);
  }

  @Override
  public BlockState m_5573_(BlockPlaceContext context) {
    BlockPos pos = context.m_8083_();
    // For a lower half, returns null when its y is within one of the m_151558_ value, leaving no
    // cell for the upper half, or when the state above fails m_60629_ for this context; the upper
    // half skips both checks.
    if (!topPart && (pos.m_123342_() >= context.m_43725_().m_151558_() - 1
        || !context.m_43725_().m_8055_(above(pos)).m_60629_(context))) {
      return null;
    }
    // POWERED starts true if either the clicked cell or the cell above reports m_276867_, the same
    // two-cell rule that m_6861_ applies later.
    boolean powered = context.m_43725_().m_276867_(pos) || context.m_43725_().m_276867_(above(pos));
    // FACING becomes the m_122424_ of the context's m_8125_ direction, and OPEN always starts
    // false.
    return set(
      set(
        set(m_49966_(), FACING, context.m_8125_().m_122424_()),
        OPEN, false
      ),
      POWERED, powered
    );
  }

  @Override
  protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    builder.m_61104_(FACING, OPEN, POWERED);
  }

  @Override
  public void m_6402_(Level level, BlockPos pos, BlockState state, LivingEntity entity, ItemStack stack) {
    // Only a lower half builds the top, and only when f_46443_ is false; the top comes from
    // ARCTANIAN_DISPLAY_CASE_TOP with all three properties copied, so both halves start out
    // identical.
    if (!level.f_46443_ && !topPart) {
      level.m_7731_(above(pos), set(
        set(
          set(DisplayCaseMod.ARCTANIAN_DISPLAY_CASE_TOP.get().m_49966_(), FACING, state.m_61143_(FACING)),
          OPEN, state.m_61143_(OPEN)
        ),
        POWERED, state.m_61143_(POWERED)
      ), 3);
    }
  }

  @Override
  public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult result) {
    // Off-hand calls return PASS, so each click is handled once, through the main hand.
    if (hand != InteractionHand.MAIN_HAND) {
      return InteractionResult.PASS;
    }

    if (level.f_46443_) {
      // When f_46443_ is true the method returns SUCCESS without changing anything; all state and
      // item changes happen on the other side.
      return InteractionResult.SUCCESS;
    }

    // Clicks on the upper half are redirected to the position below, where the block entity lives.
    return handleInteraction(level, topPart ? below(pos) : pos, player, hand);
  }

  public static InteractionResult handleInteraction(Level level, BlockPos pos, Player player, InteractionHand hand) {
    // Returns PASS when pos holds no display block entity, for example if it is given an
    // upper-half position.
    if (!(level.m_7702_(pos) instanceof ArctanianDisplayCaseBlockEntity display)) {
      return InteractionResult.PASS;
    }

    BlockState state = level.m_8055_(pos);
    BlockState aboveState = level.m_8055_(above(pos));
    boolean open = isOpen(state);
    ItemStack held = player.m_21120_(hand);
    ItemStack stored = display.getStoredItem();

    // Without m_6144_ the click only flips OPEN on both halves and returns; items move only when
    // m_6144_ is true and the case is already open.
    if (!player.m_6144_()) {
      setOpenPair(level, pos, state, aboveState, !open);
      return InteractionResult.CONSUME;
    }

    if (!open) {
      return InteractionResult.CONSUME;
    }

    // Empty case and item in hand: one item is copied into the case and the held stack shrinks by
    // one, so a stack of 16 leaves 15 in hand.
    if (stored.m_41619_() && !held.m_41619_()) {
      ItemStack placed = held.m_41777_();
      placed.m_41764_(1);
      display.setStoredItem(placed);
      held.m_41774_(1);
      syncDisplay(level, pos);
      return InteractionResult.CONSUME;
    }

    // Full case and empty hand: the item is offered to the inventory with m_36356_, and when that
    // returns false it is dropped with m_36176_.
    if (!stored.m_41619_() && held.m_41619_()) {
      ItemStack removed = display.removeStoredItem();
      if (!removed.m_41619_() && !player.m_36356_(removed)) {
        player.m_36176_(removed, false);
      }
      syncDisplay(level, pos);
      return InteractionResult.CONSUME;
    }

    // Both full: the case's item is taken out first, one held item is stored in its place, then
    // the old item is given back or dropped.
    if (!stored.m_41619_() && !held.m_41619_()) {
      ItemStack removed = display.removeStoredItem();
      ItemStack placed = held.m_41777_();
      placed.m_41764_(1);
      display.setStoredItem(placed);
      held.m_41774_(1);
      if (!player.m_36356_(removed)) {
        player.m_36176_(removed, false);
      }
      syncDisplay(level, pos);
      return InteractionResult.CONSUME;
    }

    // Both empty: the click still returns CONSUME.
    return InteractionResult.CONSUME;
  }

  /**
   * Re-issues m_7260_ with the same state as old and new, so listeners get an update without any
   * property change.
   */
  private static void syncDisplay(Level level, BlockPos pos) {
    BlockState state = level.m_8055_(pos);
    level.m_7260_(pos, state, state, 3);
  }

  @Override
  public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    // Removing one half removes the other: the top calls m_7471_ on the lower half with true, the
    // lower calls it on the upper half with false. The instanceof checks keep an unrelated block
    // in the partner's cell from being removed.
    if (!level.f_46443_) {
      BlockPos lowerPos = topPart ? below(pos) : pos;
      BlockPos upperPos = above(lowerPos);
      if (topPart) {
        if (level.m_8055_(lowerPos).m_60734_() instanceof ArctanianDisplayCaseBlock) {
          level.m_7471_(lowerPos, true);
        }
      } else if (level.m_8055_(upperPos).m_60734_() instanceof ArctanianDisplayCaseBlock) {
        level.m_7471_(upperPos, false);
      }
    }
  }

  @Override
  public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
    // Runs only when the block changes to a different block, so toggling OPEN or POWERED never
    // ejects the item; removeStoredItemSilently skips the block update and broadcast that
    // removeStoredItem sends.
    if (state.m_60734_() != newState.m_60734_() && !topPart && level.m_7702_(pos) instanceof ArctanianDisplayCaseBlockEntity display) {
      ItemStack stored = display.removeStoredItemSilently();
      if (!stored.m_41619_()) {
        // Adding 0.5 on each axis drops the item at the centre of the lower block.
        Containers.m_18992_(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stored);
      }
    }
    // The parent is called only after the item has been taken out of the block entity looked up
    // above.
    super.m_6810_(state, level, pos, newState, isMoving);
  }

  @Override
  public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbourBlock, BlockPos neighbourPos, boolean movedByPiston) {
    super.m_6861_(state, level, pos, neighbourBlock, neighbourPos, movedByPiston);
    if (level.f_46443_) {
      return;
    }

    BlockPos lowerPos = topPart ? below(pos) : pos;
    BlockPos upperPos = above(lowerPos);
    BlockState lowerState = level.m_8055_(lowerPos);
    BlockState upperState = level.m_8055_(upperPos);
    // Both halves use the same two cells, so power reaching only the top still sets POWERED on the
    // bottom, and the reverse.
    boolean powered = level.m_276867_(lowerPos) || level.m_276867_(upperPos);
    setPoweredPair(level, lowerPos, lowerState, upperState, powered);
  }

  private static boolean isOpen(BlockState state) {
    // Any exception from the lookup, such as a state without OPEN, yields false rather than
    // propagating.
    try {
      return state.m_61143_(OPEN);
    } catch (Exception ignored) {
      return false;
    }
  }

  private static boolean isPowered(BlockState state) {
    try {
      return state.m_61143_(POWERED);
    } catch (Exception ignored) {
      return false;
    }
  }

  private static void setOpenPair(Level level, BlockPos lowerPos, BlockState lowerState, BlockState upperState, boolean open) {
    // Each half is written only if it is still an ArctanianDisplayCaseBlock, so a missing partner
    // is skipped, not overwritten; upperState was read by the caller before the lower write.
    if (lowerState != null && lowerState.m_60734_() instanceof ArctanianDisplayCaseBlock) {
      level.m_7731_(lowerPos, set(lowerState, OPEN, open), 3);
    }
    BlockPos upperPos = above(lowerPos);
    if (upperState != null && upperState.m_60734_() instanceof ArctanianDisplayCaseBlock) {
      level.m_7731_(upperPos, set(upperState, OPEN, open), 3);
    }
  }

  private static void setPoweredPair(Level level, BlockPos lowerPos, BlockState lowerState, BlockState upperState, boolean powered) {
    // Unlike setOpenPair, a half is written only when its value differs, so repeating a call with
    // the same power value writes nothing.
    if (lowerState != null && lowerState.m_60734_() instanceof ArctanianDisplayCaseBlock && isPowered(lowerState) != powered) {
      level.m_7731_(lowerPos, set(lowerState, POWERED, powered), 3);
    }
    BlockPos upperPos = above(lowerPos);
    if (upperState != null && upperState.m_60734_() instanceof ArctanianDisplayCaseBlock && isPowered(upperState) != powered) {
      level.m_7731_(upperPos, set(upperState, POWERED, powered), 3);
    }
  }

  private static <T extends Comparable<T>> BlockState set(BlockState state, Property<T> property, T value) {
    return state.m_61124_(property, value);
  }

  private static BlockPos above(BlockPos pos) {
    // Builds a new BlockPos one step up in y; below does the same one step down.
    return new BlockPos(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_());
  }

  private static BlockPos below(BlockPos pos) {
    return new BlockPos(pos.m_123341_(), pos.m_123342_() - 1, pos.m_123343_());
  }

  @Override
  public BlockState m_6843_(BlockState state, Rotation rotation) {
    // Rotation and mirroring are delegated to VaultCaseRotation.
    return VaultCaseRotation.rotate(state, rotation);
  }

  @Override
  public BlockState m_6943_(BlockState state, Mirror mirror) {
    return VaultCaseRotation.mirror(state, mirror);
  }
}
