// Stand-in for the host class vazkii.patchouli.common.base.PatchouliConfig: a plain replacement, not the original.
package vazkii.patchouli.common.base;

public class PatchouliConfig {
}
