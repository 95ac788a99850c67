/*
 * Keeps a per-player record of item pickups, drops and inventory changes made while a container is
 * open, and prints it to the player's chat when recording stops. All state lives in the player's
 * persistent data under the fixed keys below; the log and the inventory snapshot are stored as
 * JSON text and re-parsed on each access. beginWitness clears the log and takes a snapshot of
 * inventory totals. Pickups and tosses are logged directly and the snapshot is refreshed.
 * Right-clicking a container block remembers it so the next container-open event can name it.
 * While a container is open, ticks and the close event compare current totals against the snapshot
 * and log the differences.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerContainerEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheWitnessEvents {

    /**
     * Serializes the log array and snapshot object back to text before they are stored.
     */
    private static final Gson GSON = new Gson();
    /**
     * Only hour, minute and second are shown, so a session that spans midnight prints start and
     * end with no date.
     */
    private static final DateTimeFormatter TIME_FORMATTER = DateTimeFormatter.ofPattern("HH:mm:ss");

    /**
     * ACTIVE holds a boolean. START_TIME, RECHECK_AT and LAST_CLICKED_CONTAINER_TIME hold epoch
     * milliseconds. The others hold strings: LOG is a JSON array of entries, and SNAPSHOT is a
     * JSON object mapping item id to total count.
     */
    private static final String WITNESS_ACTIVE_KEY = "galtalinWitnessActive";
    private static final String WITNESS_LOG_KEY = "galtalinWitnessLog";
    private static final String WITNESS_SNAPSHOT_KEY = "galtalinWitnessSnapshot";
    private static final String WITNESS_START_TIME_KEY = "galtalinWitnessStartTime";
    private static final String WITNESS_OPEN_CONTAINER_KEY = "galtalinWitnessOpenContainer";
    private static final String WITNESS_RECHECK_AT_KEY = "galtalinWitnessRecheckAt";
    private static final String WITNESS_LAST_CLICKED_CONTAINER_POS_KEY =
            "galtalinWitnessLastClickedContainerPos";
    private static final String WITNESS_LAST_CLICKED_CONTAINER_ID_KEY =
            "galtalinWitnessLastClickedContainerId";
    private static final String WITNESS_LAST_CLICKED_CONTAINER_TIME_KEY =
            "galtalinWitnessLastClickedContainerTime";

    private TheWitnessEvents() {
    }

    /**
     * A player who has never used the item has no active key, so both parts are checked and that
     * player counts as inactive.
     */
    public static boolean isWitnessActive(ServerPlayer player) {
        return player.getPersistentData().m_128441_(WITNESS_ACTIVE_KEY)
                && player.getPersistentData().m_128471_(WITNESS_ACTIVE_KEY);
    }

    /**
     * The active flag is set first because logWitnessEvent ignores inactive players. The snapshot
     * becomes the baseline, so later comparisons report only changes from this moment. The
     * last-click keys are cleared so a click made before the session cannot name a container
     * opened during it.
     */
    public static void beginWitness(ServerPlayer player) {
        setWitnessActive(player, true);
        setStartTime(player, witnessNow());

        saveWitnessLog(player, new JsonArray());
        saveWitnessSnapshot(player, buildWitnessInventoryTotals(player));

        setWitnessOpenContainer(player, "");
        // A recheck time of 0 means none is scheduled; the tick handler then schedules one instead
        // of comparing.
        setLongData(player, WITNESS_RECHECK_AT_KEY, 0);

        player.getPersistentData().m_128359_(WITNESS_LAST_CLICKED_CONTAINER_POS_KEY, "");
        player.getPersistentData().m_128359_(WITNESS_LAST_CLICKED_CONTAINER_ID_KEY, "");
        player.getPersistentData().m_128356_(WITNESS_LAST_CLICKED_CONTAINER_TIME_KEY, 0);

        witnessTell(player, "The Witness began recording.", ChatFormatting.GOLD);
    }

    /**
     * The log and snapshot are left stored until the next beginWitness. printWitnessLog reads the
     * log after the flag is cleared, which works because printing does not check the flag.
     */
    public static void endWitness(ServerPlayer player) {
        setWitnessActive(player, false);

        setWitnessOpenContainer(player, "");
        setLongData(player, WITNESS_RECHECK_AT_KEY, 0);

        printWitnessLog(player);
    }

    @SubscribeEvent
    public static void onItemPickup(EntityItemPickupEvent event) {
        if (!ArctaniasVaultConfig.THE_WITNESS_ENABLED.get()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isWitnessActive(player)
                || !ArctaniasVaultConfig.THE_WITNESS_RECORD_PICKUPS.get()) {
            return;
        }

        // The stack is read from the item entity still on the ground, so its count is the amount
        // being picked up.
        ItemStack stack = event.getItem().m_32055_();

        if (stack.m_41619_()) {
            return;
        }

        logWitnessEvent(
                player,
                "Picked Up",
                stack.m_41613_(),
                getItemId(stack),
                ""
        );

        // Resets the baseline for container rechecks, including the item being picked up, since
        // it is not yet in the inventory when this event fires.
        JsonObject snapshot = buildWitnessInventoryTotals(player);
        // Example: the snapshot holds {"minecraft:stone":10} and the player picks up 5 stone, so
        // 15 is stored. A later recheck then does not report those 5 as taken out of an open
        // container.
        String pickedId = getItemId(stack);

        // Unregistered items give an empty id and are skipped, matching
        // buildWitnessInventoryTotals, which leaves them out of every snapshot.
        if (!pickedId.isEmpty()) {
            snapshot.addProperty(
                    pickedId,
                    (snapshot.has(pickedId) ? snapshot.get(pickedId).getAsInt() : 0)
                            + stack.m_41613_()
            );
        }

        saveWitnessSnapshot(player, snapshot);
    }

    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        if (!ArctaniasVaultConfig.THE_WITNESS_ENABLED.get()) {
            return;
        }

        // Anything other than a server-side player gives null and is ignored.
        ServerPlayer player = event.getPlayer() instanceof ServerPlayer
                ? (ServerPlayer) event.getPlayer()
                : null;

        if (player == null) {
            return;
        }

        if (!isWitnessActive(player)
                || !ArctaniasVaultConfig.THE_WITNESS_RECORD_DROPS.get()) {
            return;
        }

        ItemEntity itemEntity = event.getEntity();

        if (itemEntity == null) {
            return;
        }

        ItemStack stack = itemEntity.m_32055_();

        if (stack.m_41619_()) {
            return;
        }

        logWitnessEvent(
                player,
                "Dropped",
                stack.m_41613_(),
                getItemId(stack),
                ""
        );

        // The snapshot is retaken after logging, so a later container recheck compares against the
        // inventory as it stands after the toss.
        saveWitnessSnapshot(player, buildWitnessInventoryTotals(player));
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!ArctaniasVaultConfig.THE_WITNESS_ENABLED.get()) {
            return;
        }

        if (event.getLevel().m_5776_()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isWitnessActive(player)) {
            return;
        }

        // Only the click is stored here; onContainerOpen later decides whether it is recent enough
        // to name the opened container.
        rememberClickedContainer(player, event.getPos());
    }

    @SubscribeEvent
    public static void onContainerOpen(PlayerContainerEvent.Open event) {
        if (!ArctaniasVaultConfig.THE_WITNESS_ENABLED.get()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isWitnessActive(player)
                || !ArctaniasVaultConfig.THE_WITNESS_RECORD_CONTAINER_MOVES.get()) {
            return;
        }

        // The open container's name is what enables tick rechecks and the comparison made on
        // close.
        tryUseRememberedContainerAsOpen(player, event.getContainer());
    }

    @SubscribeEvent
    public static void onContainerClose(PlayerContainerEvent.Close event) {
        if (!ArctaniasVaultConfig.THE_WITNESS_ENABLED.get()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!isWitnessActive(player)
                || !ArctaniasVaultConfig.THE_WITNESS_RECORD_CONTAINER_MOVES.get()) {
            return;
        }

        // A final comparison catches changes made since the last tick recheck. It is skipped when
        // no container was named, because nothing was being tracked.
        if (!getWitnessOpenContainer(player).isEmpty()) {
            witnessRecheckInventory(player);
        }

        setWitnessOpenContainer(player, "");
        // The snapshot is retaken even when no comparison ran, so changes made while an unnamed
        // menu was open are not attributed to the next container.
        saveWitnessSnapshot(player, buildWitnessInventoryTotals(player));
        setLongData(player, WITNESS_RECHECK_AT_KEY, 0);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Handles only the end phase, so each tick is processed once rather than twice.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        if (!ArctaniasVaultConfig.THE_WITNESS_ENABLED.get()) {
            return;
        }

        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        if (!isWitnessActive(player)
                || !ArctaniasVaultConfig.THE_WITNESS_RECORD_CONTAINER_MOVES.get()) {
            return;
        }

        if (getWitnessOpenContainer(player).isEmpty()) {
            return;
        }

        // Example with a delay of 500 ms: the first tick at t=1000 stores 1500 and returns. A tick
        // at 1200 does nothing. A tick at 1550 stores 2050 and then compares.
        long recheckAt = getLongData(player, WITNESS_RECHECK_AT_KEY);
        long now = witnessNow();

        // First tick with a container open only schedules the next recheck.
        if (recheckAt <= 0) {
            setLongData(
                    player,
                    WITNESS_RECHECK_AT_KEY,
                    now + ArctaniasVaultConfig.THE_WITNESS_RECHECK_DELAY_MS.get()
            );
            return;
        }

        // The next time is stored before the comparison, so rechecks stay one delay apart however
        // long the comparison takes.
        if (now >= recheckAt) {
            setLongData(
                    player,
                    WITNESS_RECHECK_AT_KEY,
                    now + ArctaniasVaultConfig.THE_WITNESS_RECHECK_DELAY_MS.get()
            );

            witnessRecheckInventory(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Recording stops without printing, and the log stays stored. Clearing the open container
        // keeps a stale name from carrying into a later session.
        if (!isWitnessActive(player)) {
            return;
        }

        setWitnessActive(player, false);
        setWitnessOpenContainer(player, "");
        setLongData(player, WITNESS_RECHECK_AT_KEY, 0);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Every clone copies the state across. Each key is copied only if the old player had
        // it, so a missing key leaves the new player's value as it is.
        if (!(event.getOriginal() instanceof ServerPlayer original)) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer replacement)) {
            return;
        }

        copyString(original, replacement, WITNESS_LOG_KEY);
        copyString(original, replacement, WITNESS_SNAPSHOT_KEY);
        copyString(original, replacement, WITNESS_OPEN_CONTAINER_KEY);
        copyString(original, replacement, WITNESS_LAST_CLICKED_CONTAINER_POS_KEY);
        copyString(original, replacement, WITNESS_LAST_CLICKED_CONTAINER_ID_KEY);

        copyBoolean(original, replacement, WITNESS_ACTIVE_KEY);

        copyLong(original, replacement, WITNESS_START_TIME_KEY);
        copyLong(original, replacement, WITNESS_RECHECK_AT_KEY);
        copyLong(original, replacement, WITNESS_LAST_CLICKED_CONTAINER_TIME_KEY);
    }

    /**
     * Only block entities that are Containers count, so clicks on other blocks keep any earlier
     * remembered container.
     */
    private static void rememberClickedContainer(ServerPlayer player, BlockPos pos) {
        BlockEntity blockEntity = player.m_9236_().m_7702_(pos);

        if (!(blockEntity instanceof Container)) {
            return;
        }

        // The position is stored as "x,y,z" text. Only its emptiness is checked later, to see
        // whether any container was remembered.
        player.getPersistentData().m_128359_(
                WITNESS_LAST_CLICKED_CONTAINER_POS_KEY,
                pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_()
        );

        player.getPersistentData().m_128359_(
                WITNESS_LAST_CLICKED_CONTAINER_ID_KEY,
                getContainerLabelFromBlock(player, pos)
        );

        // The click time bounds how long the remembered block may name a container that opens
        // afterwards.
        player.getPersistentData().m_128356_(
                WITNESS_LAST_CLICKED_CONTAINER_TIME_KEY,
                witnessNow()
        );
    }

    // Prefers the recently clicked block as the container name, falling back to the menu type.
    private static void tryUseRememberedContainerAsOpen(
            ServerPlayer player,
            AbstractContainerMenu menu
    ) {
        // Example with a memory of 1000 ms: a click at t=5000 and an open at 5200 gives 200 <=
        // 1000, so the block id is used. An open at 7000 falls back to the menu type.
        String lastPos = getStringData(player, WITNESS_LAST_CLICKED_CONTAINER_POS_KEY, "");
        String lastId = getStringData(player, WITNESS_LAST_CLICKED_CONTAINER_ID_KEY, "");
        long lastTime = getLongData(player, WITNESS_LAST_CLICKED_CONTAINER_TIME_KEY);

        if (!lastPos.isEmpty()
                && witnessNow() - lastTime
                <= ArctaniasVaultConfig.THE_WITNESS_CONTAINER_CLICK_MEMORY_MS.get()) {
            setWitnessOpenContainer(
                    player,
                    lastId.isEmpty() ? "container" : lastId
            );
        } else {
            String menuLabel = getMenuLabel(menu);

            // With no menu type, nothing is recorded for this menu: the open-container name is
            // left as it was and no snapshot is taken.
            if (menuLabel.isEmpty()) {
                return;
            }

            setWitnessOpenContainer(player, menuLabel);
        }

        // The snapshot becomes the baseline for this container. With the recheck reset to 0, the
        // first comparison comes one delay after the next tick.
        saveWitnessSnapshot(player, buildWitnessInventoryTotals(player));
        setLongData(player, WITNESS_RECHECK_AT_KEY, 0);
    }

    /**
     * The current totals replace the snapshot after comparing, so each change is logged only once.
     */
    private static void witnessRecheckInventory(ServerPlayer player) {
        String openContainer = getWitnessOpenContainer(player);

        if (openContainer.isEmpty()) {
            return;
        }

        JsonObject previous = getWitnessSnapshot(player);
        JsonObject current = buildWitnessInventoryTotals(player);

        compareInventoryTotals(player, previous, current, openContainer);

        saveWitnessSnapshot(player, current);
    }

    /**
     * Keys from both snapshots are merged, so an item that disappeared entirely or appeared for
     * the first time is still compared against a count of 0. A rise is logged as taken out and a
     * fall as put in. Example: previous {stone:10} and current {stone:4, dirt:2} log "Put in" 6
     * stone and "Took Out" 2 dirt. HashSet iteration leaves entries from one comparison in no
     * fixed order.
     */
    private static void compareInventoryTotals(
            ServerPlayer player,
            JsonObject previous,
            JsonObject current,
            String containerName
    ) {
        Set<String> keys = new HashSet<>();

        for (Map.Entry<String, JsonElement> entry : previous.entrySet()) {
            keys.add(entry.getKey());
        }

        for (Map.Entry<String, JsonElement> entry : current.entrySet()) {
            keys.add(entry.getKey());
        }

        for (String itemId : keys) {
            int oldCount = previous.has(itemId) ? previous.get(itemId).getAsInt() : 0;
            int newCount = current.has(itemId) ? current.get(itemId).getAsInt() : 0;

            if (newCount > oldCount) {
                logWitnessEvent(
                        player,
                        "Took Out",
                        newCount - oldCount,
                        itemId,
                        "from " + containerName
                );
            } else if (newCount < oldCount) {
                logWitnessEvent(
                        player,
                        "Put in",
                        oldCount - newCount,
                        itemId,
                        "to " + containerName
                );
            }
        }
    }

    /**
     * Sums stack counts per registry id over the inventory slots, so stacks of 64 and 10 stone
     * give 74. Items that differ only in their tags are merged. The TreeMap writes ids in
     * alphabetical order.
     */
    private static JsonObject buildWitnessInventoryTotals(ServerPlayer player) {
        Map<String, Integer> totals = new TreeMap<>();

        Inventory inventory = player.m_150109_();

        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);

            if (stack.m_41619_()) {
                continue;
            }

            String itemId = getItemId(stack);

            if (itemId.isEmpty()) {
                continue;
            }

            totals.put(
                    itemId,
                    totals.getOrDefault(itemId, 0) + stack.m_41613_()
            );
        }

        JsonObject object = new JsonObject();

        for (Map.Entry<String, Integer> entry : totals.entrySet()) {
            object.addProperty(entry.getKey(), entry.getValue());
        }

        return object;
    }

    /**
     * Does nothing when recording is inactive or the log is at the configured cap. The whole log
     * is re-parsed and re-serialized for every event.
     */
    private static void logWitnessEvent(
            ServerPlayer player,
            String type,
            int count,
            String itemId,
            String extra
    ) {
        if (!isWitnessActive(player)) {
            return;
        }

        JsonArray log = getWitnessLog(player);

        // Checking before adding stops the log from growing past the cap.
        if (log.size() >= ArctaniasVaultConfig.THE_WITNESS_MAX_EVENTS.get()) {
            return;
        }

        JsonObject entry = new JsonObject();

        entry.addProperty("time", witnessNow());
        entry.addProperty("type", type);
        entry.addProperty("count", count);
        entry.addProperty("item", itemId);
        entry.addProperty("extra", extra == null ? "" : extra);

        log.add(entry);

        saveWitnessLog(player, log);

        // The warning is sent only when this entry is the one that reaches the cap. Example with a
        // cap of 100: the 100th entry triggers it, and later calls return silently at the first
        // check.
        if (log.size() >= ArctaniasVaultConfig.THE_WITNESS_MAX_EVENTS.get()) {
            witnessTell(
                    player,
                    "The Witness log is full.",
                    ChatFormatting.RED
            );
        }
    }

    /**
     * Sends a header, the start and end times and the event count, then one white line per entry,
     * such as "[12:00:05] Picked Up - 5x minecraft:stone". An entry with "extra" text adds it to
     * the end.
     */
    private static void printWitnessLog(ServerPlayer player) {
        JsonArray log = getWitnessLog(player);

        long start = getStartTime(player);
        long end = witnessNow();

        witnessTell(
                player,
                "===== The Witness =====",
                ChatFormatting.GOLD
        );

        witnessTell(
                player,
                "Start: " + witnessTimeString(start),
                ChatFormatting.YELLOW
        );

        witnessTell(
                player,
                "End: " + witnessTimeString(end),
                ChatFormatting.YELLOW
        );

        witnessTell(
                player,
                "Events: " + log.size(),
                ChatFormatting.YELLOW
        );

        // A count of 0 gives a notice instead of entry lines.
        if (log.size() <= 0) {
            witnessTell(
                    player,
                    "No events were recorded.",
                    ChatFormatting.RED
            );

            return;
        }

        for (JsonElement element : log) {
            // Non-object elements are skipped but still counted in the "Events" line.
            if (!element.isJsonObject()) {
                continue;
            }

            JsonObject entry = element.getAsJsonObject();

            String line = "["
                    + witnessTimeString(getLong(entry, "time"))
                    + "] "
                    + getString(entry, "type")
                    + " - "
                    + getInt(entry, "count")
                    + "x "
                    + getString(entry, "item");

            String extra = getString(entry, "extra");

            if (!extra.isEmpty()) {
                line += " " + extra;
            }

            player.m_213846_(
                    Component.m_237113_(line)
                            .m_130940_(ChatFormatting.WHITE)
            );
        }
    }

    /**
     * When the stored text does not parse as a JSON array, it is reset to "[]" and an empty log is
     * returned, so a damaged log starts over instead of throwing.
     */
    private static JsonArray getWitnessLog(ServerPlayer player) {
        String raw = getStringData(player, WITNESS_LOG_KEY, "[]");

        try {
            JsonElement parsed = JsonParser.parseString(raw);

            if (parsed.isJsonArray()) {
                return parsed.getAsJsonArray();
            }
        } catch (Exception ignored) {
        }

        player.getPersistentData().m_128359_(WITNESS_LOG_KEY, "[]");

        return new JsonArray();
    }

    private static void saveWitnessLog(
            ServerPlayer player,
            JsonArray log
    ) {
        player.getPersistentData().m_128359_(
                WITNESS_LOG_KEY,
                GSON.toJson(log)
        );
    }

    /**
     * An unreadable snapshot is reset to "{}". The next comparison then logs every item currently
     * held as taken out.
     */
    private static JsonObject getWitnessSnapshot(ServerPlayer player) {
        String raw = getStringData(player, WITNESS_SNAPSHOT_KEY, "{}");

        try {
            JsonElement parsed = JsonParser.parseString(raw);

            if (parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        } catch (Exception ignored) {
        }

        player.getPersistentData().m_128359_(WITNESS_SNAPSHOT_KEY, "{}");

        return new JsonObject();
    }

    private static void saveWitnessSnapshot(
            ServerPlayer player,
            JsonObject snapshot
    ) {
        player.getPersistentData().m_128359_(
                WITNESS_SNAPSHOT_KEY,
                GSON.toJson(snapshot)
        );
    }

    /**
     * Example label: "minecraft:chest". It falls back to "container" when the registry has no key
     * for the block.
     */
    private static String getContainerLabelFromBlock(
            ServerPlayer player,
            BlockPos pos
    ) {
        ResourceLocation blockId = ForgeRegistries.BLOCKS.getKey(
                player.m_9236_().m_8055_(pos).m_60734_()
        );

        return blockId == null ? "container" : blockId.toString();
    }

    /**
     * An empty result tells the caller there is nothing to record. Otherwise the result is the
     * menu type's registry id, or "container" when that id is missing.
     */
    private static String getMenuLabel(AbstractContainerMenu menu) {
        if (menu == null || menu.m_6772_() == null) {
            return "";
        }

        ResourceLocation menuId = ForgeRegistries.MENU_TYPES.getKey(menu.m_6772_());

        return menuId == null ? "container" : menuId.toString();
    }

    /**
     * Unregistered items give "", which callers treat as "skip this stack".
     */
    private static String getItemId(ItemStack stack) {
        ResourceLocation itemId = ForgeRegistries.ITEMS.getKey(stack.m_41720_());

        return itemId == null ? "" : itemId.toString();
    }

    /**
     * Wall-clock milliseconds, so the recheck delay and click memory follow real time, not game
     * ticks.
     */
    private static long witnessNow() {
        return System.currentTimeMillis();
    }

    /**
     * Converts using the server's default time zone.
     */
    private static String witnessTimeString(long ms) {
        LocalDateTime time = LocalDateTime.ofInstant(
                Instant.ofEpochMilli(ms),
                ZoneId.systemDefault()
        );

        return TIME_FORMATTER.format(time);
    }

    private static void witnessTell(
            ServerPlayer player,
            String text,
            ChatFormatting color
    ) {
        player.m_213846_(
                Component.m_237113_(text)
                        .m_130940_(color)
        );
    }

    private static void setWitnessActive(
            ServerPlayer player,
            boolean active
    ) {
        player.getPersistentData().m_128379_(WITNESS_ACTIVE_KEY, active);
    }

    private static void setWitnessOpenContainer(
            ServerPlayer player,
            String name
    ) {
        player.getPersistentData().m_128359_(
                WITNESS_OPEN_CONTAINER_KEY,
                name == null ? "" : name
        );
    }

    private static String getWitnessOpenContainer(
            ServerPlayer player
    ) {
        return getStringData(
                player,
                WITNESS_OPEN_CONTAINER_KEY,
                ""
        );
    }

    private static long getStartTime(
            ServerPlayer player
    ) {
        return getLongData(player, WITNESS_START_TIME_KEY);
    }

    private static void setStartTime(
            ServerPlayer player,
            long value
    ) {
        player.getPersistentData().m_128356_(WITNESS_START_TIME_KEY, value);
    }

    /**
     * Writes the fallback when the key is absent, so the first read both creates the key and
     * returns the fallback.
     */
    private static String getStringData(
            ServerPlayer player,
            String key,
            String fallback
    ) {
        if (!player.getPersistentData().m_128441_(key)) {
            player.getPersistentData().m_128359_(key, fallback);
        }

        return player.getPersistentData().m_128461_(key);
    }

    /**
     * Same as getStringData, with 0 as the fallback.
     */
    private static long getLongData(
            ServerPlayer player,
            String key
    ) {
        if (!player.getPersistentData().m_128441_(key)) {
            player.getPersistentData().m_128356_(key, 0);
        }

        return player.getPersistentData().m_128454_(key);
    }

    private static void setLongData(
            ServerPlayer player,
            String key,
            long value
    ) {
        player.getPersistentData().m_128356_(key, value);
    }

    /**
     * The three readers below are used only when printing log entries. A missing, null or
     * wrong-type field gives "" or 0 instead of throwing, so a malformed entry prints with blanks.
     */
    private static String getString(
            JsonObject object,
            String key
    ) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return "";
        }

        try {
            return object.get(key).getAsString();
        } catch (Exception ignored) {
            return "";
        }
    }

    private static int getInt(
            JsonObject object,
            String key
    ) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return 0;
        }

        try {
            return object.get(key).getAsInt();
        } catch (Exception ignored) {
            return 0;
        }
    }

    /**
     * A missing time gives 0, which prints as the epoch converted to the local zone.
     */
    private static long getLong(
            JsonObject object,
            String key
    ) {
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return 0;
        }

        try {
            return object.get(key).getAsLong();
        } catch (Exception ignored) {
            return 0;
        }
    }

    private static void copyString(
            ServerPlayer original,
            ServerPlayer replacement,
            String key
    ) {
        if (original.getPersistentData().m_128441_(key)) {
            replacement.getPersistentData().m_128359_(
                    key,
                    original.getPersistentData().m_128461_(key)
            );
        }
    }

    private static void copyBoolean(
            ServerPlayer original,
            ServerPlayer replacement,
            String key
    ) {
        if (original.getPersistentData().m_128441_(key)) {
            replacement.getPersistentData().m_128379_(
                    key,
                    original.getPersistentData().m_128471_(key)
            );
        }
    }

    private static void copyLong(
            ServerPlayer original,
            ServerPlayer replacement,
            String key
    ) {
        if (original.getPersistentData().m_128441_(key)) {
            replacement.getPersistentData().m_128356_(
                    key,
                    original.getPersistentData().m_128454_(key)
            );
        }
    }
}
