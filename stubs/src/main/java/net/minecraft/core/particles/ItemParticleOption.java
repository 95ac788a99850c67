// Stand-in for the host class net.minecraft.core.particles.ItemParticleOption: a plain replacement, not the original.
package net.minecraft.core.particles;

import net.minecraft.world.item.ItemStack;

/** An item-shard particle showing the given stack. */
public class ItemParticleOption implements ParticleOptions {
    private final ParticleType<ItemParticleOption> type;
    private final ItemStack itemStack;

    public ItemParticleOption(ParticleType<ItemParticleOption> type, ItemStack itemStack) {
        this.type = type;
        this.itemStack = itemStack;
    }

    public ItemStack getItem() {
        return itemStack;
    }

    @Override
    public ParticleType<ItemParticleOption> m_6012_() {
        return type;
    }
}
