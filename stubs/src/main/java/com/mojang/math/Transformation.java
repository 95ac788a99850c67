// Stand-in for the host class com.mojang.math.Transformation: a plain replacement, not the original.
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** A translation, left rotation, scale and right rotation, as a display entity is posed with. */
public class Transformation {
    private final Vector3f translation;
    private final Quaternionf leftRotation;
    private final Vector3f scale;
    private final Quaternionf rightRotation;

    public Transformation(Vector3f translation, Quaternionf leftRotation, Vector3f scale, Quaternionf rightRotation) {
        this.translation = translation == null ? new Vector3f() : new Vector3f(translation);
        this.leftRotation = leftRotation == null ? new Quaternionf() : new Quaternionf(leftRotation);
        this.scale = scale == null ? new Vector3f(1.0F, 1.0F, 1.0F) : new Vector3f(scale);
        this.rightRotation = rightRotation == null ? new Quaternionf() : new Quaternionf(rightRotation);
    }

    public Vector3f getTranslation() {
        return new Vector3f(translation);
    }

    public Vector3f getScale() {
        return new Vector3f(scale);
    }
}
