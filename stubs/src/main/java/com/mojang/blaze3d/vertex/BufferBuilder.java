// Stand-in for the host class com.mojang.blaze3d.vertex.BufferBuilder: a plain replacement, not the original.
package com.mojang.blaze3d.vertex;

public class BufferBuilder {
}
