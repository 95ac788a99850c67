/*
 * Produces the default text of the item tooltip config and, after a load, the text to append for
 * entries the user's file lacks. defaultFile writes header comments, then three fixed sections for
 * global branding, the pocket pickaxe and the staff. After those it writes one tooltips section
 * per ITEM_KEYS entry, with lines from defaultLines. missingDefaultAdditions checks the same keys
 * through missing, which reads the parsed map of ArctaniasVaultEditableConfig by reflection. It
 * therefore gives a meaningful result only after that class has parsed the file.
 */
package com.galtalin.vault.config;

import java.lang.reflect.Field;
import java.util.Map;

/** Default contents of the editable item/tooltips config and completion of missing entries. */
public final class ArctaniasVaultTooltipDefaults {
    /**
     * The order here sets the order of sections in both the default file and the appended
     * completions. A key added here gets a section with enabled = true, and its lines come from
     * defaultLines, an empty array unless a case exists.
     */
    private static final String[] ITEM_KEYS = {
        "arctanium_ingot",
        "wad_of_cash",
        "arctanium_slot_machine",
        "arctanian_hammer",
        "removed_x",
        "hennis_blade",
        "volos_iron_verdict",
        "scrapys_whirligig",
        "scrap",
        "prime_workbench",
        "arctanian_display_field",
        "arctanian_display_case",
        "arctanian_display_case_white",
        "arctanian_display_case_orange",
        "arctanian_display_case_magenta",
        "arctanian_display_case_light_blue",
        "arctanian_display_case_yellow",
        "arctanian_display_case_lime",
        "arctanian_display_case_pink",
        "arctanian_display_case_gray",
        "arctanian_display_case_light_gray",
        "arctanian_display_case_cyan",
        "arctanian_display_case_purple",
        "arctanian_display_case_blue",
        "arctanian_display_case_brown",
        "arctanian_display_case_green",
        "arctanian_display_case_red",
        "arctanian_display_case_black",
        "arctanian_suit_case",
        "arctanian_suit_case_white",
        "arctanian_suit_case_orange",
        "arctanian_suit_case_magenta",
        "arctanian_suit_case_light_blue",
        "arctanian_suit_case_yellow",
        "arctanian_suit_case_lime",
        "arctanian_suit_case_pink",
        "arctanian_suit_case_gray",
        "arctanian_suit_case_light_gray",
        "arctanian_suit_case_cyan",
        "arctanian_suit_case_purple",
        "arctanian_suit_case_blue",
        "arctanian_suit_case_brown",
        "arctanian_suit_case_green",
        "arctanian_suit_case_red",
        "arctanian_suit_case_black",
        "arctanian_helmet",
        "arctanian_chestplate",
        "arctanian_leggings",
        "arctanian_boots",
        "arctanian_battleaxe",
        "ogdues_snowstorm",
        "nixy_striker",
        "devil_sword_conin",
        "arctanian_coin",
        "arctanian_scanner",
        "rubber_band",
        "deadman_switch",
        "blacklist_tag",
        "the_witness",
        "arctanian_staff",
        "arctanian_pact_provider",
        "arctanian_pact_acceptor"
    };

    private ArctaniasVaultTooltipDefaults() {
    }

    public static String defaultFile() {
        // The capacity is only a sizing hint; the builder grows as needed.
        StringBuilder out = new StringBuilder(14000);
        out.append("# Galtalin's Vault editable item/tooltips config\n");
        out.append("# Valid colors include GRAY, DARK_GRAY, DARK_RED, DARK_PURPLE, GOLD, AQUA, WHITE, YELLOW, RED, GREEN, BLUE, LIGHT_PURPLE.\n");
        out.append("# This file is re-read when it changes. Reopen the tooltip after editing.\n\n");

        // These fixed values are repeated in missingDefaultAdditions, so changing a default means
        // changing it in both places.
        out.append("[tooltips.global]\n");
        out.append("brand_enabled = true\n");
        out.append("brand_text = \"Galtalin's Vault\"\n");
        out.append("brand_color = \"BLUE\"\n\n");

        out.append("[items.asymptotic_pocket_pickaxe]\n");
        out.append("menu_enabled = true\n");
        out.append("name_color = \"AQUA\"\n");
        out.append("stored_drops_label_color = \"DARK_PURPLE\"\n\n");

        out.append("[items.arctanian_staff]\n");
        out.append("name_color = \"AQUA\"\n");
        out.append("mode_label_color = \"DARK_PURPLE\"\n\n");

        for (String key : ITEM_KEYS) {
            appendTooltipSection(out, key, defaultLines(key));
        }
        return out.toString();
    }

    /**
     * Each block is emitted only when at least one of its keys is missing, and then with just the
     * missing keys. Repeating a header already in the file is harmless because the parser merges
     * keys into the existing section. The result is "" when nothing is missing, which the caller
     * uses to skip writing.
     */
    public static String missingDefaultAdditions() {
        StringBuilder out = new StringBuilder(10000);

        if (missing("tooltips.global", "brand_enabled") || missing("tooltips.global", "brand_text") || missing("tooltips.global", "brand_color")) {
            out.append("\n# Added by Galtalin's Vault tooltip config completion patch\n");
            out.append("[tooltips.global]\n");
            if (missing("tooltips.global", "brand_enabled")) out.append("brand_enabled = true\n");
            if (missing("tooltips.global", "brand_text")) out.append("brand_text = \"Galtalin's Vault\"\n");
            if (missing("tooltips.global", "brand_color")) out.append("brand_color = \"BLUE\"\n");
            out.append('\n');
        }

        if (missing("items.asymptotic_pocket_pickaxe", "menu_enabled")
                || missing("items.asymptotic_pocket_pickaxe", "name_color")
                || missing("items.asymptotic_pocket_pickaxe", "stored_drops_label_color")) {
            out.append("\n# Added by Galtalin's Vault tooltip config completion patch\n");
            out.append("[items.asymptotic_pocket_pickaxe]\n");
            if (missing("items.asymptotic_pocket_pickaxe", "menu_enabled")) out.append("menu_enabled = true\n");
            if (missing("items.asymptotic_pocket_pickaxe", "name_color")) out.append("name_color = \"AQUA\"\n");
            if (missing("items.asymptotic_pocket_pickaxe", "stored_drops_label_color")) out.append("stored_drops_label_color = \"DARK_PURPLE\"\n");
            out.append('\n');
        }

        if (missing("items.arctanian_staff", "name_color") || missing("items.arctanian_staff", "mode_label_color")) {
            out.append("\n# Added by Galtalin's Vault tooltip config completion patch\n");
            out.append("[items.arctanian_staff]\n");
            if (missing("items.arctanian_staff", "name_color")) out.append("name_color = \"AQUA\"\n");
            if (missing("items.arctanian_staff", "mode_label_color")) out.append("mode_label_color = \"DARK_PURPLE\"\n");
            out.append('\n');
        }

        // If either key is missing, the section header is appended with only the missing keys.
        for (String key : ITEM_KEYS) {
            // Example: if [tooltips.scrap] has enabled but no lines, this appends the header and
            // lines = [], since scrap has no case in defaultLines.
            String section = "tooltips." + key;
            boolean missingEnabled = missing(section, "enabled");
            boolean missingLines = missing(section, "lines");
            if (missingEnabled || missingLines) {
                out.append("\n# Added by Galtalin's Vault tooltip config completion patch\n");
                out.append("[tooltips.").append(key).append("]\n");
                if (missingEnabled) out.append("enabled = true\n");
                if (missingLines) {
                    out.append("lines = ");
                    appendLinesArray(out, defaultLines(key));
                    out.append('\n');
                }
                out.append('\n');
            }
        }

        return out.toString();
    }

    /**
     * Entries use the form COLOR|text, where the part before | is a color name or NONE; a key
     * without a case yields an empty array.
     */
    private static String[] defaultLines(String key) {
        return switch (key) {
            case "arctanian_coin" -> new String[]{"GRAY|Spend 3 on the Slot Machine to test your luck!"};
            case "arctanian_scanner" -> new String[]{
                    "NONE|Right click to scan local entities & ores",
                    "GRAY|Entities=24 block radius",
                    "GRAY|Ores=14 block radius"
            };
            case "rubber_band" -> new String[]{"DARK_RED|Found only in the Slot Machine"};
            case "deadman_switch" -> new String[]{"NONE|Stores your last death location.", "GRAY|Right click to snap back to it"};
            case "blacklist_tag" -> new String[]{
                    "NONE|Blacklists items from being picked up",
                    "GRAY|Left click item in main hand while tagger is in offhand",
                    "GRAY|Repeat to whitelist or Shift left click to clear all"
            };
            case "the_witness" -> new String[]{
                    "NONE|Records dropping, picking up & storing items",
                    "GRAY|Right click to begin recording, repeat to stop",
                    "GRAY|Right-click to open withdraw-only vault."
            };
            case "arctanian_staff" -> new String[]{
                    "DARK_GRAY|Shift-right-click to cycle abilities.",
                    "DARK_GRAY|Right-click to use selected ability.",
                    "GRAY|No recipe yet. Intended for creative testing and Arctanium rewards."
            };
            case "arctanian_pact_provider" -> new String[]{
                    "NONE|Create and manage a pact.",
                    "GRAY|Use /pactname Your Name(Accepts color codes. End name with &r)",
                    "GRAY|Then right-click in air to create it.",
                    "GRAY|Right-click a player to invite them.",
                    "GRAY|Shift-right-click in air to leave.",
                    "GRAY|Shift-right-click a member to remove them.",
                    "DARK_RED|If you are the owner, shift-right-click in air disbands it."
            };
            case "arctanian_pact_acceptor" -> new String[]{
                    "NONE|Accept a pact invite.",
                    "GRAY|After being invited, right-click the pact owner with this item.",
                    "DARK_RED|You must accept within 60 seconds."
            };
            default -> new String[0];
        };
    }

    /**
     * Always writes enabled = true; the two newlines leave a blank line before the next section.
     */
    private static void appendTooltipSection(StringBuilder out, String key, String[] lines) {
        out.append("[tooltips.").append(key).append("]\n");
        out.append("enabled = true\n");
        out.append("lines = ");
        appendLinesArray(out, lines);
        out.append("\n\n");
    }

    /**
     * Writes a one-line quoted array, for example ["A", "B"], which parseStringList splits back
     * into A and B.
     */
    private static void appendLinesArray(StringBuilder out, String[] lines) {
        out.append('[');
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                out.append(", ");
            }
            out.append('"').append(escape(lines[i])).append('"');
        }
        out.append(']');
    }

    /**
     * Backslashes are doubled first so the backslashes added before quotes are not doubled again.
     * Example: a"b becomes a\"b.
     */
    private static String escape(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Reads the private static values field reflectively. It returns true when the field is not a
     * map, the section is absent, the key is absent, or any throwable occurs, so a failed lookup
     * makes the default get appended. If the map has not been filled yet, every key reads as
     * missing.
     */
    private static boolean missing(String section, String key) {
        try {
            Class<?> clazz = Class.forName("com.galtalin.vault.config.ArctaniasVaultEditableConfig");
            Field field = clazz.getDeclaredField("values");
            field.setAccessible(true);
            Object raw = field.get(null);
            if (!(raw instanceof Map<?, ?> values)) {
                return true;
            }
            // Parsed values are stored per section, then per key.
            Object sectionValues = values.get(section);
            if (!(sectionValues instanceof Map<?, ?> keys)) {
                return true;
            }
            return !keys.containsKey(key);
        } catch (Throwable ignored) {
            return true;
        }
    }
}
