// Stand-in for the host class vazkii.patchouli.common.book.BookRegistry: a plain replacement, not the original.
package vazkii.patchouli.common.book;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.registries.ForgeRegistries;
import vazkii.patchouli.client.book.BookEntry;

/**
 * The loaded books, by id. On first use the books the mods ship are read:
 * data/ns/patchouli_books/name/book.json makes book ns:name; its entries are the JSON files under
 * (assets when the book sets "use_resource_pack", else data)/ns/patchouli_books/name/en_us/entries/.
 * An entry maps to itself the item of each "patchouli:spotlight" page and each item of its
 * "extra_recipe_mappings" (item id to page), at spread page / 2. An entry that names an
 * advancement is locked (no advancements are earned here).
 */
public final class BookRegistry {
    private static final Pattern BOOK_JSON = Pattern.compile("data/([^/]+)/patchouli_books/([^/]+)/book\\.json");

    public static final BookRegistry INSTANCE = new BookRegistry();

    public final Map<ResourceLocation, Book> books = new LinkedHashMap<>();

    private BookRegistry() {
        Map<String, String> files = readModFiles();
        for (Map.Entry<String, String> file : files.entrySet()) {
            Matcher matcher = BOOK_JSON.matcher(file.getKey());
            if (matcher.matches()) {
                loadBook(matcher.group(1), matcher.group(2), JsonParser.parseString(file.getValue()).getAsJsonObject(), files);
            }
        }
    }

    private void loadBook(String namespace, String name, JsonObject json, Map<String, String> files) {
        ResourceLocation id = new ResourceLocation(namespace, name);
        ItemStack bookItem = ItemStack.f_41583_;
        if (json.has("custom_book_item")) {
            Item item = item(json.get("custom_book_item").getAsString());
            if (item != null) {
                bookItem = new ItemStack(item);
            }
        }
        Book book = new Book(id, bookItem);
        boolean resourcePack = json.has("use_resource_pack") && json.get("use_resource_pack").getAsBoolean();
        String entriesDir = (resourcePack ? "assets/" : "data/") + namespace + "/patchouli_books/" + name + "/en_us/entries/";
        for (Map.Entry<String, String> file : files.entrySet()) {
            String path = file.getKey();
            if (!path.startsWith(entriesDir) || !path.endsWith(".json")) {
                continue;
            }
            String entryPath = path.substring(entriesDir.length(), path.length() - ".json".length());
            JsonObject entryJson = JsonParser.parseString(file.getValue()).getAsJsonObject();
            BookEntry entry = new BookEntry(new ResourceLocation(namespace, entryPath));
            entry.setLocked(entryJson.has("advancement"));
            if (entryJson.has("pages")) {
                int page = 0;
                for (JsonElement pageJson : entryJson.getAsJsonArray("pages")) {
                    JsonObject pageObject = pageJson.getAsJsonObject();
                    if (pageObject.has("type") && pageObject.get("type").getAsString().equals("patchouli:spotlight")
                            && pageObject.has("item")) {
                        map(book, entry, pageObject.get("item").getAsString(), page);
                    }
                    page++;
                }
            }
            if (entryJson.has("extra_recipe_mappings")) {
                for (Map.Entry<String, JsonElement> mapping : entryJson.getAsJsonObject("extra_recipe_mappings").entrySet()) {
                    map(book, entry, mapping.getKey(), mapping.getValue().getAsInt());
                }
            }
        }
        books.put(id, book);
    }

    private static void map(Book book, BookEntry entry, String itemString, int page) {
        // An item string may carry a count or NBT after the id ("ns:item#2", "ns:item{...}").
        String itemId = itemString.split("[#{,]", 2)[0].trim();
        Item item = item(itemId);
        if (item != null) {
            book.getContents().addRecipeMapping(new ItemStack(item), entry, page / 2);
        }
    }

    private static Item item(String id) {
        ResourceLocation location = new ResourceLocation(id);
        return ForgeRegistries.ITEMS.containsKey(location) ? ForgeRegistries.ITEMS.getValue(location) : null;
    }

    /** The Patchouli book files (path to text) in the mods: the class path roots with a META-INF/mods.toml. */
    private static Map<String, String> readModFiles() {
        Map<String, String> files = new TreeMap<>();
        try {
            Enumeration<URL> modFiles = BookRegistry.class.getClassLoader().getResources("META-INF/mods.toml");
            while (modFiles.hasMoreElements()) {
                StandInLauncher.walkModRoot(modFiles.nextElement(), BookRegistry::isBookFile,
                        (path, bytes) -> files.put(path, new String(bytes, StandardCharsets.UTF_8)));
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read the mods' Patchouli books", e);
        }
        return files;
    }

    private static boolean isBookFile(String path) {
        return (path.startsWith("data/") || path.startsWith("assets/")) && path.contains("/patchouli_books/")
                && path.endsWith(".json");
    }
}
