// Stand-in for the host class net.minecraft.client.sounds.SoundManager: a plain replacement, not the original.
package net.minecraft.client.sounds;

public class SoundManager {
}
