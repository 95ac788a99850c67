// Stand-in for the host class vazkii.patchouli.client.handler.TooltipHandler: a plain replacement, not the original.
package vazkii.patchouli.client.handler;

public class TooltipHandler {
}
