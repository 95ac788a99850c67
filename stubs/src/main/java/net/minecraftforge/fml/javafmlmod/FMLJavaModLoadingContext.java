// Stand-in for the host class net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext: a plain replacement, not the original.
package net.minecraftforge.fml.javafmlmod;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;

/** Gives the mod being loaded its own event bus. */
public class FMLJavaModLoadingContext {
    private final FMLModContainer container;

    private FMLJavaModLoadingContext(FMLModContainer container) {
        this.container = container;
    }

    public static FMLJavaModLoadingContext get() {
        return new FMLJavaModLoadingContext(ModLoadingContext.get().getActiveContainer());
    }

    public IEventBus getModEventBus() {
        return container.getEventBus();
    }
}
