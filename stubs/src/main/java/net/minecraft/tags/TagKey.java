// Stand-in for the host class net.minecraft.tags.TagKey: a plain replacement, not the original.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** The id of a tag (a named set of registry entries) within one registry. */
public record TagKey<T>(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
    // create
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }
}
