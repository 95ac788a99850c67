// Stand-in for the host class mezz.jei.api.helpers.IJeiHelpers: a plain replacement, not the original.
package mezz.jei.api.helpers;

/** The helpers JEI hands to plugins. */
public interface IJeiHelpers {
    IGuiHelper getGuiHelper();
}
