// Stand-in for the host class net.minecraft.world.item.alchemy.PotionBrewing: a plain replacement, not the original.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** The brewing table: which ingredient turns which potion into which. */
public class PotionBrewing {
    private static final List<Mix> POTION_MIXES = new ArrayList<>();

    // addMix: brewing ingredient into a `from` potion gives a `to` potion
    public static void m_43513_(Potion from, Item ingredient, Potion to) {
        POTION_MIXES.add(new Mix(from, ingredient, to));
    }

    // mix: the potion stack after brewing the ingredient into it; unchanged when no mix applies
    public static ItemStack m_43529_(ItemStack ingredient, ItemStack potionStack) {
        if (potionStack.m_41619_()) {
            return potionStack;
        }
        Potion potion = PotionUtils.m_43579_(potionStack);
        for (Mix mix : POTION_MIXES) {
            if (mix.from == potion && ingredient.m_150930_(mix.ingredient)) {
                return PotionUtils.m_43549_(new ItemStack(potionStack.m_41720_()), mix.to);
            }
        }
        return potionStack;
    }

    private record Mix(Potion from, Item ingredient, Potion to) {
    }
}
