// Stand-in for the host class net.minecraft.client.sounds.SoundManager: the sounds the client is playing (nothing is heard).
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public class SoundManager {
    private final List<Playing> playing = new ArrayList<>();

    /** Starts a sound at a position. */
    public Playing play(ResourceLocation sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
        Playing entry = new Playing(sound, source, x, y, z, volume, pitch);
        playing.add(entry);
        return entry;
    }

    /** Stops every playing sound with that id (null: any id) in that source (null: any source). */
    public void stop(ResourceLocation sound, SoundSource source) {
        playing.removeIf(p -> (sound == null || sound.equals(p.sound())) && (source == null || source == p.source()));
    }

    /** The sounds playing now, oldest first. */
    public List<Playing> playing() {
        return Collections.unmodifiableList(playing);
    }

    /** One playing sound. */
    public record Playing(ResourceLocation sound, SoundSource source, double x, double y, double z, float volume, float pitch) {
    }
}
