/*
 * Tests RecipePolicy's two entry points with recipes built in place: restrict filters and wraps a
 * list of loaded recipes, and disallowedResult judges a single lookup result. Plain implements
 * Recipe directly, returning true from its boolean methods and its stored stack, or a copy of it,
 * as results. cooked builds an anonymous AbstractCookingRecipe with the same result, so the tests
 * can show that the kind of recipe changes the outcome. Each test starts the host first, so that
 * item ids resolve through the registry.
 */
package com.galtalin.vault.mixin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.finalization.FabricatorOnlyRecipe;
import com.galtalin.vault.finalization.RecipePolicy;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/**
 * RecipePolicy, what FabricatorRecipePolicyMixin hands the recipe manager's loaded recipes (at the tail of its
 * replaceRecipes) and each lookup's result (at the return of its getRecipeFor/getRecipesFor) to.
 */
class RecipePolicyTest {
    /**
     * The record component named m_6423_ creates an accessor with that exact name, which
     * implements the interface method of the same name.
     */
    private record Plain(ResourceLocation m_6423_, ItemStack result) implements Recipe<Container> {
        public boolean m_5818_(Container container, Level level) { return true; }
        public ItemStack m_5874_(Container container, RegistryAccess access) { return result.m_41777_(); }
        public boolean m_8004_(int width, int height) { return true; }
        public ItemStack m_8043_(RegistryAccess access) { return result; }
        public RecipeSerializer<?> m_7707_() { return null; }
        public RecipeType<?> m_6671_() { return RecipeType.f_44108_; }
    }

    private static ItemStack stack(String id) {
        // An id without a namespace would resolve under minecraft; every caller here passes a full
        // id.
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(id)));
    }

    private static Recipe<?> plain(String id, String result) {
        // Every recipe is placed in the test namespace, so the checks below can compare paths
        // alone.
        return new Plain(new ResourceLocation("test", id), stack(result));
    }

    private static Recipe<?> cooked(String id, String result) {
        // Uses an empty ingredient, an empty group, zero experience and 200 cooking ticks; the
        // tests assert only on its result and its class.
        return new AbstractCookingRecipe(RecipeType.f_44108_, new ResourceLocation("test", id), "", Ingredient.m_43927_(),
                stack(result), 0.0F, 200) {
            @Override
            public RecipeSerializer<?> m_7707_() {
                return null;
            }
        };
    }

    @Test
    void loadedRecipesLoseBannedResultsAndModResultsBecomeFabricatorOnly() {
        Host.server();
        // Wrapped before restrict sees it, to show that an already wrapped recipe passes through
        // as the same object.
        Recipe<?> wrapped = new FabricatorOnlyRecipe(plain("wrapped", "arctanias_vault:scrap"));
        Map<ResourceLocation, Recipe<?>> allowed = RecipePolicy.restrict(List.of(plain("slot", "arctanias_vault:arctanium_slot_machine"),
                plain("scrap", "arctanias_vault:scrap"), plain("tech", "arctanias_vault:arctanian_tech"), plain("bread", "minecraft:bread"),
                cooked("smelted", "arctanias_vault:scrap"), wrapped), RegistryAccess.f_243945_);

        // Of the six inputs only the slot machine recipe is dropped; the other five keep their
        // ids.
        assertEquals(Set.of("scrap", "tech", "bread", "smelted", "wrapped"),
                Set.copyOf(allowed.keySet().stream().map(ResourceLocation::m_135815_).toList()));
        // The mod result from a Plain recipe comes back wrapped, while arctanian_tech and the
        // cooked recipe with the same scrap result stay unwrapped, so the wrapping depends on more
        // than the result's namespace.
        assertInstanceOf(FabricatorOnlyRecipe.class, allowed.get(new ResourceLocation("test", "scrap")));
        assertInstanceOf(Plain.class, allowed.get(new ResourceLocation("test", "tech")));
        assertInstanceOf(Plain.class, allowed.get(new ResourceLocation("test", "bread")));
        assertInstanceOf(AbstractCookingRecipe.class, allowed.get(new ResourceLocation("test", "smelted")));
        assertSame(wrapped, allowed.get(new ResourceLocation("test", "wrapped")));
    }

    @Test
    void lookupResultsAreJudgedByTheAssembledStack() {
        Host.server();
        // An empty one-slot container is used as input; Plain's assembly ignores it, so the
        // verdict depends only on the assembled result.
        Container input = new SimpleContainer(1);
        // Scrap and roulette wheel results are refused and the fabricator is allowed, while the
        // same scrap result from a cooked recipe is allowed.
        assertTrue(RecipePolicy.disallowedResult(plain("scrap", "arctanias_vault:scrap"), input, RegistryAccess.f_243945_));
        assertTrue(RecipePolicy.disallowedResult(plain("wheel", "arctanias_vault:roulette_wheel"), input, RegistryAccess.f_243945_));
        assertFalse(RecipePolicy.disallowedResult(plain("fabricator", "arctanias_vault:fabricator"), input, RegistryAccess.f_243945_));
        assertFalse(RecipePolicy.disallowedResult(cooked("smelted", "arctanias_vault:scrap"), input, RegistryAccess.f_243945_));
    }
}
