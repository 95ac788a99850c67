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

    @Override
    public String toString() {
        return name + elements;
    }

    public enum Mode {
        LINES,
        DEBUG_LINES,
        TRIANGLES,
        TRIANGLE_FAN,
        QUADS
    }
}
