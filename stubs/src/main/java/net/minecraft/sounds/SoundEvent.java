// Stand-in for the host class net.minecraft.sounds.SoundEvent: a plain replacement, not the original.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound by id (the sounds.json entry that holds its files). */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    // createVariableRangeEvent
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
