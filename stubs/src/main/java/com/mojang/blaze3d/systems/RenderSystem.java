// Stand-in for the host class com.mojang.blaze3d.systems.RenderSystem: a plain replacement, not the original.
package com.mojang.blaze3d.systems;

public class RenderSystem {
}
