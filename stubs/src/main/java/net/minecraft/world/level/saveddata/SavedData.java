// Stand-in for the host class net.minecraft.world.level.saveddata.SavedData: a plain replacement, not the original.
package net.minecraft.world.level.saveddata;

import net.minecraft.nbt.CompoundTag;

/** Data kept per level (or per server) under a name; written when dirty, read back with its load function. */
public abstract class SavedData {
    private boolean dirty;

    // save: writes the data into the given tag and returns it
    public abstract CompoundTag m_7176_(CompoundTag tag);

    // setDirty
    public void m_77762_() {
        this.dirty = true;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }
}
