// Stand-in for the host class com.mojang.blaze3d.platform.GlStateManager: the blend factor names.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum SourceFactor {
        ONE,
        SRC_ALPHA
    }

    public enum DestFactor {
        ONE,
        ONE_MINUS_SRC_ALPHA
    }
}
