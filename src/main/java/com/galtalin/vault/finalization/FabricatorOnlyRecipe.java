/*
 * Wraps another recipe and passes its id, its group and its access-only result through to it. Both
 * boolean checks on the grid and on its size return false, and the input-based result is a fixed
 * ItemStack.f_41583_. Serializer and type point at RecipeRegistration, so the wrapper is written
 * and read together with its nested recipe. Ingredients fall back to reflection for smithing
 * recipes that report none.
 */
package com.galtalin.vault.finalization;

import java.lang.reflect.Modifier;

import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.item.crafting.SmithingRecipe;
import net.minecraft.world.level.Level;

public final class FabricatorOnlyRecipe implements CraftingRecipe {
    /**
     * This is the wrapped recipe, which RecipeRegistration's serializer writes and reads inside
     * this wrapper.
     */
    public final Recipe<?> original;
    public FabricatorOnlyRecipe(Recipe<?> original) { this.original = original; }
    @Override public boolean m_5818_(CraftingContainer input, Level level) { return false; }
    @Override public ItemStack m_5874_(CraftingContainer input, RegistryAccess access) { return ItemStack.f_41583_; }
    @Override public boolean m_8004_(int width, int height) { return false; }
    @Override public ItemStack m_8043_(RegistryAccess access) { return original.m_8043_(access); }
    @Override public NonNullList<Ingredient> m_7527_() {
        var result = original.m_7527_();
        // Only an empty list from a SmithingRecipe triggers the reflective fallback, and any other
        // list is returned as is.
        if (!result.isEmpty() || !(original instanceof SmithingRecipe)) return result;
        // Smithing recipes keep their ingredients in fields; read them reflectively.
        result = NonNullList.m_122779_();
        // Walks from the concrete class up through every superclass and collects each non-static
        // Ingredient field.
        for (Class<?> type = original.getClass(); type != null; type = type.getSuperclass())
            for (var field : type.getDeclaredFields()) {
                if (field.getType() != Ingredient.class || Modifier.isStatic(field.getModifiers())) continue;
                // Any failure stops the whole call with IllegalStateException rather than
                // returning a partial list.
                try { field.setAccessible(true); result.add((Ingredient) field.get(original)); }
                catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Could not retain smithing ingredients", exception);
                }
            }
        return result;
    }
    @Override public ResourceLocation m_6423_() { return original.m_6423_(); }
    @Override public RecipeSerializer<?> m_7707_() { return RecipeRegistration.SERIALIZER; }
    @Override public RecipeType<?> m_6671_() { return RecipeRegistration.TYPE; }
    @Override public CraftingBookCategory m_245232_() { return CraftingBookCategory.MISC; }
    @Override public boolean m_5598_() { return true; }
    @Override public String m_6076_() { return original.m_6076_(); }
}
