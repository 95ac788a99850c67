// Stand-in for the host class net.minecraft.world.item.ItemCooldowns: a plain replacement, not the original.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/**
 * One player's item cooldowns, counted in its own ticks: an item added for N ticks is on cooldown
 * until N calls of tick have passed.
 */
public class ItemCooldowns {
    private final Map<Item, long[]> cooldowns = new HashMap<>();
    private int tickCount;

    // isOnCooldown
    public boolean m_41519_(Item item) {
        return m_41521_(item, 0.0F) > 0.0F;
    }

    // getCooldownPercent: the share of the cooldown still left, 1 right after adding, 0 when over
    public float m_41521_(Item item, float partialTick) {
        long[] instance = cooldowns.get(item);
        if (instance == null) {
            return 0.0F;
        }
        float total = instance[1] - instance[0];
        float left = instance[1] - (tickCount + partialTick);
        return Math.max(0.0F, Math.min(1.0F, left / total));
    }

    // tick: advances the clock and drops finished cooldowns
    public void m_41518_() {
        tickCount++;
        cooldowns.values().removeIf(instance -> instance[1] <= tickCount);
    }

    // addCooldown
    public void m_41524_(Item item, int ticks) {
        if (ticks <= 0) {
            cooldowns.remove(item);
            return;
        }
        cooldowns.put(item, new long[] {tickCount, tickCount + ticks});
    }
}
