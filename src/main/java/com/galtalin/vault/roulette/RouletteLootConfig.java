/*
 * Loads the roulette loot pool from a simple TOML-style file, writing a default copy on first use,
 * and returns tier weights plus reward strings as a Snapshot. The static block fills
 * insertion-ordered default maps. load() makes sure the file exists, copies those defaults, then
 * lets parse overlay them line by line. Any read or parse failure keeps whatever values were in
 * place at that point. RouletteRewardPool.tiers calls load on every use, so edits to the file take
 * effect without a restart.
 */
package com.galtalin.vault.roulette;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class RouletteLootConfig {
    /**
     * A relative path, so it resolves against the process working directory.
     */
    private static final Path PATH = Paths.get("config/arctanias_vault", "arctanias_vault-roulette.toml");
    /**
     * Insertion order fixes the order of sections in the generated file, and the keys are the only
     * section names parse accepts.
     */
    private static final Map<String, Integer> DEFAULT_WEIGHTS = new LinkedHashMap<>();
    private static final Map<String, List<String>> DEFAULT_REWARDS = new LinkedHashMap<>();

    static {
        // The four tier weights are 50, 28, 11 and 3, which sum to 92, so common is picked 50/92,
        // about 54%, when every tier has a resolvable reward.
        DEFAULT_WEIGHTS.put("common", 50);
        // Each entry reads "id,count,weight": the hamburger gives 4 items at weight 10. The common
        // weights sum to 108, so the hamburger is drawn 10/108 of the time when all entries
        // resolve.
        DEFAULT_REWARDS.put("common", List.of(
                "farmersdelight:hamburger,4,10",
                "farmersdelight:bacon_sandwich,4,10",
                "farmersdelight:dumplings,6,10",
                "farmersdelight:fried_rice,3,10",
                "farmersdelight:bacon_and_eggs,3,10",
                "farmersdelight:pasta_with_meatballs,3,10",
                "create:wrench,1,6",
                "create:goggles,1,6",
                "create:super_glue,2,6",
                "ars_nouveau:source_gem,8,8",
                "ars_nouveau:novice_spell_book,1,5",
                "ars_nouveau:dowsing_rod,1,5",
                "irons_spellbooks:common_ink,4,7",
                "irons_spellbooks:copper_spell_book,1,5"
        ));

        DEFAULT_WEIGHTS.put("uncommon", 28);
        DEFAULT_REWARDS.put("uncommon", List.of(
                "inventorypets:pet_chest,1,3",
                "inventorypets:pet_crafting_table,1,3",
                "inventorypets:pet_furnace,1,3",
                "inventorypets:pet_cow,1,3",
                "inventorypets:pet_sheep,1,3",
                "inventorypets:pet_torch,1,3",
                "farmersdelight:roast_chicken_block,1,5",
                "farmersdelight:stuffed_pumpkin_block,1,5",
                "farmersdelight:honey_glazed_ham_block,1,5",
                "farmersdelight:shepherds_pie_block,1,5",
                "farmersdelight:rice_roll_medley_block,1,5",
                "sophisticatedbackpacks:copper_backpack,1,3",
                "sophisticatedbackpacks:pickup_upgrade,1,4",
                "sophisticatedbackpacks:crafting_upgrade,1,4",
                "sophisticatedbackpacks:magnet_upgrade,1,4",
                "sophisticatedbackpacks:stack_upgrade_starter_tier,1,2",
                "moblassos:golden_lasso,1,4",
                "moblassos:aqua_lasso,1,4",
                "create:copper_backtank,1,3",
                "ars_nouveau:dominion_wand,1,4",
                "irons_spellbooks:uncommon_ink,3,5",
                "irons_spellbooks:iron_spell_book,1,4",
                "irons_spellbooks:graybeard_staff,1,3",
                "mekanism:free_runners,1,3",
                "mekanism:electric_bow,1,3"
        ));

        DEFAULT_WEIGHTS.put("rare", 11);
        DEFAULT_REWARDS.put("rare", List.of(
                "inventorypets:pet_spider,1,4",
                "inventorypets:pet_squid,1,4",
                "inventorypets:pet_magma_cube,1,4",
                "inventorypets:pet_ender_chest,1,3",
                "inventorypets:pet_enchanting_table,1,3",
                "inventorypets:pet_house,1,3",
                "inventorypets:pet_pixie,1,2",
                "inventorypets:pet_pingot,1,2",
                "inventorypets:pet_flying_saddle,1,1",
                "inventorypets:pet_enderman,1,1",
                "inventorypets:pet_pufferfish,1,2",
                "moblassos:emerald_lasso,1,3",
                "moblassos:hostile_lasso,1,2",
                "moblassos:diamond_lasso,1,2",
                "immersive_aircraft:gyrodyne,1,3",
                "immersive_aircraft:quadrocopter,1,3",
                "immersive_aircraft:biplane,1,2",
                "immersive_aircraft:airship,1,2",
                "immersive_aircraft:cargo_airship,1,1",
                "create:potato_cannon,1,4",
                "create:extendo_grip,1,2",
                "create:wand_of_symmetry,1,3",
                "create:netherite_backtank,1,2",
                "sophisticatedbackpacks:gold_backpack,1,3",
                "sophisticatedbackpacks:diamond_backpack,1,2",
                "sophisticatedbackpacks:advanced_magnet_upgrade,1,3",
                "sophisticatedbackpacks:stack_upgrade_tier_2,1,2",
                "ars_nouveau:apprentice_spell_book,1,3",
                "ars_nouveau:ring_of_lesser_discount,1,4",
                "ars_nouveau:ring_of_greater_discount,1,2",
                "ars_nouveau:belt_of_levitation,1,2",
                "ars_nouveau:enchanters_sword,1,3",
                "ars_nouveau:spell_bow,1,3",
                "ars_nouveau:spell_crossbow,1,3",
                "irons_spellbooks:rare_ink,2,4",
                "irons_spellbooks:epic_ink,1,3",
                "irons_spellbooks:legendary_ink,1,2",
                "irons_spellbooks:gold_spell_book,1,3",
                "irons_spellbooks:diamond_spell_book,1,2",
                "irons_spellbooks:druidic_spell_book,1,2",
                "irons_spellbooks:ice_staff,1,3",
                "irons_spellbooks:pyrium_staff,1,3",
                "irons_spellbooks:spellbreaker,1,2",
                "irons_spellbooks:keeper_flamberge,1,1",
                "mekanism:free_runners_armored,1,3",
                "mekanism:jetpack,1,2",
                "mekanism:jetpack_armored,1,1",
                "mekanism:flamethrower,1,3"
        ));

        DEFAULT_WEIGHTS.put("jackpot", 3);
        DEFAULT_REWARDS.put("jackpot", List.of(
                "inventorypets:pet_cloud,1,2",
                "inventorypets:pet_slime,1,2",
                "inventorypets:pet_wither,1,2",
                "immersive_aircraft:bamboo_hopper,1,1",
                "immersive_aircraft:warship,1,1",
                "sophisticatedbackpacks:netherite_backpack,1,2",
                "sophisticatedbackpacks:inception_upgrade,1,1",
                "sophisticatedbackpacks:stack_upgrade_tier_3,1,1",
                "ars_nouveau:archmage_spell_book,1,2",
                "irons_spellbooks:netherite_spell_book,1,2",
                "irons_spellbooks:dragonskin_spell_book,1,1",
                "irons_spellbooks:necronomicon_spell_book,1,1",
                "irons_spellbooks:blood_staff,1,1",
                "irons_spellbooks:legionnaire_flamberge,1,1",
                "mekanism:atomic_disassembler,1,2"
        ));

        // Makes sure every key in DEFAULT_WEIGHTS has a list, so ensureExists never gets null from
        // DEFAULT_REWARDS.get.
        DEFAULT_REWARDS.putIfAbsent("common", Collections.emptyList());
        DEFAULT_REWARDS.putIfAbsent("uncommon", Collections.emptyList());
        DEFAULT_REWARDS.putIfAbsent("rare", Collections.emptyList());
        DEFAULT_REWARDS.putIfAbsent("jackpot", Collections.emptyList());
    }

    private RouletteLootConfig() {
    }

    /**
     * Synchronized on the class, so a second caller cannot read the file while the first is still
     * creating it.
     */
    public static synchronized Snapshot load() {
        ensureExists();
        // Copies the defaults so that parse, which writes into these maps, never alters the static
        // defaults.
        LinkedHashMap<String, Integer> weights = new LinkedHashMap<>(DEFAULT_WEIGHTS);
        Map<String, List<String>> rewards = new LinkedHashMap<>();
        for (var entry : DEFAULT_REWARDS.entrySet()) {
            rewards.put(entry.getKey(), new ArrayList<>(entry.getValue()));
        }

        try {
            // parse changes the maps in place, so an exception partway through keeps the values
            // already read. If the file could not be created, the read throws and the defaults are
            // returned unchanged.
            parse(Files.readAllLines(PATH, StandardCharsets.UTF_8), weights, rewards);
        } catch (Exception ignored) {
        }
        return new Snapshot(weights, rewards);
    }

    /**
     * Writes the defaults only when no file exists. With CREATE_NEW, the write fails if another
     * process creates the file first; that IOException is swallowed, and load then reads the other
     * file.
     */
    private static void ensureExists() {
        if (Files.exists(PATH)) {
            return;
        }
        try {
            Files.createDirectories(PATH.getParent());
            StringBuilder out = new StringBuilder();
            out.append("# Galtalin's Vault Roulette Wheel loot pool\n");
            out.append("# Reward format: \"modid:item,count,weight\"\n");
            out.append("# Missing or removed mod items are skipped safely. Changes are read on each spin.\n\n");
            for (String tier : DEFAULT_WEIGHTS.keySet()) {
                out.append('[').append(tier).append("]\n");
                out.append("tierWeight = ").append(DEFAULT_WEIGHTS.get(tier)).append("\n");
                out.append("rewards = [\n");
                List<String> rewards = DEFAULT_REWARDS.get(tier);
                // Every entry but the last gets a trailing comma: with three entries, i = 0 and 1
                // get one and i = 2 does not.
                for (int i = 0; i < rewards.size(); i++) {
                    out.append("  \"").append(rewards.get(i)).append("\"");
                    out.append(i + 1 < rewards.size() ? "," : "").append("\n");
                }
                out.append("]\n\n");
            }
            Files.writeString(PATH, out.toString(), StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW);
        } catch (IOException ignored) {
        }
    }

    /**
     * Handles a small line-based subset of TOML. A header line selects the tier, and each reward
     * must sit on its own line inside a rewards array. Lines that come before any header, or under
     * an unknown header, are ignored because the tier is then null or missing from
     * DEFAULT_WEIGHTS.
     */
    private static void parse(List<String> lines, Map<String, Integer> weights, Map<String, List<String>> rewards) {
        String tier = null;
        boolean in = false;
        List<String> current = null;
        for (String line : lines) {
            String value = line.trim();
            if (value.isEmpty() || value.startsWith("#")) {
                continue;
            }
            if (value.startsWith("[") && value.endsWith("]")) {
                // Header names are trimmed and lower-cased, so "[ Rare ]" selects "rare". A new
                // header also closes any open array.
                tier = value.substring(1, value.length() - 1).trim().toLowerCase(Locale.ROOT);
                in = false;
                continue;
            }
            if (!DEFAULT_WEIGHTS.containsKey(tier)) {
                continue;
            }
            // Inside an array, a line starting with "]" closes it. Any other line contributes the
            // text between its quotes, and malformed entries are dropped without notice.
            if (in) {
                if (value.startsWith("]")) {
                    in = false;
                    continue;
                }
                String reward = quoted(value);
                if (reward != null && valid(reward)) {
                    current.add(reward);
                }
                continue;
            }
            // A negative weight is clamped to 0, so "-5" becomes 0. An unparsable number keeps the
            // earlier value.
            if (value.startsWith("tierWeight")) {
                int eq = value.indexOf('=');
                if (eq >= 0) {
                    try {
                        weights.put(tier, Math.max(0, Integer.parseInt(value.substring(eq + 1).trim())));
                    } catch (Exception ignored) {
                    }
                }
                continue;
            }
            // A rewards line replaces the default list with a fresh one, even when the array turns
            // out empty. "rewards = []" closes at once, so the tier ends up with an empty list.
            if (value.startsWith("rewards")) {
                current = new ArrayList<>();
                rewards.put(tier, current);
                in = true;
                if (value.contains("]")) {
                    in = false;
                }
            }
        }
    }

    /**
     * Takes the text from the first to the last quote, so "  \"create:wrench,1,6\"," gives
     * create:wrench,1,6. A line with fewer than two quotes gives null.
     */
    private static String quoted(String line) {
        int open = line.indexOf('"');
        int close = line.lastIndexOf('"');
        return open >= 0 && close > open ? line.substring(open + 1, close).trim() : null;
    }

    /**
     * Needs exactly three comma fields, a colon in the id, and a count and weight above zero.
     * "create:wrench,0,6" and "wrench,1,6" both fail.
     */
    private static boolean valid(String reward) {
        String[] parts = reward.split(",");
        if (parts.length != 3 || !parts[0].contains(":")) {
            return false;
        }
        try {
            return Integer.parseInt(parts[1].trim()) > 0 && Integer.parseInt(parts[2].trim()) > 0;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * load builds new maps on every call, so each Snapshot is independent of later loads.
     */
    public record Snapshot(Map<String, Integer> weights, Map<String, List<String>> rewards) {
    }
}
