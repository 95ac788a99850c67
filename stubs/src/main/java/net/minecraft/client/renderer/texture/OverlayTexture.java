// Stand-in for the host class net.minecraft.client.renderer.texture.OverlayTexture: packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    // NO_OVERLAY: u 0, v 10
    public static final int f_118083_ = 10 << 16;
}
