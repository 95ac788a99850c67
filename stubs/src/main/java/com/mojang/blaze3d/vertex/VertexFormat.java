// Stand-in for the host class com.mojang.blaze3d.vertex.VertexFormat: a named list of vertex elements, and the primitive modes.
package com.mojang.blaze3d.vertex;

import java.util.List;

public class VertexFormat {
    private final String name;
    private final List<String> elements;

    public VertexFormat(String name, String... elements) {
        this.name = name;
        this.elements = List.of(elements);
    }

    public List<String> elements() {
        return elements;
    }

    @Override
    public String toString() {
        return name + elements;
    }

    public enum Mode {
        LINES(2),
        DEBUG_LINES(2),
        TRIANGLES(3),
        TRIANGLE_FAN(3),
        QUADS(4);

        /** Vertices of the first primitive. */
        public final int primitiveLength;

        Mode(int primitiveLength) {
            this.primitiveLength = primitiveLength;
        }
    }
}
