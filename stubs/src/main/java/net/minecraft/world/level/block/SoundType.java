// Stand-in for the host class net.minecraft.world.level.block.SoundType: a plain replacement, not the original.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/** The sounds a block makes when broken, stepped on, placed, hit and fallen on. */
public class SoundType {
    public static final SoundType STONE = of("stone");
    // METAL
    public static final SoundType f_56743_ = of("metal");
    // GLASS
    public static final SoundType f_56744_ = of("glass");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;
    private final SoundEvent stepSound;
    private final SoundEvent placeSound;
    private final SoundEvent hitSound;
    private final SoundEvent fallSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound, SoundEvent stepSound, SoundEvent placeSound,
            SoundEvent hitSound, SoundEvent fallSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
        this.stepSound = stepSound;
        this.placeSound = placeSound;
        this.hitSound = hitSound;
        this.fallSound = fallSound;
    }

    private static SoundType of(String material) {
        return new SoundType(1.0F, 1.0F, sound(material, "break"), sound(material, "step"), sound(material, "place"),
                sound(material, "hit"), sound(material, "fall"));
    }

    private static SoundEvent sound(String material, String action) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", "block." + material + "." + action));
    }
}
