/*
 * Opens a passage through the blocks the player is looking at by handing off to
 * StarterWeaponsEvents.openPassage, from both air use (m_7203_) and block use (onItemUseFirst and
 * m_6225_). Both paths return early while the item is on cooldown. Only the block-use path first
 * requires hasRealExit. hasRealExit marches the look ray through 2x2x2 block slices: it needs
 * phaseable blocks followed by two empty slices. StarterClientEffects also calls hasRealExit each
 * tick to drive the preview tags.
 */
package com.galtalin.vault.starter;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class UndermawItem extends BaseStarterWeaponItem {
    public UndermawItem(Item.Properties properties) { super(properties); }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = StarterRuntime.itemInHand(player, hand);
        // A cooldown gives the m_19100_ result, the same one openPassage failure gives.
        if (StarterRuntime.onCooldown(player, this)) return InteractionResultHolder.m_19100_(stack);
        // When level.m_5776_() is true the method reports m_19096_ without calling openPassage, so
        // the passage itself is only opened on the other side.
        if (level.m_5776_()) return InteractionResultHolder.m_19096_(stack);
        return StarterWeaponsEvents.openPassage(level, player, stack)
                ? InteractionResultHolder.m_19096_(stack)
                : InteractionResultHolder.m_19100_(stack);
    }

    @Override
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        // Shares tryOpenFromBlock with m_6225_, so both block-use hooks apply the same cooldown
        // and exit checks.
        return tryOpenFromBlock(stack, context);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Player player = context.m_43723_();
        if (player == null) return InteractionResult.PASS;
        ItemStack stack = StarterRuntime.itemInHand(player, context.m_43724_());
        return tryOpenFromBlock(stack, context);
    }

    private InteractionResult tryOpenFromBlock(ItemStack stack, UseOnContext context) {
        Player player = context.m_43723_();
        // PASS rather than FAIL, so a missing player, missing stack or active cooldown leaves the
        // interaction to other handlers.
        if (player == null || stack == null || StarterRuntime.onCooldown(player, this)) return InteractionResult.PASS;
        Level level = context.m_43725_();
        // Unlike m_7203_, block use never calls openPassage unless the look ray shows a full exit.
        if (!hasRealExit(level, player)) {
            return InteractionResult.PASS;
        }
        // Mirrors m_7203_: the m_5776_ side claims SUCCESS and leaves the actual opening to the
        // other side.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        return StarterWeaponsEvents.openPassage(level, player, stack) ? InteractionResult.SUCCESS : InteractionResult.FAIL;
    }

    // Marches along the look ray: true only if it passes through phaseable blocks and then two empty slices.
    public static boolean hasRealExit(Level level, Player player) {
        // Without a registered PHASE_CORRIDOR block nothing can be opened, so every check fails.
        if (level == null || player == null || StarterWeaponRegistration.PHASE_CORRIDOR == null) return false;
        Vec3 look = player.m_20154_();
        if (look == null) return false;
        double lx = look.f_82479_; double ly = look.f_82480_; double lz = look.f_82481_;
        // The look vector is normalised so t is a distance in blocks; a zero-length vector would
        // divide by zero, so it returns false.
        double mag = Math.sqrt(lx * lx + ly * ly + lz * lz);
        if (mag < 0.000001D) return false;
        lx /= mag; ly /= mag; lz /= mag;
        // The ray starts 1.0 above the player's position, not at its feet.
        double ox = player.m_20185_(); double oy = player.m_20186_() + 1.0D; double oz = player.m_20189_();
        boolean entered = false;
        int free = 0;
        boolean canPhase = false;
        Set<BlockPos> previous = Collections.emptySet();
        // Samples every 0.25 blocks from 0.5 to 25, which is 99 points.
        for (double t = 0.5D; t <= 25.0D; t += 0.25D) {
            double x = ox + lx * t;
            double y = oy + ly * t;
            double z = oz + lz * t;
            // Each sample picks the 2x2x2 cube centred near it, e.g. x=10.3 gives
            // baseX=floor(9.8)=9, covering columns 9 and 10; y=65.2 gives floor(64.2)=64, covering
            // rows 64 and 65.
            int baseX = floor(x - 0.5D);
            int baseY = floor(y - 1.0D);
            int baseZ = floor(z - 0.5D);
            Set<BlockPos> slice = new LinkedHashSet<>();
            for (int bx = baseX; bx <= baseX + 1; bx++) {
                for (int by = baseY; by <= baseY + 1; by++) {
                    for (int bz = baseZ; bz <= baseZ + 1; bz++) {
                        slice.add(new BlockPos(bx, by, bz).m_7949_());
                    }
                }
            }
            // Neighbouring samples often land in the same cube; skipping them makes free count
            // distinct empty slices rather than samples.
            if (slice.equals(previous)) continue;
            previous = slice;
            boolean allNonSolid = true;
            for (BlockPos p : slice) {
                BlockState state = level.m_8055_(p);
                if (state != null && !state.m_60795_()) {
                    allNonSolid = false;
                    break;
                }
            }
            // A single non-m_60795_ block that fails phaseable aborts the whole ray, and any solid
            // slice resets the empty-slice run.
            if (!allNonSolid) {
                entered = true;
                free = 0;
                for (BlockPos p : slice) {
                    BlockState state = level.m_8055_(p);
                    if (state != null && !state.m_60795_()) {
                        if (!phaseable(level, p, state)) return false;
                        canPhase = true;
                    }
                }
            } else if (entered) {
                free++;
                if (free >= 2) break;
            }
        }
        // A ray that never finds a block, or runs out of range still inside blocks, yields false.
        return entered && free >= 2 && canPhase;
    }

    /**
     * Rejects the corridor block itself and any position with a non-null m_7702_ result. It also
     * rejects blocks whose text form contains a listed substring, so any name merely containing
     * "pipe" or "water" is refused too.
     */
    private static boolean phaseable(Level level, BlockPos pos, BlockState state) {
        if (state == null || state.m_60795_() || state.m_60734_() == StarterWeaponRegistration.PHASE_CORRIDOR) return false;
        if (level.m_7702_(pos) != null) return false;
        String key = String.valueOf(state.m_60734_()).toLowerCase(Locale.ROOT);
        return !key.contains("bedrock") && !key.contains("portal") && !key.contains("barrier")
                && !key.contains("chest") && !key.contains("machine") && !key.contains("cable")
                && !key.contains("pipe") && !key.contains("water") && !key.contains("lava") && !key.contains("fluid");
    }

    /**
     * Rounds toward negative infinity: -0.3 gives -1, where a plain int cast would give 0.
     */
    private static int floor(double value) { return (int) Math.floor(value); }
}
