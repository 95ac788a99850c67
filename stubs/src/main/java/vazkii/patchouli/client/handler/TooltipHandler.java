// Stand-in for the host class vazkii.patchouli.client.handler.TooltipHandler: a plain replacement, not the original.
package vazkii.patchouli.client.handler;

/** Patchouli's tooltip quick-lookup handler; holds how long the lookup key has been held. */
public final class TooltipHandler {
    private static float lexiconLookupTime;

    private TooltipHandler() {
    }
}
