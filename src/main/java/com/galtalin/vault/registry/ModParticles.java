/*
 * Declares five particle types in one deferred register under the arctanias_vault namespace. Each
 * supplier builds a plain SimpleParticleType with false passed as overrideLimiter. The supplier
 * runs only when the register fires, so the RegistryObject fields can be resolved only after
 * PARTICLES has been registered on the mod event bus.
 */
package com.galtalin.vault.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom particle types, registered as bare {@link SimpleParticleType}s.
 */
public final class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "arctanias_vault");

    /**
     * The registry name here and in each entry below must be unique in this register, because a
     * repeated name makes the register call throw.
     */
    public static final RegistryObject<SimpleParticleType> GRAVITY_RING =
            PARTICLES.register("gravity_ring", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> FILAMENT =
            PARTICLES.register("filament", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> RIFT =
            PARTICLES.register("rift", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> DISPLACEMENT =
            PARTICLES.register("displacement", () -> new SimpleParticleType(false));

    public static final RegistryObject<SimpleParticleType> TOXIN_FOG =
            PARTICLES.register("toxin_fog", () -> new SimpleParticleType(false));

    private ModParticles() {}
}
