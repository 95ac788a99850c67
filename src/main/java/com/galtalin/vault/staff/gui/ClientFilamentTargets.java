/*
 * Keeps a short-lived set of entity ids, each mapped to an expiry time in System.nanoTime units.
 * accept starts or refreshes the 250 ms window for an id, and isActive checks it. Expired entries
 * are dropped lazily when they are looked up, and also by a full sweep.
 */
package com.galtalin.vault.staff.gui;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ClientFilamentTargets {
    private static final long ACTIVE_NANOS = 250_000_000L;
    private static final Map<Integer, Long> ACTIVE = new ConcurrentHashMap<>();

    private ClientFilamentTargets() {
    }

    public static void accept(int entityId) {
        long now = System.nanoTime();
        ACTIVE.put(entityId, now + ACTIVE_NANOS);
        // The sweep runs only when the id is a multiple of 16, so most calls cost a single put.
        if ((entityId & 0xF) == 0) {
            cleanup(now);
        }
    }

    public static boolean isActive(int entityId) {
        Long expiresAt = ACTIVE.get(entityId);
        long now = System.nanoTime();
        if (expiresAt == null || expiresAt < now) {
            if (expiresAt != null) {
                // The two-argument remove deletes the entry only if it still holds the expiry just
                // read. A newer expiry written in between survives.
                ACTIVE.remove(entityId, expiresAt);
            }
            return false;
        }
        return true;
    }

    private static void cleanup(long now) {
        Iterator<Map.Entry<Integer, Long>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getValue() < now) {
                iterator.remove();
            }
        }
    }
}
