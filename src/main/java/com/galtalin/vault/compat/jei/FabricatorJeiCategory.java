/*
 * Lays out one fabricator recipe for JEI as a shapeless grid. The constructor sizes the category
 * once, from the largest ingredient count passed in by the plugin. setRecipe asks
 * FabricatorJeiIngredients to merge repeated ingredients into counted slots, then places them five
 * per row beside one output slot. draw adds text labels only.
 */
package com.galtalin.vault.compat.jei;

import com.galtalin.vault.fabricator.FabricatorRecipeUtil;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class FabricatorJeiCategory implements IRecipeCategory<FabricatorRecipeUtil.Entry> {
    private final IDrawable icon;
    private final int height;

    public FabricatorJeiCategory(IGuiHelper helper, int max) {
        icon = helper.createDrawableItemStack(new ItemStack(BuiltInRegistries.f_257033_.m_7745_(
            new ResourceLocation("arctanias_vault", "fabricator"))));
        // There are 20 pixels per row of five slots, plus a 24-pixel header, with a floor of 92.
        // For example, max 12 gives 3 rows, so 84, which is raised to 92. Max 20 gives 4 rows, so
        // 104. Merged groups never outnumber the ingredients, so the grid always fits.
        height = Math.max(92, 8 + 16 + ((max + 4) / 5) * 20);
    }

    @Override public RecipeType<FabricatorRecipeUtil.Entry> getRecipeType() { return FabricatorJeiPlugin.TYPE; }
    @Override public Component getTitle() { return Component.m_237113_("Fabricator"); }
    @Override public IDrawable getIcon() { return icon; }
    @Override public int getWidth() { return 172; }
    @Override public int getHeight() { return height; }
    @Override public ResourceLocation getRegistryName(FabricatorRecipeUtil.Entry recipe) { return recipe.id; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, FabricatorRecipeUtil.Entry recipe, IFocusGroup focuses) {
        var groups = FabricatorJeiIngredients.groups(recipe.ingredients);
        for (int i = 0; i < groups.size(); i++) {
            // Slot i goes in column i % 5 and row i / 5. For example, slot 7 sits at x 44, y 44.
            builder.addSlot(RecipeIngredientRole.INPUT, 4 + (i % 5) * 20, 24 + (i / 5) * 20)
                .setStandardSlotBackground().addItemStacks(groups.get(i));
        }
        builder.addSlot(RecipeIngredientRole.OUTPUT, 140, 44).setOutputSlotBackground()
            .addItemStack(recipe.result.m_41777_());
        // Places JEI's shapeless marker near the top right, next to the "Any order" label drawn
        // below.
        builder.setShapeless(115, 4);
    }

    @Override
    public void draw(FabricatorRecipeUtil.Entry recipe, IRecipeSlotsView slots, GuiGraphics graphics,
                     double mouseX, double mouseY) {
        var font = Minecraft.m_91087_().f_91062_;
        // All three labels share the slots' coordinate space. "Result" sits just above the output
        // slot at y 44.
        graphics.m_280056_(font, "Materials", 3, 3, 0x404040, false);
        graphics.m_280056_(font, "Any order", 3, 13, 0x606060, false);
        graphics.m_280056_(font, "Result", 132, 27, 0x404040, false);
    }
}
