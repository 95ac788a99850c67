// Stand-in for the host class vazkii.patchouli.api.PatchouliConfigAccess: a plain replacement, not the original.
package vazkii.patchouli.api;

/** Patchouli's client settings that other code reads. */
public interface PatchouliConfigAccess {
    /** True when quick lookup is held with Shift rather than Ctrl (Cmd on a Mac). */
    boolean useShiftForQuickLookup();

    /** How many ticks the quick-lookup key must be held. */
    int quickLookupTime();
}
