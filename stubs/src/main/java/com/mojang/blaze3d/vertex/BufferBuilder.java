// Stand-in for the host class com.mojang.blaze3d.vertex.BufferBuilder: records every vertex it is given, batch by batch.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();
    private VertexFormat.Mode mode = VertexFormat.Mode.QUADS;
    private VertexFormat format;
    private boolean building;
    private Vertex current;
    private int[] defaultColor;

    public BufferBuilder() {
    }

    // begin
    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        this.building = true;
        this.mode = mode;
        // The format is only kept for the finished batch: elements may come in any order and none
        // are required, whereas the real builder writes packed bytes laid out in the format's
        // order.
        this.format = format;
        this.vertices.clear();
        this.current = null;
    }

    // building
    public boolean m_85732_() {
        return building;
    }

    // end: hands over the finished batch
    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        // A vertex still open is ended here; the real builder counts a vertex only when endVertex
        // is called and does not end it for you.
        if (current != null) m_5752_();
        building = false;
        RenderedBuffer done = new RenderedBuffer(mode, format, new ArrayList<>(vertices));
        vertices.clear();
        return done;
    }

    /** The vertices given since the last begin (ended ones only). */
    public List<Vertex> vertices() {
        return Collections.unmodifiableList(vertices);
    }

    private Vertex current() {
        if (current == null) throw new IllegalStateException("No vertex started");
        return current;
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        // Starting a vertex ends any open one, so a missing endVertex call is forgiven here,
        // unlike the real builder, which writes straight into its buffer.
        if (current != null) m_5752_();
        current = new Vertex(x, y, z);
        if (defaultColor != null) {
            current.red = defaultColor[0];
            current.green = defaultColor[1];
            current.blue = defaultColor[2];
            current.alpha = defaultColor[3];
        }
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int red, int green, int blue, int alpha) {
        Vertex v = current();
        v.red = red;
        v.green = green;
        v.blue = blue;
        v.alpha = alpha;
        return this;
    }

    @Override
    public VertexConsumer m_7421_(float u, float v) {
        Vertex x = current();
        x.u = u;
        x.v = v;
        return this;
    }

    @Override
    public VertexConsumer m_7122_(int u, int v) {
        current().overlay = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_7120_(int u, int v) {
        current().light = u | v << 16;
        return this;
    }

    @Override
    public VertexConsumer m_5601_(float x, float y, float z) {
        Vertex v = current();
        v.nx = x;
        v.ny = y;
        v.nz = z;
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        vertices.add(current());
        current = null;
    }

    @Override
    public void m_7404_(int red, int green, int blue, int alpha) {
        defaultColor = new int[] {red, green, blue, alpha};
    }

    @Override
    public void m_141991_() {
        defaultColor = null;
    }

    /** One recorded vertex. */
    public static final class Vertex {
        public final double x, y, z;
        public int red = 255, green = 255, blue = 255, alpha = 255;
        public float u, v;
        public int overlay, light;
        public float nx, ny, nz;

        Vertex(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        @Override
        public String toString() {
            return "Vertex[" + x + ", " + y + ", " + z + " rgba=" + red + "," + green + "," + blue + "," + alpha
                    + " uv=" + u + "," + v + "]";
        }
    }

    /** A finished batch: its mode, format and vertices. */
    public static final class RenderedBuffer {
        private final VertexFormat.Mode mode;
        private final VertexFormat format;
        private final List<Vertex> vertices;

        RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<Vertex> vertices) {
            this.mode = mode;
            this.format = format;
            this.vertices = Collections.unmodifiableList(vertices);
        }

        public VertexFormat.Mode mode() {
            return mode;
        }

        public VertexFormat format() {
            return format;
        }

        public List<Vertex> vertices() {
            return vertices;
        }
    }
}
