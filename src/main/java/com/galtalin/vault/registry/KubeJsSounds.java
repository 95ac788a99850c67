/*
 * Declares the mod's sound event deferred register, creating each sound event through one helper
 * from a name in the arctanias_vault namespace. Each sound is created only when the register runs
 * on the mod bus, not when its field initializes.
 */
package com.galtalin.vault.registry;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class KubeJsSounds {
    private KubeJsSounds() {
    }

    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "arctanias_vault");

    public static final RegistryObject<SoundEvent> SUITCASE_GLASS_DOOR_OPEN = register("suitcase_glass_door_open");

    public static final RegistryObject<SoundEvent> SUITCASE_GLASS_DOOR_CLOSE = register("suitcase_glass_door_close");

    public static final RegistryObject<SoundEvent> ROULETTE_WHEEL_SPIN = register("roulette_wheel_spin");

    public static final RegistryObject<SoundEvent> REMOVED_X_HIT = null;

    /**
     * Declared with a wildcard although register returns a SoundEvent holder, so code reading
     * these two fields needs a cast to get a SoundEvent.
     */
    public static final RegistryObject<?> FABRICATOR_BUILD = register("fabricator_build");

    public static final RegistryObject<?> FABRICATOR_COMPLETE = register("fabricator_complete");

    public static final RegistryObject<SoundEvent> TELEPORTER_CLOSE = register("teleporter_close");

    public static final RegistryObject<SoundEvent> TELEPORTER_CLOSE_TAIL = register("teleporter_close_tail");

    /**
     * The register name and the sound ID share one string; for example, roulette_wheel_spin
     * becomes arctanias_vault:roulette_wheel_spin. Passing the same name twice makes
     * SOUNDS.register throw.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(
                new ResourceLocation("arctanias_vault", name)
        ));
    }
}
