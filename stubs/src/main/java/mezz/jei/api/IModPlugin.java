// Stand-in for the host class mezz.jei.api.IModPlugin: a plain replacement, not the original.
package mezz.jei.api;

public class IModPlugin {
}
