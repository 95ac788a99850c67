/*
 * Reads the mod's two creative tabs from the registry and checks which item paths each one lists.
 * The galtalin tab must hold the general items, none of ten player-specific weapons, and no item
 * twice. The weapons tab must hold twelve weapon entries and not the cash item.
 */
package com.galtalin.vault.registry;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

class CreativeTabsTest {
    private static List<String> contents(String tab) {
        // The tab registry is fetched by its name through ForgeRegistry.of, and the tab by its id
        // in the arctanias_vault namespace. If the tab is missing, built is null and the next line
        // throws.
        CreativeModeTab built = (CreativeModeTab) ForgeRegistry.of(new ResourceLocation("minecraft:creative_mode_tab"))
                .getValue(new ResourceLocation("arctanias_vault", tab));
        // Each display stack becomes the path of its item's registry key. That is the form the
        // plain names below are compared against.
        return built.getDisplayItems().stream().map(s -> ForgeRegistries.ITEMS.getKey(s.m_41720_()).m_135815_()).toList();
    }

    /** Galtalin gets the mod's items without the player-specific weapons, plus each part's entries; the weapons tab gets its list. */
    @Test
    void tabsGetTheirItemsAtBuild() {
        // The server is started before any tab is read.
        Host.server();
        List<String> galtalin = contents("galtalin");
        for (String path : List.of("wad_of_cash", "arctanium_ore", "arctanian_staff", "scrap", "arctanian_helmet", "asymptotic_vault",
                "fabricator", "crude_teleporter", "arctanian_display_case", "arctanian_display_case_red")) {
            assertTrue(galtalin.contains(path), "galtalin lacks " + path);
        }
        for (String weapon : List.of("scoobs_riptide", "hennis_blade", "volos_iron_verdict", "ogdues_snowstorm", "nono_deathsickle",
                "nixy_striker", "devil_sword_conin", "ryzes_ravager", "draconian", "obsidian_ripstick")) {
            assertFalse(galtalin.contains(weapon), "galtalin shows " + weapon);
        }
        // A distinct count below the list size means some item appears twice. The message prints
        // the whole list so the repeat can be found.
        assertEquals(galtalin.size(), galtalin.stream().distinct().count(), "an item twice: " + galtalin);

        List<String> weapons = contents("player_specific_weapons");
        // Two of these twelve, bats_draupnir and blind_weapon_cache, are not among the weapons
        // checked as absent from galtalin above.
        for (String path : List.of("scoobs_riptide", "hennis_blade", "volos_iron_verdict", "ogdues_snowstorm", "nixy_striker",
                "devil_sword_conin", "ryzes_ravager", "draconian", "obsidian_ripstick", "nono_deathsickle", "bats_draupnir", "blind_weapon_cache")) {
            assertTrue(weapons.contains(path), "player_specific_weapons lacks " + path);
        }
        assertFalse(weapons.contains("wad_of_cash"));
    }
}
