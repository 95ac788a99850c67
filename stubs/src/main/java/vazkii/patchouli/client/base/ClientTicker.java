// Stand-in for the host class vazkii.patchouli.client.base.ClientTicker: a plain replacement, not the original.
package vazkii.patchouli.client.base;

/** Patchouli's client clock: ticks passed since the last frame (delta) and in all (total). */
public final class ClientTicker {
    public static float delta;
    public static float total;

    private ClientTicker() {
    }
}
