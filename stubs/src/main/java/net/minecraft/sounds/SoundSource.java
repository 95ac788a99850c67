// Stand-in for the host class net.minecraft.sounds.SoundSource: a plain replacement, not the original.
package net.minecraft.sounds;

/** The volume category a sound plays under. */
public enum SoundSource {
    MASTER,
    MUSIC,
    RECORDS,
    WEATHER,
    BLOCKS,
    HOSTILE,
    NEUTRAL,
    PLAYERS,
    AMBIENT,
    VOICE
}
