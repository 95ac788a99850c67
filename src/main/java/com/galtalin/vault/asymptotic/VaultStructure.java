/*
 * Places, finds and tears down a multi-block vault whose cells are local offsets from an anchor
 * block, rotated to the anchor's facing. canPlace requires every footprint cell except the anchor
 * to be air, and build then fills those cells with vault block states. findController works back
 * from any cell to the anchor that owns it. destroy uses that anchor to save the block entity into
 * an item, clears the body and a wider legacy footprint, and spawns the item on player breaks. A
 * static destroying flag turns away nested destroy calls while its own block removals run.
 */
package com.galtalin.vault.asymptotic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class VaultStructure {
    /**
     * Inclusive footprint bounds in anchor-local coordinates: 4 wide in x (-2..1), 5 tall and 5
     * deep in z (0..4), so 100 cells with the anchor at (0,0,0).
     */
    public static final int MIN_X = -2;
    public static final int MAX_X = 1;
    public static final int MIN_Y = 0;
    public static final int MAX_Y = 4;
    public static final int MIN_Z = 0;
    public static final int MAX_Z = 4;

    /**
     * Wider bounds read only by clearLegacyPartBlocks: x -3..1, y 0..4, z -4..4, or 5*5*9 = 225
     * cells.
     */
    private static final int LEGACY_MIN_X = -3;
    private static final int LEGACY_MAX_X = 1;
    private static final int LEGACY_MIN_Y = 0;
    private static final int LEGACY_MAX_Y = 4;
    private static final int LEGACY_MIN_Z = -4;
    private static final int LEGACY_MAX_Z = 4;

    /**
     * True only while destroy runs, so a destroy call reached through its own block updates
     * returns at once; exposed through isDestroying.
     */
    private static boolean destroying;

    private VaultStructure() {}

    // Rotates a local offset (laid out for a north-facing anchor) to the given facing.
    public static BlockPos offset(BlockPos anchor, Direction facing, int localX, int localY, int localZ) {
        // NORTH and any non-horizontal facing leave the offset as given. Example with local
        // (1,0,2): EAST gives x -2, z 1; SOUTH gives -1, -2; WEST gives 2, -1.
        int rotatedX = localX;
        int rotatedZ = localZ;
        if (facing == Direction.EAST) {
            rotatedX = -localZ;
            rotatedZ = localX;
        } else if (facing == Direction.SOUTH) {
            rotatedX = -localX;
            rotatedZ = -localZ;
        } else if (facing == Direction.WEST) {
            rotatedX = localZ;
            rotatedZ = -localX;
        }

        return new BlockPos(anchor.m_123341_() + rotatedX, anchor.m_123342_() + localY, anchor.m_123343_() + rotatedZ);
    }

    /**
     * Stops at the first non-air cell; the anchor cell is skipped because the anchor already
     * occupies it.
     */
    public static boolean canPlace(Level level, BlockPos anchor, Direction facing, boolean creative) {
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int y = MIN_Y; y <= MAX_Y; y++) {
                for (int z = MIN_Z; z <= MAX_Z; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    if (!level.m_8055_(offset(anchor, facing, x, y, z)).m_60795_()) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static int partType(int x, int y, int z) {
        boolean centerX = x >= MIN_X && x <= MAX_X;
        boolean centerY = y >= MIN_Y && y <= MAX_Y;
        boolean centerZ = z >= MIN_Z && z <= MAX_Z;
        return centerX && centerY && centerZ ? 1 : 0;
    }

    /**
     * Re-checks canPlace so nothing is overwritten. Every non-anchor cell gets the same state
     * (anchor facing, FRAME 0, CELL 1), and the anchor cell itself is not set here. Flag 3 updates
     * neighbours and sends the change to clients.
     */
    public static boolean build(ServerLevel level, BlockPos anchor, Direction facing) {
        if (!canPlace(level, anchor, facing, true)) {
            return false;
        }

        Block block = AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get();
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int y = MIN_Y; y <= MAX_Y; y++) {
                for (int z = MIN_Z; z <= MAX_Z; z++) {
                    if (x == 0 && y == 0 && z == 0) {
                        continue;
                    }
                    BlockState state = block.m_49966_()
                            .m_61124_(AsymptoticVaultBlock.FACING, facing)
                            .m_61124_(AsymptoticVaultBlock.FRAME, 0)
                            .m_61124_(AsymptoticVaultBlock.CELL, 1);
                    level.m_7731_(offset(anchor, facing, x, y, z), state, 3);
                }
            }
        }
        return true;
    }

    public static void setDoorCollision(ServerLevel level, BlockPos anchor, Direction facing, boolean open) {
    }

    public static boolean isDestroying() {
        return destroying;
    }

    // Searches nearby for an anchor whose structure contains the given position.
    public static BlockPos findController(Level level, BlockPos part) {
        // Scans 13 by 13 columns from MAX_Y below the part up to its own level, because a part
        // lies at most MAX_Y above its anchor and at most 4 blocks away horizontally after
        // rotation. For each vault anchor found, the anchor's 100 offsets are rebuilt with its own
        // facing, and the first anchor whose footprint holds part is returned. The anchor matches
        // itself because (0,0,0) is included. null means no anchor fits.
        for (int yOffset = -MAX_Y; yOffset <= 0; yOffset++) {
            for (int x = -6; x <= 6; x++) {
                for (int z = -6; z <= 6; z++) {
                    BlockPos candidate = new BlockPos(part.m_123341_() + x, part.m_123342_() + yOffset, part.m_123343_() + z);
                    BlockState state = level.m_8055_(candidate);
                    if (state.m_60734_() != AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get() || !AsymptoticVaultBlock.isAnchor(state)) {
                        continue;
                    }
                    Direction facing = state.m_61143_(AsymptoticVaultBlock.FACING);
                    for (int localX = MIN_X; localX <= MAX_X; localX++) {
                        for (int localY = MIN_Y; localY <= MAX_Y; localY++) {
                            for (int localZ = MIN_Z; localZ <= MAX_Z; localZ++) {
                                if (offset(candidate, facing, localX, localY, localZ).equals(part)) {
                                    return candidate;
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    public static void destroy(ServerLevel level, BlockPos hitPos, BlockState hitState, Player player, boolean playerBreak) {
        // Guards against re-entry from the block changes made below.
        if (destroying) {
            return;
        }
        destroying = true;
        try {
            BlockPos anchor = hitPos;
            BlockState anchorState = hitState;
            // A hit on a non-anchor cell is redirected to its anchor; when none is found nothing
            // is removed, and finally still resets the flag.
            if (anchorState.m_60734_() != AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get() || !AsymptoticVaultBlock.isAnchor(anchorState)) {
                anchor = findController(level, hitPos);
                if (anchor == null) {
                    return;
                }
                anchorState = level.m_8055_(anchor);
            }

            Direction facing = anchorState.m_61143_(AsymptoticVaultBlock.FACING);
            // The item is filled from the block entity before clearBody removes the anchor that
            // holds it.
            ItemStack drop = new ItemStack(AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_ITEM.get());
            BlockEntity blockEntity = level.m_7702_(anchor);
            if (blockEntity instanceof AsymptoticVaultBlockEntity vaultBlockEntity) {
                vaultBlockEntity.writeToItem(drop);
                vaultBlockEntity.prepareForRemoval();
            }

            clearBody(level, anchor, facing);
            clearLegacyPartBlocks(level, anchor, facing);
            // Non-player removals clear the blocks but spawn no item, so the saved data goes no
            // further. The item appears at the anchor's block centre.
            if (playerBreak) {
                level.m_7967_(new ItemEntity(level, anchor.m_123341_() + 0.5D, anchor.m_123342_() + 0.5D, anchor.m_123343_() + 0.5D, drop));
            }
        } finally {
            destroying = false;
        }
    }

    /**
     * Cells are cleared only if they hold a vault or part block, so foreign blocks inside the
     * footprint stay, a block that replaced the anchor included.
     */
    private static void clearBody(ServerLevel level, BlockPos anchor, Direction facing) {
        for (int x = MIN_X; x <= MAX_X; x++) {
            for (int y = MIN_Y; y <= MAX_Y; y++) {
                for (int z = MIN_Z; z <= MAX_Z; z++) {
                    BlockPos pos = offset(anchor, facing, x, y, z);
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60734_() == AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get() || state.m_60734_() == AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_PART.get()) {
                        // Flag 3 notifies neighbours; any destroy call these updates reach returns
                        // at once while destroying is set.
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }

    // Removes part blocks left within the older, larger structure footprint.
    private static void clearLegacyPartBlocks(ServerLevel level, BlockPos anchor, Direction facing) {
        for (int x = LEGACY_MIN_X; x <= LEGACY_MAX_X; x++) {
            for (int y = LEGACY_MIN_Y; y <= LEGACY_MAX_Y; y++) {
                for (int z = LEGACY_MIN_Z; z <= LEGACY_MAX_Z; z++) {
                    BlockPos pos = offset(anchor, facing, x, y, z);
                    // Only part blocks are removed in this wider pass, so vault blocks outside the
                    // current footprint are left alone.
                    if (level.m_8055_(pos).m_60734_() == AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_PART.get()) {
                        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    }
                }
            }
        }
    }
}
