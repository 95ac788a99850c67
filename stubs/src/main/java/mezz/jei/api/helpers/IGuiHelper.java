// Stand-in for the host class mezz.jei.api.helpers.IGuiHelper: a plain replacement, not the original.
package mezz.jei.api.helpers;

public class IGuiHelper {
}
