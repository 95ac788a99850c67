// Stand-in for the host class net.minecraftforge.fml.ModLoadingContext: a plain replacement, not the original.
package net.minecraftforge.fml;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLModContainer;

/** The context of the mod being loaded right now (set by the loader around each mod's work). */
public class ModLoadingContext {
    private static final ModLoadingContext INSTANCE = new ModLoadingContext();
    private static FMLModContainer active;

    public static ModLoadingContext get() {
        return INSTANCE;
    }

    /** Loader side: the mod whose constructor or listeners run now (null outside); returns the previous one. */
    public static FMLModContainer setActiveContainer(FMLModContainer container) {
        FMLModContainer previous = active;
        active = container;
        return previous;
    }

    public FMLModContainer getActiveContainer() {
        if (active == null) {
            throw new IllegalStateException("No mod is being loaded at this point");
        }
        return active;
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec) {
        FMLModContainer container = getActiveContainer();
        container.addConfig(new ModConfig(type, spec, container.getModId()));
    }

    public void registerConfig(ModConfig.Type type, ForgeConfigSpec spec, String fileName) {
        FMLModContainer container = getActiveContainer();
        container.addConfig(new ModConfig(type, spec, container.getModId(), fileName));
    }
}
