/*
 * Decides whether an entity is highlighted by checking three sources in order: its own ACTIVE
 * expiry map, the bridge's highlights map, and the bridge's pending list. A pending entry that has
 * come due is removed from the list and promoted into ACTIVE for a fixed hold. All bridge access
 * goes through reflection, and any failure is treated as not highlighted. Field handles for
 * pending entries are taken from the first element seen, so no promotion can happen until the list
 * has been non-empty at least once.
 */
package com.galtalin.vault.client.effect;

import java.lang.reflect.Field;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Neutral runtime active-set for Scanner Entity Mode.
 *
 * This intentionally does not call Scanner server code and does not contain any
 * rendering.
 */
public final class ScannerEntityHighlightRuntime {
    /**
     * Five seconds in nanoseconds, measured from the moment of promotion.
     */
    private static final long HOLD_NANOS = 5_000_000_000L;

    /**
     * Keyed by entity identity; each value is the System.nanoTime at which the highlight ends.
     */
    private static final IdentityHashMap<Object, Long> ACTIVE = new IdentityHashMap<>();

    private static Field pendingField;
    private static Field pendingEntityField;
    private static Field pendingRevealField;
    /**
     * Set after the first ensureReflection even if the element fields stayed unresolved;
     * refreshPendingFieldTypesIfNeeded retries those on later calls.
     */
    private static boolean reflected;

    private ScannerEntityHighlightRuntime() {
    }

    public static boolean isHighlighted(Object entity) {
        if (entity == null) return false;

        long now = System.nanoTime();
        // Expired entries are dropped on every call before lookup, so the cost grows with the size
        // of ACTIVE.
        cleanup(now);

        Long active = ACTIVE.get(entity);
        if (active != null && now < active) return true;

        if (bridgeActive(entity, now)) return true;
        // Promotion is tried only when neither ACTIVE nor the bridge already shows the entity.
        if (promoteDuePending(entity, now)) return true;

        return false;
    }

    private static boolean promoteDuePending(Object entity, long now) {
        try {
            ensureReflection();
            refreshPendingFieldTypesIfNeeded();
            if (pendingEntityField == null || pendingRevealField == null) return false;

            Object value = pendingField.get(null);
            if (!(value instanceof List<?> pending)) return false;

            // Locks the list object itself, so this excludes only code that synchronizes on the
            // same list.
            synchronized (pending) {
                Iterator<?> it = pending.iterator();
                while (it.hasNext()) {
                    Object item = it.next();
                    if (pendingEntityField.get(item) != entity) continue;

                    long revealAt = pendingRevealField.getLong(item);
                    // If the first entry for this entity is not yet due, the method returns false
                    // without checking any later entries for it.
                    if (now < revealAt) return false;

                    // Consumes the pending entry, so later calls find the entity in ACTIVE
                    // instead.
                    it.remove();
                    ACTIVE.put(entity, now + HOLD_NANOS);
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }

        return false;
    }

    private static boolean bridgeActive(Object entity, long now) {
        try {
            Class<?> bridge = Class.forName("com.galtalin.vault.client.effect.ScannerEntityModeBridge");
            Field highlightsField = findField(bridge, "highlights");
            Object value = highlightsField.get(null);
            if (!(value instanceof Map<?, ?> highlights)) return false;

            Object highlight = highlights.get(entity);
            if (highlight == null) return false;

            Field expireAt = findField(highlight.getClass(), "expireAt");
            // The highlight counts only strictly before its expireAt value.
            return now < expireAt.getLong(highlight);
        } catch (Throwable ignored) {
            return false;
        }
    }

    private static void cleanup(long now) {
        Iterator<Map.Entry<Object, Long>> it = ACTIVE.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Object, Long> entry = it.next();
            Object entity = entry.getKey();
            Long expireAt = entry.getValue();
            // An entry is removed once now reaches its expiry.
            if (entity == null || now >= expireAt) {
                it.remove();
            }
        }
    }

    private static void ensureReflection() throws Exception {
        if (reflected) return;

        Class<?> bridge = Class.forName("com.galtalin.vault.client.effect.ScannerEntityModeBridge");
        pendingField = findField(bridge, "pending");

        Object value = pendingField.get(null);
        // An empty or non-List value leaves the element fields null, and promotion stays off until
        // a refresh resolves them.
        if (value instanceof List<?> pending && !pending.isEmpty()) {
            Object first = pending.get(0);
            pendingEntityField = findField(first.getClass(), "entity");
            pendingRevealField = findField(first.getClass(), "revealAt");
        }

        reflected = true;
    }

    private static Field findField(Class<?> owner, String name) throws Exception {
        Class<?> cursor = owner;
        while (cursor != null) {
            try {
                Field field = cursor.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                cursor = cursor.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    private static void refreshPendingFieldTypesIfNeeded() throws Exception {
        // Returns at once after both handles are resolved, so only the unresolved case reads the
        // list again.
        if (pendingEntityField != null && pendingRevealField != null) return;
        Object value = pendingField.get(null);
        if (value instanceof List<?> pending && !pending.isEmpty()) {
            Object first = pending.get(0);
            pendingEntityField = findField(first.getClass(), "entity");
            pendingRevealField = findField(first.getClass(), "revealAt");
        }
    }
}
