/*
 * Records when a fabricator's button was pressed and turns the elapsed time into a value that
 * rises from 0 to 1 over half a second and falls back to 0 by one second. triggerAt resolves a
 * position to its block entity first, and animation is polled and forgets presses once they
 * expire.
 */
package com.galtalin.vault.fabricator;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class FabricatorButtonPulse {
    /**
     * Weak keys let an entry go once its block entity is no longer referenced elsewhere; a repeat
     * press overwrites the time and restarts the pulse.
     */
    private static final WeakHashMap<FabricatorBlockEntity, Long> PRESSES = new WeakHashMap<>();

    private FabricatorButtonPulse() {
    }

    public static void triggerAt(Level level, BlockPos pos) {
        // A top-half position has no block entity, so nothing happens unless pos is the base.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof FabricatorBlockEntity fabricator) {
            trigger(fabricator);
        }
    }

    public static void trigger(FabricatorBlockEntity fabricator) {
        PRESSES.put(fabricator, System.nanoTime());
    }

    public static float animation(FabricatorBlockEntity fabricator) {
        // Example: 0.25 s after a press gives 0.5, 0.5 s gives 1.0 and 0.75 s gives 0.5; at 1 s or
        // later the entry is dropped and 0 is returned.
        Long pressedAt = PRESSES.get(fabricator);
        if (pressedAt == null) {
            return 0.0F;
        }
        double seconds = (System.nanoTime() - pressedAt) / 1_000_000_000.0D;
        if (seconds >= 1.0D) {
            PRESSES.remove(fabricator);
            return 0.0F;
        }
        if (seconds <= 0.50D) {
            return (float) (seconds / 0.50D);
        }
        return (float) (1.0D - ((seconds - 0.50D) / 0.50D));
    }
}
