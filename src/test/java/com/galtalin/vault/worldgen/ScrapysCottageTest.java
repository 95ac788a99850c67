/*
 * Tests Scrapy's Cottage on the running test server: its generation stub and piece, the locate
 * command taken over at permission level 2, the per-chunk locate cooldown, and the flat snowy
 * footprint check. The @BeforeEach method reads the level, the world's first chunk generator and
 * the cottage structure. Players made through player are logged out by @AfterEach, which also puts
 * the first generator back. answer ticks the server until the locate search prints its final line.
 */
package com.galtalin.vault.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Scrapy's Cottage. The server's start reads the shipped structure (its biomes from the biome tag it names) and the
 * structure set's placement; its world has plains everywhere, and a test may give it another biome. The cottage
 * template (.nbt) is a scene and is not shipped, so the template manager gives the empty template.
 */
class ScrapysCottageTest {
    /**
     * Registry id shared by the structure, its structure type and its piece type.
     */
    private static final ResourceLocation ID = new ResourceLocation("arctanias_vault", "scrapys_cottage");
    /**
     * The plain form of the command; the permission-2 test sends a namespaced form with extra
     * spaces instead.
     */
    private static final String COMMAND = "/locate structure arctanias_vault:scrapys_cottage";

    /**
     * Every player made by player, so that logout can remove each one after the test.
     */
    private final List<ServerPlayer> players = new ArrayList<>();
    private ServerLevel level;
    /**
     * The generator the world starts with; a test that swaps in a snowy-plains generator gets this
     * one restored afterwards.
     */
    private ChunkGenerator plain;
    private Structure cottage;

    /**
     * Logs a player in at y 70 with the given permission level and records it for logout.
     */
    private ServerPlayer player(double x, double z, int permission) {
        ServerPlayer player = Host.player(x, 70.0D, z);
        player.setPermissionLevel(permission);
        players.add(player);
        return player;
    }

    @BeforeEach
    void cottage() {
        level = Host.overworld();
        plain = level.m_7726_().m_8481_();
        cottage = level.m_9598_().<Structure>m_175515_(Registries.f_256944_).m_7745_(ID);
    }

    @AfterEach
    void logout() {
        players.forEach(player -> Host.server().m_6846_().remove(player));
        // Putting the first generator back keeps one test's snowy world out of the next test.
        generate(plain);
    }

    private static JsonObject data(String path) throws Exception {
        // Reads a data file from the test classpath under data/arctanias_vault/, so the test
        // checks the same JSON the mod ships.
        try (InputStream in = ScrapysCottageTest.class.getClassLoader().getResourceAsStream("data/arctanias_vault/" + path)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void generate(ChunkGenerator generator) {
        // Only the generator changes; the other two arguments are read back from the current chunk
        // source.
        level.m_7726_().setGeneration(generator, level.m_7726_().m_214994_(), level.m_7726_().m_255415_());
    }

    private Holder<Biome> biome(String id) {
        // Looks the biome up in the level's registry, and orElseThrow fails the test for an
        // unknown id.
        return level.m_9598_().<Biome>m_175515_(Registries.f_256952_)
                .m_203636_(ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(id))).orElseThrow();
    }

    private static List<String> chat(ServerPlayer player) {
        return player.getChatMessages().stream().map(Component::getString).toList();
    }

    /** Runs server ticks until the search has answered (a line that is not a progress line), at most 2000. */
    private static String answer(ServerPlayer player) {
        // A final answer starts with "No available" or "A physically"; the progress lines begin
        // otherwise, so they keep the loop going.
        for (int i = 0; i < 2000; i++) {
            Host.tick(1);
            List<String> lines = chat(player);
            // Needs at least one chat line, which the command's opening "Searching for…" line
            // already gives before the first tick.
            String last = lines.get(lines.size() - 1);
            if (last.startsWith("No available") || last.startsWith("A physically")) return last;
        }
        // After 2000 ticks with no answer, the whole chat is returned so that the failing
        // assertion shows what the search printed.
        return String.join("\n", chat(player));
    }

    @Test
    void cottagePieceIsDecidedAtTheTemplateSizeCheckAndNotPlaced() {
        // J30: the structure type and the piece type are registered under the cottage's id
        assertSame(ScrapysCottageRegistration.TYPE, ForgeRegistry.of(Registries.f_256938_).getValue(ID));
        assertSame(ScrapysCottageRegistration.PIECE, ForgeRegistry.of(Registries.f_256786_).getValue(ID));
        StructureTemplateManager templates = new StructureTemplateManager();
        ChunkGenerator generator = level.m_7726_().m_8481_();
        // Chunk (4, -3) covers x 64..79 and z -48..-33, so the stub's position (72, 64, -40) lies
        // 8 blocks into it on both axes, and the box given to the piece below is that chunk's full
        // column from y -64 to 319.
        ChunkPos chunk = new ChunkPos(4, -3);
        RandomSource random = RandomSource.m_216335_(7L);
        Structure.GenerationStub stub = ((ScrapysCottageStructure) cottage).m_214086_(
                new Structure.GenerationContext(generator, new RandomState(), templates, random, chunk, level)).orElseThrow();
        assertEquals(new BlockPos(72, 64, -40), stub.position());
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        stub.generator().accept(builder);
        StructureStart start = new StructureStart(cottage, builder);
        // The first piece of the start is the cottage piece.
        ScrapysCottagePiece piece = (ScrapysCottagePiece) start.m_73602_().get(0);

        piece.m_213694_(new WorldGenRegion(level), null, generator, random,
                new BoundingBox(64, -64, -48, 79, 319, -33), chunk, stub.position());

        // with no .nbt shipped the template is empty (size 0), so the piece rejects at its height-9 check
        assertNull(piece.physicalLocation());
        assertFalse(piece.physicallyPresent(level.m_6325_(4, -3)));
        assertNull(ScrapysCottageLocate.physicalLocation(start, level.m_6325_(4, -3)));
        // Saving records CottageDecided true and CottagePlaced false, and loading that tag and
        // saving again must give an equal tag, so both flags survive a reload.
        CompoundTag saved = new CompoundTag();
        piece.m_183620_(new StructurePieceSerializationContext(templates), saved);
        assertTrue(saved.m_128471_("CottageDecided"));
        assertFalse(saved.m_128471_("CottagePlaced"));
        ScrapysCottagePiece reloaded = (ScrapysCottagePiece) ScrapysCottageRegistration.PIECE
                .load(new StructurePieceSerializationContext(templates), saved);
        CompoundTag again = new CompoundTag();
        reloaded.m_183620_(new StructurePieceSerializationContext(templates), again);
        assertEquals(saved, again);
    }

    @Test
    void locateAtPermissionTwoSearchesOverTicksAndReportsNoPlacedCottage() {
        // Every biome query now answers snowy_plains, so the search has candidates to verify.
        generate(new ChunkGenerator(new BiomeSource(biome("minecraft:snowy_plains")), 63));
        ServerPlayer player = player(-7100.0D, -250.0D, 2);

        // The namespaced form, with a doubled space and a trailing space, still returns 1, so the
        // takeover matches more than the exact text of COMMAND.
        assertEquals(1, player.chatCommand("/minecraft:locate  structure arctanias_vault:scrapys_cottage "));

        assertTrue(chat(player).stream().anyMatch(line -> line.startsWith("Searching for a physically placed Scrapy's Cottage.")));
        // 1681 candidates, all in snowy_plains, none cooling: the nearest 128 are loaded and none holds a placed cottage
        assertEquals("No available physically placed Scrapy's Cottage found after checking 128 candidates."
                + " Recently located cottages are skipped for 10 real-life minutes; search from another area or try again later.",
                answer(player));
        assertTrue(chat(player).contains("Verifying up to 128 snowy land candidates; coordinates will appear only after a cottage has placed."));
        assertTrue(chat(player).contains("Still searching: 120 candidates checked; none has placed yet."));
        // No chunk tickets remain once the search has answered.
        assertTrue(level.m_7726_().getTickets().isEmpty());
    }

    @Test
    void fromThePlainStartLocateSkipsCandidatesOutsideTheShippedTagBiomes() throws Exception {
        // A permission-2 player in the world's default plains.
        ServerPlayer player = player(-7000.0D, 0.0D, 2);

        player.chatCommand(COMMAND);

        // decoded from the shipped JSON: the biomes of the tag it names, not the plains of the server's world
        JsonObject tag = data("tags/worldgen/biome/has_structure/scrapys_cottage.json");
        tag.getAsJsonArray("values").forEach(id -> assertTrue(cottage.m_226559_().m_203333_(biome(id.getAsString())), id.toString()));
        // The whole world is plains, and plains is outside the biome set, so every candidate is
        // skipped and the answer counts 0.
        assertFalse(cottage.m_226559_().m_203333_(biome("minecraft:plains")));
        assertTrue(answer(player).startsWith("No available physically placed Scrapy's Cottage found after checking 0 candidates."));
        assertTrue(level.m_7726_().getTickets().isEmpty());
    }

    @Test
    void belowPermissionTwoTheVanillaCommandRuns() {
        // At permission level 0, the command is left to the dispatcher.
        ServerPlayer player = player(-7000.0D, 100.0D, 0);

        player.chatCommand(COMMAND);
        Host.tick(5);

        // not taken over: the line went on to the dispatcher, where this stand-in has no vanilla locate
        assertFalse(chat(player).isEmpty());
        // Some reply did arrive, but none mentions the cottage, so the takeover did not run.
        assertTrue(chat(player).stream().noneMatch(line -> line.contains("Scrapy's Cottage")));
    }

    @Test
    void cooldownIsSharedPerChunkForTenMinutesAndSaved() {
        long chunk = new ChunkPos(90000, 90000).m_45588_();
        long now = 1_000_000L;
        // The cooldown is fetched from the level's saved data under DATA_NAME, loaded if present
        // and created otherwise.
        CottageLocateCooldown cooldown = level.m_8895_().m_164861_(CottageLocateCooldown::load, CottageLocateCooldown::new,
                CottageLocateCooldown.DATA_NAME);

        // The first claim succeeds, and a second one a millisecond later is refused. After a save
        // and a load, the chunk still cools one millisecond before now + DURATION_MILLIS and stops
        // at exactly that time, when a claim succeeds again, so the end is exclusive.
        assertTrue(cooldown.claim(chunk, now));
        assertFalse(cooldown.claim(chunk, now + 1));
        CottageLocateCooldown loaded = CottageLocateCooldown.load(cooldown.m_7176_(new CompoundTag()));
        assertTrue(loaded.cooling(chunk, now + CottageLocateCooldown.DURATION_MILLIS - 1));
        assertFalse(loaded.cooling(chunk, now + CottageLocateCooldown.DURATION_MILLIS));
        assertTrue(loaded.claim(chunk, now + CottageLocateCooldown.DURATION_MILLIS));
    }

    @Test
    void cottageNeedsOneFlatSnowyFootprintOfFourteenByTwelve() {
        // ground solid up to y 63 with a snow layer at 64, except one raised column at (5, 5)
        CottageTerrain.View view = new CottageTerrain.View() {
            public int minY() { return 0; }
            public int maxY() { return 80; }
            public int kind(int x, int y, int z) {
                int top = x == 5 && z == 5 ? 64 : 63;
                return y <= top ? CottageTerrain.SOLID : y == top + 1 ? CottageTerrain.SNOW_LAYER : CottageTerrain.AIR;
            }
            public boolean snowyLand(int x, int y, int z) { return true; }
        };
        // The first call finds the snow layer's y, 64. Integer.MIN_VALUE means no placement: the
        // second call starts at x 0, and the third asks for 13 by 13.
        assertEquals(64, CottageTerrain.placementY(view, 6, 0, 12, 14));
        assertEquals(Integer.MIN_VALUE, CottageTerrain.placementY(view, 0, 0, 14, 12));
        assertEquals(Integer.MIN_VALUE, CottageTerrain.placementY(view, 6, 0, 13, 13));
    }
}
