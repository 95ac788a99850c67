// Stand-in for the host class mezz.jei.api.gui.builder.IRecipeSlotBuilder: a plain replacement, not the original.
package mezz.jei.api.gui.builder;

import java.util.List;
import net.minecraft.world.item.ItemStack;

/** One slot of a recipe layout: the stacks it cycles through and its background. */
public interface IRecipeSlotBuilder {
    IRecipeSlotBuilder addItemStack(ItemStack stack);

    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);

    IRecipeSlotBuilder setStandardSlotBackground();

    IRecipeSlotBuilder setOutputSlotBackground();
}
