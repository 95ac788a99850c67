// Stand-in for the host class net.minecraft.world.level.saveddata.SavedData: a plain replacement, not the original.
package net.minecraft.world.level.saveddata;

public class SavedData {
}
