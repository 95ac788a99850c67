// Stand-in for the host class net.minecraft.world.level.storage.DimensionDataStorage: a plain replacement, not the original.
package net.minecraft.world.level.storage;

public class DimensionDataStorage {
}
