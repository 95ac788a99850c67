// Stand-in for the host class net.minecraft.nbt.CompoundTag: a plain replacement, not the original.
package net.minecraft.nbt;

public class CompoundTag {
}
