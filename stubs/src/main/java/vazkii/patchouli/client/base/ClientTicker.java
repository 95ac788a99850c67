// Stand-in for the host class vazkii.patchouli.client.base.ClientTicker: a plain replacement, not the original.
package vazkii.patchouli.client.base;

public class ClientTicker {
}
