// Stand-in for the host class com.mojang.math.Axis: a plain replacement, not the original.
package com.mojang.math;

import org.joml.Quaternionf;

/** A rotation axis that turns an angle into a quaternion. */
@FunctionalInterface
public interface Axis {
    // XP: positive X
    Axis f_252529_ = radians -> new Quaternionf().rotationX(radians);
    // YP: positive Y
    Axis f_252436_ = radians -> new Quaternionf().rotationY(radians);

    Quaternionf rotation(float radians);

    // rotationDegrees
    default Quaternionf m_252977_(float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }
}
