// Stand-in for the host class net.minecraft.sounds.SoundSource: a plain replacement, not the original.
package net.minecraft.sounds;

public class SoundSource {
}
