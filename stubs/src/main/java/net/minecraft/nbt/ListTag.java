// Stand-in for the host class net.minecraft.nbt.ListTag: a plain replacement, not the original.
package net.minecraft.nbt;

public class ListTag {
}
