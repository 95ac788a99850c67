// Stand-in for the host class net.minecraft.world.item.crafting.RecipeManager: a plain replacement, not the original.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.level.Level;

/** All loaded recipes, by type and by id. */
public class RecipeManager {
    // recipes: by type, then by id
    private Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> f_44007_ = Map.of();
    // byName
    private Map<ResourceLocation, Recipe<?>> f_199900_ = Map.of();

    // replaceRecipes: the loaded set becomes exactly these recipes
    public void m_44024_(Iterable<Recipe<?>> recipes) {
        Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> byType = new HashMap<>();
        Map<ResourceLocation, Recipe<?>> byName = new LinkedHashMap<>();
        for (Recipe<?> recipe : recipes) {
            if (byName.put(recipe.m_6423_(), recipe) != null) {
                throw new IllegalStateException("Duplicate recipe ignored with ID " + recipe.m_6423_());
            }
            byType.computeIfAbsent(recipe.m_6671_(), type -> new LinkedHashMap<>()).put(recipe.m_6423_(), recipe);
        }
        this.f_44007_ = byType;
        this.f_199900_ = byName;
    }

    // getRecipeFor: the first recipe of the type that matches the container
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        for (Recipe<?> recipe : byType(type).values()) {
            if (((T) recipe).m_5818_(container, level)) {
                return Optional.of((T) recipe);
            }
        }
        return Optional.empty();
    }

    // getRecipesFor: every recipe of the type that matches the container
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44056_(RecipeType<T> type, C container, Level level) {
        List<T> matches = new ArrayList<>();
        for (Recipe<?> recipe : byType(type).values()) {
            if (((T) recipe).m_5818_(container, level)) {
                matches.add((T) recipe);
            }
        }
        return matches;
    }

    // getRecipeFor with the id of the recipe used last: that one when it still matches, else the first match
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> Optional<Pair<ResourceLocation, T>> m_220248_(RecipeType<T> type, C container,
                                                                                                    Level level, ResourceLocation last) {
        Recipe<?> previous = last == null ? null : byType(type).get(last);
        if (previous != null && ((T) previous).m_5818_(container, level)) return Optional.of(Pair.of(last, (T) previous));
        return m_44015_(type, container, level).map(recipe -> Pair.of(recipe.m_6423_(), recipe));
    }

    private Map<ResourceLocation, Recipe<?>> byType(RecipeType<?> type) {
        return f_44007_.getOrDefault(type, Map.of());
    }

    // getRecipes
    public Collection<Recipe<?>> m_44051_() {
        return f_199900_.values();
    }

    // fromJson: the serializer named by the "type" field reads the recipe
    public static Recipe<?> m_44045_(ResourceLocation id, JsonObject json) {
        if (json == null || !json.has("type")) {
            throw new JsonSyntaxException("Missing type, expected to find a string");
        }
        String type = json.get("type").getAsString();
        RecipeSerializer<?> serializer = BuiltInRegistries.f_256769_.m_7745_(new ResourceLocation(type));
        if (serializer == null) {
            throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
        }
        return serializer.m_6729_(id, json);
    }
}
