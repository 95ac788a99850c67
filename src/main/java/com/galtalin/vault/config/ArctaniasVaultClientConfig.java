/*
 * Reads one boolean, disable_custom_title_screen, from a TOML-like file whose path is resolved
 * against the working directory, using a small line parser. Each call to disableCustomTitleScreen
 * first makes sure the file exists and holds the key, adding a default if it does not. It then
 * re-parses only when the file's modification time differs from the one recorded at the last
 * parse. The result is kept in static fields, and an exception anywhere leaves the setting false.
 */
package com.galtalin.vault.config;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class ArctaniasVaultClientConfig {
    private static final Path CONFIG_PATH = Paths.get(
            "config",
            "arctanias_vault-common.toml"
    );

    private static final String KEY_DISABLE_CUSTOM_TITLE_SCREEN = "disable_custom_title_screen";

    private static final String CLIENT_SECTION = "[client]";

    private static final String DEFAULT_CLIENT_SECTION =
            "\n" +
                    CLIENT_SECTION + "\n" +
                    "\t#Set this to true to use the normal Minecraft default title screen instead of the custom Galtalin title screen.\n" +
                    "\t" + KEY_DISABLE_CUSTOM_TITLE_SCREEN + " = false\n";

    /**
     * Holds the cache state: loaded stays false until the first attempt finishes, and lastLoadedAt
     * is compared against the file's current timestamp.
     */
    private static long lastLoadedAt = Long.MIN_VALUE;
    private static boolean loaded = false;
    private static boolean disableCustomTitleScreen = false;

    private ArctaniasVaultClientConfig() {}

    public static boolean disableCustomTitleScreen() {
        ensureLoaded();
        return disableCustomTitleScreen;
    }

    private static void ensureLoaded() {
        try {
            // This runs before the timestamp is read, so any default it writes is already covered
            // by that timestamp.
            ensureFileExistsAndHasSetting();

            long modifiedAt = Files.getLastModifiedTime(CONFIG_PATH).toMillis();

            // Any timestamp change, forward or backward, forces a full re-read.
            if (loaded && modifiedAt == lastLoadedAt) {
                return;
            }

            boolean foundSetting = false;
            boolean enabled = false;

            // Section headers are skipped, so the key counts in any section, and if it appears
            // more than once the last occurrence wins.
            for (String rawLine : Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8)) {
                String line = stripComment(rawLine).trim();

                if (line.isEmpty() || line.startsWith("[")) {
                    continue;
                }

                int equals = line.indexOf('=');

                if (equals < 0) {
                    continue;
                }

                String key = line.substring(0, equals).trim();

                if (!KEY_DISABLE_CUSTOM_TITLE_SCREEN.equals(key)) {
                    continue;
                }

                String rawValue = unquote(line.substring(equals + 1).trim())
                        .toLowerCase(Locale.ROOT);

                // Matching is case-insensitive: TRUE, Yes, 1 and on all disable the custom screen,
                // while any other value, such as false or 2, does not.
                enabled = rawValue.equals("true")
                        || rawValue.equals("yes")
                        || rawValue.equals("1")
                        || rawValue.equals("on");

                foundSetting = true;
            }

            // A file without the key leaves the custom screen enabled.
            disableCustomTitleScreen = foundSetting && enabled;
            lastLoadedAt = modifiedAt;
            loaded = true;
        } catch (Exception ignored) {
            // If reading the config fails for any reason, default to enabling the custom title screen.
            disableCustomTitleScreen = false;
            loaded = true;
        }
    }

    /**
     * CREATE_NEW throws if the file appears between the existence check and the write, and
     * ensureLoaded's catch then applies.
     */
    private static void ensureFileExistsAndHasSetting() throws IOException {
        Path parent = CONFIG_PATH.getParent();

        if (parent != null) {
            Files.createDirectories(parent);
        }

        if (!Files.exists(CONFIG_PATH)) {
            Files.writeString(
                    CONFIG_PATH,
                    DEFAULT_CLIENT_SECTION,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.CREATE_NEW
            );

            return;
        }

        boolean hasKey = false;
        int clientHeaderIndex = -1;
        int index = -1;
        List<String> lines = Files.readAllLines(CONFIG_PATH, StandardCharsets.UTF_8);

        for (String rawLine : lines) {
            index++;
            String line = stripComment(rawLine).trim();

            // Only the first header that matches exactly after trimming is recorded, so "[ client
            // ]" does not count.
            if (clientHeaderIndex < 0 && CLIENT_SECTION.equals(line)) {
                clientHeaderIndex = index;
            }

            if (line.isEmpty() || line.startsWith("[")) {
                continue;
            }

            int equals = line.indexOf('=');

            if (equals < 0) {
                continue;
            }

            String key = line.substring(0, equals).trim();

            // The search stops at the first match anywhere in the file, not only inside [client].
            if (KEY_DISABLE_CUSTOM_TITLE_SCREEN.equals(key)) {
                hasKey = true;
                break;
            }
        }

        // The default is inserted directly after the header. For example, ["[general]",
        // "[client]", "x = 1"] gets the key at index 2, ahead of x = 1. Without a header, a whole
        // new [client] section is appended.
        if (!hasKey && clientHeaderIndex >= 0) {
            List<String> updated = new ArrayList<>(lines);
            updated.add(clientHeaderIndex + 1, "\t" + KEY_DISABLE_CUSTOM_TITLE_SCREEN + " = false");
            Files.write(CONFIG_PATH, updated, StandardCharsets.UTF_8);
        } else if (!hasKey) {
            Files.writeString(
                    CONFIG_PATH,
                    DEFAULT_CLIENT_SECTION,
                    StandardCharsets.UTF_8,
                    StandardOpenOption.APPEND
            );
        }
    }

    /**
     * Cuts at the first # outside double quotes: key = "a#b" # note becomes key = "a#b" . A
     * backslash skips the next character, even outside quotes.
     */
    private static String stripComment(String value) {
        boolean inQuotes = false;
        boolean escaped = false;

        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);

            if (escaped) {
                escaped = false;
                continue;
            }

            if (c == '\\') {
                escaped = true;
                continue;
            }

            if (c == '"') {
                inQuotes = !inQuotes;
                continue;
            }

            if (!inQuotes && c == '#') {
                return value.substring(0, i);
            }
        }

        return value;
    }

    private static String unquote(String value) {
        // Only double quotes are removed, so "TRUE" becomes TRUE while 'true' stays quoted and
        // reads as false.
        if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
            return value.substring(1, value.length() - 1)
                    .replace("\\\"", "\"")
                    .replace("\\\\", "\\");
        }

        return value;
    }
}
