// Stand-in for the host class net.minecraft.util.Mth: a plain replacement, not the original.
package net.minecraft.util;

/** Float math helpers. */
public final class Mth {
    private Mth() {
    }

    // sin
    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    // cos
    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }
}
