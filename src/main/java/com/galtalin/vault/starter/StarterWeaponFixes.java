/*
 * Implements three starter-weapon behaviours as static helpers: a fixed-speed kick along the
 * player's look vector, a short collision-checked blink, and a temporary corridor cut through a
 * wall. The Skybreaker state lives in a boolean in the stack's tag, which isSkybreakerFlying and
 * isSkybreakerOffhand read back. openPassage scans along the look vector, swaps the wall's blocks
 * for PHASE_CORRIDOR, and records the swap in the shared static PASSAGES map keyed by player UUID,
 * with matching entries in StarterWeaponsEvents.PHASE_OWNERS. tickPlayer must be called each tick
 * so the corridor closes and the blocks are restored; cleanupPlayer and closeAll close corridors
 * early without a cooldown. The blink and several helpers reach the game through call and comp,
 * which try several member names up the class chain and swallow failures.
 */
package com.galtalin.vault.starter;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class StarterWeaponFixes {

    private StarterWeaponFixes() {}

    /**
     * Sets the player's motion to the look vector rescaled to length 0.82: look (0, 0, 2) has
     * length 2 and becomes (0, 0, 0.82). A null player, a null look or a near-zero look leaves the
     * player untouched. m_20334_ is the same method riftBlink reaches under the name
     * setDeltaMovement.
     */
    public static void kickFlight(Player player) {

        if (player == null) {
            return;
        }

        Vec3 look = player.m_20154_();

        if (look == null) {
            return;
        }

        double dx = look.f_82479_;
        double dy = look.f_82480_;
        double dz = look.f_82481_;

        double length = Math.sqrt(dx * dx + dy * dy + dz * dz);

        if (length < 0.000001D) {
            return;
        }

        // This is the final speed applied after dividing by length, not a normalisation factor.
        double normalized = 0.82D;

        player.m_20334_(
                dx / length * normalized,
                dy / length * normalized,
                dz / length * normalized
        );

        // The motion flags are set first and fall distance is cleared second, so a kick started
        // mid-fall does not keep the accumulated fall distance.
        markMotion(player);
        resetFall(player);
    }

    /**
     * Writes true into every boolean field with one of these names on the object's class or any
     * superclass, so a name declared at two levels is set at both. Missing names and non-boolean
     * fields are skipped silently.
     */
    public static void markMotion(Object entity) {

        setBooleanRecursive(entity, true,
                "hurtMarked",
                "hasImpulse",
                "velocityChanged",
                "f_19864_",
                "f_19812_"
        );
    }

    /**
     * Zeroes a float field with one of these names; setFloatRecursive stops after the first write,
     * so a later name is tried only when the earlier one is not found.
     */
    public static void resetFall(Object entity) {

        setFloatRecursive(entity, 0F,
                "fallDistance",
                "f_19789_"
        );
    }

    /**
     * Writes SkybreakerFlying into the stack's tag, creating the tag if needed. The start time is
     * stored only when activating with a non-null level; deactivating leaves the old
     * SkybreakerStarted value in place.
     */
    public static void setSkybreakerActive(ItemStack stack, Level level, boolean active) {

        if (stack == null) {
            return;
        }

        CompoundTag tag = stack.m_41784_();
        tag.m_128379_("SkybreakerFlying", active);

        if (active && level != null) {
            tag.m_128356_("SkybreakerStarted", level.m_46467_());
        }
    }

    public static boolean isSkybreakerFlying(Object entity) {

        return activeSkybreaker(mainHand(entity))
                || activeSkybreaker(offHand(entity));
    }

    /**
     * True only when the offhand is active and the main hand is not, so the main hand takes
     * precedence when both are active.
     */
    public static boolean isSkybreakerOffhand(Object entity) {

        return !activeSkybreaker(mainHand(entity))
                && activeSkybreaker(offHand(entity));
    }

    /**
     * A null or non-ItemStack candidate gives false. The stack counts only if it is not empty, its
     * item is the registered SKYBREAKER and its flag is set, and any exception while reading also
     * gives false.
     */
    private static boolean activeSkybreaker(Object candidate) {

        if (!(candidate instanceof ItemStack stack)) {
            return false;
        }

        try {
            return !stack.m_41619_()
                    && stack.m_41720_() == StarterWeaponRegistration.SKYBREAKER
                    && stack.m_41784_().m_128471_("SkybreakerFlying");
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Resolved by reflection; the result is null if the entity has neither method.
     */
    private static Object mainHand(Object entity) {

        return call(entity, new String[]{"getMainHandItem", "m_21205_"});
    }

    private static Object offHand(Object entity) {

        return call(entity, new String[]{"getOffhandItem", "m_21206_"});
    }

    /**
     * Holds one open corridor. originals maps each replaced position to its earlier state in scan
     * order, and positions is a list copy of those keys. age counts tickPlayer calls, entered
     * records whether the player has touched the corridor, and outsideTicks counts consecutive
     * calls spent outside it after entering.
     */
    private static final class Passage {

        Passage(
                Player player,
                Level level,
                ItemStack stack,
                LinkedHashMap<BlockPos, BlockState> originals,
                List<BlockPos> positions
        ) {

            this.player = player;
            this.level = level;
            this.stack = stack;
            this.originals = originals;
            this.positions = positions;
        }

        final Player player;
        final Level level;
        final ItemStack stack;
        final LinkedHashMap<BlockPos, BlockState> originals;
        final List<BlockPos> positions;

        int age;
        boolean entered;
        int outsideTicks;
    }

    /**
     * Holds at most one passage per player UUID. It is a plain HashMap, so every open, tick and
     * close must run on the same thread.
     */
    private static final Map<UUID, Passage> PASSAGES = new HashMap<>();

    /**
     * Returns false with the world unchanged on wrong argument types, an existing passage, an
     * unregistered corridor block, a zero look vector, or a scan that finds no wall followed by
     * open space. It also fails unchanged if any wall block is not phaseable. Blocks are placed
     * only after the whole scan succeeds.
     */
    public static boolean openPassage(Object levelObj, Object playerObj, Object stackObj) {

        if (!(levelObj instanceof Level level)
                || !(playerObj instanceof Player player)
                || !(stackObj instanceof ItemStack stack)) {
            return false;
        }

        UUID id = player.m_20148_();

        if (id == null) {
            return false;
        }

        if (PASSAGES.containsKey(id)) {
            return false;
        }

        if (StarterWeaponRegistration.PHASE_CORRIDOR == null) {
            return false;
        }

        Vec3 look = player.m_20154_();

        if (look == null) {
            return false;
        }

        double lx = look.f_82479_;
        double ly = look.f_82480_;
        double lz = look.f_82481_;

        double length = Math.sqrt(lx * lx + ly * ly + lz * lz);

        if (length < 0.000001D) {
            return false;
        }

        lx /= length;
        ly /= length;
        lz /= length;

        double x = player.m_20185_();
        // The scan starts 1 block above the player's feet position.
        double y = player.m_20186_() + 1.0D;
        double z = player.m_20189_();

        LinkedHashMap<BlockPos, BlockState> originals = new LinkedHashMap<>();

        boolean foundWall = false;
        int wallDepth = 0;

        Set<BlockPos> lastColumn = Collections.emptySet();

        // Samples 99 points, from 0.5 to 25 blocks along the normalised look in 0.25 steps.
        for (double step = 0.5D; step <= 25.0D; step += 0.25D) {

            double cx = x + lx * step;
            double cy = y + ly * step;
            double cz = z + lz * step;

            // Each sample covers a 2x2x2 cube of blocks around it. For example, cx 10.3 gives minX
            // floor(9.8) = 9, so x spans 9..10, and cy 65.2 gives minY 64, so y spans 64..65.
            int minX = floor(cx - 0.5D);
            int minY = floor(cy - 1.0D);
            int minZ = floor(cz - 0.5D);

            Set<BlockPos> column = new LinkedHashSet<>();

            for (int ix = minX; ix <= minX + 1; ix++) {
                for (int iy = minY; iy <= minY + 1; iy++) {
                    for (int iz = minZ; iz <= minZ + 1; iz++) {
                        column.add(new BlockPos(ix, iy, iz).m_7949_());
                    }
                }
            }

            // Consecutive samples often land in the same cube. Skipping a repeat avoids rescanning
            // it and stops one clear cube from counting twice toward wallDepth.
            if (column.equals(lastColumn)) {
                continue;
            }

            lastColumn = column;

            // A cube is clear when every state is null or reports m_60795_ true.
            boolean clear = true;

            for (BlockPos pos : column) {
                BlockState state = level.m_8055_(pos);

                if (state != null && !state.m_60795_()) {
                    clear = false;
                    break;
                }
            }

            // Clear cubes before any wall are passed over. Once a wall has been seen, two distinct
            // clear cubes in a row end the scan, meaning there is space to exit; any solid cube
            // resets the count to 0.
            if (clear) {
                if (foundWall && ++wallDepth >= 2) {
                    break;
                }

                continue;
            }

            foundWall = true;
            wallDepth = 0;

            for (BlockPos pos : column) {
                BlockState state = level.m_8055_(pos);

                if (state == null || state.m_60795_()) {
                    continue;
                }

                // One unphaseable block aborts the whole passage before anything is placed.
                if (!phaseable(level, pos, state)) {
                    return false;
                }

                // putIfAbsent keeps the first state seen, since overlapping cubes revisit the same
                // positions.
                originals.putIfAbsent(pos.m_7949_(), state);
            }
        }

        // The scan may reach 25 blocks while still inside the wall or before two clear cubes are
        // seen; in that case no passage is opened.
        if (!foundWall || wallDepth < 2 || originals.isEmpty()) {
            return false;
        }

        BlockState corridor = StarterWeaponRegistration.PHASE_CORRIDOR.m_49966_();

        if (corridor == null) {
            return false;
        }

        List<BlockPos> positions = new ArrayList<>(originals.keySet());
        List<BlockPos> placed = new ArrayList<>();

        for (BlockPos pos : positions) {

            // On a failed placement, restore resets only the positions already holding the
            // corridor block, and owner entries are dropped just for the positions placed so far.
            if (!level.m_7731_(pos, corridor, 3)) {

                restore(level, originals);
                removeOwners(level, placed);

                return false;
            }

            StarterWeaponsEvents.PHASE_OWNERS.put(
                    new StarterWeaponsEvents.PhaseKey(level, pos),
                    id
            );

            placed.add(pos);
        }

        // The stack tag and the changed inventory record the active state and its start game time
        // for the held item.
        stack.m_41784_().m_128379_("UndermawActive", true);
        stack.m_41784_().m_128356_("UndermawStarted", level.m_46467_());

        player.m_150109_().m_6596_();

        PASSAGES.put(
                id,
                new Passage(
                        player,
                        level,
                        stack,
                        originals,
                        positions
                )
        );

        return true;
    }

    /**
     * Expects one call per player tick, since age counts calls. It closes with a cooldown in two
     * cases: after 60 calls without the player ever touching the corridor, or on the second
     * consecutive call outside it after entering. For example, entering on call 10 and leaving on
     * call 30 closes the corridor on call 31.
     */
    public static void tickPlayer(Player player) {

        if (player == null) {
            return;
        }

        UUID id = player.m_20148_();
        Passage passage = PASSAGES.get(id);

        if (passage == null) {
            return;
        }

        passage.age++;

        // Touching again resets outsideTicks, so stepping back into the corridor keeps it open.
        if (touches(player, passage.positions)) {

            passage.entered = true;
            passage.outsideTicks = 0;

        } else if (passage.entered) {

            passage.outsideTicks++;
        }

        boolean neverEntered =
                !passage.entered && passage.age >= 60;

        boolean passed =
                passage.entered && passage.outsideTicks >= 2;

        if (neverEntered || passed) {
            close(id, passage, true);
        }
    }

    /**
     * Closes the player's passage without a cooldown.
     */
    public static void cleanupPlayer(Player player) {

        if (player == null) {
            return;
        }

        UUID id = player.m_20148_();
        Passage passage = PASSAGES.get(id);

        if (passage != null) {
            close(id, passage, false);
        }
    }

    public static void closeAll() {

        // Iterates over a copy because close removes each entry from PASSAGES, which would
        // otherwise break iteration of the live map.
        for (Map.Entry<UUID, Passage> entry : new ArrayList<>(PASSAGES.entrySet())) {

            close(
                    entry.getKey(),
                    entry.getValue(),
                    false
            );
        }
    }

    /**
     * Owner entries are removed before blocks are restored. The 280-tick cooldown is added to the
     * stack's item on the player's cooldown tracker, the same method cooldownReflect reaches as
     * addCooldown.
     */
    private static void close(UUID id, Passage passage, boolean cooldown) {

        removeOwners(passage.level, passage.positions);
        restore(passage.level, passage.originals);

        passage.stack.m_41784_().m_128379_("UndermawActive", false);
        passage.player.m_150109_().m_6596_();

        if (cooldown) {
            passage.player.m_36335_().m_41524_(
                    passage.stack.m_41720_(),
                    280
            );
        }

        PASSAGES.remove(id);
    }

    /**
     * Writes back an original state only where the block is still the corridor block, so blocks
     * changed by something else since opening are kept. If PHASE_CORRIDOR is null, every position
     * is written back unconditionally.
     */
    private static void restore(Level level, Map<BlockPos, BlockState> originals) {

        Block corridor = StarterWeaponRegistration.PHASE_CORRIDOR;

        for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet()) {

            BlockState current = level.m_8055_(entry.getKey());

            if (current != null
                    && (corridor == null || current.m_60734_() == corridor)) {

                level.m_7731_(
                        entry.getKey(),
                        entry.getValue(),
                        3
                );
            }
        }
    }

    /**
     * Removes each position's owner entry, keyed by this level.
     */
    private static void removeOwners(Level level, Collection<BlockPos> positions) {

        for (BlockPos pos : positions) {

            StarterWeaponsEvents.PHASE_OWNERS.remove(
                    new StarterWeaponsEvents.PhaseKey(level, pos)
            );
        }
    }

    /**
     * Rejects null or empty states, existing corridor blocks, and any position where m_7702_
     * returns non-null. It then rejects blocks whose lowercased String.valueOf text contains any
     * listed word; substrings match anywhere, so any block whose text contains "pipe" is refused.
     */
    private static boolean phaseable(Level level, BlockPos pos, BlockState state) {

        if (state == null
                || state.m_60795_()
                || state.m_60734_() == StarterWeaponRegistration.PHASE_CORRIDOR) {
            return false;
        }

        if (level.m_7702_(pos) != null) {
            return false;
        }

        String id = String
                .valueOf(state.m_60734_())
                .toLowerCase(Locale.ROOT);

        return !id.contains("bedrock")
                && !id.contains("portal")
                && !id.contains("barrier")
                && !id.contains("chest")
                && !id.contains("machine")
                && !id.contains("cable")
                && !id.contains("pipe")
                && !id.contains("water")
                && !id.contains("lava")
                && !id.contains("fluid");
    }

    /**
     * A block counts as touched when the player's x and z are within 1.3 of its centre and the
     * span from feet to feet + 1.8 overlaps the block's height. Feet at y 64 touch a block at y
     * 65, because 65.8 > 65 and 64 < 66.
     */
    private static boolean touches(Player player, Collection<BlockPos> positions) {

        double x = player.m_20185_();
        double y = player.m_20186_();
        double z = player.m_20189_();

        for (BlockPos pos : positions) {

            double dx = Math.abs(
                    x - (pos.m_123341_() + 0.5D)
            );

            double dz = Math.abs(
                    z - (pos.m_123343_() + 0.5D)
            );

            if (dx < 1.3D
                    && dz < 1.3D
                    && y + 1.8D > pos.m_123342_()
                    && y < pos.m_123342_() + 1.0D) {

                return true;
            }
        }

        return false;
    }

    /**
     * The cast truncates toward zero, so negative non-integers are moved down one: -0.5 casts to
     * 0, and since -0.5 < 0 the result is -1. 2.7 gives 2.
     */
    private static int floor(double value) {

        int whole = (int) value;

        return value < whole
                ? whole - 1
                : whole;
    }

    /**
     * Runs entirely through reflection on untyped arguments. It moves the bounding box out along
     * the normalised look and asks the level whether each moved box is collision-free, stopping at
     * the first blocked or unanswered sample. It then teleports to the last clear distance, clears
     * motion and fall distance, stamps an animation token, and adds a 100-tick cooldown. Any
     * exception thrown here returns false.
     */
    public static boolean riftBlink(
            Object level,
            Object entity,
            Object stack
    ) {

        try {

            Object look = call(
                    entity,
                    new String[]{"getLookAngle", "m_20154_"}
            );

            Object origin = call(
                    entity,
                    new String[]{"position", "m_20182_"}
            );

            if (look == null || origin == null) {
                return false;
            }

            double lx = comp(look, "x", "f_82479_");
            double ly = comp(look, "y", "f_82480_");
            double lz = comp(look, "z", "f_82481_");

            double length = Math.sqrt(
                    lx * lx + ly * ly + lz * lz
            );

            if (length < 0.000001D) {
                return false;
            }

            lx /= length;
            ly /= length;
            lz /= length;

            double x = comp(origin, "x", "f_82479_");
            double y = comp(origin, "y", "f_82480_");
            double z = comp(origin, "z", "f_82481_");

            Object box =
                    call(
                            entity,
                            new String[]{"getBoundingBox", "m_20191_"}
                    );

            double accepted = 0.0D;

            // Samples run 0.35, 0.60, and so on up to 6.85; the next step, 7.10, already exceeds
            // the bound, giving 27 samples.
            for (
                    double distance = 0.35D;
                    distance <= 7.0001D;
                    distance += 0.25D
            ) {

                Object moved =
                        call(
                                box,
                                new String[]{"move", "m_82386_"},
                                lx * distance,
                                ly * distance,
                                lz * distance
                        );

                Object clear =
                        call(
                                level,
                                new String[]{"noCollision", "m_45756_"},
                                entity,
                                moved
                        );

                // A null or non-Boolean answer, as when the box or a method is missing, counts as
                // blocked. If the first sample fails this way, accepted stays 0 and the blink
                // fails.
                if (!(clear instanceof Boolean)
                        || !((Boolean) clear)) {
                    break;
                }

                accepted = distance;
            }

            // Requires the first three samples (0.35, 0.60, 0.85) to be clear, so the shortest
            // blink is 0.85 blocks. For example, if samples are clear up to 1.85 and blocked at
            // 2.10, the teleport goes 1.85 blocks.
            if (accepted < 0.75D) {
                return false;
            }

            call(
                    entity,
                    new String[]{"teleportTo", "m_6021_"},
                    x + lx * accepted,
                    y + ly * accepted,
                    z + lz * accepted
            );

            call(
                    entity,
                    new String[]{"setDeltaMovement", "m_20334_"},
                    0.0D,
                    0.0D,
                    0.0D
            );

            resetFall(entity);

            // gameTime falls back to 0, giving a token of 1, when the level yields no number.
            putLong(
                    stack,
                    "RiftspikeAnimToken",
                    gameTime(level) + 1L
            );

            cooldownReflect(
                    entity,
                    stack,
                    100
            );

            markInventory(entity);

            return true;

        } catch (Throwable ignored) {

            return false;
        }
    }

    /**
     * Does nothing if the stack has no tag getter; the long is boxed for invoke and unboxed for a
     * long parameter.
     */
    private static void putLong(
            Object stack,
            String key,
            long value
    ) {

        Object tag = call(
                stack,
                new String[]{"getOrCreateTag", "m_41784_"}
        );

        call(
                tag,
                new String[]{"putLong", "m_128356_"},
                key,
                value
        );
    }

    /**
     * Methods are matched by name and argument count only, so a wrong overload is tried, fails
     * silently and is skipped.
     */
    private static void cooldownReflect(
            Object player,
            Object stack,
            int ticks
    ) {

        Object cooldowns =
                call(
                        player,
                        new String[]{"getCooldowns", "m_36335_"}
                );

        Object item =
                call(
                        stack,
                        new String[]{"getItem", "m_41720_"}
                );

        call(
                cooldowns,
                new String[]{"addCooldown", "m_41524_"},
                item,
                ticks
        );
    }

    private static void markInventory(
            Object player
    ) {

        Object inventory =
                call(
                        player,
                        new String[]{"getInventory", "m_150109_"}
                );

        call(
                inventory,
                new String[]{"setChanged", "m_6596_"}
        );
    }

    /**
     * Returns 0 when the call gives null or a non-number.
     */
    private static long gameTime(
            Object level
    ) {

        Object value =
                call(
                        level,
                        new String[]{"getGameTime", "m_46467_"}
                );

        return value instanceof Number
                ? ((Number) value).longValue()
                : 0L;
    }

    /**
     * For each name in turn, looks for a field of that name from the runtime class upward, then
     * for a no-argument method of that name, and returns the first numeric value found. A missing,
     * null or non-numeric field moves the search on to the superclass. Returns 0.0 when nothing
     * matches.
     */
    private static double comp(
            Object target,
            String... names
    )
            throws Exception {

        for (String name : names) {

            Class<?> type = target.getClass();

            while (type != null) {

                try {

                    Field field =
                            type.getDeclaredField(name);

                    field.setAccessible(true);

                    return ((Number) field.get(target))
                            .doubleValue();

                } catch (Throwable ignored) {

                    type = type.getSuperclass();
                }
            }

            Object value =
                    call(
                            target,
                            new String[]{name}
                    );

            if (value instanceof Number) {

                return ((Number) value)
                        .doubleValue();
            }
        }

        return 0.0D;
    }

    /**
     * Passing a Class as target invokes static methods with a null receiver. Each name is tried in
     * order, walking superclasses but not interfaces, and the first declared method with that name
     * and argument count that invokes without throwing wins. Null is returned when nothing
     * matches, so a missing method, a failed one and a null or void result look the same.
     */
    private static Object call(
            Object target,
            String[] names,
            Object... args
    ) {

        if (target == null) {
            return null;
        }

        Class<?> type =
                target instanceof Class<?>
                        ? (Class<?>) target
                        : target.getClass();

        for (String name : names) {

            Class<?> type2 = type;

            while (type2 != null) {

                for (Method method :
                        type2.getDeclaredMethods()) {

                    if (!method.getName().equals(name)
                            || method.getParameterCount()
                            != args.length) {

                        continue;
                    }

                    try {

                        method.setAccessible(true);

                        return method.invoke(
                                target instanceof Class<?>
                                        ? null
                                        : target,
                                args
                        );

                    } catch (Throwable ignored) {
                    }
                }

                type2 = type2.getSuperclass();
            }
        }

        return null;
    }

    /**
     * Keeps walking every superclass and every name after a write, so every matching boolean field
     * is set.
     */
    private static void setBooleanRecursive(
            Object target,
            boolean value,
            String... names
    ) {

        if (target == null) {
            return;
        }

        for (String name : names) {

            Class<?> type = target.getClass();

            while (type != null) {

                try {

                    Field field =
                            type.getDeclaredField(name);

                    field.setAccessible(true);

                    if (field.getType()
                            == boolean.class) {

                        field.setBoolean(
                                target,
                                value
                        );
                    }

                } catch (Throwable ignored) {
                }

                type = type.getSuperclass();
            }
        }
    }

    /**
     * Unlike setBooleanRecursive, the return after a write ends the whole method, so later names
     * and superclasses are not touched.
     */
    private static void setFloatRecursive(
            Object target,
            float value,
            String... names
    ) {

        if (target == null) {
            return;
        }

        for (String name : names) {

            Class<?> type = target.getClass();

            while (type != null) {

                try {

                    Field field =
                            type.getDeclaredField(name);

                    field.setAccessible(true);

                    if (field.getType()
                            == float.class) {

                        field.setFloat(
                                target,
                                value
                        );

                        return;
                    }

                } catch (Throwable ignored) {
                }

                type = type.getSuperclass();
            }
        }
    }
}
