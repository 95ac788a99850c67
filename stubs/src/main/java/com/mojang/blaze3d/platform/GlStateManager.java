// Stand-in for the host class com.mojang.blaze3d.platform.GlStateManager: a plain replacement, not the original.
package com.mojang.blaze3d.platform;

public class GlStateManager {
}
