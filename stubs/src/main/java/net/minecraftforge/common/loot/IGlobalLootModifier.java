// Stand-in for the host class net.minecraftforge.common.loot.IGlobalLootModifier: a plain replacement, not the original.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

/**
 * A global loot modifier: given the loot any table just generated, returns the loot to drop.
 * Modifiers are listed in data JSON and built by the codec registered under their "type".
 */
public interface IGlobalLootModifier {
    /**
     * The "conditions" list of a modifier's JSON. Only an empty list is read here: no loot
     * condition types are registered in the stand-in.
     */
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition[], T>> decode(DynamicOps<T> ops, T input) {
            if (!(input instanceof JsonElement json) || !json.isJsonArray()) {
                return DataResult.error("Loot conditions must be a list: " + input);
            }
            if (json.getAsJsonArray().size() > 0) {
                return DataResult.error("Loot condition types are not available: " + json);
            }
            return DataResult.success(Pair.of(new LootItemCondition[0], input));
        }
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    /** The codec this modifier was built by (registered under its type id). */
    Codec<? extends IGlobalLootModifier> codec();
}
