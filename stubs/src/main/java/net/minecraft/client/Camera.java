// Stand-in for the host class net.minecraft.client.Camera: a position and a yaw/pitch, with the rotation and axis vectors they give.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;

public class Camera {
    private Vec3 position = new Vec3(0.0D, 0.0D, 0.0D);
    private float yRot;
    private float xRot;
    private final Quaternionf rotation = new Quaternionf();
    private final Vector3f forwards = new Vector3f(0.0F, 0.0F, 1.0F);
    private final Vector3f up = new Vector3f(0.0F, 1.0F, 0.0F);
    private final Vector3f left = new Vector3f(1.0F, 0.0F, 0.0F);

    public Camera() {
        setRotation(0.0F, 0.0F);
    }

    /** Puts the camera at an entity's eyes, looking where it looks. */
    public void setup(Entity entity) {
        setPosition(entity.m_146892_());
        setRotation(entity.m_146908_(), entity.m_146909_());
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }

    /** Yaw 0 looks toward +Z; a positive pitch looks down. */
    public void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationY((float) Math.PI - (float) Math.toRadians(yRot)).rotateX(-(float) Math.toRadians(xRot));
        rotation.transform(forwards.set(0.0F, 0.0F, -1.0F));
        rotation.transform(up.set(0.0F, 1.0F, 0.0F));
        rotation.transform(left.set(-1.0F, 0.0F, 0.0F));
    }

    // getPosition
    public Vec3 m_90583_() {
        return position;
    }

    // getYRot
    public float m_90590_() {
        return yRot;
    }

    // rotation: turns a quad in the XY plane to face the camera
    public Quaternionf m_253121_() {
        return rotation;
    }

    // getLookVector
    public Vector3f m_253058_() {
        return forwards;
    }

    // getUpVector
    public Vector3f m_253028_() {
        return up;
    }

    // getLeftVector
    public Vector3f m_252775_() {
        return left;
    }
}
