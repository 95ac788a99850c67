// Stand-in for the host class net.minecraft.world.phys.AABB: a plain replacement, not the original.
package net.minecraft.world.phys;

import java.util.Optional;

/** An axis-aligned box, corners kept ordered. */
public class AABB {
    public final double f_82288_; // minX
    public final double f_82289_; // minY
    public final double f_82290_; // minZ
    public final double f_82291_; // maxX
    public final double f_82292_; // maxY
    public final double f_82293_; // maxZ

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.f_82288_ = Math.min(x1, x2);
        this.f_82289_ = Math.min(y1, y2);
        this.f_82290_ = Math.min(z1, z2);
        this.f_82291_ = Math.max(x1, x2);
        this.f_82292_ = Math.max(y1, y2);
        this.f_82293_ = Math.max(z1, z2);
    }

    public AABB(Vec3 a, Vec3 b) {
        this(a.f_82479_, a.f_82480_, a.f_82481_, b.f_82479_, b.f_82480_, b.f_82481_);
    }

    // inflate(x, y, z)
    public AABB m_82377_(double x, double y, double z) {
        return new AABB(f_82288_ - x, f_82289_ - y, f_82290_ - z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public AABB m_82400_(double amount) { return m_82377_(amount, amount, amount); } // inflate

    // expandTowards(Vec3): stretches the side the vector points to
    public AABB m_82369_(Vec3 v) {
        double minX = f_82288_, minY = f_82289_, minZ = f_82290_, maxX = f_82291_, maxY = f_82292_, maxZ = f_82293_;
        if (v.f_82479_ < 0) minX += v.f_82479_; else maxX += v.f_82479_;
        if (v.f_82480_ < 0) minY += v.f_82480_; else maxY += v.f_82480_;
        if (v.f_82481_ < 0) minZ += v.f_82481_; else maxZ += v.f_82481_;
        return new AABB(minX, minY, minZ, maxX, maxY, maxZ);
    }

    // move(x, y, z)
    public AABB m_82386_(double x, double y, double z) {
        return new AABB(f_82288_ + x, f_82289_ + y, f_82290_ + z, f_82291_ + x, f_82292_ + y, f_82293_ + z);
    }

    public AABB m_82383_(Vec3 v) { return m_82386_(v.f_82479_, v.f_82480_, v.f_82481_); } // move(Vec3)

    // intersects
    public boolean m_82381_(AABB o) {
        return f_82288_ < o.f_82291_ && f_82291_ > o.f_82288_ && f_82289_ < o.f_82292_ && f_82292_ > o.f_82289_
                && f_82290_ < o.f_82293_ && f_82293_ > o.f_82290_;
    }

    // contains(Vec3)
    public boolean m_82390_(Vec3 v) {
        return v.f_82479_ >= f_82288_ && v.f_82479_ < f_82291_ && v.f_82480_ >= f_82289_ && v.f_82480_ < f_82292_
                && v.f_82481_ >= f_82290_ && v.f_82481_ < f_82293_;
    }

    // clip: the first point where the segment from..to enters the box (slab method)
    public Optional<Vec3> m_82371_(Vec3 from, Vec3 to) {
        double[] lo = {f_82288_, f_82289_, f_82290_};
        double[] hi = {f_82291_, f_82292_, f_82293_};
        double[] p = {from.f_82479_, from.f_82480_, from.f_82481_};
        double[] d = {to.f_82479_ - from.f_82479_, to.f_82480_ - from.f_82480_, to.f_82481_ - from.f_82481_};
        // A segment that starts inside the box gives its start point here, because tMin stays 0.
        // Minecraft's clip only finds faces the segment enters from outside, so it gives empty
        // there.
        double tMin = 0.0D, tMax = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (Math.abs(d[i]) < 1.0E-12D) {
                if (p[i] < lo[i] || p[i] > hi[i]) return Optional.empty();
            } else {
                double t1 = (lo[i] - p[i]) / d[i], t2 = (hi[i] - p[i]) / d[i];
                tMin = Math.max(tMin, Math.min(t1, t2));
                tMax = Math.min(tMax, Math.max(t1, t2));
                if (tMin > tMax) return Optional.empty();
            }
        }
        return Optional.of(new Vec3(p[0] + d[0] * tMin, p[1] + d[1] * tMin, p[2] + d[2] * tMin));
    }

    @Override
    public String toString() {
        return "AABB[" + f_82288_ + ", " + f_82289_ + ", " + f_82290_ + "] -> [" + f_82291_ + ", " + f_82292_ + ", " + f_82293_ + "]";
    }
}
