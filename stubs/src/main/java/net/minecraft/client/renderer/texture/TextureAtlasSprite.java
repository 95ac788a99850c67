// Stand-in for the host class net.minecraft.client.renderer.texture.TextureAtlasSprite: a plain replacement, not the original.
package net.minecraft.client.renderer.texture;

public class TextureAtlasSprite {
}
