/*
 * Checks what the mods register once the shared server has started: the loaded mod list, entries
 * in each registry by id, translated item names and sound definitions, and the ore blocks with
 * their items. It also checks the loot of every placeable block. Registries are looked up through
 * ForgeRegistry.of by their own id. The drop test places each block item with a click, breaks it
 * in survival with the test pickaxe and gathers the item entities around it.
 */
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

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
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
        // The registry is found by an id string such as "minecraft:block", and each path is
        // checked under arctanias_vault. A failure message names both the registry and the missing
        // path.
        ForgeRegistry<?> entries = ForgeRegistry.of(new ResourceLocation(registry));
        for (String path : paths) {
            assertTrue(entries.containsKey(id(path)), registry + " lacks " + path);
        }
    }

    /** Both mods construct, and after the registry events each register they attach resolves by id; names and sounds have their resources. */
    @Test
    void everyRegisterResolvesByIdFromTheStart() throws Exception {
        // The first call in the JVM loads the mods and starts the server, which runs the registry
        // events; later calls return the same server.
        Host.server();
        // The list must hold exactly these two ids in this order, so an extra mod or a changed
        // load order fails here.
        assertEquals(List.of("arctanias_vault", "galtalin_display_case"),
                ModList.get().getMods().stream().map(m -> m.getModId()).toList());
        // Any loading problem whose text begins with "constructing" fails the test; the supplier
        // builds the full problem list only when it is printed.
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
            // Only the mod's own items are checked. A name that still contains the namespace means
            // the raw translation key came back instead of an en_us name.
            if (item.m_135827_().equals("arctanias_vault")) {
                String name = new ItemStack(ForgeRegistries.ITEMS.getValue(item)).m_41786_().getString();
                assertFalse(name.contains("arctanias_vault"), "untranslated " + name);
            }
        }
        CreativeModeTab tab = (CreativeModeTab) ForgeRegistry.of(new ResourceLocation("minecraft:creative_mode_tab")).getValue(id("galtalin"));
        // The tab title must read as its translated name, not as its key.
        assertEquals("Galtalin's Vault", tab.m_40786_().getString());
        JsonObject sounds;
        // sounds.json is read from the test classpath. If the file is missing, the stream is null
        // and the reader constructor throws.
        try (var in = getClass().getClassLoader().getResourceAsStream("assets/arctanias_vault/sounds.json")) {
            sounds = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        for (ResourceLocation sound : ForgeRegistries.SOUND_EVENTS.getKeys()) {
            if (sound.m_135827_().equals("arctanias_vault")) {
                // sounds.json is keyed by the bare path, so the namespace is dropped before the
                // lookup.
                assertTrue(sounds.has(sound.m_135815_()), "sounds.json lacks " + sound);
            }
        }
    }

    /** The ore bootstrap's two blocks, their block items and raw arctanium. */
    @Test
    void oreBootstrapRegistersOresWithTheirItems() {
        Host.server();
        Block ore = ForgeRegistries.BLOCKS.getValue(id("arctanium_ore"));
        Block deepslate = ForgeRegistries.BLOCKS.getValue(id("deepslate_arctanium_ore"));
        assertSame(ore, ((BlockItem) ForgeRegistries.ITEMS.getValue(id("arctanium_ore"))).m_40614_());
        assertSame(deepslate, ((BlockItem) ForgeRegistries.ITEMS.getValue(id("deepslate_arctanium_ore"))).m_40614_());
        // The two different hardness values show that each ore is built with its own properties.
        assertEquals(3.0F, ore.properties().destroyTime());
        assertEquals(4.5F, deepslate.properties().destroyTime());
        Item raw = ForgeRegistries.ITEMS.getValue(id("raw_arctanium"));
        // Raw arctanium is a plain item, not the block item of either ore.
        assertFalse(raw instanceof BlockItem);
        assertEquals(id("raw_arctanium"), ForgeRegistries.ITEMS.getKey(raw));
    }

    /** Places the block item on iron at x, 63, 3, breaks x, 64, 3 in survival with the tool and gives what dropped around it. */
    private static List<ItemStack> placeAndBreak(int x, Item block, ItemStack tool) {
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        // A support block at y 63 gives the block item a face to be placed against; flag 3 updates
        // neighbours and sends the change to clients.
        level.m_7731_(new BlockPos(x, 63, 3), Blocks.f_50075_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(block));
        // Clicking the top face of the support at y 63 places the block at y 64, the position that
        // is broken below.
        player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, new BlockHitResult(new Vec3(x + 0.5, 64, 3.5), Direction.UP, new BlockPos(x, 63, 3), false));
        player.m_21008_(InteractionHand.MAIN_HAND, tool);
        // The block is broken only after placement is confirmed; air here means the item could not
        // be placed.
        assertFalse(level.m_8055_(new BlockPos(x, 64, 3)).m_60795_(), "placed");
        player.gameMode.destroyBlock(new BlockPos(x, 64, 3));
        // The box reaches 8 blocks either side in x, so with calls 20 apart it catches only this
        // call's drops.
        return level.m_6443_(ItemEntity.class, new AABB(x - 8, 56, -8, x + 8, 76, 14), e -> true).stream().map(ItemEntity::m_32055_).toList();
    }

    /** Each placeable block broken with a pickaxe gives once what its loot table or its own code gives; an ore by hand gives nothing. */
    @Test
    void breakingEachPlaceableBlockGivesItsLoot() {
        Host.server();
        Item raw = ForgeRegistries.ITEMS.getValue(id("raw_arctanium"));
        int x = 80000;
        for (ResourceLocation key : ForgeRegistries.ITEMS.getKeys()) {
            Item item = ForgeRegistries.ITEMS.getValue(key);
            // Only the mod's block items are placed; plain items and other namespaces are skipped.
            if (!key.m_135827_().equals("arctanias_vault") || !(item instanceof BlockItem)) continue;
            // x grows by 20 before each use, starting at 80020, so every block gets its own
            // column.
            List<ItemStack> drops = placeAndBreak(x += 20, item, new ItemStack(Host.PICKAXE));
            // Each break must yield exactly one stack: raw arctanium for either ore, whose path
            // ends in arctanium_ore, and the block's own item for every other block. The key is
            // the failure message.
            assertEquals(List.of(key.m_135815_().endsWith("arctanium_ore") ? raw : item), drops.stream().map(ItemStack::m_41720_).toList(), key::toString);
            // That single stack must hold one item, so a drop of several copies also fails.
            assertEquals(1, drops.get(0).m_41613_(), key::toString);
        }
        // One column past the last block, an ore broken with an empty hand must drop nothing at
        // all.
        assertEquals(List.of(), placeAndBreak(x + 20, ForgeRegistries.ITEMS.getValue(id("arctanium_ore")), ItemStack.f_41583_));
    }
}
