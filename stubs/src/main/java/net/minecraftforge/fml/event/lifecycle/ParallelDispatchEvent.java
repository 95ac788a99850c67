// Stand-in for the host class net.minecraftforge.fml.event.lifecycle.ParallelDispatchEvent: a plain replacement, not the original.
package net.minecraftforge.fml.event.lifecycle;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraftforge.eventbus.api.Event;

/** A setup event whose listeners may queue work for the main thread; the loader runs it after the post. */
public class ParallelDispatchEvent extends Event {
    private final List<Runnable> work = new ArrayList<>();
    private final List<CompletableFuture<Void>> futures = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable runnable) {
        CompletableFuture<Void> future = new CompletableFuture<>();
        work.add(runnable);
        futures.add(future);
        return future;
    }

    /** Loader side: runs the queued work in order; a failing task completes its future exceptionally. */
    public List<Throwable> runEnqueuedWork() {
        List<Throwable> failures = new ArrayList<>();
        for (int i = 0; i < work.size(); i++) {
            try {
                work.get(i).run();
                futures.get(i).complete(null);
            } catch (Throwable t) {
                futures.get(i).completeExceptionally(t);
                failures.add(t);
            }
        }
        work.clear();
        futures.clear();
        return failures;
    }
}
