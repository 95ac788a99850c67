// Stand-in for the host class net.minecraft.client.renderer.block.model.BakedQuad: one quad of a baked model, as packed vertex data.
package net.minecraft.client.renderer.block.model;

import net.minecraft.core.Direction;

public class BakedQuad {
    /** Ints per vertex: x, y, z (float bits), colour (ABGR), u, v (float bits), light, packed normal. */
    public static final int VERTEX_STRIDE = 8;

    private final int[] vertices;
    private final Direction direction;

    public BakedQuad(int[] vertices, Direction direction) {
        this.vertices = vertices;
        this.direction = direction;
    }

    /** A quad through four corners (x, y, z each), white, with the given face direction and uvs 0..1. */
    public static BakedQuad of(float[][] corners, Direction direction) {
        int[] data = new int[VERTEX_STRIDE * 4];
        float[][] uv = {{0.0F, 0.0F}, {0.0F, 1.0F}, {1.0F, 1.0F}, {1.0F, 0.0F}};
        int normal = (direction.getStepX() & 0xFF) | (direction.getStepY() & 0xFF) << 8 | (direction.getStepZ() & 0xFF) << 16;
        for (int i = 0; i < 4; i++) {
            int base = i * VERTEX_STRIDE;
            data[base] = Float.floatToRawIntBits(corners[i][0]);
            data[base + 1] = Float.floatToRawIntBits(corners[i][1]);
            data[base + 2] = Float.floatToRawIntBits(corners[i][2]);
            data[base + 3] = 0xFFFFFFFF;
            data[base + 4] = Float.floatToRawIntBits(uv[i][0]);
            data[base + 5] = Float.floatToRawIntBits(uv[i][1]);
            data[base + 6] = 0;
            data[base + 7] = normal;
        }
        return new BakedQuad(data, direction);
    }

    // getVertices
    public int[] m_111303_() {
        return vertices;
    }

    public Direction getDirection() {
        return direction;
    }
}
