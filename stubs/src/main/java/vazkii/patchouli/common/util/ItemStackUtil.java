// Stand-in for the host class vazkii.patchouli.common.util.ItemStackUtil: a plain replacement, not the original.
package vazkii.patchouli.common.util;

public class ItemStackUtil {
}
