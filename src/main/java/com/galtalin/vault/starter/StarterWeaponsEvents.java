/*
 * Server-side state for three timed weapon effects, driven by Forge events: a flight that pushes
 * the player along their look direction, a pulse that adds attribute modifiers, and a passage of
 * replaced blocks that only the owning player may pass. Each active effect is a per-UUID entry in
 * a static map. The END-phase player tick advances its counter and ends it at a limit. endFlight,
 * closePassage and endPulse clear the entry, reset item flags, notify the inventory and optionally
 * start a cooldown. The fall, attack, death, logout, dimension-change and server-stop hooks read
 * or tear down the same maps.
 */
package com.galtalin.vault.starter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StarterWeaponsEvents {
    /**
     * An entry means the player is flying; its ticks count END-phase player ticks since
     * beginFlight.
     */
    private static final Map<UUID, FlightState> FLIGHTS = new HashMap<>();
    /**
     * UUIDs whose falls are cancelled. It is filled at both the start and the end of a flight and
     * cleared only once the player is on the ground and not flying, or by cleanup and server stop.
     */
    private static final Set<UUID> LANDING_PROTECTION = new HashSet<>();
    /**
     * At most one passage per owner UUID; closePassage is the only place here that removes an
     * entry.
     */
    private static final Map<UUID, Passage> PASSAGES = new HashMap<>();
    /**
     * Package-private. Maps each replaced block position, keyed per level instance, to the UUID
     * that canPassPhase lets through.
     */
    static final Map<PhaseKey, UUID> PHASE_OWNERS = new HashMap<>();
    private static final Map<UUID, PulseState> PULSES = new HashMap<>();

    private StarterWeaponsEvents() {}

    /**
     * A second call while flying is ignored, so the tick counter is not reset and the flight
     * cannot be extended by re-use.
     */
    public static void beginFlight(Player player, ItemStack stack) {
        UUID id = StarterRuntime.uuid(player);
        if (id == null || FLIGHTS.containsKey(id)) return;
        FLIGHTS.put(id, new FlightState(player, stack, 0));
        LANDING_PROTECTION.add(id);
        StarterRuntime.putBool(stack, "SkybreakerFlying", true);
        StarterRuntime.inventoryChanged(player);
        StarterWeaponFixes.kickFlight(player);
    }

    /**
     * With no active flight this only adds landing protection and possibly the cooldown. It
     * re-adds protection even after a flight, so callers that want it gone must remove it
     * afterwards, as cleanup does.
     */
    public static void endFlight(Player player, boolean cooldown) {
        UUID id = StarterRuntime.uuid(player);
        if (id == null) return;
        FlightState state = FLIGHTS.remove(id);
        if (state != null) {
            StarterRuntime.putBool(state.stack, "SkybreakerFlying", false);
            StarterRuntime.inventoryChanged(player);
        }
        LANDING_PROTECTION.add(id);
        // 320 ticks of cooldown, skipped when the weapon item was never registered.
        if (cooldown && StarterWeaponRegistration.SKYBREAKER != null) StarterRuntime.cooldown(player, StarterWeaponRegistration.SKYBREAKER, 320);
    }

    public static boolean openPassage(Level level, Player player, ItemStack stack) {
        return StarterWeaponFixes.openPassage(level, player, stack);
    }

    public static boolean riftBlink(Level level, Player player, ItemStack stack) {
        return StarterWeaponFixes.riftBlink(level, player, stack);
    }

    /**
     * Ignored while a pulse is active. With MULTIPLY_TOTAL the value is multiplied by one plus the
     * amount, so a movement speed of 0.1 becomes 0.13 and attack speed rises by a quarter. Attack
     * damage gains a flat 4 and knockback resistance a flat 0.75.
     */
    public static void beginPulse(Player player, ItemStack stack) {
        UUID id = StarterRuntime.uuid(player);
        if (id == null || PULSES.containsKey(id)) return;
        applyModifier(player, "minecraft:generic.movement_speed", SPEED_ID, "Pulse Knuckles movement", 0.30D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        applyModifier(player, "minecraft:generic.attack_speed", ATTACK_SPEED_ID, "Pulse Knuckles attack speed", 0.25D, AttributeModifier.Operation.MULTIPLY_TOTAL);
        applyModifier(player, "minecraft:generic.attack_damage", ATTACK_DAMAGE_ID, "Pulse Knuckles attack damage", 4.0D, AttributeModifier.Operation.ADDITION);
        applyModifier(player, "minecraft:generic.knockback_resistance", KNOCKBACK_RESIST_ID, "Pulse Knuckles knockback resistance", 0.75D, AttributeModifier.Operation.ADDITION);
        PULSES.put(id, new PulseState(player, stack, 0));
        StarterRuntime.putBool(stack, "PulseActive", true);
        // The start time is stored on the item as game time from the player's level, beside the
        // active flag.
        StarterRuntime.putLong(stack, "PulseStarted", StarterRuntime.gameTime(StarterRuntime.level(player)));
        StarterRuntime.inventoryChanged(player);
    }

    /**
     * On the client every query passes. On the server only the entity whose UUID owns this exact
     * position in this level instance passes. A context whose entity comes back as anything but an
     * Entity, null included, is blocked.
     */
    public static boolean canPassPhase(BlockGetter world, BlockPos pos, CollisionContext selection) {
        if (StarterRuntime.isClient(world)) return true;
        Object entity = StarterRuntime.noArg(selection, "getEntity", "m_193113_");
        if (!(entity instanceof Entity living)) return false;
        UUID owner = PHASE_OWNERS.get(new PhaseKey(world, pos));
        return owner != null && owner.equals(StarterRuntime.uuid(living));
    }

    @SubscribeEvent
    public static void playerTick(TickEvent.PlayerTickEvent event) {
        // Runs once per player per tick, after the tick's work and only on the server side.
        if (event.phase != TickEvent.Phase.END || StarterRuntime.isClient(event.player.m_9236_())) return;
        Player player = event.player;
        // This fix-up runs before the UUID check, so it runs even when no UUID can be read.
        StarterWeaponFixes.tickPlayer(player);
        UUID id = StarterRuntime.uuid(player);
        if (id == null) return;

        FlightState flight = FLIGHTS.get(id);
        if (flight != null) {
            flight.ticks++;
            boolean stillHas = true;
            // ticks is incremented first, so the flight ends on the 121st tick, about six seconds
            // at 20 ticks per second.
            if (flight.ticks > 120) {
                StarterRuntime.stopUsing(player);
                endFlight(player, true);
            } else if (!stillHas) {
                endFlight(player, true);
            } else {
                // Velocity is overwritten every tick with the unit look vector times 0.82, so a
                // level look along +X gives (0.82, 0, 0). A zero-length look gives null and leaves
                // velocity untouched that tick.
                Vec3 look = normalize(StarterRuntime.look(player));
                if (look != null) {
                    double speed = 0.82D;
                    StarterRuntime.velocity(player, StarterRuntime.x(look) * speed, StarterRuntime.y(look) * speed, StarterRuntime.z(look) * speed);
                    // Clearing fall distance each tick keeps the dive from building up fall
                    // damage.
                    StarterRuntime.resetFallDistance(player);
                }
            }
        }

        Passage passage = PASSAGES.get(id);
        if (passage != null) tickPassage(passage);

        PulseState pulse = PULSES.get(id);
        if (pulse != null) {
            pulse.ticks++;
            if ((pulse.ticks & 1) == 0) {
            }
            // The pulse lasts 160 ticks and then ends with its 440-tick cooldown.
            if (pulse.ticks >= 160) endPulse(id, true);
        }

        // Requiring both the ground and no flight keeps protection through the whole descent after
        // a flight ends in the air.
        if (LANDING_PROTECTION.contains(id) && StarterRuntime.onGround(player) && !FLIGHTS.containsKey(id)) {
            LANDING_PROTECTION.remove(id);
        }
    }

    @SubscribeEvent
    public static void fall(LivingFallEvent event) {
        UUID id = StarterRuntime.uuid(event.getEntity());
        if (id == null) return;
        // Only UUIDs in the flight or protection sets are affected. Fall distance is also reset so
        // it does not carry into the next fall.
        if (FLIGHTS.containsKey(id) || LANDING_PROTECTION.contains(id)) {
            event.setCanceled(true);
            StarterRuntime.resetFallDistance(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void attack(AttackEntityEvent event) {
        UUID id = StarterRuntime.uuid(event.getEntity());
        // Melee attacks are cancelled for the whole flight.
        if (id != null && FLIGHTS.containsKey(id)) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void death(LivingDeathEvent event) {
        if (event.getEntity() instanceof Player player) cleanup(player);
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        cleanup(event.getEntity());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        cleanup(event.getEntity());
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        StarterWeaponFixes.closeAll();
        // The loops iterate over copies because closePassage and endFlight remove entries from the
        // maps being walked. Iterating the live maps would throw ConcurrentModificationException.
        for (Passage passage : new ArrayList<>(PASSAGES.values())) closePassage(passage, false);
        PASSAGES.clear();
        PHASE_OWNERS.clear();
        for (FlightState flight : new ArrayList<>(FLIGHTS.values())) endFlight(flight.player, false);
        FLIGHTS.clear();
        // Cleared after the flight loop because endFlight re-adds each UUID to this set.
        LANDING_PROTECTION.clear();
        for (UUID id : new ArrayList<>(PULSES.keySet())) endPulse(id, false);
    }

    /**
     * If the player never steps in, the passage closes at tick 60. Once entered, it closes after
     * three consecutive ticks outside, and touching it again resets that count to zero.
     */
    private static void tickPassage(Passage passage) {
        passage.ticks++;
        boolean touching = playerTouches(passage.player, passage.originals.keySet());
        if (touching) {
            passage.entered = true;
            passage.outsideTicks = 0;
        } else if (passage.entered) {
            passage.outsideTicks++;
        }
        if ((!passage.entered && passage.ticks >= 60) || (passage.entered && passage.outsideTicks >= 3)) {
            closePassage(passage, true);
        }
    }

    /**
     * The map entry and ownership are dropped before the blocks are restored, so canPassPhase no
     * longer admits the owner at those positions. A cooldown of 280 ticks is applied when
     * requested.
     */
    private static void closePassage(Passage passage, boolean cooldown) {
        PASSAGES.remove(passage.owner);
        for (BlockPos pos : passage.originals.keySet()) PHASE_OWNERS.remove(new PhaseKey(passage.level, pos));
        restore(passage.level, passage.originals);
        StarterRuntime.putBool(passage.stack, "UndermawActive", false);
        StarterRuntime.inventoryChanged(passage.player);
        if (cooldown && StarterWeaponRegistration.UNDERMAW != null) StarterRuntime.cooldown(passage.player, StarterWeaponRegistration.UNDERMAW, 280);
    }

    /**
     * endFlight re-adds landing protection, so its removal must stay last here.
     */
    private static void cleanup(Player player) {
        StarterWeaponFixes.cleanupPlayer(player);
        UUID id = StarterRuntime.uuid(player);
        if (id == null) return;
        endFlight(player, false);
        Passage passage = PASSAGES.get(id);
        if (passage != null) closePassage(passage, false);
        endPulse(id, false);
        LANDING_PROTECTION.remove(id);
    }

    /**
     * Does nothing when no pulse is stored. Otherwise it removes the same four modifier UUIDs that
     * beginPulse added.
     */
    private static void endPulse(UUID id, boolean cooldown) {
        PulseState state = PULSES.remove(id);
        if (state == null) return;
        removeModifier(state.player, "minecraft:generic.movement_speed", SPEED_ID);
        removeModifier(state.player, "minecraft:generic.attack_speed", ATTACK_SPEED_ID);
        removeModifier(state.player, "minecraft:generic.attack_damage", ATTACK_DAMAGE_ID);
        removeModifier(state.player, "minecraft:generic.knockback_resistance", KNOCKBACK_RESIST_ID);
        StarterRuntime.putBool(state.stack, "PulseActive", false);
        StarterRuntime.inventoryChanged(state.player);
        if (cooldown && StarterWeaponRegistration.PULSE_KNUCKLES != null) StarterRuntime.cooldown(state.player, StarterWeaponRegistration.PULSE_KNUCKLES, 440);
    }

    /**
     * The attribute is looked up by id in the Forge registry. A missing attribute or instance
     * skips the change. Any existing modifier with this UUID is removed first, so calling again
     * replaces rather than stacks. Every Throwable is swallowed.
     */
    private static void applyModifier(Player player, String attributeId, UUID id, String name, double amount, AttributeModifier.Operation operation) {
        try {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(attributeId));
            if (attribute == null) return;
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) return;
            instance.m_22120_(id);
            AttributeModifier modifier = new AttributeModifier(id, name, amount, operation);
            instance.m_22118_(modifier);
        } catch (Throwable ignored) {}
    }

    /**
     * Removes by UUID only. A missing attribute, instance or modifier leaves things unchanged.
     */
    private static void removeModifier(Player player, String attributeId, UUID id) {
        try {
            Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(attributeId));
            if (attribute == null) return;
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance != null) instance.m_22120_(id);
        } catch (Throwable ignored) {}
    }

    /**
     * Two columns of three sparks are placed 0.34 blocks to either side of the player at height
     * plus 1.15, using yaw. At yaw 0 the sides sit at x plus and minus 0.34. Heights are feet plus
     * 1.49, 1.27 and 1.05, and z moves out 0.04, 0.09 and 0.14. Nothing is spawned outside a
     * ServerLevel.
     */
    private static void pulseParticles(Player player) {
        try {
            Level level = player.m_9236_();
            if (!(level instanceof ServerLevel server)) return;
            double yaw = Math.toRadians(StarterRuntime.number(player, 0.0D, "getYRot", "m_146908_"));
            double x = StarterRuntime.number(player, 0.0D, "getX", "m_20185_");
            double y = StarterRuntime.number(player, 0.0D, "getY", "m_20186_") + 1.15D;
            double z = StarterRuntime.number(player, 0.0D, "getZ", "m_20189_");
            double rx = Math.cos(yaw) * 0.34D;
            double rz = Math.sin(yaw) * 0.34D;
            for (int i = 0; i < 3; i++) {
                double offsetY = y + 0.34D - i * 0.22D;
                double offsetX = -Math.sin(yaw) * (0.04D + i * 0.05D);
                double offsetZ = Math.cos(yaw) * (0.04D + i * 0.05D);
                StarterRuntime.spawnElectric(server, x + rx + offsetX, offsetY, z + rz + offsetZ);
                StarterRuntime.spawnElectric(server, x - rx + offsetX, offsetY, z - rz + offsetZ);
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Each early check sits in its own try, so one that throws is skipped instead of rejecting.
     * The name part of the registry id must avoid every excluded substring and contain a terrain
     * one. "minecraft:deepslate_iron_ore" passes, "minecraft:end_portal_frame" fails, and
     * "sandstone" passes by containing "sand".
     */
    private static boolean phaseable(Level level, BlockPos pos, BlockState state) {
        if (state == null || state.m_60795_()) return false;
        if (state.m_60734_() == StarterWeaponRegistration.PHASE_CORRIDOR) return false;
        if (level.m_7702_(pos) != null) return false;
        try { if (!state.m_60819_().m_76178_()) return false; } catch (Throwable ignored) {}
        try { if (state.m_60643_(level, pos) < 0.0F) return false; } catch (Throwable ignored) {}
        try {
            ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
            if (id == null) return false;
            String value = id.toString();
            int colon = value.indexOf(':');
            String physical = colon >= 0 ? value.substring(0, colon) : "minecraft";
            String name = colon >= 0 ? value.substring(colon + 1) : value;
            if (name.contains("bedrock") || name.contains("portal") || name.contains("barrier") || name.contains("frame") || name.contains("chest") || name.contains("machine") || name.contains("cable") || name.contains("pipe")) return false;
            String[] terrain = { "stone", "deepslate", "dirt", "sand", "gravel", "netherrack", "basalt", "blackstone", "end_stone", "terracotta", "clay", "calcite", "tuff", "mud", "mycelium", "grass_block", "snow", "ice", "ore" };
            boolean common = false;
            for (String terrainPart : terrain) if (name.contains(terrainPart)) { common = true; break; }
            return common;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * A position is put back only if it still holds the corridor block, so anything placed there
     * meanwhile is kept. A failure at one position does not stop the rest.
     */
    private static void restore(Level level, Map<BlockPos, BlockState> originals) {
        for (Map.Entry<BlockPos, BlockState> entry : originals.entrySet()) {
            try {
                BlockState current = level.m_8055_(entry.getKey());
                if (current.m_60734_() == StarterWeaponRegistration.PHASE_CORRIDOR) level.m_7731_(entry.getKey(), entry.getValue(), 2);
            } catch (Throwable ignored) {}
        }
    }

    /**
     * Builds an inclusive block box from the player's position and bounding box, with width at
     * least 0.3 and height at least 1.0. At (10.5, 64.0, 3.2) with 0.6 by 1.8 this gives x 10..10,
     * y 64..65 and z 2..3, and any listed position inside it counts.
     */
    private static boolean playerTouches(Player player, Collection<BlockPos> positions) {
        double px = StarterRuntime.number(player, 0.0D, "getX", "m_20185_");
        double py = StarterRuntime.number(player, 0.0D, "getY", "m_20186_");
        double pz = StarterRuntime.number(player, 0.0D, "getZ", "m_20189_");
        double width = Math.max(0.3D, StarterRuntime.number(player, 0.6D, "getBbWidth", "m_20205_"));
        double height = Math.max(1.0D, StarterRuntime.number(player, 1.8D, "getBbHeight", "m_20206_"));
        int minX = floor(px - width / 2.0D), maxX = floor(px + width / 2.0D), minY = floor(py), maxY = floor(py + height), minZ = floor(pz - width / 2.0D), maxZ = floor(pz + width / 2.0D);
        for (BlockPos pos : positions) {
            int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
            if (x >= minX && x <= maxX && y >= minY && y <= maxY && z >= minZ && z <= maxZ) return true;
        }
        return false;
    }

    /**
     * Four corners sit 0.70 along right and up from the centre, each floored to a block. With
     * right +X, up +Y and centre (0.5, 0.5, 0.5), x values -0.2 and 1.2 become blocks -1 and 1.
     * The set drops corners that land in the same block and keeps insertion order.
     */
    private static Set<BlockPos> slice(Vec3 center, Vec3 right, Vec3 up) {
        LinkedHashSet<BlockPos> out = new LinkedHashSet<>();
        for (double x : new double[] { -0.70D, 0.70D }) for (double y : new double[] { -0.70D, 0.70D }) {
            Vec3 point = add(center, add(scale(right, x), scale(up, y)));
            out.add(new BlockPos(floor(StarterRuntime.x(point)), floor(StarterRuntime.y(point)), floor(StarterRuntime.z(point))));
        }
        return out;
    }

    /**
     * Starts 0.90 above the player's feet position.
     */
    private static Vec3 passageOrigin(Player player) {
        double x = StarterRuntime.number(player, 0.0D, "getX", "m_20185_");
        double y = StarterRuntime.number(player, 0.0D, "getY", "m_20186_") + 0.90D;
        double z = StarterRuntime.number(player, 0.0D, "getZ", "m_20189_");
        return new Vec3(x, y, z);
    }

    /**
     * Math.floor before the cast makes negatives round down, so -0.2 becomes -1 where a plain cast
     * would give 0.
     */
    private static int floor(double value) { return (int) Math.floor(value); }
    private static BlockPos immutable(BlockPos pos) { return new BlockPos(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()); }

    /**
     * Returns null for a null vector or a length under 1e-6, which callers take as "no direction".
     */
    private static Vec3 normalize(Vec3 vector) {
        if (vector == null) return null;
        double x = StarterRuntime.x(vector), y = StarterRuntime.y(vector), z = StarterRuntime.z(vector);
        double length = Math.sqrt(x * x + y * y + z * z);
        return length < 0.000001D ? null : new Vec3(x / length, y / length, z / length);
    }

    private static Vec3 add(Vec3 a, Vec3 b) { return new Vec3(StarterRuntime.x(a) + StarterRuntime.x(b), StarterRuntime.y(a) + StarterRuntime.y(b), StarterRuntime.z(a) + StarterRuntime.z(b)); }
    private static Vec3 scale(Vec3 v, double d) { return new Vec3(StarterRuntime.x(v) * d, StarterRuntime.y(v) * d, StarterRuntime.z(v) * d); }
    /**
     * Standard cross product, for example (1,0,0) × (0,1,0) = (0,0,1).
     */
    private static Vec3 cross(Vec3 a, Vec3 b) {
        double ax = StarterRuntime.x(a), ay = StarterRuntime.y(a), az = StarterRuntime.z(a), bx = StarterRuntime.x(b), by = StarterRuntime.y(b), bz = StarterRuntime.z(b);
        return new Vec3(ay * bz - az * by, az * bx - ax * bz, ax * by - ay * bx);
    }

    private static final class FlightState { final Player player; final ItemStack stack; int ticks; FlightState(Player p, ItemStack s, int t) { player = p; stack = s; ticks = t; } }
    private static final class PulseState { final Player player; final ItemStack stack; int ticks; PulseState(Player p, ItemStack s, int t) { player = p; stack = s; ticks = t; } }
    /**
     * originals maps each replaced position to its prior state, in insertion order. entered and
     * outsideTicks drive the closing rule in tickPassage.
     */
    private static final class Passage {
        final UUID owner; final Player player; final Level level; final ItemStack stack; final LinkedHashMap<BlockPos, BlockState> originals; int ticks; boolean entered; int outsideTicks;
        Passage(UUID o, Player p, Level l, ItemStack s, LinkedHashMap<BlockPos, BlockState> b, int t, boolean e, int out) { owner=o; player=p; level=l; stack=s; originals=b; ticks=t; entered=e; outsideTicks=out; }
    }
    /**
     * Fixed UUIDs let endPulse and applyModifier find exactly these modifiers again.
     */
    private static final UUID SPEED_ID = UUID.fromString("be8a9848-f968-46cc-b749-408938d4a4b1");
    private static final UUID ATTACK_SPEED_ID = UUID.fromString("9fce07ea-fc58-4c30-9b07-453e28095060");
    private static final UUID ATTACK_DAMAGE_ID = UUID.fromString("77074f43-72cb-4764-9944-f9056a850d40");
    private static final UUID KNOCKBACK_RESIST_ID = UUID.fromString("e8a24529-32c7-41fb-bf8c-b78cf4cc9f98");
    /**
     * The level is compared by reference and the coordinates are copied to ints, so a key never
     * holds the BlockPos it was built from.
     */
    static final class PhaseKey {
        final Object level; final int x,y,z;
        PhaseKey(Object l, BlockPos p) { level=l; x=p.m_123341_(); y=p.m_123342_(); z=p.m_123343_(); }
        @Override public boolean equals(Object o) { return o instanceof PhaseKey k && level == k.level && x == k.x && y == k.y && z == k.z; }
        /**
         * Uses the level's identity hash to match the reference equality in equals. For x 1, y 2,
         * z 3 the coordinate part is 961 + 62 + 3 = 1026, and int overflow just wraps.
         */
        @Override public int hashCode() { return System.identityHashCode(level) * 31 * 31 * 31 + x * 31 * 31 + y * 31 + z; }
    }
}
