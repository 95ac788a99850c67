/*
 * Runs a supplier of a chunk future on the common fork-join pool and flattens the nested future,
 * so the result completes only when the supplied future does.
 */
package com.galtalin.vault.worldgen;

import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

public final class CottageChunkRequests {
    private CottageChunkRequests() {}

    public static <C> CompletableFuture<C> request(Supplier<CompletableFuture<C>> scheduledRequest) {
        return CompletableFuture.supplyAsync(scheduledRequest).thenCompose(chunk -> chunk);
    }
}
