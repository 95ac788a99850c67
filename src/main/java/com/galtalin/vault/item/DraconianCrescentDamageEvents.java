/*
 * Turns a right-click with an item whose class name matches into a travelling slash: the click
 * queues a Pending entry due 260 ms later, and each server tick moves due entries into the live
 * hitbox queue, then sweeps every live hitbox from its previous to its current position and
 * damages and knocks back living entities near that segment, each at most once per slash. The two
 * static queues are the only shared state and are drained and refilled by onServerTick. Every game
 * call goes through reflection, trying each listed method or field name in turn, and any failure
 * is swallowed so a broken lookup just skips the effect.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DraconianCrescentDamageEvents {
    /**
     * Damage per hit; the per-slash hit set keeps any entity from taking it twice from one slash.
     */
    private static final float DAMAGE = 8.0F;
    private static final long IMPACT_DELAY_MS = 260L;
    /**
     * With the speed below, a slash travels 0.0115 × 850 = 9.775 blocks along its unit direction
     * before expiring.
     */
    private static final long LIFE_MS = 850L;
    private static final double SPEED_BLOCKS_PER_MS = 0.0115D;
    /**
     * Radius and half-height of the vertical cylinder tested around the slash path in
     * segmentContactsEntity, also used as the start offset ahead of the player.
     */
    private static final double CONTACT_RADIUS = 1.05D;
    private static final double CONTACT_HEIGHT = 1.45D;
    private static final double KNOCKBACK_POWER = 2.35D;
    private static final double KNOCKBACK_Y = 0.34D;

    /**
     * PENDING holds clicks waiting for their impact time; ACTIVE holds live hitboxes. Both are
     * emptied and refilled on each server tick.
     */
    private static final ConcurrentLinkedQueue<Pending> PENDING = new ConcurrentLinkedQueue<>();
    private static final ConcurrentLinkedQueue<SlashHitbox> ACTIVE = new ConcurrentLinkedQueue<>();

    private DraconianCrescentDamageEvents() {}

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        try {
            Object stack = invokeNoArg(event, "getItemStack");
            Object item = stack == null ? null : invokeNoArg(stack, "getItem", "m_41720_");
            // Matched by exact runtime class name, so subclasses of that item do not trigger a
            // slash.
            if (item == null || !"com.galtalin.arctanianarmor.DraconianItem".equals(item.getClass().getName())) return;
            Object player = invokeNoArg(event, "getEntity");
            if (player == null) return;
            Object level = invokeNoArg(player, "level", "m_9236_");
            // isClientLevel returns false when neither field can be read, so a failed lookup is
            // treated as server side.
            if (level == null || isClientLevel(level)) return;

            // The item cooldown is only read here; this code never sets one.
            if (isOnCooldown(player, item)) return;

            Vec look = lookVector(player);
            // A failed look-angle lookup yields a zero vector, so the horizontal yaw direction is
            // used instead.
            if (look.lenSq() < 1.0E-6D) look = yawVector(player);
            Vec d = look.normalized();
            if (d.lenSq() < 1.0E-6D) return;

            // Start point sits CONTACT_RADIUS ahead horizontally and 0.85 above the feet: a player
            // at (0, 64, 0) facing d = (0, 0, 1) starts the slash at (0, 64.85, 1.05).
            double startX = num(invokeNoArg(player, "getX", "m_20185_")) + d.x * CONTACT_RADIUS;
            double startY = num(invokeNoArg(player, "getY", "m_20186_")) + 0.85D + d.y * 0.25D;
            double startZ = num(invokeNoArg(player, "getZ", "m_20189_")) + d.z * CONTACT_RADIUS;

            // impactAtMs holds the impact time, not the click time.
            PENDING.add(new Pending(level, player, startX, startY, startZ, d.x, d.y, d.z,
                    System.currentTimeMillis() + IMPACT_DELAY_MS));
        } catch (Throwable ignored) {
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        try {
            long now = System.currentTimeMillis();
            // The size is taken first so entries re-added as not yet due are not polled again in
            // the same tick.
            int pendingSize = PENDING.size();
            for (int i = 0; i < pendingSize; i++) {
                Pending pending = PENDING.poll();
                if (pending == null) break;
                // A promoted slash is born at its impact time, not at the tick time, so a late
                // tick starts it partway along its path.
                if (now >= pending.impactAtMs) ACTIVE.add(new SlashHitbox(pending));
                else PENDING.add(pending);
            }

            int activeSize = ACTIVE.size();
            for (int i = 0; i < activeSize; i++) {
                SlashHitbox hb = ACTIVE.poll();
                if (hb == null) break;
                long age = now - hb.bornMs;
                // Age is negative only if the clock went backwards; such a hitbox is kept unswept
                // until it catches up.
                if (age < 0L) {
                    ACTIVE.add(hb);
                    continue;
                }
                // An expired hitbox is simply not re-added, which removes it from the queue.
                if (age > LIFE_MS) continue;

                // Swept test through the previous and current visible traveling-sword positions.
                double lastAge = Math.max(0.0D, hb.lastAgeMs);
                double currentAge = Math.max(0.0D, age);
                Vec from = hb.posAt(lastAge);
                Vec to = hb.posAt(currentAge);
                hb.lastAgeMs = currentAge;
                hitEntitiesOnVisibleSegment(hb, from, to);
                ACTIVE.add(hb);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Hits every living entity, other than the owner and those already hit, whose center lies
     * within the contact cylinder around the segment from one tick's position to the next.
     */
    private static void hitEntitiesOnVisibleSegment(SlashHitbox hb, Vec from, Vec to) {
        try {
            // The AABB is only a broad-phase prefilter. The real check below is distance to the actual traveling segment.
            double minX = Math.min(from.x, to.x) - CONTACT_RADIUS;
            double minY = Math.min(from.y, to.y) - CONTACT_HEIGHT;
            double minZ = Math.min(from.z, to.z) - CONTACT_RADIUS;
            double maxX = Math.max(from.x, to.x) + CONTACT_RADIUS;
            double maxY = Math.max(from.y, to.y) + CONTACT_HEIGHT;
            double maxZ = Math.max(from.z, to.z) + CONTACT_RADIUS;
            Object box = newAabb(minX, minY, minZ, maxX, maxY, maxZ);
            if (box == null) return;

            Class<?> livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");
            Predicate<Object> predicate = e -> e != null && e != hb.owner && !hb.hit.contains(e);
            List<?> targets = getEntities(hb.level, livingClass, box, predicate);
            if (targets == null || targets.isEmpty()) return;

            // May be null when no matching damage-source method is found; hurt then accepts any
            // two-argument hurt method.
            Object source = damageSource(hb.owner);
            for (Object target : targets) {
                if (target == null || target == hb.owner || hb.hit.contains(target)) continue;
                Vec targetCenter = entityCenter(target);
                if (!segmentContactsEntity(from, to, targetCenter)) continue;
                // Recorded before damage is applied, so a failed hurt call still leaves the entity
                // skipped on later ticks of this slash.
                hb.hit.add(target);
                hurt(target, source, DAMAGE);
                knockForward(target, hb.dx, hb.dz);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Compares the target center to the nearest point on the segment, horizontally and vertically
     * apart: nearest (0, 65, 0) and center (0.6, 66, 0.8) give 1.0 ≤ 1.05 and 1.0 ≤ 1.45, so it is
     * a hit.
     */
    private static boolean segmentContactsEntity(Vec a, Vec b, Vec target) {
        Vec closest = closestPointOnSegment(a, b, target);
        double dx = target.x - closest.x;
        double dz = target.z - closest.z;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        double vertical = Math.abs(target.y - closest.y);
        return horizontal <= CONTACT_RADIUS && vertical <= CONTACT_HEIGHT;
    }

    /**
     * Projects p onto the line through a and b, clamping t to [0, 1]: a = (0,0,0), b = (2,0,0), p
     * = (3,1,0) gives t = 6/4 = 1.5, clamped to 1, so the result is (2,0,0). A near-zero segment
     * returns a.
     */
    private static Vec closestPointOnSegment(Vec a, Vec b, Vec p) {
        double abx = b.x - a.x;
        double aby = b.y - a.y;
        double abz = b.z - a.z;
        double apx = p.x - a.x;
        double apy = p.y - a.y;
        double apz = p.z - a.z;
        double abLenSq = abx * abx + aby * aby + abz * abz;
        if (abLenSq < 1.0E-7D) return a;
        double t = (apx * abx + apy * aby + apz * abz) / abLenSq;
        if (t < 0.0D) t = 0.0D;
        if (t > 1.0D) t = 1.0D;
        return new Vec(a.x + abx * t, a.y + aby * t, a.z + abz * t);
    }

    /**
     * Uses feet Y plus half the bounding-box height when that height is within (0.05, 6);
     * otherwise, including a failed read of 0, it uses feet plus 0.9.
     */
    private static Vec entityCenter(Object target) {
        double x = num(invokeNoArg(target, "getX", "m_20185_"));
        double y = num(invokeNoArg(target, "getY", "m_20186_")) + 0.9D;
        double z = num(invokeNoArg(target, "getZ", "m_20189_"));
        double height = num(invokeNoArg(target, "getBbHeight", "m_20206_"));
        if (height > 0.05D && height < 6.0D) {
            y = num(invokeNoArg(target, "getY", "m_20186_")) + height * 0.5D;
        }
        return new Vec(x, y, z);
    }

    private static Object newAabb(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        try {
            Class<?> aabb = Class.forName("net.minecraft.world.phys.AABB");
            Constructor<?> ctor = aabb.getConstructor(double.class, double.class, double.class, double.class, double.class, double.class);
            return ctor.newInstance(minX, minY, minZ, maxX, maxY, maxZ);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Picks the first public method whose three parameters accept a Class, this box and a
     * Predicate, and that returns a List; with no match or any failure the result is an empty
     * list.
     */
    private static List<?> getEntities(Object level, Class<?> type, Object box, Predicate<Object> predicate) {
        try {
            for (Method method : level.getClass().getMethods()) {
                if (method.getParameterCount() != 3) continue;
                Class<?>[] params = method.getParameterTypes();
                if (params[0] != Class.class || !params[1].isInstance(box) || !(params[2].isAssignableFrom(Predicate.class) || Predicate.class.isAssignableFrom(params[2]))) continue;
                method.setAccessible(true);
                Object result = method.invoke(level, type, box, predicate);
                if (result instanceof List<?>) return (List<?>) result;
            }
        } catch (Throwable ignored) {
        }
        return Collections.emptyList();
    }

    /**
     * Builds the attack source from the player's damage-source factory, using the first
     * one-argument method named playerAttack or m_269075_ that accepts the player; null if none is
     * found.
     */
    private static Object damageSource(Object player) {
        try {
            Object sources = invokeNoArg(player, "damageSources", "m_269291_");
            if (sources == null) return null;
            for (Method method : sources.getClass().getMethods()) {
                String name = method.getName();
                if (!("playerAttack".equals(name) || "m_269075_".equals(name))) continue;
                if (method.getParameterCount() != 1 || !method.getParameterTypes()[0].isInstance(player)) continue;
                method.setAccessible(true);
                return method.invoke(sources, player);
            }
        } catch (Throwable ignored) {
        }
        return null;
    }

    private static void hurt(Object target, Object source, float amount) {
        try {
            for (Method method : target.getClass().getMethods()) {
                String name = method.getName();
                if (!("hurt".equals(name) || "m_6469_".equals(name))) continue;
                // With a non-null source the first parameter must accept it; an invocation that
                // then throws ends the search instead of trying the next candidate.
                if (method.getParameterCount() != 2 || (source != null && !method.getParameterTypes()[0].isInstance(source))) continue;
                method.setAccessible(true);
                method.invoke(target, source, amount);
                return;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Knockback is purely horizontal along the slash direction plus a fixed lift: dx = 0.6, dz =
     * 0.8 gives velocity (1.41, 0.34, 1.88).
     */
    private static void knockForward(Object target, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (len < 1.0E-5D) return;
        dx /= len;
        dz /= len;
        double vx = dx * KNOCKBACK_POWER;
        double vz = dz * KNOCKBACK_POWER;
        // Each call is tried on its own, so a missing push method does not stop the velocity set
        // below.
        callDouble3(target, new String[]{"push", "m_5997_"}, vx, KNOCKBACK_Y, vz);
        callDouble3(target, new String[]{"setDeltaMovement", "m_20334_"}, vx, KNOCKBACK_Y, vz);
        markImpulse(target);
    }

    /**
     * Tries each name in order and invokes the first method taking exactly three primitive
     * doubles; reports whether any call was made.
     */
    private static boolean callDouble3(Object target, String[] names, double a, double b, double c) {
        try {
            for (String name : names) {
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 3) continue;
                    Class<?>[] params = method.getParameterTypes();
                    if (params[0] != double.class || params[1] != double.class || params[2] != double.class) continue;
                    method.setAccessible(true);
                    method.invoke(target, a, b, c);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static void markImpulse(Object target) {
        setBool(target, "hasImpulse", "f_19812_");
        setBool(target, "hurtMarked", "f_19864_");
    }

    /**
     * Sets the first listed boolean field found: first a public field, which may be inherited,
     * then a field declared directly on the runtime class.
     */
    private static void setBool(Object target, String... names) {
        for (String name : names) {
            try {
                Field field = target.getClass().getField(name);
                if (field.getType() == boolean.class) {
                    field.setAccessible(true);
                    field.setBoolean(target, true);
                    return;
                }
            } catch (Throwable ignored) {
            }
            try {
                Field field = target.getClass().getDeclaredField(name);
                if (field.getType() == boolean.class) {
                    field.setAccessible(true);
                    field.setBoolean(target, true);
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Any lookup failure reports "not on cooldown", so the slash still fires.
     */
    private static boolean isOnCooldown(Object player, Object item) {
        try {
            Object cooldowns = invokeNoArg(player, "getCooldowns", "m_36335_");
            if (cooldowns == null) return false;
            for (Method method : cooldowns.getClass().getMethods()) {
                String name = method.getName();
                if (!("isOnCooldown".equals(name) || "m_41519_".equals(name))) continue;
                if (method.getParameterCount() != 1 || !method.getParameterTypes()[0].isInstance(item)) continue;
                method.setAccessible(true);
                Object result = method.invoke(cooldowns, item);
                return result instanceof Boolean && (Boolean) result;
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    private static boolean isClientLevel(Object level) {
        try {
            Field field = level.getClass().getField("f_46443_");
            field.setAccessible(true);
            return field.getBoolean(level);
        } catch (Throwable ignored) {
            try {
                Field field = level.getClass().getField("isClientSide");
                field.setAccessible(true);
                return field.getBoolean(level);
            } catch (Throwable failed) {
                return false;
            }
        }
    }

    private static Vec lookVector(Object entity) {
        return vec(invokeNoArg(entity, "getLookAngle", "m_20154_"));
    }

    /**
     * Yaw 0 gives (0, 0, 1) and yaw 90 gives (−1, 0, 0), matching the sign convention of the
     * formula.
     */
    private static Vec yawVector(Object entity) {
        double yaw = Math.toRadians(num(invokeNoArg(entity, "getYRot", "m_146908_")));
        return new Vec(-Math.sin(yaw), 0.0D, Math.cos(yaw)).normalized();
    }

    /**
     * A null input, or any unreadable component, reads as 0.
     */
    private static Vec vec(Object v) {
        if (v == null) return new Vec(0.0D, 0.0D, 0.0D);
        double x = readDoubleField(v, "x", "f_82479_");
        double y = readDoubleField(v, "y", "f_82480_");
        double z = readDoubleField(v, "z", "f_82481_");
        return new Vec(x, y, z);
    }

    private static double readDoubleField(Object target, String... names) {
        for (String name : names) {
            try {
                Field f = target.getClass().getField(name);
                f.setAccessible(true);
                return f.getDouble(target);
            } catch (Throwable ignored) {
            }
            try {
                Field f = target.getClass().getDeclaredField(name);
                f.setAccessible(true);
                return f.getDouble(target);
            } catch (Throwable ignored) {
            }
        }
        return 0.0D;
    }

    /**
     * Returns the result of the first zero-argument method with a listed name; if that invocation
     * throws, the next name is tried, and null means none succeeded.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) return null;
        for (String name : names) {
            try {
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 0) continue;
                    method.setAccessible(true);
                    return method.invoke(target);
                }
            } catch (Throwable ignored) {
            }
        }
        return null;
    }

    /**
     * Null or non-numeric results of failed calls become 0.
     */
    private static double num(Object value) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0D;
    }

    private static final class Pending {
        final Object level;
        final Object owner;
        final double x;
        final double y;
        final double z;
        final double dx;
        final double dy;
        final double dz;
        final long impactAtMs;

        Pending(Object level, Object owner, double x, double y, double z, double dx, double dy, double dz, long impactAtMs) {
            this.level = level;
            this.owner = owner;
            this.x = x;
            this.y = y;
            this.z = z;
            this.dx = dx;
            this.dy = dy;
            this.dz = dz;
            this.impactAtMs = impactAtMs;
        }
    }

    /**
     * One live slash: spawn point, unit direction, birth time and the entities it already hit,
     * compared by identity so overridden equals methods do not matter.
     */
    private static final class SlashHitbox {
        final Object level;
        final Object owner;
        final double x;
        final double y;
        final double z;
        final double dx;
        final double dy;
        final double dz;
        final long bornMs;
        final Set<Object> hit = Collections.newSetFromMap(new IdentityHashMap<>());
        /**
         * Age at the previous sweep, used as the start of the next swept segment.
         */
        double lastAgeMs;

        SlashHitbox(Pending pending) {
            this.level = pending.level;
            this.owner = pending.owner;
            this.x = pending.x;
            this.y = pending.y;
            this.z = pending.z;
            this.dx = pending.dx;
            this.dy = pending.dy;
            this.dz = pending.dz;
            this.bornMs = pending.impactAtMs;
            this.lastAgeMs = 0.0D;
        }

        /**
         * Straight-line travel from the spawn point: at age 425 ms it is 4.8875 blocks along the
         * direction, with t = 0.5 lowering it by 0.06.
         */
        Vec posAt(double ageMs) {
            double t = Math.max(0.0D, Math.min(1.0D, ageMs / (double) LIFE_MS));
            // Slight downward drift over the slash's lifetime.
            double rise = 0.12D * t;
            return new Vec(x + dx * ageMs * SPEED_BLOCKS_PER_MS,
                    y + dy * ageMs * SPEED_BLOCKS_PER_MS - rise,
                    z + dz * ageMs * SPEED_BLOCKS_PER_MS);
        }
    }

    private static final class Vec {
        final double x;
        final double y;
        final double z;

        Vec(double x, double y, double z) {
            this.x = x;
            this.y = y;
            this.z = z;
        }

        double lenSq() {
            return x * x + y * y + z * z;
        }

        Vec normalized() {
            double len = Math.sqrt(lenSq());
            // Vectors shorter than 1e-8 normalize to zero, which callers test to reject a
            // direction.
            return len < 1.0E-8D ? new Vec(0.0D, 0.0D, 0.0D) : new Vec(x / len, y / len, z / len);
        }
    }
}
