// Stand-in for the host class net.minecraft.client.model.geom.ModelPart: a posed part of an entity model, with its cubes and named children.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector4f;

public final class ModelPart {
    /** Pivot, in model units (1/16 block). */
    public float x, y, z;
    // xRot, yRot, zRot (radians)
    public float f_104203_;
    public float f_104204_;
    public float f_104205_;
    // visible
    public boolean f_104207_ = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = List.copyOf(cubes);
        this.children = new LinkedHashMap<>(children);
    }

    public ModelPart getChild(String name) {
        ModelPart child = children.get(name);
        if (child == null) throw new NoSuchElementException("Can't find part " + name);
        return child;
    }

    // setRotation
    public void m_171327_(float xRot, float yRot, float zRot) {
        this.f_104203_ = xRot;
        this.f_104204_ = yRot;
        this.f_104205_ = zRot;
    }

    public void copyFrom(ModelPart other) {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
        this.f_104203_ = other.f_104203_;
        this.f_104204_ = other.f_104204_;
        this.f_104205_ = other.f_104205_;
    }

    // translateAndRotate: moves the pose to the pivot and turns it Z, Y, X
    public void m_104299_(PoseStack pose) {
        pose.m_252880_(x / 16.0F, y / 16.0F, z / 16.0F);
        if (f_104203_ != 0.0F || f_104204_ != 0.0F || f_104205_ != 0.0F) {
            pose.m_252781_(new Quaternionf().rotationZYX(f_104205_, f_104204_, f_104203_));
        }
    }

    // render: white, opaque
    public void m_104301_(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay) {
        render(pose, consumer, packedLight, packedOverlay, 1.0F, 1.0F, 1.0F, 1.0F);
    }

    /** Draws this part's cubes and then its children, under its own transform. */
    public void render(PoseStack pose, VertexConsumer consumer, int packedLight, int packedOverlay,
                       float red, float green, float blue, float alpha) {
        // The real part also has a skipDraw flag that hides only its own cubes while still drawing
        // its children; this stub checks nothing but visibility.
        if (!f_104207_) return;
        pose.m_85836_();
        m_104299_(pose);
        PoseStack.Pose last = pose.m_85850_();
        for (Cube cube : cubes) cube.render(last.m_252922_(), last.m_252943_(), consumer, packedLight, packedOverlay, red, green, blue, alpha);
        for (ModelPart child : children.values()) child.render(pose, consumer, packedLight, packedOverlay, red, green, blue, alpha);
        pose.m_85849_();
    }

    /** A box in model units, drawn as six quads. */
    public static final class Cube {
        public final float minX, minY, minZ, maxX, maxY, maxZ;

        public Cube(float minX, float minY, float minZ, float maxX, float maxY, float maxZ) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.maxX = maxX;
            this.maxY = maxY;
            this.maxZ = maxZ;
        }

        void render(Matrix4f pose, Matrix3f normalMatrix, VertexConsumer consumer, int light, int overlay,
                    float red, float green, float blue, float alpha) {
            float[][][] faces = {
                    {{minX, minY, minZ}, {maxX, minY, minZ}, {maxX, minY, maxZ}, {minX, minY, maxZ}, {0, -1, 0}},
                    {{minX, maxY, maxZ}, {maxX, maxY, maxZ}, {maxX, maxY, minZ}, {minX, maxY, minZ}, {0, 1, 0}},
                    {{maxX, minY, minZ}, {minX, minY, minZ}, {minX, maxY, minZ}, {maxX, maxY, minZ}, {0, 0, -1}},
                    {{minX, minY, maxZ}, {maxX, minY, maxZ}, {maxX, maxY, maxZ}, {minX, maxY, maxZ}, {0, 0, 1}},
                    {{minX, minY, minZ}, {minX, minY, maxZ}, {minX, maxY, maxZ}, {minX, maxY, minZ}, {-1, 0, 0}},
                    {{maxX, minY, maxZ}, {maxX, minY, minZ}, {maxX, maxY, minZ}, {maxX, maxY, maxZ}, {1, 0, 0}}};
            // Here every face gets the whole 0..1 texture square, whereas the real cube maps each
            // face to its own region of the texture, worked out from the part's texture offset and
            // the box size.
            float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
            for (float[][] face : faces) {
                Vector3f n = normalMatrix.transform(new Vector3f(face[4][0], face[4][1], face[4][2]));
                for (int i = 0; i < 4; i++) {
                    Vector4f p = pose.transform(new Vector4f(face[i][0] / 16.0F, face[i][1] / 16.0F, face[i][2] / 16.0F, 1.0F));
                    consumer.m_5954_(p.x(), p.y(), p.z(), red, green, blue, alpha, uv[i][0], uv[i][1], overlay, light, n.x(), n.y(), n.z());
                }
            }
        }
    }
}
