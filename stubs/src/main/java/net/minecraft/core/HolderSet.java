// Stand-in for the host class net.minecraft.core.HolderSet: a set of registry holders, such as a structure's biomes.
package net.minecraft.core;

import java.util.List;

public class HolderSet<T> {
    private final List<Holder<T>> holders;

    public HolderSet(List<Holder<T>> holders) {
        this.holders = holders;
    }

    // contains
    public boolean m_203333_(Holder<T> holder) {
        return holders.contains(holder);
    }
}
