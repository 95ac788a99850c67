/*
 * Tests the mod's common config file and its sanitizer, and the editable item tooltip file. Each
 * test starts the integrated server, which writes the files under config/arctanias_vault, then
 * reads or rewrites them. Every edit is undone in a finally block so later tests find the files as
 * they were.
 */
package com.galtalin.vault.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ConfigTest {
    /**
     * Both paths are relative to the working directory the tests run in.
     */
    private static final Path COMMON = Path.of("config/arctanias_vault/arctanias_vault-common.toml");
    private static final Path TOOLTIPS = Path.of("config/arctanias_vault/arctanias_vault-item_tooltips.toml");

    /** The start leaves the common config written whole under the config folder, and the values read come from that file. */
    @Test
    void commonConfigIsWrittenAndReadFromItsFile() throws Exception {
        Host.server();
        String text = Files.readString(COMMON);
        for (String section : List.of("general", "cooldowns", "anti_grav_pulse", "filament", "rift_step", "tactical_displacement", "wad_of_cash",
                "arctanium_slot_machine", "arctanian_scanner", "prime_rubber_band", "deadman_switch", "blacklist_tagger", "arctanian_pacts",
                "arctanian_suit_case", "the_witness")) {
            // Every listed section must appear as a bracketed header such as [rift_step].
            assertTrue(text.contains("[" + section + "]"), "no [" + section + "]");
        }
        assertTrue(text.contains("dropChance = 0.07"));
        // The sanitizer's 10 (not the spec's default 1) is what the file holds and what the game reads.
        assertTrue(text.contains("speedAmplifier = 10"));
        // The value read is 10 while the spec default stays 1, which shows the game reads the
        // sanitized file and not the default.
        assertEquals(10, ArctaniasVaultConfig.RIFT_STEP_SPEED_AMPLIFIER.get());
        assertEquals(1, ArctaniasVaultConfig.RIFT_STEP_SPEED_AMPLIFIER.getDefault());
        assertEquals(0.07D, ArctaniasVaultConfig.WAD_OF_CASH_DROP_CHANCE.get());
    }

    /** An existing file loses [jack_daniels] and speedAmplifier 1 becomes 10; other lines stay; a missing key or section is added. */
    @Test
    void sanitizerDropsJackDanielsAndRaisesRiftSpeed() throws Exception {
        Host.server();
        String original = Files.readString(COMMON);
        try {
            // The input holds a mixed-case, padded [ Jack_Daniels ] header with a trailing
            // comment, and a speedAmplifier of 1 with its own comment.
            Files.writeString(COMMON, "[general]\n\tstaffDurabilityDamagePerUse = 2\n[ Jack_Daniels ] # old\n\tenabled = true\n"
                    + "[rift_step]\n  speedAmplifier = 1 # Speed II\n\tdurationTicks = 40\n[wad_of_cash]\n\tdropsEnabled = false\n");
            ArctaniasVaultConfigFileSanitizer.sanitize();
            // The Jack Daniels header and its enabled line are gone; speedAmplifier keeps its
            // two-space indent but loses its comment while becoming 10; every other line keeps its
            // exact text.
            assertEquals(List.of("[general]", "\tstaffDurabilityDamagePerUse = 2", "[rift_step]", "  speedAmplifier = 10",
                    "\tdurationTicks = 40", "[wad_of_cash]", "\tdropsEnabled = false"), Files.readAllLines(COMMON));

            Files.writeString(COMMON, "[rift_step]\n\tspeedAmplifier = 3\n");
            ArctaniasVaultConfigFileSanitizer.sanitize();
            // Only a value of exactly 1 is raised; 3 is left as written.
            assertEquals(List.of("[rift_step]", "\tspeedAmplifier = 3"), Files.readAllLines(COMMON));

            Files.writeString(COMMON, "[rift_step]\n\tdurationTicks = 40\n[general]\n");
            ArctaniasVaultConfigFileSanitizer.sanitize();
            List<String> lines = Files.readAllLines(COMMON);
            // With speedAmplifier missing from [rift_step], lines are inserted before [general],
            // the added key landing at index 3.
            assertEquals("\tspeedAmplifier = 10", lines.get(3));
            assertEquals("[general]", lines.get(4));
        } finally {
            Files.writeString(COMMON, original);
        }
    }

    /** The tooltip file is written, refilled when keys go missing, reread on change, and its lines reach an item's tooltip. */
    @Test
    void editableTooltipLinesReachTheTooltip() throws Exception {
        Host.server();
        ItemStack wad = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "wad_of_cash")));
        ItemStack stick = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", "stick")));
        String original = Files.readString(TOOLTIPS);
        try {
            // The written defaults give the wad an enabled section with no lines.
            assertTrue(original.contains("[tooltips.wad_of_cash]\nenabled = true\nlines = []"));
            // The wad gets two lines in COLOUR|text form, and the coin's section is cut out of the
            // file.
            String edited = original.replace("[tooltips.wad_of_cash]\nenabled = true\nlines = []",
                    "[tooltips.wad_of_cash]\nenabled = true\nlines = [\"GOLD|Spend it well\", \"NONE|a|b\"]")
                    .replace("[tooltips.arctanian_coin]\nenabled = true\nlines = [\"GRAY|Spend 3 on the Slot Machine to test your luck!\"]", "");
            Files.writeString(TOOLTIPS, edited);
            // The modification time is pushed 5 s ahead so the file reads as changed and is
            // reread.
            Files.setLastModifiedTime(TOOLTIPS, FileTime.fromMillis(Files.getLastModifiedTime(TOOLTIPS).toMillis() + 5000));

            List<Component> lines = wad.m_41651_(null, TooltipFlag.f_256752_);
            // "NONE|a|b" becomes "a|b": only the first bar splits the colour from the text, and
            // NONE leaves the line uncoloured.
            assertEquals(List.of("Wad of Cash", "Spend it well", "a|b"), lines.stream().map(Component::getString).toList());
            assertEquals(ChatFormatting.GOLD.getColor(), lines.get(1).getStyle().getColor());
            assertNull(lines.get(2).getStyle().getColor());
            String rewritten = Files.readString(TOOLTIPS);
            // Splitting with limit -1 yields one more piece than there are headers; a single
            // header gives 2 pieces, hence 1.
            assertEquals(1, rewritten.split("\\[tooltips\\.arctanian_coin]", -1).length - 1, "the missing section is written back once");
            ItemStack coin = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "arctanian_coin")));
            List<Component> coinLines = coin.m_41651_(null, TooltipFlag.f_256752_);
            assertEquals("Spend 3 on the Slot Machine to test your luck!", coinLines.get(1).getString());
            assertEquals(ChatFormatting.GRAY.getColor(), coinLines.get(1).getStyle().getColor());
            // Every item with default lines in the code gets them in the written file.
            for (String key : List.of("arctanian_scanner", "rubber_band", "deadman_switch", "blacklist_tag", "the_witness",
                    "arctanian_staff", "arctanian_pact_provider", "arctanian_pact_acceptor")) {
                // Each item with default lines has an enabled section whose lines array begins
                // with a quoted string.
                assertTrue(rewritten.contains("[tooltips." + key + "]\nenabled = true\nlines = [\""), key);
            }

            // Foreign items get no configured lines, but the legacy brand line goes from every tooltip.
            stick.m_41714_(Component.m_237113_("Galtalin's Vault"));
            // Renaming the stick to the brand text leaves an empty tooltip, so the brand line is
            // removed even when it is the item's name.
            assertEquals(List.of(), stick.m_41651_(null, TooltipFlag.f_256752_).stream().map(Component::getString).toList());
        } finally {
            Files.writeString(TOOLTIPS, original);
            // Reloading right away keeps the edited lines from staying in memory for later tests.
            ArctaniasVaultEditableConfig.loadNow();
        }
    }
}
