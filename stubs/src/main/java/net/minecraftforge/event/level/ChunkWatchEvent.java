// Stand-in for the host class net.minecraftforge.event.level.ChunkWatchEvent: a plain replacement, not the original.
package net.minecraftforge.event.level;

public class ChunkWatchEvent {
}
