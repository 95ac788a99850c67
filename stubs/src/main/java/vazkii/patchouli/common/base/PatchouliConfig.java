// Stand-in for the host class vazkii.patchouli.common.base.PatchouliConfig: a plain replacement, not the original.
package vazkii.patchouli.common.base;

import vazkii.patchouli.api.PatchouliConfigAccess;

/** Holds Patchouli's settings; here its defaults (Ctrl, 10 ticks). */
public final class PatchouliConfig {
    private static final PatchouliConfigAccess DEFAULTS = new PatchouliConfigAccess() {
        @Override
        public boolean useShiftForQuickLookup() {
            return false;
        }

        @Override
        public int quickLookupTime() {
            return 10;
        }
    };

    private PatchouliConfig() {
    }

    public static PatchouliConfigAccess get() {
        return DEFAULTS;
    }
}
