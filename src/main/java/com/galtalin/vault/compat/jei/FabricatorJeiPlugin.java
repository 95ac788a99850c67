/*
 * Registers the fabricator recipes with JEI. The recipe list is read through a level supplier: by
 * default this is the client's current level, and the second constructor lets callers supply
 * another. Categories and recipes each query the catalog through recipesFor, keeping only entries
 * whose item namespace is arctanias_vault. The fabricator item is registered as the catalyst.
 */
package com.galtalin.vault.compat.jei;

import com.galtalin.vault.fabricator.FabricatorRecipeUtil;

import java.util.List;
import java.util.function.Supplier;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

@JeiPlugin
public final class FabricatorJeiPlugin implements IModPlugin {
    /**
     * The category and this plugin use this same type, so JEI files the recipes under the
     * fabricator category.
     */
    public static final RecipeType<FabricatorRecipeUtil.Entry> TYPE =
        RecipeType.create("arctanias_vault", "fabricator", FabricatorRecipeUtil.Entry.class);
    private final Supplier<Level> level;

    public FabricatorJeiPlugin() {
        this(() -> Minecraft.m_91087_().f_91073_);
    }

    public FabricatorJeiPlugin(Supplier<Level> level) { this.level = level; }

    @Override
    public ResourceLocation getPluginUid() {
        return new ResourceLocation("arctanias_vault", "fabricator_jei");
    }

    public static List<FabricatorRecipeUtil.Entry> recipesFor(Level level) {
        // The catalog is re-read on every call, so category sizing and recipe registration each
        // fetch it separately.
        return FabricatorRecipeUtil.catalog(level).stream()
            .filter(recipe -> "arctanias_vault".equals(recipe.itemNamespace)).toList();
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        // The category height comes from the largest ingredient list. With no recipes, 9 is used,
        // which gives 2 rows and the minimum height of 92.
        int max = recipesFor(level.get()).stream().mapToInt(r -> r.ingredients.size()).max().orElse(9);
        registration.addRecipeCategories(new FabricatorJeiCategory(registration.getJeiHelpers()
            .getGuiHelper(), max));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        registration.addRecipes(TYPE, recipesFor(level.get()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Showing the fabricator item as a catalyst lets players open these recipes from that
        // item.
        registration.addRecipeCatalyst(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(
            new ResourceLocation("arctanias_vault", "fabricator"))), TYPE);
    }
}
