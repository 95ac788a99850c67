// Stand-in for the host class net.minecraft.client.renderer.item.ItemProperties: the item model properties registered per item.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ItemPropertyFunction>> PROPERTIES = new IdentityHashMap<>();

    // register: only a clamped function is taken per item
    public static ItemPropertyFunction register(Item item, ResourceLocation name, ClampedItemPropertyFunction property) {
        synchronized (PROPERTIES) {
            PROPERTIES.computeIfAbsent(item, key -> new HashMap<>()).put(name, property);
        }
        return property;
    }

    /** The property registered for an item under a name, or null. */
    public static ItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        synchronized (PROPERTIES) {
            Map<ResourceLocation, ItemPropertyFunction> byName = PROPERTIES.get(item);
            return byName == null ? null : byName.get(name);
        }
    }
}
