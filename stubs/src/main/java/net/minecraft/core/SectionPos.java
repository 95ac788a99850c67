// Stand-in for the host class net.minecraft.core.SectionPos: a plain replacement, not the original.
package net.minecraft.core;

public class SectionPos {
}
