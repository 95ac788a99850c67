/*
 * Keeps an in-memory copy of the item tooltip config as section, then key, then raw value text,
 * and serves typed lookups from it. Each public getter first calls ensureLoaded. That method
 * creates the file from defaults if it is absent and re-reads it only when its modification time
 * differs from the last load. On a re-read it rewrites one outdated tooltip line, parses the text,
 * and appends any default entries still missing before parsing again. Values stay raw until read:
 * getBoolean and getString unquote them, and tooltipLines splits array text. The defaults class
 * reads the parsed map to decide what is missing.
 */
package com.galtalin.vault.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Standalone editable config for item names + custom hover tooltips.
 * Lives at config/arctanias_vault/arctanias_vault-item_tooltips.toml.
 * Uses a tiny TOML-like parser.
 */
public final class ArctaniasVaultEditableConfig {
    private static final Path CONFIG_PATH = Paths.get("config/arctanias_vault", "arctanias_vault-item_tooltips.toml");
    /**
     * Modification time in milliseconds of the last parsed file; MIN_VALUE never equals a real
     * stamp, so it forces a read.
     */
    private static long lastLoadedAt = Long.MIN_VALUE;
    private static boolean loaded = false;
    /**
     * Section names are kept as written in headers, case included, and values keep their quotes,
     * with comments stripped and multi-line arrays joined onto one line.
     */
    private static final Map<String, Map<String, String>> values = new HashMap<>();

    private ArctaniasVaultEditableConfig() {
    }

    /**
     * Clearing both fields forces the next ensureLoaded to re-read even when the file time is
     * unchanged; ensureLoaded is synchronized on the same class monitor as this block.
     */
    public static void loadNow() {
        synchronized (ArctaniasVaultEditableConfig.class) {
            loaded = false;
            lastLoadedAt = Long.MIN_VALUE;
        }
        ensureLoaded();
    }

    public static boolean dropPickMenuEnabled() {
        // True unless the key holds a literal false, since a missing or non-boolean value returns
        // the fallback.
        return getBoolean("items.asymptotic_pocket_pickaxe", "menu_enabled", true);
    }

    public static boolean tooltipEnabled(String itemKey) {
        return getBoolean("tooltips." + itemKey, "enabled", true);
    }

    /**
     * Returns the array entries as strings of the form COLOR|text, or an empty list when the key
     * is absent or its value is not bracketed.
     */
    public static List<String> tooltipLines(String itemKey) {
        ensureLoaded();
        String raw = getRaw("tooltips." + itemKey, "lines");
        if (raw == null) {
            return Collections.emptyList();
        }
        List<String> lines = parseStringList(raw);
        // Applies the same DARK_GRAY to GRAY line replacement as the file migration in
        // ensureLoaded, but only to the list returned for this item.
        if ("asymptotic_pocket_pickaxe".equals(itemKey)) {
            List<String> cleaned = new ArrayList<>(lines.size());
            for (String line : lines) {
                if ("DARK_GRAY|Right-click to open withdraw-only vault.".equals(line)) {
                    cleaned.add("GRAY|Right-click to open withdraw-only vault.");
                } else {
                    cleaned.add(line);
                }
            }
            return cleaned;
        }
        return lines;
    }

    public static boolean getBoolean(String section, String key, boolean fallback) {
        ensureLoaded();
        String raw = getRaw(section, key);
        if (raw == null) {
            return fallback;
        }
        // Example: "TRUE" in quotes unquotes to TRUE and lowercases to true, while yes or 1 return
        // the fallback.
        String cleaned = unquote(raw.trim()).toLowerCase(Locale.ROOT);
        if ("true".equals(cleaned)) {
            return true;
        }
        if ("false".equals(cleaned)) {
            return false;
        }
        return fallback;
    }

    public static String getString(String section, String key, String fallback) {
        ensureLoaded();
        String raw = getRaw(section, key);
        if (raw == null) {
            return fallback;
        }
        return unquote(raw.trim());
    }

    /**
     * Does no loading itself, so each public caller runs ensureLoaded first.
     */
    private static String getRaw(String section, String key) {
        Map<String, String> sec = values.get(section);
        if (sec == null) {
            return null;
        }
        return sec.get(key);
    }

    /**
     * Static synchronized, so it holds the class lock that loadNow also uses, and reloads never
     * overlap.
     */
    private static synchronized void ensureLoaded() {
        try {
            Path parent = CONFIG_PATH.getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }

            if (!Files.exists(CONFIG_PATH)) {
                writeDefaultFile();
            }

            // The same stamp as the last successful load means nothing changed, so the cached map
            // is reused.
            long stamp = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
            if (loaded && stamp == lastLoadedAt) {
                return;
            }

            String text = Files.readString(CONFIG_PATH, StandardCharsets.UTF_8);
            boolean migrated = false;
            // Replaces every occurrence in the whole text, then writes it back; the stamp is
            // re-read after the write so this write does not trigger another reload.
            if (text.contains("DARK_GRAY|Right-click to open withdraw-only vault.")) {
                text = text.replace("DARK_GRAY|Right-click to open withdraw-only vault.", "GRAY|Right-click to open withdraw-only vault.");
                migrated = true;
            }

            if (migrated) {
                Files.writeString(CONFIG_PATH, text, StandardCharsets.UTF_8,
                        StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.CREATE);
                stamp = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
            }

            // Parsing must come first because missingDefaultAdditions reads the parsed map. The
            // appended text is parsed again so the new keys become visible, and the stamp is taken
            // after the append for the same reason as above.
            parseText(text);
            String missingDefaults = missingDefaultAdditions();
            if (!missingDefaults.isEmpty()) {
                Files.writeString(CONFIG_PATH, missingDefaults, StandardCharsets.UTF_8, StandardOpenOption.APPEND);
                text = text + missingDefaults;
                stamp = Files.getLastModifiedTime(CONFIG_PATH).toMillis();
                parseText(text);
            }

            loaded = true;
            lastLoadedAt = stamp;
        } catch (Exception e) {
            // On any exception the map is emptied, so every getter returns its fallback;
            // lastLoadedAt is left unchanged.
            values.clear();
            loaded = true;
        }
    }

    /**
     * Rebuilds the map from scratch. Key lines before any header are skipped, a later duplicate
     * key overwrites an earlier one, and a repeated header adds to the existing section map.
     * Splitting on \R with limit -1 handles any line ending.
     */
    private static void parseText(String text) {
        values.clear();
        String section = "";
        String[] lines = text.split("\\R", -1);
        for (int index = 0; index < lines.length; index++) {
            String line = stripComment(lines[index]).trim();
            if (line.isEmpty()) {
                continue;
            }
            if (line.startsWith("[") && line.endsWith("]")) {
                section = line.substring(1, line.length() - 1).trim();
                values.computeIfAbsent(section, ignored -> new LinkedHashMap<>());
                continue;
            }
            int equals = line.indexOf('=');
            if (equals < 0 || section.isEmpty()) {
                continue;
            }
            String key = line.substring(0, equals).trim();
            String value = line.substring(equals + 1).trim();

            // An array opened but not closed on its line takes following lines, space-joined, up
            // to one ending in ]. Example: lines = ["A", then "B"] gives ["A", "B"].
            if (value.startsWith("[") && !value.endsWith("]")) {
                StringBuilder builder = new StringBuilder(value);
                while (index + 1 < lines.length) {
                    index++;
                    String continuation = stripComment(lines[index]).trim();
                    if (!continuation.isEmpty()) {
                        builder.append(' ').append(continuation);
                    }
                    if (continuation.endsWith("]")) {
                        break;
                    }
                }
                value = builder.toString();
            }

            values.computeIfAbsent(section, ignored -> new LinkedHashMap<>()).put(key, value);
        }
    }

    private static String missingDefaultAdditions() {
        return ArctaniasVaultTooltipDefaults.missingDefaultAdditions();
    }

    private static void writeDefaultFile() throws IOException {
        Files.writeString(CONFIG_PATH, defaultFile(), StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }

    private static String defaultFile() {
        return ArctaniasVaultTooltipDefaults.defaultFile();
    }
    /**
     * Builds one tooltip section in the same text layout as the defaults class, escaping
     * backslashes before quotes.
     */
    private static String tooltipSection(String key, boolean enabled, String... lines) {
        StringBuilder out = new StringBuilder();
        out.append("[tooltips.").append(key).append("]\n");
        out.append("enabled = ").append(enabled).append('\n');
        out.append("lines = [");
        for (int i = 0; i < lines.length; i++) {
            if (i > 0) {
                out.append(", ");
            }
            out.append('"').append(lines[i].replace("\\", "\\\\").replace("\"", "\\\"")).append('"');
        }
        out.append("]\n\n");
        return out.toString();
    }

    /**
     * A backslash skips the next character, so \" does not toggle the quote state, and a # outside
     * quotes cuts the line.
     */
    private static String stripComment(String line) {
        boolean inString = false;
        boolean escaping = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (escaping) {
                escaping = false;
                continue;
            }
            if (c == '\\') {
                escaping = true;
                continue;
            }
            if (c == '"') {
                inString = !inString;
                continue;
            }
            if (!inString && c == '#') {
                return line.substring(0, i);
            }
        }
        return line;
    }

    /**
     * Splits on commas outside quotes, drops the quote characters and keeps each escaped character
     * literally, skipping empty items. Example: ["GRAY|a, b", "X"] gives GRAY|a, b and X.
     */
    private static List<String> parseStringList(String raw) {
        String trimmed = raw.trim();
        if (!trimmed.startsWith("[") || !trimmed.endsWith("]")) {
            return Collections.emptyList();
        }
        List<String> out = new ArrayList<>();
        String inner = trimmed.substring(1, trimmed.length() - 1);
        StringBuilder current = new StringBuilder();
        boolean inString = false;
        boolean escaping = false;
        for (int i = 0; i < inner.length(); i++) {
            char c = inner.charAt(i);
            if (escaping) {
                current.append(c);
                escaping = false;
                continue;
            }
            if (c == '\\') {
                escaping = true;
                continue;
            }
            if (c == '"') {
                inString = !inString;
                continue;
            }
            if (!inString && c == ',') {
                String value = current.toString().trim();
                if (!value.isEmpty()) {
                    out.add(value);
                }
                current.setLength(0);
                continue;
            }
            current.append(c);
        }
        String last = current.toString().trim();
        if (!last.isEmpty()) {
            out.add(last);
        }
        return out;
    }

    /**
     * Strips the quotes only when both ends have one, then turns \" back into a quote and \\ into
     * a backslash.
     */
    private static String unquote(String value) {
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1).replace("\\\"", "\"").replace("\\\\", "\\");
        }
        return value;
    }
}
