/*
 * Rewrites the common TOML config in place. If the file is absent, it is created holding only a
 * [rift_step] block. Otherwise every line is read, each line of the section named in sanitize is
 * dropped, and [rift_step] is made to hold a speedAmplifier entry, with a value of exactly 1
 * raised to 10. The helpers match against comment-stripped, trimmed copies of each line, but the
 * original lines, with their indentation and comments, are what get written back. Any I/O error
 * ends the pass silently.
 */
package com.galtalin.vault.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** Cleans up the common config file: drops an obsolete section and normalizes the Rift Step speed entry. */
public final class ArctaniasVaultConfigFileSanitizer {
    /**
     * Relative path, so it resolves against the process working directory.
     */
    private static final Path COMMON_CONFIG = Path.of("config/arctanias_vault", "arctanias_vault-common.toml");
    /**
     * Both constants carry a leading tab so inserted lines line up with the indented keys of the
     * block written for a fresh file.
     */
    private static final String RIFT_SPEED_COMMENT = "\t#Movement Speed effect amplifier during Rift Step. Minecraft amplifiers are zero-based; 10 means Speed XI.";
    private static final String RIFT_SPEED_KEY_DEFAULT = "\tspeedAmplifier = 10";

    private ArctaniasVaultConfigFileSanitizer() {
    }

    public static void sanitize() {
        try {
            // The directory is created first so that writing a fresh file does not fail on a
            // missing folder.
            Path parent = COMMON_CONFIG.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            if (!Files.exists(COMMON_CONFIG)) {
                // A fresh file already has the wanted content, so returning here skips the removal
                // and normalization steps.
                Files.writeString(COMMON_CONFIG, "\n[rift_step]\n\t#Movement Speed effect amplifier during Rift Step. Minecraft amplifiers are zero-based; 10 means Speed XI.\n\tspeedAmplifier = 10\n", StandardCharsets.UTF_8);
                return;
            }
            // Removal runs before normalization, so the indices found in normalizeRiftStepSpeed
            // refer to the list after the section is gone.
            List<String> lines = removeSection(Files.readAllLines(COMMON_CONFIG, StandardCharsets.UTF_8), "jack_daniels");
            ensureClientToggle(lines);
            normalizeRiftStepSpeed(lines);
            Files.write(COMMON_CONFIG, lines, StandardCharsets.UTF_8);
        } catch (IOException ignored) {
            // Best-effort cleanup; I/O failures are ignored.
        }
    }

    /**
     * Copies lines while a flag, reset at each header, says whether the current section is the
     * removed one; the header itself is dropped because the flag changes before the add. Lines
     * before the first header are always kept. Names compare after trimming and lowercasing, so "[
     * Foo ]" matches only a lowercase argument "foo".
     */
    private static List<String> removeSection(List<String> input, String removedSectionName) {
        List<String> output = new ArrayList<>(input.size() + 8);
        boolean removing = false;
        for (String line : input) {
            String trimmed = stripComment(line).trim();
            if (isSectionHeader(trimmed)) {
                removing = removedSectionName.equals(normalizedSectionName(trimmed));
            }
            if (!removing) {
                output.add(line);
            }
        }
        return output;
    }

    // Currently does nothing.
    private static void ensureClientToggle(List<String> lines) {
    }

    /**
     * One scan records the last [rift_step] header, the first header after it (or the list end)
     * and the last speedAmplifier key inside any rift_step section. Example: for [a], x=1,
     * [rift_step], y=2, [b] it finds sectionStart 2 and insertAt 4, so with no key the comment and
     * default go in at 4 and 5, just before [b].
     */
    private static void normalizeRiftStepSpeed(List<String> lines) {
        int sectionStart = -1;
        int insertAt = lines.size();
        int speedLine = -1;
        boolean inSection = false;
        for (int i = 0; i < lines.size(); i++) {
            String raw = lines.get(i);
            String line = stripComment(raw).trim();
            if (isSectionHeader(line)) {
                inSection = "rift_step".equals(normalizedSectionName(line));
                if (inSection) {
                    sectionStart = i;
                    // Reset so that a repeated rift_step header looks for its own end afresh.
                    insertAt = lines.size();
                } else if (sectionStart >= 0 && insertAt == lines.size()) {
                    insertAt = i;
                }
                continue;
            }
            if (!inSection || !"speedAmplifier".equals(keyName(line))) {
                continue;
            }
            speedLine = i;
        }

        // With a key present, only the exact value 1 is rewritten, keeping the line's indentation;
        // any other value, such as 3 or 10, stays as it is and nothing is inserted.
        if (speedLine >= 0) {
            String line = lines.get(speedLine);
            String value = valuePart(stripComment(line).trim());
            if ("1".equals(value)) {
                lines.set(speedLine, leadingWhitespace(line) + "speedAmplifier = 10");
            }
            return;
        }

        if (sectionStart >= 0) {
            lines.add(insertAt, RIFT_SPEED_COMMENT);
            lines.add(insertAt + 1, RIFT_SPEED_KEY_DEFAULT);
            return;
        }

        // A blank separator is added only after a non-empty last line, so an empty list gets the
        // header as its first line.
        if (!lines.isEmpty() && !lines.get(lines.size() - 1).isEmpty()) {
            lines.add("");
        }
        lines.add("[rift_step]");
        lines.add(RIFT_SPEED_COMMENT);
        lines.add(RIFT_SPEED_KEY_DEFAULT);
    }

    /**
     * Works on trimmed, comment-stripped text; "[]" counts as a header with an empty name.
     */
    private static boolean isSectionHeader(String trimmedLine) {
        return trimmedLine.length() >= 2 && trimmedLine.charAt(0) == '[' && trimmedLine.charAt(trimmedLine.length() - 1) == ']';
    }

    private static String normalizedSectionName(String trimmedLine) {
        if (!isSectionHeader(trimmedLine)) {
            return "";
        }
        return trimmedLine.substring(1, trimmedLine.length() - 1).trim().toLowerCase(Locale.ROOT);
    }

    /**
     * Returns the trimmed text before the first '=', or "" when there is none, so plain lines
     * never match a key.
     */
    private static String keyName(String trimmedLine) {
        if (trimmedLine.isEmpty()) {
            return "";
        }
        int equals = trimmedLine.indexOf('=');
        if (equals < 0) {
            return "";
        }
        return trimmedLine.substring(0, equals).trim();
    }

    private static String valuePart(String trimmedLine) {
        int equals = trimmedLine.indexOf('=');
        if (equals < 0) {
            return "";
        }
        return trimmedLine.substring(equals + 1).trim();
    }

    private static String leadingWhitespace(String line) {
        int index = 0;
        while (index < line.length() && Character.isWhitespace(line.charAt(index))) {
            index++;
        }
        return line.substring(0, index);
    }

    /**
     * Cuts at the first # outside double quotes, and a quote preceded by a backslash does not
     * toggle the state. Example: x = "a#b" # note becomes x = "a#b" followed by a space.
     */
    private static String stripComment(String line) {
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (c == '"' && (i == 0 || line.charAt(i - 1) != '\\')) {
                quoted = !quoted;
            }
            if (c == '#' && !quoted) {
                return line.substring(0, i);
            }
        }
        return line;
    }
}
