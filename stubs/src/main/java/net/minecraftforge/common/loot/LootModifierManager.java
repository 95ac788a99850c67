// Stand-in for the host class net.minecraftforge.common.loot.LootModifierManager: a plain replacement, not the original.
package net.minecraftforge.common.loot;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.JsonOps;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * Loads the global loot modifiers the data lists and applies them to generated loot.
 * data/forge/loot_modifiers/global_loot_modifiers.json (every copy on the class path, in order)
 * lists modifier ids under "entries" ("replace": true drops the ones listed before it); each id
 * ns:path is read from data/ns/loot_modifiers/path.json and built by the codec registered under
 * its "type". Loaded on first use, after registration.
 */
public final class LootModifierManager {
    private static List<IGlobalLootModifier> modifiers;

    private LootModifierManager() {
    }

    /** The loaded modifiers, in the order they apply. */
    public static synchronized List<IGlobalLootModifier> getModifiers() {
        if (modifiers == null) {
            modifiers = Collections.unmodifiableList(load(LootModifierManager.class.getClassLoader()));
        }
        return modifiers;
    }

    /** Runs the loot through every modifier in turn, as loot tables do after rolling. */
    public static ObjectArrayList<ItemStack> modifyLoot(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        ObjectArrayList<ItemStack> loot = generatedLoot;
        for (IGlobalLootModifier modifier : getModifiers()) {
            loot = modifier.apply(loot, context);
        }
        return loot;
    }

    private static List<IGlobalLootModifier> load(ClassLoader loader) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        try {
            Enumeration<URL> lists = loader.getResources("data/forge/loot_modifiers/global_loot_modifiers.json");
            while (lists.hasMoreElements()) {
                JsonObject list = read(lists.nextElement()).getAsJsonObject();
                if (list.has("replace") && list.get("replace").getAsBoolean()) {
                    ids.clear();
                }
                for (JsonElement entry : list.getAsJsonArray("entries")) {
                    ids.add(new ResourceLocation(entry.getAsString()));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to read global_loot_modifiers.json", e);
        }
        ForgeRegistry<?> serializers = ForgeRegistry.of(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS);
        List<IGlobalLootModifier> loaded = new ArrayList<>();
        for (ResourceLocation id : ids) {
            String path = "data/" + id.m_135827_() + "/loot_modifiers/" + id.m_135815_() + ".json";
            URL url = loader.getResource(path);
            if (url == null) {
                throw new IllegalStateException("Missing loot modifier " + id + " (" + path + ")");
            }
            JsonObject json;
            try {
                json = read(url).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Failed to read " + path, e);
            }
            ResourceLocation type = new ResourceLocation(json.get("type").getAsString());
            Object codec = serializers.getValue(type);
            if (!(codec instanceof Codec<?> modifierCodec)) {
                throw new IllegalStateException("Unknown loot modifier type " + type + " in " + path);
            }
            Object modifier = modifierCodec.parse(JsonOps.INSTANCE, json)
                    .getOrThrow(false, message -> { });
            loaded.add((IGlobalLootModifier) modifier);
        }
        return loaded;
    }

    private static JsonElement read(URL url) throws IOException {
        try (InputStream in = url.openStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }
}
