/*
 * Builds a catalog of every crafting recipe with a non-empty result from the level's recipe
 * manager, sorted by recipe id. The catalog is cached against that manager and rebuilt when the
 * manager object changes or after invalidate. While building, ingredients that list the arctanium
 * ingot are rewritten to require arctanian tech, except in the recipe that produces arctanian tech
 * itself. byIndex and indexOf address recipes by position in this sorted list, so an index keeps
 * its meaning only while the same catalog is in use.
 */
package com.galtalin.vault.fabricator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public final class FabricatorRecipeUtil {

    /**
     * Compared by reference with the level's current recipe manager.
     */
    private static Object cachedManager;
    private static List<Entry> cached = Collections.emptyList();

    private FabricatorRecipeUtil() {}

    public static synchronized void invalidate() {
        cachedManager = null;
        cached = Collections.emptyList();
    }

    public static synchronized List<Entry> catalog(Level level) {
        if (level == null) return Collections.emptyList();
        RecipeManager recipeManager = level.m_7465_();
        // An empty cache counts as missing, so a manager with no usable recipes is rescanned on
        // every call.
        if (recipeManager == cachedManager && !cached.isEmpty()) return cached;

        List<Entry> entries = new ArrayList<>();
        for (Recipe<?> recipe : recipeManager.m_44051_()) {
            if (!(recipe instanceof CraftingRecipe crafting)) continue;
            ItemStack output = crafting.m_8043_(level.m_9598_());
            if (output == null || output.m_41619_()) continue;

            ResourceLocation outputId = BuiltInRegistries.f_257033_.m_7981_(output.m_41720_());
            // The recipe that produces arctanian tech keeps its ingot ingredients, so the ingot
            // swap does not make tech require itself.
            boolean keepExactIngot = outputId != null
                    && outputId.toString().equals("arctanias_vault:arctanian_tech");
            List<Ingredient> ingredients = new ArrayList<>();
            for (Ingredient ingredient : crafting.m_7527_()) {
                // Empty ingredients, such as blank cells of a shaped grid, are dropped, so the
                // list holds only required inputs and grid positions are lost.
                if (ingredient == null || ingredient.m_43947_()) continue;
                ingredients.add(keepExactIngot ? ingredient : replaceIngot(ingredient));
            }
            if (ingredients.isEmpty()) continue;
            entries.add(new Entry(crafting, crafting.m_6423_(), output.m_41777_(), ingredients));
        }

        // Sorting by recipe id text, ignoring case, gives a stable order for index-based
        // selection.
        entries.sort(Comparator.comparing(entry -> entry.id.toString(), String.CASE_INSENSITIVE_ORDER));
        cachedManager = recipeManager;
        cached = Collections.unmodifiableList(entries);
        return cached;
    }

    /**
     * Returns a new ingredient built from the item list, with every arctanium ingot stack swapped
     * for arctanian tech of the same count. If nothing matched, the same instance is returned.
     * Throws IllegalStateException when the tech lookup yields null.
     */
    public static Ingredient replaceIngot(Ingredient ingredient) {
        ItemStack[] stacks = ingredient.m_43908_();
        boolean replaced = false;
        ItemStack[] next = new ItemStack[stacks.length];
        for (int i = 0; i < stacks.length; i++) {
            ResourceLocation id = BuiltInRegistries.f_257033_.m_7981_(stacks[i].m_41720_());
            next[i] = stacks[i];
            if (id != null && id.toString().equals("arctanias_vault:arctanium_ingot")) {
                Item tech = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(
                        "arctanias_vault", "arctanian_tech"));
                if (tech == null) throw new IllegalStateException("Arctanian Tech is missing");
                next[i] = new ItemStack(tech, stacks[i].m_41613_());
                replaced = true;
            }
        }
        return replaced ? Ingredient.m_43927_(next) : ingredient;
    }

    public static Entry byIndex(Level level, int index) {
        List<Entry> entries = catalog(level);
        // Any out-of-range index, including -1, gives null.
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    public static int indexOf(Level level, ResourceLocation id) {
        if (id == null) return -1;
        List<Entry> entries = catalog(level);
        for (int i = 0; i < entries.size(); i++) {
            // Linear scan of the sorted list; the result is -1 when the id is absent.
            if (entries.get(i).id.equals(id)) return i;
        }
        return -1;
    }

    /** One craftable crafting recipe. */
    public static final class Entry {
        public final CraftingRecipe recipe;
        public final ResourceLocation id;
        public final ItemStack result;
        public final List<Ingredient> ingredients;
        public final String name;
        public final String namespace;
        public final String itemKey;
        public final String itemNamespace;

        /**
         * name is the result's display name. itemKey is the result's registry id, falling back to
         * name, and itemNamespace falls back to "minecraft" when the item has no id.
         */
        Entry(CraftingRecipe recipe, ResourceLocation id, ItemStack result, List<Ingredient> ingredients) {
            this.recipe = recipe;
            this.id = id;
            this.result = result;
            this.ingredients = ingredients;
            this.name = result.m_41786_().getString();
            this.namespace = id.m_135827_();
            ResourceLocation itemId = BuiltInRegistries.f_257033_.m_7981_(result.m_41720_());
            this.itemKey = itemId == null ? name : itemId.toString();
            this.itemNamespace = itemId == null ? "minecraft" : itemId.m_135827_();
        }
    }
}
