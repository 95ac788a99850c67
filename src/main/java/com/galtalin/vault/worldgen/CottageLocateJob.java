/*
 * Drives a cottage search one candidate at a time, advanced by repeated tick calls. Each tick
 * requests the next candidate chunk, keeps waiting for the pending future, or checks a finished
 * chunk through the driver's placed method. Only one chunk is pending at once, and a finished or
 * cancelled one is handed back through release. The driver receives at most one of found, notFound
 * or failed, and a separate time limit caps the whole search.
 */
package com.galtalin.vault.worldgen;

import java.util.concurrent.CompletableFuture;

public final class CottageLocateJob<C, P> {
    private final Driver<C, P> driver;
    private final int limit;
    private CompletableFuture<C> pending;
    private int index;
    private int waiting;
    private int ticks;
    private boolean done;

    public CottageLocateJob(Driver<C, P> driver, int limit) { this.driver = driver; this.limit = limit; }

    public boolean done() { return done; }

    private void release() {
        if (pending != null) { pending = null; driver.release(index); }
    }

    public void cancel() {
        if (!done) { done = true; release(); }
    }

    /**
     * The done check makes failed fire at most once, and cancel releases any pending chunk before
     * the driver hears of the failure.
     */
    private void fail(String message) {
        if (done) return;
        cancel();
        driver.failed(message);
    }

    public void tick() {
        if (done) return;
        // After 6000 ticks in total the whole search fails, whatever stage it is in.
        if (++ticks > 6000) { fail("The cottage search reached its time limit."); return; }
        try {
            if (pending != null) {
                if (!pending.isDone()) {
                    // A single candidate may wait at most 1200 ticks; the waiting count is reset
                    // only when a new request is made.
                    if (++waiting > 1200) fail("A candidate chunk did not finish generating; no unverified coordinates were returned.");
                    return;
                }
                // A future that completed exceptionally makes getNow throw a CompletionException,
                // which the outer catch turns into a failure.
                C chunk = pending.getNow(null);
                P result = chunk == null ? null : driver.placed(chunk);
                // release runs before index is incremented, so the driver frees the same index it
                // requested.
                release();
                index++;
                if (result != null) {
                    done = true;
                    driver.found(result);
                } else if (index % 8 == 0) {
                    driver.progress(index);
                }
            } else if (index >= limit) {
                done = true;
                driver.notFound(index);
            } else {
                waiting = 0;
                try {
                    pending = driver.request(index);
                } catch (RuntimeException e) {
                    // pending is still null here, so the index that failed to request is released
                    // directly; the outer catch then fails the job.
                    driver.release(index);
                    throw e;
                }
                if (pending == null) throw new IllegalStateException("No generation future");
            }
        } catch (RuntimeException e) {
            fail("A candidate could not be verified: " + e.getClass().getSimpleName());
        }
    }

    public interface Driver<C, P> {
        CompletableFuture<C> request(int index);
        P placed(C chunk);
        void release(int index);
        void found(P placement);
        void notFound(int count);
        void failed(String message);
        void progress(int count);
    }
}
