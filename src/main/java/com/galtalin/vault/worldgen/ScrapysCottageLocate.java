/*
 * Intercepts the single locate command for the cottage structure and runs the search as Search
 * objects that the server tick handler advances. Each Search builds a distance-sorted list of
 * candidate chunks from the structure's random-spread placements. It then filters them in batches
 * of 32 by biome and by the cooldown stored with the level, and hands at most 128 of them to
 * CottageLocateJob. That job calls back through the Driver methods to request chunks, check
 * placement and report. The command, tick and server-stop handlers share the static SEARCHES list,
 * and a repeated command from a matching source cancels the earlier search first.
 */
package com.galtalin.vault.worldgen;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGeneratorStructureState;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Replaces /locate for Scrapy's Cottage with a capped search.
 * <p>
 * The search runs across server ticks, orders candidate placements by distance from the source,
 * keeps only candidates in a matching biome that are not cooling down, and then loads each chunk
 * to verify that a cottage was actually placed there. Every located cottage is claimed in a shared
 * cooldown so it is skipped by later searches for all players. Found cottages are reported by
 * their exact coordinates.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ScrapysCottageLocate {
    /**
     * The same location is used twice, for the registry lookup by location and for building the
     * resource key for the holder.
     */
    private static final ResourceLocation ID = new ResourceLocation("arctanias_vault", "scrapys_cottage");
    /**
     * Tickets of this type carry an Integer argument. Each Search passes its own id, so adding and
     * removing a ticket pair up per search.
     */
    private static final TicketType<Integer> TICKET = TicketType.m_9462_(
            "arctanias_vault_cottage_locate", Integer::compare);
    /**
     * Starts at 0, so the first Search gets id 1.
     */
    private static final AtomicInteger IDS = new AtomicInteger();
    private static final List<Search> SEARCHES = new ArrayList<>();

    /**
     * strip removes the outer whitespace first. The pattern then allows an optional leading slash,
     * an optional minecraft: prefix and any whitespace between the words. For example,
     * "/minecraft:locate structure arctanias_vault:scrapys_cottage" matches, but the same text
     * followed by " x" does not.
     */
    public static boolean handles(final String command) {
        return command.strip().matches("/?(?:minecraft:)?locate\\s+structure\\s+arctanias_vault:scrapys_cottage\\s*");
    }

    @SubscribeEvent
    public static void command(final CommandEvent event) {
        if (!handles(event.getParseResults().getReader().getString())) {
            return;
        }
        CommandSourceStack source = (CommandSourceStack) event.getParseResults().getContext().getSource();
        // Sources that fail the level-2 check return before the event is cancelled, so normal
        // command handling still runs for them.
        if (!source.m_6761_(2)) {
            return;
        }

        // Cancelling stops the normal locate command from also running for this input.
        event.setCanceled(true);
        // An older search is dropped when its source is on the same server and m_81368_ gives an
        // equal string. Removing through the iterator avoids a concurrent-modification error.
        for (Iterator<Search> searches = SEARCHES.iterator(); searches.hasNext();) {
            Search search = searches.next();
            if (search.source.m_81377_() == source.m_81377_() && search.source.m_81368_().equals(source.m_81368_())) {
                search.cancel();
                searches.remove();
            }
        }
        try {
            Search search = new Search(source);
            // The constructor marks the search done when the structure is missing, after sending
            // its own error. Such a search is never queued.
            if (!search.done) {
                SEARCHES.add(search);
                search.say("Searching for a physically placed Scrapy's Cottage. Cottages located within the last 10 real-life minutes are skipped for all players.");
            }
        }
        catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("The cottage search could not start: "
                    + e.getClass().getSimpleName()));
        }
    }

    @SubscribeEvent
    public static void tick(final TickEvent.ServerTickEvent event) {
        // Checking only the END phase gives each search one step per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        Iterator<Search> searches = SEARCHES.iterator();
        while (searches.hasNext()) {
            Search search = searches.next();
            // Searches from another server are left in the list untouched.
            if (search.source.m_81377_() != event.getServer()) {
                continue;
            }
            try {
                search.tick();
            }
            catch (RuntimeException e) {
                // Cancelling marks the search done and releases its chunk ticket, so the check
                // below removes it in this same pass.
                search.cancel();
                search.failed("The cottage search stopped safely: " + e.getClass().getSimpleName());
            }
            if (search.done) {
                searches.remove();
            }
        }
    }

    @SubscribeEvent
    public static void stopped(final ServerStoppedEvent event) {
        // Every search is cancelled before the list is cleared, so no chunk ticket outlives the
        // server.
        for (Search search : SEARCHES) {
            search.cancel();
        }
        SEARCHES.clear();
    }

    /**
     * Returns the location of the first cottage piece that reports itself present in the given
     * chunk and has a non-null location. It returns null for a missing or invalid start, or when
     * no piece qualifies.
     */
    public static BlockPos physicalLocation(final StructureStart start, final ChunkAccess access) {
        if (start == null || !start.m_73603_()) {
            return null;
        }
        for (StructurePiece piece : start.m_73602_()) {
            if (piece instanceof ScrapysCottagePiece scrapys && scrapys.physicallyPresent(access)) {
                BlockPos location = scrapys.physicalLocation();
                if (location != null) {
                    return location;
                }
            }
        }
        return null;
    }

    /**
     * The search works in two phases. Tick filters potential into eligible, in the same
     * nearest-first order, with preparation as the index of the next candidate to filter. The job
     * then drives the Driver callbacks, and ticket holds the chunk currently kept loaded.
     */
    private static final class Search implements CottageLocateJob.Driver<ChunkAccess, BlockPos> {
        final CommandSourceStack source;
        final ServerLevel level;
        final Structure structure;
        final Holder<Structure> holder;
        final CottageLocateCooldown cooldown;
        final List<ChunkPos> potential = new ArrayList<>();
        final List<ChunkPos> eligible = new ArrayList<>();
        final int id = IDS.incrementAndGet();
        int preparation;
        boolean done;
        CottageLocateJob<ChunkAccess, BlockPos> job;
        ChunkPos ticket;

        Search(final CommandSourceStack source) {
            this.source = source;
            level = source.m_81372_();
            // The cooldown is fetched from the level's saved data, or created when absent, so
            // every search in this level shares it.
            cooldown = level.m_8895_().m_164861_(CottageLocateCooldown::load, CottageLocateCooldown::new, "arctanias_vault_cottage_locate");
            Registry<Structure> registry = level.m_9598_().m_175515_(Registries.f_256944_);
            structure = registry.m_7745_(ID);
            holder = registry.m_203636_(ResourceKey.m_135785_(Registries.f_256944_, ID)).orElse(null);
            if (structure == null || holder == null) {
                done = true;
                source.m_81352_(Component.m_237113_("Scrapy's Cottage is not registered in this dimension."));
                return;
            }

            ChunkGeneratorStructureState state = level.m_7726_().m_255415_();
            Set<Long> seen = new HashSet<>();
            // Math.floor maps negative blocks correctly. Block x -1 gives chunk -1, while a plain
            // cast of -0.0625 would give 0.
            int originChunkX = (int) Math.floor(source.m_81371_().f_82479_ / 16.0D);
            int originChunkZ = (int) Math.floor(source.m_81371_().f_82481_ / 16.0D);
            for (StructurePlacement placement : state.m_255260_(holder)) {
                if (!(placement instanceof RandomSpreadStructurePlacement spread)) {
                    continue;
                }
                // Each random-spread placement is sampled over a 41 by 41 grid of region offsets,
                // stepped by its spacing in chunks. With spacing 32 and origin chunk 10, x runs
                // from -630 to 650. The packed chunk key in seen keeps each chunk once across
                // overlapping placements.
                int spacing = spread.m_205003_();
                int radius = 20;
                for (int x = -radius; x <= radius; x++) {
                    for (int z = -radius; z <= radius; z++) {
                        ChunkPos position = spread.m_227008_(state.m_254887_(),
                                originChunkX + x * spacing, originChunkZ + z * spacing);
                        if (seen.add(position.m_45588_())) {
                            potential.add(position);
                        }
                    }
                }
            }
            // Squared distances are computed in long so large chunk offsets cannot overflow.
            // Nearest chunks come first, so the job checks the closest ones first.
            potential.sort(Comparator.comparingLong(position -> {
                long dx = (long) position.f_45578_ - originChunkX;
                long dz = (long) position.f_45579_ - originChunkZ;
                return dx * dx + dz * dz;
            }));
        }

        void say(final String text) {
            source.m_288197_(() -> Component.m_237113_(text), false);
        }

        /**
         * The search is marked done first so later ticks do nothing. The index passed to release
         * is ignored.
         */
        void cancel() {
            done = true;
            if (job != null) {
                job.cancel();
            }
            release(-1);
        }

        void tick() {
            if (done) {
                return;
            }
            // Once the job exists, each tick only forwards to it, and done follows the job's
            // state.
            if (job != null) {
                job.tick();
                done = job.done();
                return;
            }
            // Filter up to 32 candidates per tick by the biome at the chunk centre and the shared cooldown.
            int limit = Math.min(preparation + 32, potential.size());
            ChunkGenerator generator = level.m_7726_().m_8481_();
            Climate.Sampler sampler = level.m_7726_().m_214994_().m_224579_();
            // Shift binds more loosely than addition, so this is (value + 1) >> 2, converting a
            // block height to 4-block units. For example, 63 becomes 16.
            int quartY = generator.m_6337_() + 1 >> 2;
            while (preparation < limit) {
                ChunkPos position = potential.get(preparation);
                // Adding 8 to the chunk's first block picks the chunk centre before dividing by 4.
                // For chunk x 3 (blocks 48 to 63), this gives 56 >> 2 = 14.
                Holder<Biome> biome = generator.m_62218_().m_203407_(position.m_45604_() + 8 >> 2, quartY,
                        position.m_45605_() + 8 >> 2, sampler);
                if (structure.m_226559_().m_203333_(biome)
                        && !cooldown.cooling(position.m_45588_(), System.currentTimeMillis())) {
                    eligible.add(position);
                }
                preparation++;
            }
            // This runs once, after the last candidate has been filtered. Creating the job here
            // ends the preparation phase.
            if (preparation == potential.size()) {
                say("Verifying up to " + Math.min(128, eligible.size())
                        + " snowy land candidates; coordinates will appear only after a cottage has placed.");
                job = new CottageLocateJob<>(this, Math.min(128, eligible.size()));
            }
        }

        @Override
        public CompletableFuture<ChunkAccess> request(final int index) {
            // The field is set before the ticket is added, so release can remove it even if the
            // chunk request later fails.
            this.ticket = eligible.get(index);
            ServerChunkCache cache = level.m_7726_();
            ChunkPos ticket = this.ticket;
            cache.m_8387_(TICKET, ticket, 0, id);
            // The chunk is requested through CottageChunkRequests. The left side of the result is
            // the chunk, and an empty left becomes null.
            return CottageChunkRequests.request(() -> cache.m_8431_(ticket.f_45578_, ticket.f_45579_,
                    ChunkStatus.f_62326_, true)).thenApply(result -> result.left().orElse(null));
        }

        @Override
        public BlockPos placed(final ChunkAccess access) {
            // A cottage counts only if it is present in the loaded chunk and the claim succeeds. A
            // chunk already claimed in the cooldown yields null, so the job moves on.
            BlockPos location = physicalLocation(access.m_213652_(structure), access);
            return location != null && cooldown.claim(access.m_7697_().m_45588_(),
                    System.currentTimeMillis()) ? location : null;
        }

        @Override
        public void release(final int index) {
            // Only the single tracked ticket is removed, whatever the index, and clearing the
            // field makes repeated calls harmless.
            if (ticket != null) {
                level.m_7726_().m_8438_(TICKET, ticket, 0, id);
                ticket = null;
            }
        }

        @Override
        public void found(final BlockPos position) {
            // The coordinates are joined as "x y z". Clicking them suggests a /tp command in the
            // chat box without running it.
            String coordinates = position.m_123341_() + " " + position.m_123342_() + " " + position.m_123343_();
            MutableComponent location = Component.m_237113_("[" + coordinates + "]").m_130938_(style -> style
                    .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, "/tp @s " + coordinates)));
            source.m_288197_(() -> Component.m_237113_("A physically placed Scrapy's Cottage was found at ")
                    .m_7220_(location)
                    .m_130946_(". Click the coordinates to teleport above it. This cottage is excluded from /locate for all players for 10 real-life minutes."), false);
        }

        @Override
        public void notFound(final int checked) {
            // Reports the number of candidates the job actually checked.
            source.m_81352_(Component.m_237113_("No available physically placed Scrapy's Cottage found after checking "
                    + checked + " candidates. Recently located cottages are skipped for 10 real-life minutes; search from another area or try again later."));
        }

        @Override
        public void failed(final String error) {
            source.m_81352_(Component.m_237113_(error));
        }

        @Override
        public void progress(final int checked) {
            // Sent whenever the job reports progress, with its running count of checked
            // candidates.
            say("Still searching: " + checked
                    + " candidates checked; none has placed yet.");
        }
    }
}
