// Stand-in for the host class net.minecraft.client.particle.Particle: a client-side particle with position, motion, colour, age and lifetime.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.RandomSource;

public abstract class Particle {
    protected final ClientLevel level;
    public double xo, yo, zo;
    public double x, y, z;
    // xd, yd, zd
    public double f_107215_;
    public double f_107216_;
    public double f_107217_;
    // hasPhysics
    public boolean f_107219_ = true;
    // random
    public final RandomSource f_107223_ = RandomSource.create();
    // age
    public int f_107224_;
    // lifetime
    public int f_107225_;
    // gravity
    public float f_107226_;
    // rCol, gCol, bCol, alpha
    public float f_107227_ = 1.0F;
    public float f_107228_ = 1.0F;
    public float f_107229_ = 1.0F;
    public float f_107230_ = 1.0F;
    // friction
    public float f_172258_ = 0.98F;
    private boolean removed;

    protected Particle(ClientLevel level, double x, double y, double z) {
        this.level = level;
        this.x = this.xo = x;
        this.y = this.yo = y;
        this.z = this.zo = z;
        this.f_107225_ = (int) (4.0F / (f_107223_.m_188501_() * 0.9F + 0.1F));
    }

    protected Particle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd) {
        this(level, x, y, z);
        this.f_107215_ = xd;
        this.f_107216_ = yd;
        this.f_107217_ = zd;
    }

    // tick: ages, falls by gravity, moves and slows by friction; removed once past its lifetime
    public void m_5989_() {
        xo = x;
        yo = y;
        zo = z;
        if (f_107224_++ >= f_107225_) {
            remove();
            return;
        }
        f_107216_ -= 0.04D * f_107226_;
        x += f_107215_;
        y += f_107216_;
        z += f_107217_;
        f_107215_ *= f_172258_;
        f_107216_ *= f_172258_;
        f_107217_ *= f_172258_;
    }

    // render: the particle's own geometry for this frame, camera-relative
    public abstract void m_5744_(com.mojang.blaze3d.vertex.VertexConsumer consumer, net.minecraft.client.Camera camera, float partialTick);

    // getRenderType
    public abstract ParticleRenderType m_7556_();

    // setColor
    public void m_107253_(float red, float green, float blue) {
        this.f_107227_ = red;
        this.f_107228_ = green;
        this.f_107229_ = blue;
    }

    // setAlpha
    protected void m_107271_(float alpha) {
        this.f_107230_ = alpha;
    }

    public void remove() {
        removed = true;
    }

    public boolean isAlive() {
        return !removed;
    }
}
