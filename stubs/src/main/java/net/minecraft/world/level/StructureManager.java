// Stand-in for the host class net.minecraft.world.level.StructureManager: a plain replacement, not the original.
package net.minecraft.world.level;

public class StructureManager {
}
