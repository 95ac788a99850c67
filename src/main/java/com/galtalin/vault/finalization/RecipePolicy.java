/*
 * Decides by the result item's id whether a recipe is dropped, wrapped as FabricatorOnlyRecipe or
 * kept. Only items in the arctanias_vault namespace are considered. Banned items are removed, and
 * other restricted items are wrapped unless the recipe is a cooking recipe.
 */
package com.galtalin.vault.finalization;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Recipe;

/**
 * Central legality policy for recipe display and recipe-driven results.
 */
public final class RecipePolicy {
    public static boolean banned(ItemStack result) {
        var id = path(result); 
        return id.equals("arctanium_slot_machine") || id.equals("roulette_wheel");
    }

    /**
     * Empty or null stacks and ids outside arctanias_vault all map to "", which matches neither
     * list.
     */
    private static String path(ItemStack result) {
        var id = result == null || result.m_41619_() ? null : 
        BuiltInRegistries.f_257033_.m_7981_(result.m_41720_());
        return id != null && id.m_135827_().equals("arctanias_vault") ? 
        id.m_135815_() : "";
    }

    public static boolean restricted(ItemStack result) {
        var id = path(result);
        // Every non-empty path except the two named ones counts here, so banned items are
        // restricted too.
        return !id.isEmpty() && !id.equals("arctanian_tech") && !id.equals("fabricator");
    }

    public static Map<ResourceLocation, Recipe<?>> restrict(Collection<Recipe<?>> recipes, 
    RegistryAccess access) {
        var result = new LinkedHashMap<ResourceLocation, Recipe<?>>();
        for (var recipe : recipes) {
            ItemStack stack;
            try {
                stack = recipe.m_8043_(access);
            } catch (RuntimeException exception) {
                // Recipes whose result cannot be computed are kept unchanged.
                result.put(recipe.m_6423_(), recipe);
                continue;
            }
            if (banned(stack)) continue;
            boolean limited = !(recipe instanceof AbstractCookingRecipe) && 
            restricted(stack);
            // A later recipe with the same id replaces an earlier one, and an already wrapped
            // recipe is not wrapped a second time.
            result.put(recipe.m_6423_(), limited && !(recipe instanceof FabricatorOnlyRecipe) ? 
            new FabricatorOnlyRecipe(recipe) : recipe);
        }
        // The returned map is unmodifiable.
        return Map.copyOf(result);
    }

    public static boolean disallowedResult(Recipe recipe, Container input, 
    RegistryAccess access) {
        // Checks the result computed for the actual input, unlike restrict, which uses the result
        // that takes no input.
        if (recipe instanceof AbstractCookingRecipe) return false;
        var result = recipe.m_5874_(input, access);
        return restricted(result) || banned(result);
    }
}
