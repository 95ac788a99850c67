// Stand-in for the host class net.minecraft.client.particle.SpriteSet: the sprites of one particle type.
package net.minecraft.client.particle;

import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public interface SpriteSet {
    /** The sprite for a particle's age: the frames are spread over its lifetime. */
    TextureAtlasSprite get(int age, int lifetime);
}
