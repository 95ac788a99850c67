// Stand-in for the host class net.minecraft.world.level.block.SoundType: a plain replacement, not the original.
package net.minecraft.world.level.block;

/** The sounds a block makes when broken, stepped on, placed, hit and fallen on (none is played here). */
public class SoundType {
    public static final SoundType STONE = new SoundType();
    // METAL
    public static final SoundType f_56743_ = new SoundType();
    // GLASS
    public static final SoundType f_56744_ = new SoundType();
}
