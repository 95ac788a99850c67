// Stand-in for the host class com.mojang.blaze3d.vertex.VertexFormat: a plain replacement, not the original.
package com.mojang.blaze3d.vertex;

public class VertexFormat {
}
