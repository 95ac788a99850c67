// Stand-in for the host class net.minecraftforge.registries.DeferredRegister: a plain replacement, not the original.
package net.minecraftforge.registries;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.IEventBus;

/**
 * A mod's list of entries for one registry. The suppliers run when that registry's RegisterEvent
 * reaches the bus this register was attached to, in the order they were added.
 */
public class DeferredRegister<T> {
    private final ResourceKey<? extends Registry<T>> registryKey;
    private final String modid;
    private final Map<RegistryObject<T>, Supplier<? extends T>> entries = new LinkedHashMap<>();
    private boolean attached;
    private boolean registered;

    private DeferredRegister(ResourceKey<? extends Registry<T>> registryKey, String modid) {
        this.registryKey = registryKey;
        this.modid = modid;
        ForgeRegistry.of(registryKey); // the registry exists from now on, so its RegisterEvent is posted
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry.getRegistryKey(), modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(key, modid);
    }

    @SuppressWarnings("unchecked")
    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (registered) {
            throw new IllegalStateException("Cannot register new entries to DeferredRegister after RegisterEvent has been fired.");
        }
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> object = new RegistryObject<>(registryKey, id);
        for (RegistryObject<T> existing : entries.keySet()) {
            if (existing.getId().equals(id)) {
                throw new IllegalArgumentException("Duplicate registration " + name);
            }
        }
        entries.put((RegistryObject<T>) object, supplier);
        return object;
    }

    /** Attaches this register to a mod bus: its entries are added at that bus's RegisterEvent. */
    public void register(IEventBus bus) {
        if (attached) {
            throw new IllegalStateException("Cannot register DeferredRegister to more than one event bus.");
        }
        attached = true;
        // Only RegisterEvent is listened for. Forge's DeferredRegister also listens for
        // NewRegistryEvent when it is set to make a registry of its own, which this stub cannot
        // do.
        bus.addListener(EventPriority.NORMAL, false, RegisterEvent.class, new Consumer<RegisterEvent>() {
            @Override
            public void accept(RegisterEvent event) {
                addEntries(event);
            }

            @Override
            public String toString() {
                return DeferredRegister.this.toString();
            }
        });
    }

    public Collection<RegistryObject<T>> getEntries() {
        return Collections.unmodifiableSet(entries.keySet());
    }

    private void addEntries(RegisterEvent event) {
        if (!event.getRegistryKey().equals(registryKey)) {
            return;
        }
        registered = true;
        ForgeRegistry<T> registry = ForgeRegistry.of(registryKey);
        for (Map.Entry<RegistryObject<T>, Supplier<? extends T>> entry : entries.entrySet()) {
            registry.register(entry.getKey().getKey(), entry.getValue().get());
        }
    }

    @Override
    public String toString() {
        return "DeferredRegister[" + modid + " -> " + registryKey.m_135782_() + "]";
    }
}
