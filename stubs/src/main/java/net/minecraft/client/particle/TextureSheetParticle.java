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

    /**
     * render: one quad of half-size quadSize at the position between last tick's and this tick's, turned to
     * face the camera, with the sprite's corners and the particle's colour and alpha, at full brightness.
     */
    @Override
    public void m_5744_(com.mojang.blaze3d.vertex.VertexConsumer consumer, net.minecraft.client.Camera camera, float partialTick) {
        net.minecraft.world.phys.Vec3 eye = camera.m_90583_();
        float px = (float) (xo + (x - xo) * partialTick - eye.f_82479_);
        float py = (float) (yo + (y - yo) * partialTick - eye.f_82480_);
        float pz = (float) (zo + (z - zo) * partialTick - eye.f_82481_);
        float[][] corners = {{-1, -1}, {-1, 1}, {1, 1}, {1, -1}};
        float[][] uvs = {{sprite.m_118410_(), sprite.m_118412_()}, {sprite.m_118410_(), sprite.m_118411_()},
                {sprite.m_118409_(), sprite.m_118411_()}, {sprite.m_118409_(), sprite.m_118412_()}};
        for (int i = 0; i < 4; i++) {
            org.joml.Vector3f corner = new org.joml.Vector3f(corners[i][0], corners[i][1], 0.0F);
            camera.m_253121_().transform(corner);
            corner.mul(f_107663_).add(px, py, pz);
            consumer.m_5483_(corner.x(), corner.y(), corner.z()).m_7421_(uvs[i][0], uvs[i][1])
                    .m_85950_(f_107227_, f_107228_, f_107229_, f_107230_).m_85969_(0xF000F0).m_5752_();
        }
    }

    public TextureAtlasSprite getSprite() {
        return sprite;
    }
}
