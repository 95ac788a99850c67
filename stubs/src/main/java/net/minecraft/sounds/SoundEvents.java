// Stand-in for the host class net.minecraft.sounds.SoundEvents: a plain replacement, not the original.
package net.minecraft.sounds;

public class SoundEvents {
}
