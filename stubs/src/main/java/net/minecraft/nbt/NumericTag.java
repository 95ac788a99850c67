// Stand-in for the host class net.minecraft.nbt.NumericTag: a plain replacement, not the original.
package net.minecraft.nbt;

/** Base of the number tags; CompoundTag's number getters read any of them. */
public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((NumericTag) o).getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode() * 31 + getId();
    }

    @Override
    public Tag m_6426_() {
        return this; // immutable
    }
}
