/*
 * Tests the blind weapon cache: when killing mobs as a player drops it, and what using one gives.
 * Strong and weak mobs differ only in the last Host.mob argument, 60 versus 59, so the drop
 * threshold lies between them. Drops are found by scanning a box around each kill spot, and
 * whatever is found is discarded. Each loop pass therefore starts with an empty floor.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class BlindWeaponCacheTest {
    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    /**
     * Searches a box 2 blocks wide and 10 tall around the kill x for live cache drops. It removes
     * every one it finds, so a later pass cannot count them again, and reports whether any were
     * there.
     */
    private static boolean dropsCache(Mob mob, double x) {
        List<ItemEntity> drops = Host.overworld().m_6443_(ItemEntity.class, new AABB(x - 1, 60, -1, x + 1, 70, 1),
                e -> e.m_6084_() && e.m_32055_().m_41720_() == item("blind_weapon_cache"));
        drops.forEach(ItemEntity::m_146870_);
        return !drops.isEmpty();
    }

    /** Strong mobs killed by a player drop the cache about one time in ten; weak ones never. */
    @Test
    void strongMobsKilledByPlayerDropTheCache() {
        ServerPlayer player = Host.player(-25000.5, 64, 0.5);
        int strongDrops = 0;
        int weakDrops = 0;
        // 300 kills of each kind. At a 10 % chance about 30 strong drops are expected, and the
        // bounds 6 to 69 leave wide room for chance.
        for (int i = 0; i < 300; i++) {
            Mob strong = Host.mob(-25001.5, 64, 0.5, 60);
            // 1000 damage far exceeds the 60 health given, so the mob dies at once from the
            // player's attack source and counts as a player kill.
            strong.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
            strongDrops += dropsCache(strong, -25001.5) ? 1 : 0;
            // 59 is one below the strong mob's 60, so this pair fixes the strength boundary
            // between them.
            Mob weak = Host.mob(-25010.5, 64, 0.5, 59);
            weak.m_6469_(player.m_269291_().m_269075_(player), 1000.0F);
            weakDrops += dropsCache(weak, -25010.5) ? 1 : 0;
        }
        assertTrue(strongDrops > 5 && strongDrops < 70, "about 10 %: " + strongDrops);
        assertEquals(0, weakDrops);
    }

    /** Using the cache gives coins (3-9) or a player weapon, and uses up one cache. */
    @Test
    void useGivesCoinsOrWeaponAndConsumesOne() {
        ServerPlayer player = Host.player(-25100.5, 64, 0.5);
        ItemStack cache = new ItemStack(item("blind_weapon_cache"), 2);
        player.m_21008_(InteractionHand.MAIN_HAND, cache);
        player.useItem(InteractionHand.MAIN_HAND);
        // Two caches in and one left: a single use takes exactly one.
        assertEquals(1, player.m_21205_().m_41613_());
        int coins = player.m_150109_().m_18947_(item("arctanian_coin"));
        boolean weapon = false;
        for (String id : List.of("bats_draupnir", "draconian", "hennis_blade", "volos_iron_verdict", "nixy_striker",
                "ogdues_snowstorm", "devil_sword_conin", "nono_deathsickle", "ryzes_ravager", "obsidian_ripstick",
                "scoobs_riptide")) {
            weapon |= player.m_150109_().m_18947_(item(id)) > 0;
        }
        // The reward is one or the other: a weapon from the list, or a coin count from 3 to 9, and
        // never both together.
        assertTrue(weapon || (coins >= 3 && coins <= 9), "coins " + coins);
        assertFalse(weapon && coins > 0);
    }
}
