/*
 * Turns a shape given for SOUTH into the shape for another facing and caches each result by base
 * shape and facing.
 */
package com.galtalin.vault.finalization;

import java.util.EnumMap;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class TeleporterOrientation {
    /**
     * Keyed by object identity, so only the same VoxelShape instance reuses an entry, and each
     * EnumMap holds one rotation per facing.
     */
    private static final Map<VoxelShape, Map<Direction, VoxelShape>> CACHE =
            new IdentityHashMap<>();

    /**
     * Synchronized because IdentityHashMap and EnumMap are not thread-safe. SOUTH returns the base
     * without touching the cache.
     */
    public static synchronized VoxelShape shape(VoxelShape base, Direction facing) {
        return facing == Direction.SOUTH ? base : CACHE.computeIfAbsent(base,
                shape -> new EnumMap<>(Direction.class)).computeIfAbsent(facing,
                direction -> rotate(base, direction));
    }

    /**
     * Bounds written as 1.0 minus a value mirror across the unit block's centre, so 0.25 becomes
     * 0.75, and the boxes are combined one at a time through Shapes.m_83110_.
     */
    private static VoxelShape rotate(VoxelShape source, Direction facing) {
        var result = Shapes.m_83040_();
        for (var box : source.m_83299_()) {
            double minX; double maxX; double minZ; double maxZ;
            if (facing == Direction.NORTH) {
                minX = 1.0 - box.f_82291_; maxX = 1.0 - box.f_82288_;
                minZ = 1.0 - box.f_82293_; maxZ = 1.0 - box.f_82290_;
            } else if (facing == Direction.WEST) {
                minX = 1.0 - box.f_82293_; maxX = 1.0 - box.f_82290_;
                minZ = box.f_82288_; maxZ = box.f_82291_;
            } else if (facing == Direction.EAST) {
                minX = box.f_82290_; maxX = box.f_82293_;
                minZ = 1.0 - box.f_82291_; maxZ = 1.0 - box.f_82288_;
            } else return source;
            result = Shapes.m_83110_(result, Shapes.m_83048_(minX, box.f_82289_, minZ, maxX, box.f_82292_, maxZ));
        }
        return result;
    }
}
