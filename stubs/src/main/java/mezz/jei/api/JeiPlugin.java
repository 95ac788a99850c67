// Stand-in for the host class mezz.jei.api.JeiPlugin: a plain replacement, not the original.
package mezz.jei.api;

public class JeiPlugin {
}
