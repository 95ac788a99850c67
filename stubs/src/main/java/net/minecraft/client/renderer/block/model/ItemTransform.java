// Stand-in for the host class net.minecraft.client.renderer.block.model.ItemTransform: the rotation, translation and scale of a model in one display context.
package net.minecraft.client.renderer.block.model;

import com.mojang.blaze3d.vertex.PoseStack;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class ItemTransform {
    // NO_TRANSFORM
    public static final ItemTransform f_111754_ = new ItemTransform(new Vector3f(), new Vector3f(), new Vector3f(1.0F, 1.0F, 1.0F));

    // rotation (degrees, X then Y then Z)
    public final Vector3f f_111755_;
    // translation
    public final Vector3f f_111756_;
    // scale
    public final Vector3f f_111757_;
    // the rotation applied after scaling (degrees)
    public final Vector3f rightRotation;

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale) {
        this(rotation, translation, scale, new Vector3f());
    }

    public ItemTransform(Vector3f rotation, Vector3f translation, Vector3f scale, Vector3f rightRotation) {
        this.f_111755_ = new Vector3f(rotation);
        this.f_111756_ = new Vector3f(translation);
        this.f_111757_ = new Vector3f(scale);
        this.rightRotation = new Vector3f(rightRotation);
    }

    /** Applies the transform to a pose; the left hand mirrors it on X. */
    public void apply(boolean leftHand, PoseStack pose) {
        if (this == f_111754_) return;
        float mirror = leftHand ? -1.0F : 1.0F;
        pose.m_252880_(mirror * f_111756_.x(), f_111756_.y(), f_111756_.z());
        pose.m_252781_(rotation(f_111755_, mirror));
        pose.m_85841_(f_111757_.x(), f_111757_.y(), f_111757_.z());
        pose.m_252781_(rotation(rightRotation, mirror));
    }

    private static Quaternionf rotation(Vector3f degrees, float mirror) {
        return new Quaternionf().rotationXYZ((float) Math.toRadians(degrees.x()),
                (float) Math.toRadians(mirror * degrees.y()), (float) Math.toRadians(mirror * degrees.z()));
    }
}
