/*
 * Holds a fabricator's progress at zero for a few ticks before the first advance, and writes
 * progress into the block entity's private field by reflection. The delay counter is dropped by
 * observe once the block stops building.
 */
package com.galtalin.vault.fabricator;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

public final class FabricatorStartDelay {
    private static final WeakHashMap<FabricatorBlockEntity, Integer> DELAY_TICKS = new WeakHashMap<>();
    private static volatile Field PROGRESS_FIELD;

    private FabricatorStartDelay() {}

    public static void advanceProgress(FabricatorBlockEntity blockEntity) {
        if (blockEntity == null) return;

        int progress = blockEntity.getProgress();
        int delay = DELAY_TICKS.getOrDefault(blockEntity, 0);
        // A counter left at 6 from an earlier run restarts when progress is back at 0.
        if (progress == 0 && delay >= 6) delay = 0;
        // Calls 1 to 5 leave progress at 0; the sixth call reaches delay 6 and falls through, so
        // progress becomes 1.
        if (progress == 0 && delay < 6) {
            delay += 1;
            DELAY_TICKS.put(blockEntity, delay);
            if (delay < 6) return;
        }

        setProgress(blockEntity, progress + 1);
    }

    public static void observe(FabricatorBlockEntity blockEntity) {
        if (blockEntity != null && !blockEntity.isBuilding()) DELAY_TICKS.remove(blockEntity);
    }

    public static boolean isLaserActive(FabricatorBlockEntity blockEntity) {
        // True only once progress has left zero, so it stays false during the start delay.
        return blockEntity != null && blockEntity.isBuilding() && blockEntity.getProgress() > 0;
    }

    /**
     * The Field is found once and cached; the volatile write lets other threads see the cached
     * value.
     */
    private static void setProgress(FabricatorBlockEntity blockEntity, int progress) {
        try {
            Field field = PROGRESS_FIELD;
            if (field == null) {
                field = FabricatorBlockEntity.class.getDeclaredField("progress");
                field.setAccessible(true);
                PROGRESS_FIELD = field;
            }
            field.setInt(blockEntity, progress);
        } catch (ReflectiveOperationException exception) {
            throw new RuntimeException("Unable to advance Fabricator progress", exception);
        }
    }
}
