/*
 * Switches a scanner between its normal sonar detection and an entity mode that makes living
 * entities inside a widening cone glow for a few seconds. collectDetections either forwards to
 * ScannerDirectionalSonarClientEvents through reflection or tests every entity in the level
 * against the cone, queuing each hit with a delay that grows with distance. tick turns due entries
 * into timed highlights, keeps them applied and restores entities once they expire. All state is
 * static and shared between these calls, so tick must run regularly for reveals and expiry to
 * happen. Game objects are reached only through reflection, and most failures are swallowed
 * silently.
 */
package com.galtalin.vault.client.effect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class ScannerEntityModeBridge {
    /**
     * Five seconds: every reveal or refresh keeps a highlight until now plus this span.
     */
    private static final long SCAN_DURATION_NANOS = 5_000_000_000L;
    private static boolean entityMode;
    /**
     * Stops repeated toggles while the use key stays down; only tick clears it, once the key is
     * up.
     */
    private static boolean toggleLatched;
    /**
     * While true, isShiftHeld reports true even after the player stops passing the m_6144_ check.
     */
    private static boolean suppressScanUntilUseRelease;
    private static Method originalCollect;
    private static Class<?> livingClass;
    private static final List<Pending> pending = new ArrayList<>();
    /**
     * Keyed by object identity rather than equals, with one entry per entity, so a repeat
     * detection refreshes the existing entry instead of adding another.
     */
    private static final IdentityHashMap<Object, Highlight> highlights = new IdentityHashMap<>();

    private ScannerEntityModeBridge() {}

    public static boolean isEntityMode() { return entityMode; }
    /**
     * Entity mode gives the ring (255, 32, 32); normal mode gives (0, 228, 255).
     */
    public static int ringRed() { return entityMode ? 255 : 0; }
    public static int ringGreen() { return entityMode ? 32 : 228; }
    public static int ringBlue() { return entityMode ? 32 : 255; }

    /**
     * Toggles only when a player exists, m_6144_ returns true and no toggle is latched; any
     * reflection failure leaves the mode unchanged.
     */
    public static void onScannerRightClick() {
        try {
            Object mc = minecraft();
            Object player = field(mc, "f_91074_");
            if (player == null || !boolInvoke(player, "m_6144_")) return;
            if (toggleLatched) return;
            toggleModeNow();
        } catch (Throwable ignored) {}
    }

    public static void toggleModeNow() {
        // The latch is set before flipping, so neither this path nor tick can toggle a second time
        // during the same press.
        toggleLatched = true;
        suppressScanUntilUseRelease = true;
        entityMode = !entityMode;
        clearScannerVisuals();
        clearHighlights();
    }

    public static boolean isShiftHeld() {
        try { Object player = field(minecraft(), "f_91074_"); return suppressScanUntilUseRelease || (player != null && boolInvoke(player, "m_6144_")); } catch (Throwable ignored) { return false; }
    }

    public static void tick() {
        try {
            boolean useDown = useKeyDown();
            boolean shift = playerShiftDown();
            // A second way to toggle that works without a right-click event; the shared latch
            // keeps one press to one toggle.
            if (useDown && shift && isScannerMainHand() && !toggleLatched) {
                toggleModeNow();
            }
            // Releasing the use key is the only place where the latch and the suppression are
            // reset.
            if (!useDown) {
                toggleLatched = false;
                suppressScanUntilUseRelease = false;
            }
            long now = System.nanoTime();
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                Object e = p.entity;
                if (e == null) { it.remove(); continue; }
                if (now >= p.revealAt) {
                    Highlight h = highlights.get(e);
                    if (h == null) {
                        // Records the m_146886_ state before the first highlight so that expiry
                        // can restore it; if the call fails, false is assumed.
                        boolean original = boolInvokeSafe(e, "m_146886_", false);
                        highlights.put(e, new Highlight(original, now + SCAN_DURATION_NANOS));
                    } else {
                        // An entity that is already highlighted only has its deadline pushed back.
                        h.expireAt = now + SCAN_DURATION_NANOS;
                    }
                    invokeBoolArg(e, "m_146915_", true);
                    it.remove();
                }
            }
            Iterator<Map.Entry<Object, Highlight>> hit = highlights.entrySet().iterator();
            while (hit.hasNext()) {
                Map.Entry<Object, Highlight> entry = hit.next();
                Object e = entry.getKey();
                Highlight h = entry.getValue();
                // On expiry m_146915_(false) is sent only to entities that were not already true
                // before, so those keep their earlier state.
                if (e == null || now >= h.expireAt) {
                    if (e != null && !h.wasGlowing) invokeBoolArg(e, "m_146915_", false);
                    hit.remove();
                } else {
                    // Re-sent every tick while active, so the value returns even if something else
                    // resets it between ticks.
                    invokeBoolArg(e, "m_146915_", true);
                }
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Reads only the map and the clock, so an expired entry that tick has not yet removed already
     * reports false.
     */
    public static boolean isHighlighted(Object entity) {
        Highlight h = highlights.get(entity);
        return h != null && System.nanoTime() < h.expireAt;
    }

    public static void collectDetections(Object level, Object origin) {
        // Outside entity mode the original collector runs; in entity mode it is not called at all.
        if (!entityMode) { invokeOriginalCollect(level, origin); return; }
        try {
            if (livingClass == null) livingClass = Class.forName("net.minecraft.world.entity.LivingEntity");
            // The origin must have double fields ox to dz. forward below is the dot product with
            // (dx, dy, dz), which equals distance along the axis only when that vector has length
            // 1.
            double ox = dfield(origin, "ox");
            double oy = dfield(origin, "oy");
            double oz = dfield(origin, "oz");
            double dx = dfield(origin, "dx");
            double dy = dfield(origin, "dy");
            double dz = dfield(origin, "dz");
            Object player = field(minecraft(), "f_91074_");
            Object iterable = invokeNoArg(level, "m_104735_");
            if (!(iterable instanceof Iterable<?> it)) return;
            long now = System.nanoTime();
            for (Object e : it) {
                // Skips null entries, the local player, non-LivingEntity objects and entities
                // whose m_6084_ returns false; if that call fails, the entity is kept.
                if (e == null || e == player || !livingClass.isInstance(e) || !boolInvokeSafe(e, "m_6084_", true)) continue;
                double ex = doubleInvoke(e, "m_20185_");
                // Aims at the vertical middle of the bounding box rather than at the entity's
                // feet.
                double ey = doubleInvoke(e, "m_20186_") + entityHeight(e) * 0.5D;
                double ez = doubleInvoke(e, "m_20189_");
                double vx = ex - ox;
                double vy = ey - oy;
                double vz = ez - oz;
                double forward = vx * dx + vy * dy + vz * dz;
                // Only entities ahead of the origin and at most 24 along the axis are considered.
                if (forward < 0.0D || forward > 24.0D) continue;
                // squared distance from the scan axis
                double perpendicularSq = Math.max(0.0D, vx * vx + vy * vy + vz * vz - forward * forward);
                // Cone radius plus a margin of 60% of width, at least 0.45. At forward 10 with
                // width 0.6: 1.325 + 0.45 = 1.775, and the check compares squares so no square
                // root is needed.
                double allowed = radiusAt(forward) + Math.max(0.45D, entityWidth(e) * 0.60D);
                if (perpendicularSq > allowed * allowed) continue;
                // Delay in seconds is forward / 11, so a hit at 22 waits 2 s. A repeat detection
                // adds another Pending.
                double travel = forward / 11.0D;
                pending.add(new Pending(e, now + (long)(travel * 1_000_000_000.0D)));
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Grows 0.12 per unit from 0.125 and, past 18, adds a smoothstep bump of up to 0.75. At 21:
     * base 2.645, t = 0.5, smooth = 0.5, result 3.02.
     */
    private static double radiusAt(double distance) {
        double base = 0.125D + distance * 0.12D;
        if (distance <= 18.0D) return base;
        // Clamped to [0, 1], so past 24 the added amount stays at 0.75.
        double t = Math.max(0.0D, Math.min(1.0D, (distance - 18.0D) / 6.0D));
        double smooth = t * t * (3.0D - 2.0D * t);
        return base + 0.75D * smooth;
    }

    /**
     * Height is the y extent of the box from m_20191_, at least 0.1; if the box is null or the
     * fields can't be read, it falls back to 1.8.
     */
    private static double entityHeight(Object e) {
        try {
            Object box = invokeNoArg(e, "m_20191_");
            if (box == null) return 1.8D;
            double min = dfieldAny(box, "f_82289_", "minY");
            double max = dfieldAny(box, "f_82292_", "maxY");
            return Math.max(0.1D, max - min);
        } catch (Throwable ignored) { return 1.8D; }
    }

    /**
     * Width uses only the x extent of the same box, with a fallback of 0.6.
     */
    private static double entityWidth(Object e) {
        try {
            Object box = invokeNoArg(e, "m_20191_");
            if (box == null) return 0.6D;
            double min = dfieldAny(box, "f_82288_", "minX");
            double max = dfieldAny(box, "f_82291_", "maxX");
            return Math.max(0.1D, max - min);
        } catch (Throwable ignored) { return 0.6D; }
    }

    private static void invokeOriginalCollect(Object level, Object origin) {
        try {
            // Cached after the first match; if none is found, the search repeats on every call and
            // nothing is invoked.
            if (originalCollect == null) {
                for (Method m : Class.forName("com.galtalin.vault.client.effect.ScannerDirectionalSonarClientEvents").getDeclaredMethods()) {
                    if (m.getName().equals("collectDetections") && m.getParameterCount() == 2) { originalCollect = m; originalCollect.setAccessible(true); break; }
                }
            }
            if (originalCollect != null) originalCollect.invoke(null, level, origin);
        } catch (Throwable ignored) {}
    }

    private static void clearScannerVisuals() {
        // One try covers every reset, so a missing field stops all the resets after it.
        try {
            Class<?> scanner = Class.forName("com.galtalin.vault.client.effect.ScannerDirectionalSonarClientEvents");
            Object pulses = staticField(scanner, "PULSES");
            if (pulses instanceof Collection<?> c) c.clear();
            Object markers = staticField(scanner, "MARKERS");
            if (markers instanceof Map<?, ?> m) m.clear();
            setStatic(scanner, "activePulse", null);
            setStaticLong(scanner, "chargeCycleStartNanos", 0L);
            setStaticBool(scanner, "launchedThisCycle", false);
            setStaticBool(scanner, "wasScanning", false);
        } catch (Throwable ignored) {}
    }

    private static void clearHighlights() {
        // Iterates over a copy and restores only entities that weren't already true. Clearing
        // pending afterwards stops reveals queued in the old mode from firing.
        for (Map.Entry<Object, Highlight> e : new ArrayList<>(highlights.entrySet())) {
            if (!e.getValue().wasGlowing) invokeBoolArg(e.getKey(), "m_146915_", false);
        }
        highlights.clear();
        pending.clear();
    }

    private static Object minecraft() throws Exception { return Class.forName("net.minecraft.client.Minecraft").getMethod("m_91087_").invoke(null); }
    /**
     * Any failure reads as released, and tick then clears the latch.
     */
    private static boolean useKeyDown() { try { return boolInvoke(field(field(minecraft(), "f_91066_"), "f_92095_"), "m_90857_"); } catch (Throwable ignored) { return false; } }
    private static boolean playerShiftDown() { try { Object player = field(minecraft(), "f_91074_"); return player != null && boolInvoke(player, "m_6144_"); } catch (Throwable ignored) { return false; } }
    private static boolean isScannerMainHand() {
        try {
            Object player = field(minecraft(), "f_91074_");
            if (player == null) return false;
            Class<?> handClass = Class.forName("net.minecraft.world.InteractionHand");
            Object hand = Enum.valueOf((Class<? extends Enum>) handClass, "MAIN_HAND");
            Object stack = findMethod(player.getClass(), "m_21120_", 1).invoke(player, hand);
            if (stack == null) return false;
            Object item = invokeNoArg(stack, "m_41720_");
            // The item's runtime class name must match exactly, so subclasses of that item are
            // rejected.
            return item != null && "com.galtalin.vault.item.ArctanianScannerItem".equals(item.getClass().getName());
        } catch (Throwable ignored) { return false; }
    }

    private static Object invokeNoArg(Object target, String name) throws Exception { return findMethod(target.getClass(), name, 0).invoke(target); }
    private static double doubleInvoke(Object target, String name) throws Exception { return ((Number) findMethod(target.getClass(), name, 0).invoke(target)).doubleValue(); }
    private static boolean boolInvoke(Object target, String name) throws Exception { return (Boolean) findMethod(target.getClass(), name, 0).invoke(target); }
    private static boolean boolInvokeSafe(Object target, String name, boolean fallback) { try { return boolInvoke(target, name); } catch (Throwable ignored) { return fallback; } }
    private static void invokeBoolArg(Object target, String name, boolean value) { try { findMethod(target.getClass(), name, 1).invoke(target, value); } catch (Throwable ignored) {} }
    /**
     * Takes the first declared method that matches the name and argument count, walking up through
     * superclasses. Parameter types are not checked, so among overloads with the same count,
     * whichever getDeclaredMethods lists first is used.
     */
    private static Method findMethod(Class<?> type, String name, int args) throws Exception {
        Class<?> cur = type;
        while (cur != null) {
            for (Method m : cur.getDeclaredMethods()) if (m.getName().equals(name) && m.getParameterCount() == args) { m.setAccessible(true); return m; }
            cur = cur.getSuperclass();
        }
        throw new NoSuchMethodException(name);
    }
    /**
     * Searches from the runtime class upward, so a field declared lower in the hierarchy hides one
     * with the same name above it.
     */
    private static Field findField(Class<?> type, String name) throws Exception {
        Class<?> cur = type;
        while (cur != null) { try { Field f = cur.getDeclaredField(name); f.setAccessible(true); return f; } catch (NoSuchFieldException ignored) { cur = cur.getSuperclass(); } }
        throw new NoSuchFieldException(name);
    }
    private static Object field(Object target, String name) throws Exception { return findField(target.getClass(), name).get(target); }
    private static Object staticField(Class<?> type, String name) throws Exception { return findField(type, name).get(null); }
    private static void setStatic(Class<?> type, String name, Object value) throws Exception { findField(type, name).set(null, value); }
    private static void setStaticLong(Class<?> type, String name, long value) throws Exception { findField(type, name).setLong(null, value); }
    private static void setStaticBool(Class<?> type, String name, boolean value) throws Exception { findField(type, name).setBoolean(null, value); }
    private static double dfield(Object target, String name) throws Exception { return findField(target.getClass(), name).getDouble(target); }
    /**
     * Tries each name in turn and returns the first one that can be read; it throws only when none
     * can.
     */
    private static double dfieldAny(Object target, String... names) throws Exception { for (String n : names) { try { return findField(target.getClass(), n).getDouble(target); } catch (Throwable ignored) {} } throw new NoSuchFieldException(); }

    /**
     * An entity found by a scan, together with the nanoTime at which it should be revealed.
     */
    private static final class Pending { final Object entity; final long revealAt; Pending(Object e, long r){entity=e;revealAt=r;} }
    /**
     * wasGlowing is fixed at the first reveal, while expireAt is changed in place whenever the
     * highlight is refreshed.
     */
    private static final class Highlight { final boolean wasGlowing; long expireAt; Highlight(boolean g,long e){wasGlowing=g;expireAt=e;} }
}
