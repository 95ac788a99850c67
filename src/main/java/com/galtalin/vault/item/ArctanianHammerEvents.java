/*
 * Turns a right-click with the Arctanian hammer into a delayed ground slam. onRightClickItem
 * recognises the hammer, cancels the click and writes a millisecond timestamp into the stack's
 * tag. On the server only, it also queues the player with a due time 400 ms ahead. onServerTick
 * drains that shared queue and calls doImpact for each due entry, which hits and launches living
 * entities in a horizontal circle just ahead of the player. Game objects are reached through
 * reflection helpers that try each listed name in turn and swallow every failure, so a missing
 * member makes a step do nothing instead of throwing.
 */
package com.galtalin.vault.item;

import com.galtalin.arctanianarmor.AshfallVfxHooks;
import com.galtalin.arctanianarmor.RuntimeHooks;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.Predicate;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArctanianHammerEvents {
    /**
     * Key of the long tag written by stampSlamToken; its value is System.currentTimeMillis() at
     * the click, not a tick count.
     */
    public static final String HAMMER_SLAM_TOKEN_TAG = "ArctanianHammerSlamToken";

    /**
     * Wall-clock milliseconds compared against System.currentTimeMillis() in onServerTick, so the
     * delay does not depend on tick rate; the slam lands at the first server tick at or after the
     * due time.
     */
    private static final long IMPACT_DELAY_MS = 400L;
    /**
     * Same damage for every target that passes the circle check, whatever its distance.
     */
    private static final float IMPACT_DAMAGE = 1.0F;

    /**
     * Used both as the half-width of the search box and as the radius of the horizontal circle, so
     * box corners beyond 7 blocks are skipped; knockback falloff reaches zero at this distance.
     */
    private static final double IMPACT_RADIUS = 7.0D;
    /**
     * Base horizontal speed, scaled in doImpact by a factor between 0.55 and 1.40 depending on
     * distance.
     */
    private static final double IMPACT_KNOCKBACK = 4.25D;
    /**
     * Fixed vertical part of the launch vector, the same for every target.
     */
    private static final double IMPACT_UPWARD = 0.48D;

    /**
     * Each entry is a two-element array: [0] the player entity and [1] the due time in
     * milliseconds as a boxed long. The click handler adds entries and onServerTick drains them;
     * the concurrent queue allows add and poll without outside locking.
     */
    private static final ConcurrentLinkedQueue<Object[]> PENDING_IMPACTS = new ConcurrentLinkedQueue<>();

    private ArctanianHammerEvents() {
    }

    /**
     * Reads the stack and entity by name through invokeNoArg, and leaves any non-hammer click
     * untouched. It cancels and stamps on both sides, but queues only an entity that RuntimeHooks
     * does not report as client-side.
     */
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        Object value = invokeNoArg(event, "getItemStack");

        if (!(value instanceof ItemStack stack) || !isHammerStack(stack)) {
            return;
        }

        Object entity = invokeNoArg(event, "getEntity");

        if (entity == null) {
            return;
        }

        setCanceled(event, true);

        stampSlamToken(stack, System.currentTimeMillis());

        if (RuntimeHooks.isClientSide(entity)) {
            return;
        }

        PENDING_IMPACTS.add(new Object[]{
                entity,
                System.currentTimeMillis() + IMPACT_DELAY_MS
        });
    }

    /**
     * Handles at most the number of entries present when the tick starts. Entries not yet due go
     * back to the tail, and the size snapshot keeps them from being polled again in the same tick.
     * Example: the queue holds A (due) and B (due in 200 ms); size is 2, A fires, B is re-added
     * and the loop ends.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (PENDING_IMPACTS.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        int size = PENDING_IMPACTS.size();

        for (int i = 0; i < size; i++) {
            Object[] impact = PENDING_IMPACTS.poll();

            // poll returns null once the queue is empty, and the rest of this tick is then
            // skipped.
            if (impact == null) {
                return;
            }

            Object player = impact[0];

            Object dueValue = impact[1];
            // A due value that is not a Number falls back to now, so such an entry fires at once
            // instead of staying queued.
            long dueAt = dueValue instanceof Number number ? number.longValue() : now;

            if (dueAt <= now) {
                doImpact(player);
            } else {
                PENDING_IMPACTS.add(impact);
            }
        }
    }

    /**
     * Writes through the first public method named putLong or m_128356_ with signature (String,
     * long). A null tag, no matching method or a failing call leaves the stack unchanged.
     */
    private static void stampSlamToken(ItemStack stack, long serverTime) {
        Object tag = invokeNoArg(stack, "getOrCreateTag", "m_41784_");

        if (tag == null) {
            return;
        }

        String[] methodNames = new String[]{
                "putLong",
                "m_128356_"
        };

        for (String methodName : methodNames) {
            try {
                for (Method method : tag.getClass().getMethods()) {
                    if (!method.getName().equals(methodName) || method.getParameterCount() != 2) {
                        continue;
                    }

                    Class<?>[] parameters = method.getParameterTypes();

                    if (parameters[0] != String.class || parameters[1] != long.class) {
                        continue;
                    }

                    method.setAccessible(true);
                    method.invoke(tag, HAMMER_SLAM_TOKEN_TAG, serverTime);
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Compares the stack's item by identity with the value of the ModItems.ARCTANIAN_HAMMER
     * supplier, looked up reflectively on every call. A missing class or field, or any exception,
     * counts as not a hammer, and a null item never matches.
     */
    private static boolean isHammerStack(ItemStack stack) {
        try {
            Object item = invokeNoArg(stack, "getItem", "m_41720_");

            Class<?> modItemsClass = Class.forName("com.galtalin.vault.registry.ModItems");
            Field hammerField = modItemsClass.getField("ARCTANIAN_HAMMER");
            Object hammerSupplier = hammerField.get(null);
            Object hammerItem = invokeNoArg(hammerSupplier, "get");

            return item != null && item == hammerItem;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Returns at once when HammerRightClickCooldownHooks.tryStart reports false. Any exception
     * ends the whole impact silently, so targets after a failing one get nothing.
     */
    private static void doImpact(Object player) {
        if (!HammerRightClickCooldownHooks.tryStart(player)) {
            return;
        }

        try {
            Object level = invokeNoArg(player, "level", "m_9236_");

            if (level == null) {
                return;
            }

            // number turns a failed lookup into 0.0, which would put the player at the origin on
            // that axis.
            double playerX = number(invokeNoArg(player, "getX", "m_20185_"));
            double playerY = number(invokeNoArg(player, "getY", "m_20186_"));
            double playerZ = number(invokeNoArg(player, "getZ", "m_20189_"));

            // Converts yaw from degrees to radians. With yaw 0 the centre sits at (x, z + 1.35);
            // with yaw 90 it sits at (x - 1.35, z).
            double yaw = Math.toRadians(number(invokeNoArg(player, "getYRot", "m_146908_")));

            // Impact centre sits slightly in front of the player
            double centerX = playerX - Math.sin(yaw) * 1.35D;
            double centerZ = playerZ + Math.cos(yaw) * 1.35D;

            // The crack effect is spawned before the box is built, so it still appears when the
            // box or the entity search fails.
            AshfallVfxHooks.spawnHammerAshfallCracks(player);

            Object box = newAabb(
                    centerX - IMPACT_RADIUS,
                    playerY - 2.0D,
                    centerZ - IMPACT_RADIUS,
                    centerX + IMPACT_RADIUS,
                    playerY + 3.5D,
                    centerZ + IMPACT_RADIUS
            );

            if (box == null) {
                return;
            }

            Class<?> livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");

            Object result = getEntities(level, livingClass, box, candidate -> candidate != player);

            if (!(result instanceof List<?> moved)) {
                return;
            }

            // May be null if no matching source method exists; hurt then skips its parameter check
            // and passes null.
            Object source = damageSource(player);
            double radiusSqr = IMPACT_RADIUS * IMPACT_RADIUS;

            for (Object entity : moved) {
                if (entity == null || entity == player) {
                    continue;
                }

                // Targets that HammerImpactTargetGuard.isProtected accepts get neither damage nor
                // knockback.
                if (HammerImpactTargetGuard.isProtected(entity)) {
                    continue;
                }

                double targetX = number(invokeNoArg(entity, "getX", "m_20185_"));
                double targetZ = number(invokeNoArg(entity, "getZ", "m_20189_"));

                double dx = targetX - centerX;
                double dz = targetZ - centerZ;
                // Only horizontal distance counts; height is limited by the box alone. Example: dx
                // 5 and dz 5 give 50 > 49, so the target is skipped even though it lies inside the
                // box.
                double distanceSqr = dx * dx + dz * dz;

                if (distanceSqr > radiusSqr) {
                    continue;
                }

                hurt(entity, source, IMPACT_DAMAGE);

                double distance = Math.sqrt(distanceSqr);

                // A target on the centre has no direction, so it takes the player's facing as its
                // normal and distance 1 to avoid dividing by zero. Falloff then uses distance 1,
                // giving about 4.25 × 1.279 ≈ 5.43.
                if (distance < 0.0001D) {
                    double playerYaw = Math.toRadians((float) number(invokeNoArg(player, "getYRot", "m_146908_")));
                    dx = -Math.sin(playerYaw);
                    dz = Math.cos(playerYaw);
                    distance = 1.0D;
                }

                double normalX = dx / distance;
                double normalZ = dz / distance;
                // Falloff goes from near 1 close to the centre to 0 at the radius, so strength
                // runs from about 4.25 × 1.40 = 5.95 down to 4.25 × 0.55 ≈ 2.34. Example: distance
                // 3.5 gives falloff 0.5 and strength 4.25 × 0.975 ≈ 4.14.
                double falloff = 1.0D - Math.min(distance / IMPACT_RADIUS, 1.0D);
                double strength = IMPACT_KNOCKBACK * (0.55D + falloff * 0.85D);

                knock(entity, normalX, normalZ, strength);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Runs knockback at 0.75 of the strength, then push, then setDelta. When setDelta finds a
     * setter, it replaces the velocity, so the entity leaves with exactly (x, 0.48, z); for
     * example, normal (0, 1) and strength 4.14 give (0, 0.48, 4.14).
     */
    private static void knock(Object entity, double normalX, double normalZ, double strength) {
        double x = normalX * strength;
        double y = IMPACT_UPWARD;
        double z = normalZ * strength;

        // The normal is negated because the knockback method pushes away from the direction it is
        // given, so the push points outward from the centre.
        callKnockback(entity, strength * 0.75D, -normalX, -normalZ);
        callDouble3(entity, new String[]{"push", "m_5997_", "m_20256_"}, x, y, z);

        setDelta(entity, x, y, z);

        mark(entity);
    }

    /**
     * Uses the first public knockback or m_147240_ method with three double parameters. If none
     * matches, no knockback is applied and push and setDelta still run.
     */
    private static void callKnockback(Object entity, double amount, double x, double z) {
        String[] names = new String[]{
                "knockback",
                "m_147240_"
        };

        for (String name : names) {
            try {
                for (Method method : entity.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 3) {
                        continue;
                    }

                    Class<?>[] params = method.getParameterTypes();

                    if (params[0] != double.class || params[1] != double.class || params[2] != double.class) {
                        continue;
                    }

                    method.setAccessible(true);
                    method.invoke(entity, amount, x, z);
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Tries a three-double setter first. Only if that fails does it build a Vec3 and look for a
     * one-argument setter that accepts it. If neither works, the velocity keeps what knockback and
     * push produced.
     */
    private static void setDelta(Object entity, double x, double y, double z) {
        if (callDouble3(entity, new String[]{"setDeltaMovement", "m_20334_", "m_20256_"}, x, y, z)) {
            return;
        }

        Object vec = newVec3(x, y, z);

        if (vec == null) {
            return;
        }

        String[] names = new String[]{
                "setDeltaMovement",
                "m_20256_"
        };

        for (String name : names) {
            try {
                for (Method method : entity.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 1) {
                        continue;
                    }

                    if (!method.getParameterTypes()[0].isInstance(vec)) {
                        continue;
                    }

                    method.setAccessible(true);
                    method.invoke(entity, vec);
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Tries names in order and returns true after the first successful call to a public
     * three-double method. A call that throws moves on to the next name, and false means nothing
     * was invoked.
     */
    private static boolean callDouble3(Object target, String[] names, double x, double y, double z) {
        for (String name : names) {
            try {
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 3) {
                        continue;
                    }

                    Class<?>[] params = method.getParameterTypes();

                    if (params[0] != double.class || params[1] != double.class || params[2] != double.class) {
                        continue;
                    }

                    method.setAccessible(true);
                    method.invoke(target, x, y, z);
                    return true;
                }
            } catch (Throwable ignored) {
            }
        }

        return false;
    }

    /**
     * Returns null if the class or its three-double constructor cannot be used.
     */
    private static Object newVec3(double x, double y, double z) {
        try {
            Class<?> vecClass = Class.forName("net.minecraft.world.phys.Vec3");
            Constructor<?> constructor = vecClass.getConstructor(double.class, double.class, double.class);

            return constructor.newInstance(x, y, z);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Builds the box from its min and max corners; returns null on any failure, which makes
     * doImpact return before any entity is touched.
     */
    private static Object newAabb(
            double minX,
            double minY,
            double minZ,
            double maxX,
            double maxY,
            double maxZ
    ) {
        try {
            Class<?> aabbClass = Class.forName("net.minecraft.world.phys.AABB");

            Constructor<?> constructor = aabbClass.getConstructor(
                    double.class,
                    double.class,
                    double.class,
                    double.class,
                    double.class,
                    double.class
            );

            return constructor.newInstance(minX, minY, minZ, maxX, maxY, maxZ);
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Needs a three-parameter method whose first parameter is Class and whose second accepts the
     * box. The predicate is passed without a type check, so if the call rejects it, the next name
     * is tried. Returns null, which doImpact treats as no targets, when nothing succeeds.
     */
    private static Object getEntities(Object level, Class<?> entityClass, Object box, Predicate<Object> predicate) {
        String[] names = new String[]{
                "getEntitiesOfClass",
                "m_6443_"
        };

        for (String name : names) {
            try {
                for (Method method : level.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 3) {
                        continue;
                    }

                    Class<?>[] params = method.getParameterTypes();

                    if (params[0] != Class.class || !params[1].isInstance(box)) {
                        continue;
                    }

                    method.setAccessible(true);
                    return method.invoke(level, entityClass, box, predicate);
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Returns the result of the first public playerAttack or m_269075_ method with one parameter
     * the player fits. A method that throws is skipped and the search goes on.
     */
    private static Object damageSource(Object player) {
        Object sources = invokeNoArg(player, "damageSources", "m_269291_");

        if (sources == null) {
            return null;
        }

        for (Method method : sources.getClass().getMethods()) {
            try {
                if (!method.getName().equals("playerAttack") && !method.getName().equals("m_269075_")) {
                    continue;
                }

                if (method.getParameterCount() != 1 || !method.getParameterTypes()[0].isInstance(player)) {
                    continue;
                }

                method.setAccessible(true);
                return method.invoke(sources, player);
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Calls the first two-parameter hurt or m_6469_ method whose first parameter accepts the
     * source. With a null source, the first two-parameter candidate is used.
     */
    private static void hurt(Object entity, Object source, float damage) {
        String[] names = new String[]{
                "hurt",
                "m_6469_"
        };

        for (String name : names) {
            try {
                for (Method method : entity.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 2) {
                        continue;
                    }

                    Class<?>[] params = method.getParameterTypes();

                    if (source != null && !params[0].isInstance(source)) {
                        continue;
                    }

                    method.setAccessible(true);
                    method.invoke(entity, source, damage);
                    return;
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Sets the two flags independently, so one missing field does not stop the other.
     */
    private static void mark(Object entity) {
        setBool(entity, "hasImpulse", "f_19812_");
        setBool(entity, "hurtMarked", "f_19864_");
    }

    /**
     * getField sees only public fields, inherited ones included. A missing or non-boolean field
     * moves on to the next name, and the first success ends the search.
     */
    private static void setBool(Object entity, String... names) {
        if (entity == null) {
            return;
        }

        for (String name : names) {
            try {
                Field field = entity.getClass().getField(name);

                if (field.getType() != boolean.class) {
                    continue;
                }

                field.setAccessible(true);
                field.setBoolean(entity, true);
                return;
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Uses the first public setCanceled(boolean); if there is none or it throws, the event stays
     * uncancelled.
     */
    private static void setCanceled(Object event, boolean canceled) {
        try {
            for (Method method : event.getClass().getMethods()) {
                if (!method.getName().equals("setCanceled") || method.getParameterCount() != 1) {
                    continue;
                }

                Class<?>[] params = method.getParameterTypes();

                if (params[0] != boolean.class) {
                    continue;
                }

                method.setAccessible(true);
                method.invoke(event, canceled);
                return;
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Calls the first public zero-argument method found for each name in order. A null result
     * comes back both when nothing matches and when the method returns null, so callers cannot
     * tell these cases apart.
     */
    private static Object invokeNoArg(Object target, String... names) {
        if (target == null) {
            return null;
        }

        for (String name : names) {
            try {
                for (Method method : target.getClass().getMethods()) {
                    if (!method.getName().equals(name) || method.getParameterCount() != 0) {
                        continue;
                    }

                    method.setAccessible(true);
                    return method.invoke(target);
                }
            } catch (Throwable ignored) {
            }
        }

        return null;
    }

    /**
     * Any non-Number value, null included, reads as 0.0.
     */
    private static double number(Object value) {
        if (value instanceof Number number) {
            return number.doubleValue();
        }

        return 0.0D;
    }
}
