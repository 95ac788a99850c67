package com.galtalin.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

class StartRegistrationTest {
    private static ResourceLocation id(String path) {
        return new ResourceLocation("arctanias_vault", path);
    }

    private static void assertRegistered(String registry, String... paths) {
        ForgeRegistry<?> entries = ForgeRegistry.of(new ResourceLocation(registry));
        for (String path : paths) {
            assertTrue(entries.containsKey(id(path)), registry + " lacks " + path);
        }
    }

    /** Job 1: both mods construct, and after the registry events each register they attach resolves by id; names and sounds have their resources. */
    @Test
    void everyRegisterResolvesByIdFromTheStart() throws Exception {
        Host.server();
        assertEquals(List.of("arctanias_vault", "galtalin_display_case"),
                ModList.get().getMods().stream().map(m -> m.getModId()).toList());
        assertTrue(StandInLauncher.problems().stream().noneMatch(p -> p.startsWith("constructing")), StandInLauncher.problems()::toString);
        assertRegistered("minecraft:block", "arctanium_slot_machine", "arctanian_suit_case_red_top_side_open", "scrapys_whirligig",
                "arctanian_display_case_black_top", "asymptotic_vault", "fabricator", "crude_teleporter");
        assertRegistered("minecraft:item", "arctanian_staff", "rift_lantern", "wad_of_cash", "arctanian_tech", "scrap", "bats_draupnir",
                "blind_weapon_cache", "arctanian_helmet", "arctanian_display_field", "arctanian_display_case_red");
        assertRegistered("minecraft:block_entity_type", "arctanian_suit_case_block_entity", "scrapys_whirligig", "arctanian_display_case");
        assertRegistered("minecraft:menu", "drop_pick", "asymptotic_vault");
        assertRegistered("minecraft:sound_event", "suitcase_glass_door_open", "teleporter_close_tail");
        assertRegistered("minecraft:particle_type", "gravity_ring", "toxin_fog", "core_spark", "life_line_red");
        assertRegistered("minecraft:creative_mode_tab", "galtalin", "player_specific_weapons");
        assertRegistered("forge:global_loot_modifier_serializers", "wad_of_cash_mob_drops");
        assertRegistered("minecraft:recipe_type", "fabricator_only");
        assertRegistered("minecraft:recipe_serializer", "fabricator_only");

        // The shipped resources: an en_us name for every item, a sounds.json entry for every sound.
        for (ResourceLocation item : ForgeRegistries.ITEMS.getKeys()) {
            if (item.m_135827_().equals("arctanias_vault")) {
                String name = new ItemStack(ForgeRegistries.ITEMS.getValue(item)).m_41786_().getString();
                assertFalse(name.contains("arctanias_vault"), "untranslated " + name);
            }
        }
        CreativeModeTab tab = (CreativeModeTab) ForgeRegistry.of(new ResourceLocation("minecraft:creative_mode_tab")).getValue(id("galtalin"));
        assertEquals("Galtalin's Vault", tab.m_40786_().getString());
        JsonObject sounds;
        try (var in = getClass().getClassLoader().getResourceAsStream("assets/arctanias_vault/sounds.json")) {
            sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (ResourceLocation sound : ForgeRegistries.SOUND_EVENTS.getKeys()) {
            if (sound.m_135827_().equals("arctanias_vault")) {
                assertTrue(sounds.has(sound.m_135815_()), "sounds.json lacks " + sound);
            }
        }
    }

    /** Job 8: the ore bootstrap's two blocks, their block items and raw arctanium. */
    @Test
    void oreBootstrapRegistersOresWithTheirItems() {
        Host.server();
        Block ore = ForgeRegistries.BLOCKS.getValue(id("arctanium_ore"));
        Block deepslate = ForgeRegistries.BLOCKS.getValue(id("deepslate_arctanium_ore"));
        assertSame(ore, ((BlockItem) ForgeRegistries.ITEMS.getValue(id("arctanium_ore"))).m_40614_());
        assertSame(deepslate, ((BlockItem) ForgeRegistries.ITEMS.getValue(id("deepslate_arctanium_ore"))).m_40614_());
        assertEquals(3.0F, ore.properties().destroyTime());
        assertEquals(4.5F, deepslate.properties().destroyTime());
        Item raw = ForgeRegistries.ITEMS.getValue(id("raw_arctanium"));
        assertFalse(raw instanceof BlockItem);
        assertEquals(id("raw_arctanium"), ForgeRegistries.ITEMS.getKey(raw));
    }
}
