// Stand-in for the host class net.minecraft.nbt.DoubleTag: a plain replacement, not the original.
package net.minecraft.nbt;

public class DoubleTag {
}
