/*
 * Checks whether a snowy, flat 14 by 12 footprint can hold a cottage, reading terrain through a
 * View that classifies blocks as air, solid, snow layer or invalid. surfaceY finds each column's
 * standing height, placementY requires every column of the footprint to share it, and rotated maps
 * footprint cells through quarter turns.
 */
package com.galtalin.vault.worldgen;

public final class CottageTerrain {
    public static final int AIR = 0, SOLID = 1, SNOW_LAYER = 2, INVALID = 3;
    private CottageTerrain() {}

    public interface View {
        int minY();
        int maxY();
        int kind(int x, int y, int z);
        boolean snowyLand(int x, int y, int z);
    }

    public static int surfaceY(View view, int x, int z) {
        int y = view.maxY() - 1;
        int k;
        while (y >= view.minY() && ((k = view.kind(x, y, z)) == AIR || k == SNOW_LAYER)) y--;
        // The column is rejected if the scan runs past minY, stops on an invalid block, or the
        // cell above the solid block is not snowy land; otherwise the result is one above the
        // solid block.
        return y >= view.minY() && view.kind(x, y, z) == SOLID && view.snowyLand(x, y + 1, z)
                ? y + 1 : Integer.MIN_VALUE;
    }

    public static int placementY(View view, int x, int z, int width, int depth) {
        // Only the two orientations of the 14 by 12 footprint are accepted.
        if (width * depth != 168 || !((width == 14 && depth == 12) || (width == 12 && depth == 14))) {
            return Integer.MIN_VALUE;
        }
        int result = Integer.MIN_VALUE;
        // Every column must match the first column's height: surfaces of 70 everywhere give 70,
        // while a single column at 71 rejects the site.
        for (int dx = x; dx < x + width; dx++) for (int dz = z; dz < z + depth; dz++) {
            int y = surfaceY(view, dx, dz);
            if (y == Integer.MIN_VALUE) return y;
            int candidate = y - 1;
            if (result == Integer.MIN_VALUE) result = candidate;
            else if (result != candidate) return Integer.MIN_VALUE;
        }
        return result + 1;
    }

    // Rotates a cell of the 14x12 footprint by the given number of quarter turns.
    public static int[] rotated(int x, int z, int rotation) {
        return switch (rotation) {
            case 0 -> new int[]{x, z};
            // Example: rotation 1 maps (0,0) to (11,0) and (13,11) to (0,13), so the rotated cells
            // span 12 by 14.
            case 1 -> new int[]{11 - z, x};
            case 2 -> new int[]{13 - x, 11 - z};
            case 3 -> new int[]{z, 13 - x};
            default -> throw new IllegalArgumentException("rotation");
        };
    }
}
