/*
 * Filters the recipe manager's recipes through RecipePolicy both when its stored maps are rebuilt
 * and whenever a lookup returns a match. After the target method m_44024_ ends, the id map is
 * passed to RecipePolicy.restrict and the per-type map is rebuilt from what remains, so both views
 * hold the same recipes. The three lookup hooks then drop any result that
 * RecipePolicy.disallowedResult rejects for the given container and level.
 */
package com.galtalin.vault.mixin.finalization;

import com.galtalin.vault.fabricator.FabricatorRecipeUtil;
import com.galtalin.vault.finalization.RecipePolicy;
import com.mojang.datafixers.util.Pair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = RecipeManager.class, remap = false)
public abstract class FabricatorRecipePolicyMixin {
    /**
     * Recipes grouped first by their type and then by id; it is reassigned here as a fully
     * immutable copy.
     */
    @Shadow private Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> f_44007_;

    /**
     * Recipes by id; it is the input to restrict and is then replaced by restrict's result.
     */
    @Shadow private Map<ResourceLocation, Recipe<?>> f_199900_;

    @Inject(method = "m_44024_", at = @At("TAIL"), remap = false)
    private void galtalin$restrictRecipes(CallbackInfo info) {
        // Filtering starts from the id map, so the per-type map is derived from it rather than
        // filtered on its own.
        Map<ResourceLocation, Recipe<?>> allowed = RecipePolicy.restrict(this.f_199900_.values(), RegistryAccess.f_243945_);
        Map<RecipeType<?>, Map<ResourceLocation, Recipe<?>>> byType = new HashMap<>();
        // Groups each allowed recipe under the type its m_6671_ returns, creating the inner map
        // the first time a type appears.
        allowed.forEach((id, recipe) -> byType.computeIfAbsent(recipe.m_6671_(), ignored -> new HashMap<>())
                .put(id, recipe));
        // Inner maps become immutable copies before the outer map is copied.
        byType.replaceAll((type, recipes) -> Map.copyOf(recipes));
        this.f_44007_ = Map.copyOf(byType);
        this.f_199900_ = allowed;
        // Runs only after both fields already hold the filtered maps.
        FabricatorRecipeUtil.invalidate();
    }

    @Inject(method = "m_44015_", at = @At("RETURN"), cancellable = true, remap = false)
    private void galtalin$blockDynamic(RecipeType<?> type, Container container, Level level,
                                       CallbackInfoReturnable<Optional<Recipe<?>>> cir) {
        // An empty result stays empty and an allowed match passes through unchanged; only a
        // present, rejected match is replaced.
        if (cir.getReturnValue().filter(result -> RecipePolicy.disallowedResult(result, container,
                level.m_9598_())).isPresent()) {
            cir.setReturnValue(Optional.empty());
        }
    }

    @Inject(method = "m_220248_", at = @At("RETURN"), cancellable = true, remap = false)
    private void galtalin$blockCachedDynamic(RecipeType<?> type, Container container, Level level,
                                             ResourceLocation id, CallbackInfoReturnable<Optional<Pair<ResourceLocation, Recipe<?>>>> cir) {
        // Same check as the single-recipe lookup, applied to the recipe half of the id and recipe
        // pair.
        if (cir.getReturnValue()
                .filter(result -> RecipePolicy.disallowedResult(result.getSecond(), container,
                        level.m_9598_())).isPresent()) {
            cir.setReturnValue(Optional.empty());
        }
    }

    @Inject(method = "m_44056_", at = @At("RETURN"), cancellable = true, remap = false)
    private void galtalin$blockDynamicList(RecipeType<?> type, Container container, Level level,
                                           CallbackInfoReturnable<List<Recipe<?>>> cir) {
        // The list is always replaced, keeping the original order; an empty list yields an empty
        // list, and toList makes the result unmodifiable.
        cir.setReturnValue(cir.getReturnValue().stream()
                .filter(result -> !RecipePolicy.disallowedResult(result, container, level.m_9598_()))
                .toList());
    }
}
