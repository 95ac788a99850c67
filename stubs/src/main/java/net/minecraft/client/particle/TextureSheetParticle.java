// Stand-in for the host class net.minecraft.client.particle.TextureSheetParticle: a camera-facing quad particle drawn with a sprite.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

public abstract class TextureSheetParticle extends Particle {
    // quadSize
    public float f_107663_;
    protected TextureAtlasSprite sprite;

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z) {
        super(level, x, y, z);
        this.f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    protected TextureSheetParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        super(level, x, y, z, xd, yd, zd);
        this.f_107663_ = 0.1F * (f_107223_.m_188501_() * 0.5F + 0.5F) * 2.0F;
    }

    // setSpriteFromAge
    public void m_108339_(SpriteSet sprites) {
        if (isAlive()) this.sprite = sprites.get(f_107224_, f_107225_);
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
