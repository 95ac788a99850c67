// Stand-in for the host class vazkii.patchouli.api.PatchouliConfigAccess: a plain replacement, not the original.
package vazkii.patchouli.api;

public class PatchouliConfigAccess {
}
