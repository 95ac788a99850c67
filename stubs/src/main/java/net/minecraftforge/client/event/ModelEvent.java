// Stand-in for the host class net.minecraftforge.client.event.ModelEvent: a plain replacement, not the original.
package net.minecraftforge.client.event;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;

/** Model loading at client start, on the mod bus. */
public class ModelEvent extends Event {
    /** Mods name extra models (not tied to a block or item) to be loaded. */
    public static class RegisterAdditional extends ModelEvent {
        private final Set<ResourceLocation> models = new LinkedHashSet<>();

        public RegisterAdditional() {
        }

        public void register(ResourceLocation model) {
            models.add(model);
        }

        /** The models named so far (read by the poster). */
        public Set<ResourceLocation> getModels() {
            return Collections.unmodifiableSet(models);
        }
    }
}
