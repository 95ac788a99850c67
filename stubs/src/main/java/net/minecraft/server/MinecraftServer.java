// Stand-in for the host class net.minecraft.server.MinecraftServer: a plain replacement, not the original.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.scores.Scoreboard;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The integrated server: its levels (overworld, nether, end), player list, scoreboard, command
 * dispatcher and recipes. tick() is one server tick: ServerTickEvent START, each level's tick
 * (between LevelTickEvent START and END), each player's tick, ServerTickEvent END. Saved data lives in a store kept per dimension, which a
 * caller may hand to a later server to load what this one saved.
 */
public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Map<ResourceKey<Level>, Map<String, CompoundTag>> savedData;
    private final PlayerList playerList;
    private final Scoreboard scoreboard = new Scoreboard();
    private final Commands commands = new Commands();
    private final RecipeManager recipeManager = new RecipeManager();
    private RegistryAccess registryAccess = RegistryAccess.f_243945_;
    private final Map<ResourceLocation, LootTable> lootTables = new HashMap<>();
    private final Queue<Runnable> pendingTasks = new ConcurrentLinkedQueue<>();
    private boolean running;

    /** A server with nothing saved yet. */
    public MinecraftServer() {
        this(new HashMap<>());
    }

    /** A server whose saved data (by dimension, then name) is read from and written to the given store. */
    public MinecraftServer(Map<ResourceKey<Level>, Map<String, CompoundTag>> savedData) {
        this.savedData = savedData;
        this.playerList = new PlayerList(this);
        for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            addLevel(dimension);
        }
    }

    /** Adds a level for a further dimension (a mod's own). */
    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        ServerLevel level = new ServerLevel(this, dimension, savedData.computeIfAbsent(dimension, key -> new HashMap<>()));
        levels.put(dimension, level);
        return level;
    }

    /** Starts the server: its worldgen data is loaded, then it becomes the current one (ServerLifecycleHooks). */
    public void start() {
        running = true;
        loadWorldgen();
        ServerLifecycleHooks.handleServerAboutToStart(this);
    }

    /**
     * The worldgen of the mods' data packs: their registries (RegistryDataLoader), then each level's generation: a
     * plain generator with plains everywhere and sea level 63 (no terrain), and the structure sets' placements (seed 0).
     */
    private void loadWorldgen() {
        registryAccess = RegistryDataLoader.load();
        Holder<Biome> plains = registryAccess.<Biome>m_175515_(Registries.f_256952_)
                .m_203636_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("plains"))).orElseThrow();
        for (ServerLevel level : levels.values()) {
            level.m_7726_().setGeneration(new ChunkGenerator(new BiomeSource(plains), 63), new RandomState(),
                    ChunkGeneratorStructureState.createForNormal(0L, registryAccess.m_175515_(Registries.f_256998_)));
        }
    }

    public boolean isRunning() {
        return running;
    }

    // overworld
    public ServerLevel m_129783_() {
        return levels.get(Level.OVERWORLD);
    }

    // getLevel(dimension): null when there is none
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    // getAllLevels
    public Iterable<ServerLevel> m_129785_() {
        return Collections.unmodifiableCollection(levels.values());
    }

    // getPlayerList
    public PlayerList m_6846_() {
        return playerList;
    }

    // getScoreboard
    public Scoreboard m_129896_() {
        return scoreboard;
    }

    // createCommandSourceStack: the server console's own source (permission 4, in the overworld);
    // there is no console here, so what it is told goes nowhere
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(null, new Vec3(0.0D, 0.0D, 0.0D), m_129783_(), 4, "Server",
                Component.m_237113_("Server"), this, null);
    }

    public Commands getCommands() {
        return commands;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    /**
     * A loot table by id, read from its data file (data/<ns>/loot_tables/<path>.json) the first time it is asked
     * for, as the game's data load reads it: pools of item entries, with constant or uniform rolls. Each table read
     * is posted in a LootTableLoadEvent, whose listeners may add pools; an id with no file gives an empty table.
     */
    public LootTable getLootTable(ResourceLocation id) {
        return lootTables.computeIfAbsent(id, key -> {
            LootTable table = new LootTable();
            String path = "data/" + key.m_135827_() + "/loot_tables/" + key.m_135815_() + ".json";
            try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
                if (in == null) return table;
                JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement element : json.has("pools") ? json.getAsJsonArray("pools") : new JsonArray()) {
                    JsonObject pool = element.getAsJsonObject();
                    JsonElement rolls = pool.get("rolls");
                    LootPool.Builder builder = LootPool.m_79043_().m_165133_(rolls.isJsonObject()
                            ? UniformGenerator.m_165780_(rolls.getAsJsonObject().get("min").getAsFloat(), rolls.getAsJsonObject().get("max").getAsFloat())
                            : UniformGenerator.m_165780_(rolls.getAsFloat(), rolls.getAsFloat()));
                    for (JsonElement entry : pool.has("entries") ? pool.getAsJsonArray("entries") : new JsonArray()) {
                        JsonObject item = entry.getAsJsonObject();
                        builder.m_79076_(LootItem.m_79579_(ForgeRegistries.ITEMS.getValue(new ResourceLocation(item.get("name").getAsString())))
                                .m_79707_(item.has("weight") ? item.get("weight").getAsInt() : 1));
                    }
                    table.addPool(builder.m_79082_());
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            MinecraftForge.EVENT_BUS.post(new LootTableLoadEvent(key, table));
            return table;
        });
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    /** Hands a task to the server thread: it runs at the start of the next tick, in order. */
    public void execute(Runnable task) {
        pendingTasks.add(task);
    }

    /** Runs the tasks handed over so far (the server does this between ticks). */
    public void runPendingTasks() {
        Runnable task;
        while ((task = pendingTasks.poll()) != null) {
            task.run();
        }
    }

    /** One server tick (after the tasks handed over since the last one). */
    public void tick() {
        runPendingTasks();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        for (ServerLevel level : new ArrayList<>(levels.values())) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, level));
            level.tick();
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, level));
        }
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            player.m_8119_();
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Writes every level's dirty saved data to the store. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) {
            level.m_8895_().save();
        }
    }

    /** The store of saved data, by dimension then name (what saveAll wrote). */
    public Map<ResourceKey<Level>, Map<String, CompoundTag>> getSavedDataStore() {
        return savedData;
    }

    /** Stops the server: ServerStoppingEvent, players out, data saved, ServerStoppedEvent. */
    public void stop() {
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer player : new ArrayList<>(playerList.m_11314_())) {
            playerList.remove(player);
        }
        saveAll();
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent(this));
        ServerLifecycleHooks.handleServerStopped(this);
    }
}
