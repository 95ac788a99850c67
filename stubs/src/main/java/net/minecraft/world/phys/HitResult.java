// Stand-in for the host class net.minecraft.world.phys.HitResult: a plain replacement, not the original.
package net.minecraft.world.phys;

/** What a ray hit: the point and the kind of hit. */
public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public Vec3 m_82450_() { return location; } // getLocation

    public abstract Type m_6662_(); // getType

    public enum Type {
        MISS,
        BLOCK,
        ENTITY
    }
}
