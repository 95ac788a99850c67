// Stand-in for the host class net.minecraftforge.fml.javafmlmod.FMLModContainer: a plain replacement, not the original.
package net.minecraftforge.fml.javafmlmod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.moddiscovery.ModInfo;

/** One loaded mod: its declaration, its own event bus, its configs and its constructed instance. */
public class FMLModContainer {
    private final ModInfo info;
    private final EventBus eventBus;
    private final List<ModConfig> configs = new ArrayList<>();
    private Object instance;

    public FMLModContainer(ModInfo info) {
        this.info = info;
        this.eventBus = new EventBus(info.getModId());
    }

    public String getModId() {
        return info.getModId();
    }

    public ModInfo getModInfo() {
        return info;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void addConfig(ModConfig config) {
        configs.add(config);
    }

    public List<ModConfig> getConfigs() {
        return Collections.unmodifiableList(configs);
    }

    public void setMod(Object instance) {
        this.instance = instance;
    }

    /** Posts an event on this mod's bus with this mod as the active one; see EventBus.post(Event, onError). */
    public boolean post(Event event, BiConsumer<EventBus.Listener, Throwable> onError) {
        FMLModContainer previous = ModLoadingContext.setActiveContainer(this);
        try {
            return eventBus.post(event, onError);
        } finally {
            ModLoadingContext.setActiveContainer(previous);
        }
    }
}
