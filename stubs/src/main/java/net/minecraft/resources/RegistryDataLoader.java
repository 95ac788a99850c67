// Stand-in for the host class net.minecraft.resources.RegistryDataLoader: a plain replacement, not the original.
package net.minecraft.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiConsumer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraftforge.fml.loading.StandInLauncher;
import net.minecraftforge.registries.ForgeRegistry;

/**
 * A world's worldgen registries, loaded at a server start from the data the mods ship (each mod's files, found as the
 * mod loading finds them): the game's own biomes (their data is not here, so each is a plain biome known by its id)
 * with the biome tags of data/<ns>/tags/worldgen/biome, each data/<ns>/worldgen/structure/<path>.json decoded by the
 * codec of the structure type it names, and each worldgen/structure_set/<path>.json with its random-spread placement.
 * A file that does not load fails the start, as it fails the game's world load.
 */
public final class RegistryDataLoader {
    /** The game's own biomes. */
    private static final String BIOMES = "the_void plains sunflower_plains snowy_plains ice_spikes desert swamp mangrove_swamp"
            + " forest flower_forest birch_forest dark_forest old_growth_birch_forest old_growth_pine_taiga"
            + " old_growth_spruce_taiga taiga snowy_taiga savanna savanna_plateau windswept_hills windswept_gravelly_hills"
            + " windswept_forest windswept_savanna jungle sparse_jungle bamboo_jungle badlands eroded_badlands wooded_badlands"
            + " meadow cherry_grove grove snowy_slopes frozen_peaks jagged_peaks stony_peaks river frozen_river beach"
            + " snowy_beach stony_shore warm_ocean lukewarm_ocean deep_lukewarm_ocean ocean deep_ocean cold_ocean"
            + " deep_cold_ocean frozen_ocean deep_frozen_ocean mushroom_fields dripstone_caves lush_caves deep_dark"
            + " nether_wastes warped_forest crimson_forest soul_sand_valley basalt_deltas the_end end_highlands end_midlands"
            + " small_end_islands end_barrens";

    private RegistryDataLoader() {
    }

    /** The biome, structure and structure-set registries of the mods' data. */
    public static RegistryAccess load() {
        Map<String, List<JsonObject>> data = read();
        MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.f_256952_);
        for (String name : BIOMES.split(" ")) {
            biomes.register(new ResourceLocation(name), new Biome());
        }
        each(data, "tags/worldgen/biome/", (id, files) -> files.forEach(json -> {
            List<Holder<Biome>> holders = new ArrayList<>();
            json.getAsJsonArray("values").forEach(value -> holders.add(holder(biomes, value.getAsString(), id)));
            biomes.bindTag(id, holders);
        }));
        MappedRegistry<Structure> structures = new MappedRegistry<>(Registries.f_256944_);
        RegistryOps<JsonElement> ops = new RegistryOps<>(JsonOps.INSTANCE, biomes);
        each(data, "worldgen/structure/", (id, files) -> {
            JsonObject json = files.get(files.size() - 1);
            StructureType<?> type = ForgeRegistry.of(Registries.f_256938_).getValue(new ResourceLocation(json.get("type").getAsString()));
            if (type == null) throw new IllegalStateException(id + " names an unknown structure type " + json.get("type"));
            structures.register(id, type.codec().parse(ops, json).getOrThrow(false, error -> {
                throw new IllegalStateException(id + ": " + error);
            }));
        });
        MappedRegistry<StructureSet> sets = new MappedRegistry<>(Registries.f_256998_);
        each(data, "worldgen/structure_set/", (id, files) -> {
            JsonObject json = files.get(files.size() - 1);
            List<Holder<Structure>> members = new ArrayList<>();
            json.getAsJsonArray("structures").forEach(entry ->
                    members.add(holder(structures, entry.getAsJsonObject().get("structure").getAsString(), id)));
            JsonObject placement = json.getAsJsonObject("placement");
            if (!new ResourceLocation(placement.get("type").getAsString()).equals(new ResourceLocation("random_spread"))) {
                throw new IllegalStateException(id + ": only random_spread placements are read here, not " + placement.get("type"));
            }
            sets.register(id, new StructureSet(members, new RandomSpreadStructurePlacement(placement.get("spacing").getAsInt(),
                    placement.get("separation").getAsInt(), placement.get("salt").getAsInt())));
        });
        return new RegistryAccess(Map.of(Registries.f_256952_, biomes, Registries.f_256944_, structures, Registries.f_256998_, sets));
    }

    private static <T> Holder<T> holder(MappedRegistry<T> registry, String name, ResourceLocation file) {
        return registry.m_203636_(ResourceKey.m_135785_(registry.key(), new ResourceLocation(name)))
                .orElseThrow(() -> new IllegalStateException(file + " names " + name + ", which is not in " + registry.key()));
    }

    /** Hands each id of a data/<ns>/<folder><path>.json file its JSON, one per mod that ships it. */
    private static void each(Map<String, List<JsonObject>> data, String folder, BiConsumer<ResourceLocation, List<JsonObject>> action) {
        data.forEach((path, files) -> {
            String[] parts = path.split("/", 3);
            if (parts[2].startsWith(folder)) {
                action.accept(new ResourceLocation(parts[1], parts[2].substring(folder.length(), parts[2].length() - ".json".length())), files);
            }
        });
    }

    /** The worldgen JSON files of the mods, by path. */
    private static Map<String, List<JsonObject>> read() {
        Map<String, List<JsonObject>> files = new TreeMap<>();
        try {
            Enumeration<URL> mods = Thread.currentThread().getContextClassLoader().getResources("META-INF/mods.toml");
            while (mods.hasMoreElements()) {
                StandInLauncher.walkModRoot(mods.nextElement(), path -> path.startsWith("data/") && path.contains("/worldgen/")
                        && path.endsWith(".json"), (path, bytes) -> files.computeIfAbsent(path, key -> new ArrayList<>())
                        .add(JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8)).getAsJsonObject()));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return files;
    }
}
