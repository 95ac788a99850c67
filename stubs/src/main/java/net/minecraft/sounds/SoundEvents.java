// Stand-in for the host class net.minecraft.sounds.SoundEvents: a plain replacement, not the original.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the mod plays. The stand-in has no vanilla sound list, so each one's id is
 * minecraft:<its field name>; what matters is that each constant is one distinct sound.
 */
public final class SoundEvents {
    private SoundEvents() {
    }

    public static final SoundEvent f_11737_ = sound("f_11737_");
    public static final SoundEvent f_11757_ = sound("f_11757_");
    public static final SoundEvent f_11852_ = sound("f_11852_");
    public static final SoundEvent f_12019_ = sound("f_12019_");
    public static final SoundEvent f_12275_ = sound("f_12275_");
    public static final SoundEvent f_12410_ = sound("f_12410_");
    public static final SoundEvent f_12514_ = sound("f_12514_");
    public static final SoundEvent f_12516_ = sound("f_12516_");
    public static final SoundEvent f_12517_ = sound("f_12517_");
    public static final SoundEvent f_12520_ = sound("f_12520_");
    public static final SoundEvent f_144119_ = sound("f_144119_");
    public static final SoundEvent f_144243_ = sound("f_144243_");
    public static final Holder<SoundEvent> f_12377_ = new Holder.Direct<>(sound("f_12377_"));

    private static SoundEvent sound(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
