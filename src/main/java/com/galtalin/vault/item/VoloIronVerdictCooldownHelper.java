/*
 * Limits right-clicks of an item stack to two uses before a seven-second cooldown, and tracks a
 * fall-protection window plus a brief launch-velocity correction after a right-click launch. Every
 * game object is reached by reflection, trying one method or field name and then an alternate, and
 * reflective failures fall back to neutral defaults. markRightClickFallProtection arms state in an
 * in-memory map keyed by player UUID and in the player's persistent data tag. Each
 * tickLaunchFallProtection call advances that state and the motion correction, and ends protection
 * through consumeRightClickFallProtection once a landing is seen. The map entry wins when present;
 * the tag copy is read when the map has no entry.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection-based helper for the Iron Verdict right-click cooldown and the
 * launch fall protection that follows a right-click launch.
 *
 * Launch state is kept both in memory (per player UUID) and in AV-prefixed
 * persistent data tags.
 */
public final class VoloIronVerdictCooldownHelper {

    /**
     * Stack tag key counting right-clicks since the last cooldown; between calls it holds 0 or 1,
     * because reaching 2 resets it.
     */
    private static final String USE_COUNT = "VoloIronVerdictRightClickCount";
    /**
     * Wall-clock deadline in the stack tag, compared against System.currentTimeMillis rather than
     * game ticks.
     */
    private static final String COOLDOWN_UNTIL_MS = "VoloIronVerdictCooldownUntilMs";

    /**
     * The two lengths agree at 50 ms per tick: 140 * 50 = 7000.
     */
    private static final long COOLDOWN_MS = 7_000L;
    private static final int COOLDOWN_TICKS = 140;

    /**
     * Persistent-tag copies of LaunchFallState; booleans are stored as int 0 or 1.
     */
    private static final String AV_ARMED = "AVLaunchFallArmed";
    private static final String AV_LEFT_GROUND = "AVLaunchFallLeftGround";
    private static final String AV_SEEN_NON_FLUID = "AVLaunchFallSeenNonFluid";
    private static final String AV_LAUNCH_TICK = "AVLaunchFallLaunchTick";
    /**
     * Stored as int hundredths, e.g. 2.345 becomes Math.round(234.5) = 235 and reads back as 2.35.
     */
    private static final String AV_MAX_FALL = "AVLaunchFallMaxFall";
    private static final String AV_GROUND_TICKS = "AVLaunchFallGroundTicks";
    /**
     * Launch velocity components stored as long thousandths, e.g. 1.8234 becomes 1823 and reads
     * back as 1.823.
     */
    private static final String AV_MOTION_X = "AVLaunchMotionX1000";
    private static final String AV_MOTION_Y = "AVLaunchMotionY1000";
    private static final String AV_MOTION_Z = "AVLaunchMotionZ1000";
    private static final String AV_MOTION_CHECKS = "AVLaunchMotionChecks";
    private static final String AV_MOTION_REAPPLIES = "AVLaunchMotionReapplies";

    // Legacy fall-protection fields.
    private static final String SCOOBS_OLD_UNTIL = "ScoobsRiptideFallProtectUntil";
    /**
     * Arming sets the two until keys to Long.MAX_VALUE, and clearPersistentLaunch zeroes all six
     * of these keys.
     */
    private static final String VOLO_OLD_UNTIL_MS = "VoloIronVerdictRightClickNoFallUntilMs";
    private static final String SCOOBS_OLD_AIR = "ScoobsRiptideAirborne";
    private static final String SCOOBS_OLD_LANDED = "ScoobsRiptideLandedAt";
    private static final String VOLO_OLD_AIR = "VoloIronVerdictRightClickAirborne";
    private static final String VOLO_OLD_LANDED = "VoloIronVerdictRightClickLandedAt";

    /**
     * Concurrent maps keyed by player UUID; when an entry exists it takes precedence over the tag
     * copy.
     */
    private static final Map<UUID, LaunchFallState> LAUNCH_FALL = new ConcurrentHashMap<UUID, LaunchFallState>();
    private static final Map<UUID, LaunchMotionState> LAUNCH_MOTION = new ConcurrentHashMap<UUID, LaunchMotionState>();

    /**
     * Set only after register succeeds, so a failed registration is tried again on the next arm.
     */
    private static volatile boolean eventsRegistered = false;

    private VoloIronVerdictCooldownHelper() {
    }

    /**
     * Returns whether the right-click may proceed. Null arguments refuse; a missing tag or any
     * exception allows. The first click stores count 1; the second is still allowed but resets the
     * count, sets the deadline to now + 7000 and applies the 140-tick cooldown; later clicks
     * before the deadline are refused.
     */
    public static boolean beforeRightClick(Object player, Object stack) {
        if (player == null || stack == null) return false;
        try {
            long now = System.currentTimeMillis();
            Object tag = stackTag(stack);
            // Without a tag the click is allowed and not counted.
            if (tag == null) return true;

            long until = getLong(tag, COOLDOWN_UNTIL_MS);
            if (until > now) {
                // Re-applies the item cooldown for the time left, e.g. 1234 ms remaining gives
                // (1234 + 49) / 50 = 25 ticks.
                applyVanillaCooldown(player, stackItem(stack), millisToTicks(until - now));
                return false;
            }

            int count = getInt(tag, USE_COUNT) + 1;
            // The click that reaches 2 still returns true; only the clicks after it are blocked.
            if (count >= 2) {
                putInt(tag, USE_COUNT, 0);
                putLong(tag, COOLDOWN_UNTIL_MS, now + COOLDOWN_MS);
                applyVanillaCooldown(player, stackItem(stack), COOLDOWN_TICKS);
            } else {
                putInt(tag, USE_COUNT, count);
            }

            return true;
        } catch (Throwable ignored) {
            return true;
        }
    }

    /**
     * Arms fall protection from the player's current state. A launch that starts airborne already
     * counts as having left the ground, and one that starts outside fluid has already seen
     * non-fluid. durationUnits is used only to choose the launch velocity in
     * armLaunchMotionCorrection.
     */
    public static void markRightClickFallProtection(Object player, long durationUnits) {
        if (player == null) return;
        try {
            // Registration comes first so the event handlers exist before any state is armed.
            ensureEventRegistered();
            UUID id = uuid(player);
            long now = gameTime(player);
            boolean onGround = onGround(player);
            boolean inFluid = inFluid(player);
            float fall = Math.max(0F, fallDistance(player));

            if (id != null) {
                LaunchFallState st = new LaunchFallState();
                st.launchTick = now;
                st.leftGround = !onGround;
                st.seenNonFluid = !inFluid;
                st.maxFallDistance = fall;
                st.stableGroundTicks = 0;
                LAUNCH_FALL.put(id, st);
            }

            Object data = persistentData(player);
            if (data != null) {
                putInt(data, AV_ARMED, 1);
                putInt(data, AV_LEFT_GROUND, onGround ? 0 : 1);
                putInt(data, AV_SEEN_NON_FLUID, inFluid ? 0 : 1);
                putLong(data, AV_LAUNCH_TICK, now);
                putInt(data, AV_GROUND_TICKS, 0);
                putInt(data, AV_MAX_FALL, Math.round(fall * 100F));

                // Legacy until keys get Long.MAX_VALUE and are reset to 0 when the protection is
                // consumed or cleared.
                putLong(data, SCOOBS_OLD_UNTIL, Long.MAX_VALUE);
                putLong(data, VOLO_OLD_UNTIL_MS, Long.MAX_VALUE);
            }

            armLaunchMotionCorrection(player, now, durationUnits);

            // The fall distance was already captured into the state above, so zeroing it here does
            // not lose maxFallDistance.
            clearFallDistance(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Removes the fall-state map entry. If that entry or the tag flag was armed, it zeroes all
     * launch tag fields, including the motion and legacy ones, resets fall distance and returns
     * true; otherwise it returns false.
     */
    public static boolean consumeRightClickFallProtection(Object player) {
        if (player == null) return false;
        try {
            UUID id = uuid(player);
            LaunchFallState st = id == null ? null : LAUNCH_FALL.remove(id);
            Object data = persistentData(player);
            boolean armed = st != null || (data != null && getInt(data, AV_ARMED) != 0);
            if (!armed) return false;
            clearPersistentLaunch(data);
            clearFallDistance(player);
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Checks the map first and the tag second, so either store alone reports armed.
     */
    public static boolean isLaunchFallProtectionArmed(Object player) {
        if (player == null) return false;
        try {
            UUID id = uuid(player);
            if (id != null && LAUNCH_FALL.containsKey(id)) return true;
            Object data = persistentData(player);
            return data != null && getInt(data, AV_ARMED) != 0;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Builds a one-line summary, preferring map values over tag values. An exception produces a
     * state-error string instead of propagating. A null player yields a null id and false or zero
     * fields.
     */
    public static String debugLaunchFallState(Object player) {
        try {
            UUID id = uuid(player);
            LaunchFallState st = id == null ? null : LAUNCH_FALL.get(id);
            Object data = persistentData(player);
            boolean armedMap = st != null;
            boolean armedNbt = data != null && getInt(data, AV_ARMED) != 0;
            boolean left = st != null ? st.leftGround : (data != null && getInt(data, AV_LEFT_GROUND) != 0);
            boolean fluid = st != null ? st.seenNonFluid : (data != null && getInt(data, AV_SEEN_NON_FLUID) != 0);
            long tick = st != null ? st.launchTick : (data == null ? 0L : getLong(data, AV_LAUNCH_TICK));
            return "player=" + id
                    + " armedMap=" + armedMap
                    + " armedNbt=" + armedNbt
                    + " leftGround=" + left
                    + " seenNonFluid=" + fluid
                    + " launchTick=" + tick
                    + " onGround=" + safeOnGround(player)
                    + " inFluid=" + safeInFluid(player)
                    + " fallDistance=" + fallDistance(player);
        } catch (Throwable t) {
            return "state-error=" + t.getClass().getSimpleName() + ":" + t.getMessage();
        }
    }

    /**
     * Does nothing unless the map or the tag is armed. Motion correction runs before the landing
     * checks. Protection ends when the entity enters fluid after both leaving the ground and being
     * out of fluid, or after three counted ground ticks following a short fall. Otherwise the
     * updated state is written back to both stores.
     */
    public static void tickLaunchFallProtection(Object livingEntity) {
        if (livingEntity == null) return;
        try {
            UUID id = uuid(livingEntity);
            LaunchFallState st = id == null ? null : LAUNCH_FALL.get(id);
            Object data = persistentData(livingEntity);
            boolean tagArmed = data != null && getInt(data, AV_ARMED) != 0;
            if (st == null && !tagArmed) return;

            long now = gameTime(livingEntity);
            boolean onGround = onGround(livingEntity);
            boolean inFluid = inFluid(livingEntity);
            float fall = Math.max(0F, fallDistance(livingEntity));

            tickLaunchMotionCorrection(livingEntity, id, now);

            boolean leftGround;
            boolean seenNonFluid;
            long launchTick;
            float maxFall;
            int groundTicks;

            if (st != null) {
                launchTick = st.launchTick;
                leftGround = st.leftGround;
                seenNonFluid = st.seenNonFluid;
                maxFall = Math.max(st.maxFallDistance, fall);
                groundTicks = st.stableGroundTicks;
            } else {
                // Without a tag the launch tick falls back to now.
                launchTick = data == null ? now : getLong(data, AV_LAUNCH_TICK);
                leftGround = data != null && getInt(data, AV_LEFT_GROUND) != 0;
                seenNonFluid = data != null && getInt(data, AV_SEEN_NON_FLUID) != 0;
                // Converts stored hundredths back to blocks, e.g. 235 becomes 2.35.
                maxFall = data == null ? fall : getInt(data, AV_MAX_FALL) / 100F;
                groundTicks = data == null ? 0 : getInt(data, AV_GROUND_TICKS);
                maxFall = Math.max(maxFall, fall);
            }

            // The strict now > launchTick means being airborne on the launch tick itself does not
            // count.
            if (!leftGround && now > launchTick && !onGround) leftGround = true;
            if (!seenNonFluid && !inFluid) seenNonFluid = true;

            // Landing in a fluid after leaving both the ground and any fluid ends the protection.
            if (leftGround && seenNonFluid && inFluid) {
                // Returning right away skips the write-back below, since consume has already
                // zeroed the tag.
                consumeRightClickFallProtection(livingEntity);
                return;
            }

            // A few stable ground ticks after a short fall also end it.
            final boolean landed = leftGround && onGround && maxFall < 3.0F && now > launchTick + 10L
                    && ++groundTicks >= 3;
            // ++groundTicks runs only when the earlier conditions hold. Example: launch at tick
            // 100, a landing at tick 115 with maxFall 2 counts ticks 115, 116 and 117 as 1, 2 and
            // 3, and ends at 117. A fall of 3 or more never ends this way.
            if (landed) {
                consumeRightClickFallProtection(livingEntity);
                return;
            }
            // Any airborne tick restarts the count; a ground tick that fails the other conditions
            // neither counts nor resets.
            if (!onGround) groundTicks = 0;

            // Both stores get the same values so either can resume the state.
            if (st != null) {
                st.leftGround = leftGround;
                st.seenNonFluid = seenNonFluid;
                st.maxFallDistance = maxFall;
                st.stableGroundTicks = groundTicks;
            }
            if (data != null) {
                putInt(data, AV_LEFT_GROUND, leftGround ? 1 : 0);
                putInt(data, AV_SEEN_NON_FLUID, seenNonFluid ? 1 : 0);
                putInt(data, AV_MAX_FALL, Math.round(maxFall * 100F));
                putInt(data, AV_GROUND_TICKS, groundTicks);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Unconditionally drops both map entries, including the motion entry, zeroes the tag fields
     * and resets fall distance.
     */
    public static void clearLaunchFallProtection(Object player) {
        if (player == null) return;
        try {
            UUID id = uuid(player);
            if (id != null) {
                LAUNCH_FALL.remove(id);
                LAUNCH_MOTION.remove(id);
            }
            clearPersistentLaunch(persistentData(player));
            clearFallDistance(player);
        } catch (Throwable ignored) {
        }
    }

    /**
     * In-memory form of the AV launch-fall tag fields.
     */
    static final class LaunchFallState {
        long launchTick;
        boolean leftGround;
        boolean seenNonFluid;
        float maxFallDistance;
        int stableGroundTicks;
    }

    /**
     * Target launch velocity with a budget of remaining checks (starting at 4) and a count of
     * reapplies (capped at 2).
     */
    static final class LaunchMotionState {
        long launchTick;
        double x;
        double y;
        double z;
        int checksRemaining;
        int reapplies;
    }

    /**
     * When durationUnits is 12000 the velocity is the look vector reversed and scaled by 2.15; a
     * unit look of (0, 0.6, 0.8) gives (0, -1.29, -1.72). Otherwise the current movement is used,
     * or look * 1.8 if its speed is under 0.5. A result still under 0.5, such as zeros from an
     * unreadable vector, arms nothing.
     */
    private static void armLaunchMotionCorrection(Object player, long launchTick, long durationUnits) {
        try {
            double[] velocity;
            UUID id = uuid(player);
            // 12000 launches opposite to the look direction.
            if (durationUnits == 12000L) {
                double[] look = vecComponents(lookVector(player));
                velocity = new double[] { -look[0] * 2.15D, -look[1] * 2.15D, -look[2] * 2.15D };
            } else {
                velocity = vecComponents(deltaMovement(player));
                if (lengthSq(velocity) < 0.25D) {
                    double[] look = vecComponents(lookVector(player));
                    velocity = new double[] { look[0] * 1.80D, look[1] * 1.80D, look[2] * 1.80D };
                }
            }
            // 0.25 is the squared form of speed 0.5.
            if (lengthSq(velocity) < 0.25D) return;

            if (id != null) {
                LaunchMotionState st = new LaunchMotionState();
                st.launchTick = launchTick;
                st.x = velocity[0];
                st.y = velocity[1];
                st.z = velocity[2];
                // Must match AV_MOTION_CHECKS written below; tickLaunchMotionCorrection counts
                // this down.
                st.checksRemaining = 4;
                st.reapplies = 0;
                LAUNCH_MOTION.put(id, st);
            }

            // The tag copy lets the correction continue when the map has no entry for the player.
            Object data = persistentData(player);
            if (data != null) {
                putLong(data, AV_MOTION_X, Math.round(velocity[0] * 1000D));
                putLong(data, AV_MOTION_Y, Math.round(velocity[1] * 1000D));
                putLong(data, AV_MOTION_Z, Math.round(velocity[2] * 1000D));
                putInt(data, AV_MOTION_CHECKS, 4);
                putInt(data, AV_MOTION_REAPPLIES, 0);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Each call spends one check. The correction expires when checks run out, two reapplies
     * happen, or more than 4 ticks have passed since launch. Example: launch at tick 100 with 4
     * checks; calls on ticks 101 to 104 leave 3, 2, 1, 0 and clear on the fourth.
     */
    private static void tickLaunchMotionCorrection(Object player, UUID id, long now) {
        try {
            LaunchMotionState st = id == null ? null : LAUNCH_MOTION.get(id);
            Object data = persistentData(player);
            boolean tagArmed = data != null && getInt(data, AV_MOTION_CHECKS) > 0;
            if (st == null && !tagArmed) return;

            long launchTick;
            double lx;
            double ly;
            double lz;
            int checks;
            int reapplies;
            if (st != null) {
                launchTick = st.launchTick;
                lx = st.x;
                ly = st.y;
                lz = st.z;
                checks = st.checksRemaining;
                reapplies = st.reapplies;
            } else {
                // The tag path reads the launch tick from the fall-protection key, which arming
                // writes with the same value.
                launchTick = data == null ? now : getLong(data, AV_LAUNCH_TICK);
                lx = data == null ? 0D : getLong(data, AV_MOTION_X) / 1000D;
                ly = data == null ? 0D : getLong(data, AV_MOTION_Y) / 1000D;
                lz = data == null ? 0D : getLong(data, AV_MOTION_Z) / 1000D;
                checks = data == null ? 0 : getInt(data, AV_MOTION_CHECKS);
                reapplies = data == null ? 0 : getInt(data, AV_MOTION_REAPPLIES);
            }
            // The 4-tick window and the 4-check budget bound the correction independently.
            if (checks <= 0 || now > launchTick + 4L) {
                clearMotionCorrection(id, data);
                return;
            }

            double[] vec = vecComponents(deltaMovement(player));
            // A stored vector under speed 0.5, such as zeroed tag fields, is treated as nothing to
            // correct.
            boolean launching = lx * lx + ly * ly + lz * lz >= 0.25D;
            if (!launching) {
                clearMotionCorrection(id, data);
                return;
            }

            final boolean collapsed = isLaunchMotionCollapsed(vec, lx, ly, lz);

            // Restores the stored launch velocity, flags the motion change and zeroes fall
            // distance, at most twice per launch.
            if (collapsed && reapplies < 2) {
                setDeltaMovement(player, lx, ly, lz);
                markMotionChanged(player);
                clearFallDistance(player);
                reapplies++;
            }

            checks--;
            // Clearing here means the final decrement is never written back; the zeroed fields
            // mark the end.
            if (checks <= 0 || reapplies >= 2) {
                clearMotionCorrection(id, data);
                return;
            }
            if (st != null) {
                st.checksRemaining = checks;
                st.reapplies = reapplies;
            }
            if (data != null) {
                putInt(data, AV_MOTION_CHECKS, checks);
                putInt(data, AV_MOTION_REAPPLIES, reapplies);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reports that current motion lost too much of the launch. Example for upward loss: launch (0,
     * 1.2, 0) and current y 0.2 < 0.3. Example for horizontal loss: launch (1.8, 0, 0) gives llx
     * 3.24, and current (0.5, 0, 0) gives clx 0.25 < 0.324 with y 0 <= 0.15. The last test needs
     * both low alignment (dot under 18%) and low speed (squared length under 45%).
     */
    private static boolean isLaunchMotionCollapsed(double[] current, double lx, double ly, double lz) {
        final double currentLen = lengthSq(current);
        final double launchLen = lx * lx + ly * ly + lz * lz;
        // Launches weaker than speed 0.5 never count as collapsed.
        if (launchLen < 0.25D) return false;

        final double dot = current[0] * lx + current[1] * ly + current[2] * lz;
        final double clx = current[0] * current[0] + current[2] * current[2];
        final double llx = lx * lx + lz * lz;
        // Near-zero horizontal motion with no real upward speed counts as lost whatever the launch
        // direction was.
        final boolean strongElevatorMotionLost = Math.abs(current[0]) < 0.08D
                && Math.abs(current[2]) < 0.08D
                && current[1] <= 0.05D;
        final boolean upwardMomentumLost = ly > 0.35D && current[1] < ly * 0.25D;
        final boolean horizontalMomentumLost = llx > 0.25D
                && clx < llx * 0.10D
                && current[1] <= Math.max(0.15D, ly * 0.35D);

        return strongElevatorMotionLost || upwardMomentumLost || horizontalMomentumLost
                || (dot < launchLen * 0.18D && currentLen < launchLen * 0.45D);
    }

    /**
     * Ends only the motion correction: removes its map entry and zeroes the motion tag fields
     * while leaving the fall fields armed.
     */
    private static void clearMotionCorrection(UUID id, Object data) {
        try {
            if (id != null) LAUNCH_MOTION.remove(id);
        } catch (Throwable ignored) {
        }
        if (data != null) {
            putLong(data, AV_MOTION_X, 0L);
            putLong(data, AV_MOTION_Y, 0L);
            putLong(data, AV_MOTION_Z, 0L);
            putInt(data, AV_MOTION_CHECKS, 0);
            putInt(data, AV_MOTION_REAPPLIES, 0);
        }
    }

    /**
     * Null on failure; vecComponents turns null into a zero vector.
     */
    private static Object lookVector(Object player) {
        try {
            return invokeNoArg(player, "getLookAngle", "m_20154_");
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static Object deltaMovement(Object player) {
        try {
            return invokeNoArg(player, "getDeltaMovement", "m_20184_");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Missing or unreadable components read as 0, so a bad vector has squared length 0 and fails
     * the 0.25 thresholds.
     */
    private static double[] vecComponents(Object vec) {
        if (vec == null) return new double[] { 0D, 0D, 0D };
        double x = readDoubleField(vec, "x", "f_82479_");
        double y = readDoubleField(vec, "y", "f_82480_");
        double z = readDoubleField(vec, "z", "f_82481_");
        return new double[] { x, y, z };
    }

    /**
     * Takes the first declared field matching any name, searching up the class chain.
     */
    private static double readDoubleField(Object obj, String... names) {
        try {
            Field f = findField(obj.getClass(), names);
            if (f == null) return 0D;
            f.setAccessible(true);
            return f.getDouble(obj);
        } catch (Throwable ignored) {
            return 0D;
        }
    }

    private static double lengthSq(double[] vec) {
        return vec[0] * vec[0] + vec[1] * vec[1] + vec[2] * vec[2];
    }

    /**
     * Quietly does nothing if no three-double setter is found.
     */
    private static void setDeltaMovement(Object player, double x, double y, double z) {
        try {
            Method m = findMethod(player.getClass(), new String[] { "setDeltaMovement", "m_20334_" }, new Class[] { double.class, double.class, double.class });
            if (m == null) return;
            m.setAccessible(true);
            m.invoke(player, x, y, z);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Sets every listed boolean field that exists on the entity's class chain, so the flag is
     * raised under whichever name is present.
     */
    private static void markMotionChanged(Object player) {
        setBooleanField(player, true,
                "hurtMarked", "hasImpulse", "velocityChanged",
                "f_19864_", "f_19812_");
    }

    /**
     * Each name is tried independently; missing and non-boolean fields are skipped.
     */
    private static void setBooleanField(Object target, boolean value, String... names) {
        if (target == null) return;
        for (String name : names) {
            try {
                Field f = findField(target.getClass(), name);
                if (f != null && (f.getType() == boolean.class || f.getType() == Boolean.class)) {
                    f.setAccessible(true);
                    f.setBoolean(target, value);
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Writes zeros rather than removing keys; readers treat zero as unarmed, so the effect is the
     * same.
     */
    private static void clearPersistentLaunch(Object data) {
        if (data == null) return;
        try {
            putInt(data, AV_ARMED, 0);
            putInt(data, AV_LEFT_GROUND, 0);
            putInt(data, AV_SEEN_NON_FLUID, 0);
            putLong(data, AV_LAUNCH_TICK, 0L);
            putInt(data, AV_MAX_FALL, 0);
            putInt(data, AV_GROUND_TICKS, 0);
            putLong(data, AV_MOTION_X, 0L);
            putLong(data, AV_MOTION_Y, 0L);
            putLong(data, AV_MOTION_Z, 0L);
            putInt(data, AV_MOTION_CHECKS, 0);
            putInt(data, AV_MOTION_REAPPLIES, 0);

            // Also clear the legacy fields.
            putLong(data, SCOOBS_OLD_UNTIL, 0L);
            putLong(data, VOLO_OLD_UNTIL_MS, 0L);
            putInt(data, SCOOBS_OLD_AIR, 0);
            putLong(data, SCOOBS_OLD_LANDED, 0L);
            putInt(data, VOLO_OLD_AIR, 0);
            putLong(data, VOLO_OLD_LANDED, 0L);
        } catch (Throwable ignored) {
        }
    }

    /**
     * Looks up Forge's EVENT_BUS and the events class by name, then passes the Class object to
     * register. Forge's bus subscribes the static handlers of a registered class.
     */
    private static void ensureEventRegistered() {
        if (eventsRegistered) return;
        try {
            Class<?> mf = Class.forName("net.minecraftforge.common.MinecraftForge");
            Object bus = mf.getField("EVENT_BUS").get(null);
            Class<?> events = Class.forName("com.galtalin.vault.item.LaunchFallProtectionEvents");
            Method reg = findMethod(bus.getClass(), new String[] { "register" }, new Class[] { Object.class });
            if (reg != null) {
                reg.setAccessible(true);
                reg.invoke(bus, events);
                eventsRegistered = true;
            }
        } catch (Throwable t) {
        }
    }

    /**
     * Rounds up to whole 50 ms ticks, e.g. 1 ms gives 1 and 51 ms gives 2. Zero or negative input
     * is clamped to 1, and the int cast is kept in range by the 2,000,000,000 cap.
     */
    private static int millisToTicks(long ms) {
        long ticks = (ms + 49L) / 50L;
        if (ticks < 1L) return 1;
        if (ticks > 2_000_000_000L) return 2_000_000_000;
        return (int) ticks;
    }

    /**
     * Throws if no UUID method is found; returns null for a null target or a non-UUID result.
     */
    private static UUID uuid(Object player) throws Exception {
        Object value = invokeNoArg(player, "getUUID", "m_20148_");
        return value instanceof UUID ? (UUID) value : null;
    }

    /**
     * Reads the level and then its game time; any failure gives 0, which makes every launch tick
     * and check compare against 0.
     */
    private static long gameTime(Object player) {
        try {
            Object level = invokeNoArg(player, "level", "m_9236_", "getLevel");
            Object gt = invokeNoArg(level, "getGameTime", "m_46467_");
            return gt instanceof Number ? ((Number) gt).longValue() : 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Anything but a true Boolean, including failure, reads as airborne.
     */
    private static boolean onGround(Object player) {
        try {
            Object v = invokeNoArg(player, "onGround", "m_20096_");
            return v instanceof Boolean && ((Boolean) v).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean safeOnGround(Object player) {
        return onGround(player);
    }

    /**
     * Water, water-or-bubble and lava are tried in turn in separate try blocks, so a missing
     * method just moves on to the next check.
     */
    private static boolean inFluid(Object player) {
        try {
            Object water = invokeNoArg(player, "isInWater", "m_20069_");
            if (water instanceof Boolean && ((Boolean) water).booleanValue()) return true;
        } catch (Throwable ignored) {
        }
        try {
            Object waterOrBubble = invokeNoArg(player, "isInWaterOrBubble", "m_20077_");
            if (waterOrBubble instanceof Boolean && ((Boolean) waterOrBubble).booleanValue()) return true;
        } catch (Throwable ignored) {
        }
        try {
            Object lava = invokeNoArg(player, "isInLava", "m_20072_");
            return lava instanceof Boolean && ((Boolean) lava).booleanValue();
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static boolean safeInFluid(Object player) {
        return inFluid(player);
    }

    /**
     * Uses a single method name with no alternate; failure gives null and disables the tag copy.
     */
    private static Object persistentData(Object player) {
        try {
            return invokeNoArg(player, "getPersistentData");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Prefers the reset method and writes the fall-distance field directly only if that call
     * throws.
     */
    private static void clearFallDistance(Object player) {
        try {
            invokeNoArg(player, "resetFallDistance", "m_183634_");
        } catch (Throwable ignored) {
            try {
                Field f = findField(player.getClass(), "fallDistance", "f_19789_");
                if (f != null) {
                    f.setAccessible(true);
                    f.setFloat(player, 0F);
                }
            } catch (Throwable ignored2) {
            }
        }
    }

    /**
     * Reads the field directly, giving 0 when it cannot be read.
     */
    private static float fallDistance(Object player) {
        try {
            Field f = findField(player.getClass(), "fallDistance", "f_19789_");
            if (f == null) return 0F;
            f.setAccessible(true);
            return f.getFloat(player);
        } catch (Throwable ignored) {
            return 0F;
        }
    }

    /**
     * getOrCreateTag is tried first; if it throws, getTag may still return null, which
     * beforeRightClick treats as allowed.
     */
    private static Object stackTag(Object stack) {
        try {
            return invokeNoArg(stack, "getOrCreateTag", "m_41784_");
        } catch (Throwable ignored) {
            try {
                return invokeNoArg(stack, "getTag", "m_41783_");
            } catch (Throwable ignored2) {
                return null;
            }
        }
    }

    private static Object stackItem(Object stack) {
        try {
            return invokeNoArg(stack, "getItem", "m_41720_");
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Absent keys and failures both give 0, which is why zero means unarmed throughout.
     */
    private static int getInt(Object tag, String key) {
        try {
            Object v = invokeOne(tag, new String[] { "getInt", "m_128451_" }, key);
            return v instanceof Number ? ((Number) v).intValue() : 0;
        } catch (Throwable ignored) {
            return 0;
        }
    }

    private static long getLong(Object tag, String key) {
        try {
            Object v = invokeOne(tag, new String[] { "getLong", "m_128454_" }, key);
            return v instanceof Number ? ((Number) v).longValue() : 0L;
        } catch (Throwable ignored) {
            return 0L;
        }
    }

    /**
     * Write failures are ignored, so the two stores can briefly disagree.
     */
    private static void putInt(Object tag, String key, int value) {
        try {
            invokeTwo(tag, new String[] { "putInt", "m_128405_" }, key, Integer.valueOf(value));
        } catch (Throwable ignored) {
        }
    }

    private static void putLong(Object tag, String key, long value) {
        try {
            invokeTwo(tag, new String[] { "putLong", "m_128356_" }, key, Long.valueOf(value));
        } catch (Throwable ignored) {
        }
    }

    /**
     * Scans public methods for an addCooldown taking an instance of the item and an int.
     * Non-positive ticks, a null item or no match do nothing.
     */
    private static void applyVanillaCooldown(Object player, Object itemObj, int ticks) {
        if (player == null || itemObj == null || ticks <= 0) return;
        try {
            Object cooldowns = invokeNoArg(player, "getCooldowns", "m_36335_");
            if (cooldowns == null) return;

            Method add = null;
            Method[] methods = cooldowns.getClass().getMethods();
            for (int i = 0; i < methods.length; i++) {
                Method m = methods[i];
                String name = m.getName();
                if (!"addCooldown".equals(name) && !"m_41524_".equals(name)) continue;
                Class<?>[] pt = m.getParameterTypes();
                if (pt.length == 2 && pt[0].isInstance(itemObj)) {
                    Class<?> c = pt[1];
                    if (c == int.class || c == Integer.class) {
                        add = m;
                        break;
                    }
                }
            }
            if (add != null) {
                add.setAccessible(true);
                add.invoke(cooldowns, itemObj, Integer.valueOf(ticks));
            }
        } catch (Throwable ignored) {
        }
    }


    /**
     * Throws NoSuchMethodException when no name matches, so callers' catch blocks choose their
     * defaults; a null target returns null instead.
     */
    private static Object invokeNoArg(Object target, String... names) throws Exception {
        if (target == null) return null;
        Method m = findNoArgMethod(target.getClass(), names);
        if (m == null) throw new NoSuchMethodException(java.util.Arrays.toString(names));
        m.setAccessible(true);
        return m.invoke(target);
    }

    private static Object invokeOne(Object target, String[] names, Object arg) throws Exception {
        if (target == null) return null;
        Method m = findMethod(target.getClass(), names, new Class[] { String.class });
        if (m == null) throw new NoSuchMethodException(java.util.Arrays.toString(names));
        m.setAccessible(true);
        return m.invoke(target, arg);
    }

    /**
     * Maps Long and Integer values to long and int for the lookup, then retries with the boxed
     * type if no primitive overload exists.
     */
    private static void invokeTwo(Object target, String[] names, Object a, Object b) throws Exception {
        if (target == null) return;
        Class<?> second = b instanceof Long ? long.class : (b instanceof Integer ? int.class : b.getClass());
        Method m = findMethod(target.getClass(), names, new Class[] { String.class, second });
        if (m == null && second.isPrimitive()) m = findMethod(target.getClass(), names, new Class[] { String.class, b.getClass() });
        if (m == null) throw new NoSuchMethodException(java.util.Arrays.toString(names));
        m.setAccessible(true);
        m.invoke(target, a, b);
    }

    private static Method findNoArgMethod(Class<?> clazz, String... names) {
        return findMethod(clazz, names, new Class[0]);
    }

    /**
     * Walks from the class up its superclasses, trying names in order at each level. An exact
     * getDeclaredMethod lookup comes first, then a lenient scan where reference types match if
     * assignable either way, primitives must match exactly and null entries match anything. The
     * first hit wins, so subclass methods shadow superclass ones.
     */
    private static Method findMethod(Class<?> clazz, String[] names, Class<?>[] params) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try {
                    return c.getDeclaredMethod(name, params);
                } catch (Throwable ignored) {
                }
                Method[] methods = c.getDeclaredMethods();
                for (Method m : methods) {
                    if (!m.getName().equals(name)) continue;
                    Class<?>[] pt = m.getParameterTypes();
                    if (pt.length != params.length) continue;
                    boolean ok = true;
                    for (int i = 0; i < pt.length; i++) {
                        if (params[i] != null && !pt[i].isPrimitive() && !params[i].isPrimitive() && !pt[i].isAssignableFrom(params[i]) && !params[i].isAssignableFrom(pt[i])) {
                            ok = false;
                            break;
                        }
                        if (params[i] != null && (pt[i].isPrimitive() || params[i].isPrimitive()) && pt[i] != params[i]) {
                            ok = false;
                            break;
                        }
                    }
                    if (ok) return m;
                }
            }
        }
        return null;
    }

    /**
     * Walks the class chain trying each name in order, returning the first declared field found or
     * null.
     */
    private static Field findField(Class<?> clazz, String... names) {
        for (Class<?> c = clazz; c != null; c = c.getSuperclass()) {
            for (String name : names) {
                try {
                    return c.getDeclaredField(name);
                } catch (Throwable ignored) {
                }
            }
        }
        return null;
    }

    static void diag(String msg) {
    }
}
