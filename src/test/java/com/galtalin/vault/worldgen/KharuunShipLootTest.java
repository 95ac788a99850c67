/*
 * Checks the materials pool that a loot-table load event adds to the Kharuun ship chest table, and
 * the eligibility rule that picks the pool's items. roll draws from a table on the running server
 * with a fixed seed, so each run gets the same stacks.
 */
package com.galtalin.vault.worldgen;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class KharuunShipLootTest {
    /**
     * A seeded random makes the roll repeatable, and both tables are rolled with seed 11 so that
     * only the table differs.
     */
    private static List<ItemStack> roll(String table, long seed) {
        return Host.server().getLootTable(new ResourceLocation(table)).getRandomItems(new LootContext(RandomSource.m_216335_(seed)));
    }

    @Test
    void kharuunShipChestGetsInstalledModMaterials() {
        // the shipped table has no pools; the load event adds the materials pool (1-3 rolls, 1-3 of each)
        List<ItemStack> loot = roll("arctanias_vault:chests/kharuun_ship", 11L);

        // Every stack must pass KharuunLootSelection.eligible and hold between 1 and 3 items.
        assertFalse(loot.isEmpty());
        for (ItemStack stack : loot) {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            assertTrue(KharuunLootSelection.eligible(key, stack.m_41720_()), key.toString());
            assertTrue(stack.m_41613_() >= 1 && stack.m_41613_() <= 3);
        }
        // The same seed on another ship table gives nothing, so the pool is added to the Kharuun
        // table only.
        assertTrue(roll("arctanias_vault:chests/other_ship", 11L).isEmpty());
    }

    @Test
    void eligibilityTakesModMaterialsButNoOpOrVanillaItems() {
        // The same bare item is used in every case, so only the key varies. Keys in another
        // namespace named tin_ingot or parts/copper_wire pass. ingots_block, netherite_ingot, and
        // any key in the minecraft or arctanias_vault namespace are refused, as is odd_thing.
        Item plain = new Item(new Item.Properties());
        assertTrue(KharuunLootSelection.eligible(new ResourceLocation("othermod", "tin_ingot"), plain));
        assertTrue(KharuunLootSelection.eligible(new ResourceLocation("othermod", "parts/copper_wire"), plain));
        assertFalse(KharuunLootSelection.eligible(new ResourceLocation("othermod", "ingots_block"), plain));
        assertFalse(KharuunLootSelection.eligible(new ResourceLocation("othermod", "netherite_ingot"), plain));
        assertFalse(KharuunLootSelection.eligible(new ResourceLocation("minecraft", "iron_ingot"), plain));
        assertFalse(KharuunLootSelection.eligible(new ResourceLocation("arctanias_vault", "arctanium_ingot"), plain));
        assertFalse(KharuunLootSelection.eligible(new ResourceLocation("othermod", "odd_thing"), plain));
    }
}
