package com.galtalin.arctanianarmor;

public final class ArctanianArmorClientArmor$LifeSupportMembraneRenderState {
    private ArctanianArmorClientArmor$LifeSupportMembraneRenderState() {}

    public static void markFreezeVisualActive(Object entity) { FreezeSupportHooks.reduceFreezeHard(entity); }

    /**
     * The suppression check runs before the null check. Fire or lava (2) wins over water or bubble
     * (1), which wins over thermal (3). Any throw gives 0.
     */
    public static int mode(Object entity) {
        if (ArctanianEmergencySealVisualState.suppressOtherArmorOverlays(entity)) return 0;
        if (entity == null) return 0;
        try {
            if (CoreVfxHooks.isOnFire(entity) || CoreVfxHooks.isInLava(entity)) return 2;
            if (CoreVfxHooks.isInWaterOrBubble(entity)) return 1;
            if (FreezeSupportHooks.isThermalVisualActive(entity)) return 3;
        } catch (Throwable ignored) {}
        return 0;
    }
}
