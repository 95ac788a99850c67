// Stand-in for the host class com.mojang.blaze3d.vertex.VertexConsumer: a plain replacement, not the original.
package com.mojang.blaze3d.vertex;

public class VertexConsumer {
}
