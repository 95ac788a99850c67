/*
 * Counts how long a key has been held on one target and reports true once the count reaches the
 * required ticks. Releasing the key clears everything. A different context (by identity), a
 * different target (by equals), a gap of more than 250 ms in nanosecond time, or time going
 * backwards restarts the count. After a success the count returns to zero, so holding on starts a
 * new cycle.
 */
package com.galtalin.vault.client;

import java.util.Objects;

public final class FaqLookupHold {
    private Object context;
    private Object target;
    private float ticks;
    private long last;

    public boolean advance(Object context, Object target, boolean held, float delta, long now, float requiredTicks) {
        if (!held) {
            reset();
            return false;
        }

        boolean reset = context != this.context || !Objects.equals(target, this.target) || now - this.last > 250_000_000 || now < this.last;
        if (reset) {
            this.ticks = 0.0f;
        }

        this.context = context;
        this.target = target;
        this.last = now;
        this.ticks += Math.max(0.0f, delta);

        // The threshold is at least 1 tick, so a zero or negative setting cannot trigger on every
        // call.
        float required = Math.max(1.0f, requiredTicks);
        if (this.ticks >= required) {
            this.ticks = 0.0f;
            return true;
        }
        return false;
    }

    public float ticks() {
        return this.ticks;
    }

    public void reset() {
        this.context = null;
        this.target = null;
        this.ticks = 0.0f;
        this.last = 0L;
    }
}
