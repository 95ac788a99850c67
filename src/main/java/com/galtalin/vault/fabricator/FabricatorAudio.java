/*
 * Per-tick hook for a fabricator block entity. When level.f_46443_ is false it hands the tick to
 * FabricatorStartDelay and FabricatorSoundEffects; otherwise it compares each fabricator's
 * manual-disabled flag with the value stored on the previous tick and, when the flag turns on,
 * stops the fabricator_build sound through reflection on client classes. Previous states live in a
 * WeakHashMap keyed by block entity, so entries whose keys are garbage collected drop out without
 * explicit removal.
 */
package com.galtalin.vault.fabricator;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class FabricatorAudio {
    /**
     * A fabricator with no entry reads as not disabled, so one first seen already disabled
     * triggers a single stop.
     */
    private static final WeakHashMap<FabricatorBlockEntity, Boolean> WAS_DISABLED = new WeakHashMap<>();

    private FabricatorAudio() {}

    public static void tick(Level level, BlockPos pos, FabricatorBlockEntity fabricator) {
        if (!level.f_46443_) {
            FabricatorStartDelay.observe(fabricator);
            FabricatorSoundEffects.tick(level, pos, fabricator);
            return;
        }

        boolean disabled = fabricator.isManuallyDisabled();
        boolean lastDisabled = Boolean.TRUE.equals(WAS_DISABLED.get(fabricator));

        // Acts only on the false-to-true transition, so a fabricator that stays disabled does not
        // repeat the stop every tick.
        if (disabled && !lastDisabled) {
            stopFabricatorBuildSound();
        }

        WAS_DISABLED.put(fabricator, disabled);
    }

    private static void stopFabricatorBuildSound() {
        try {
            Class<?> minecraftClass = Class.forName("net.minecraft.client.Minecraft");

            Object minecraft = null;
            // Uses the first public static no-argument method returning Minecraft whose result is
            // non-null as the instance.
            for (Method method : minecraftClass.getMethods()) {
                if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0 && method.getReturnType() == minecraftClass) {
                    minecraft = method.invoke(null);
                    if (minecraft != null) break;
                }
            }
            if (minecraft == null) return;

            Class<?> soundManagerClass = Class.forName("net.minecraft.client.sounds.SoundManager");
            Object soundManager = null;
            // Takes the first public no-argument method whose return type is SoundManager or a
            // subclass and whose result is non-null.
            for (Method method : minecraftClass.getMethods()) {
                if (method.getParameterCount() == 0 && soundManagerClass.isAssignableFrom(method.getReturnType())) {
                    soundManager = method.invoke(minecraft);
                    if (soundManager != null) break;
                }
            }
            if (soundManager == null) return;

            Class<?> resourceLocationClass = Class.forName("net.minecraft.resources.ResourceLocation");
            // Builds the resource location arctanias_vault:fabricator_build through the two-string
            // constructor.
            Object fabricatorSound = resourceLocationClass
                    .getConstructor(String.class, String.class)
                    .newInstance("arctanias_vault", "fabricator_build");

            Class<?> soundSourceClass = Class.forName("net.minecraft.sounds.SoundSource");
            @SuppressWarnings({"unchecked", "rawtypes"})
            Enum<?> blockSource = Enum.valueOf((Class<? extends Enum>) soundSourceClass.asSubclass(Enum.class), "BLOCKS");

            // Invokes the first public void method taking exactly (ResourceLocation, SoundSource)
            // once, with BLOCKS as the source; if none matches, nothing is stopped.
            for (Method method : soundManagerClass.getMethods()) {
                Class<?>[] parameters = method.getParameterTypes();
                if (parameters.length == 2
                        && parameters[0] == resourceLocationClass
                        && parameters[1] == soundSourceClass
                        && method.getReturnType() == void.class) {
                    method.invoke(soundManager, fabricatorSound, blockSource);
                    return;
                }
            }
        } catch (Throwable ignored) {
            // Sound shutdown is cosmetic. Never crash.
        }
    }
}
