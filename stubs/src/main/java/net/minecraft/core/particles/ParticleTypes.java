// Stand-in for the host class net.minecraft.core.particles.ParticleTypes: a plain replacement, not the original.
package net.minecraft.core.particles;

/**
 * The vanilla particle types the mod spawns. The stand-in keeps no vanilla names; each constant is
 * one distinct type object.
 */
public final class ParticleTypes {
    private ParticleTypes() {
    }

    public static final SimpleParticleType f_123747_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123783_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123809_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175821_ = new SimpleParticleType(false);
    // item shards (carries an ItemParticleOption)
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>(false) { };
    // block-state particles (compared against, never spawned by the mod)
    public static final ParticleType<?> f_123794_ = new ParticleType<>(false) { };
    // end_rod and glow: registered under their ids, which the scanner looks up by name
    public static final SimpleParticleType END_ROD = register("end_rod", new SimpleParticleType(false));
    public static final SimpleParticleType GLOW = register("glow", new SimpleParticleType(false));

    private static SimpleParticleType register(String name, SimpleParticleType type) {
        net.minecraftforge.registries.ForgeRegistries.PARTICLE_TYPES.register(new net.minecraft.resources.ResourceLocation("minecraft", name), type);
        return type;
    }
    /** The type of every DustParticleOptions. */
    public static final ParticleType<DustParticleOptions> DUST = new ParticleType<>(false) { };
}
