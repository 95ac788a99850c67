// Stand-in for the host class com.mojang.datafixers.util.Either: a plain replacement, not the original.
package com.mojang.datafixers.util;

import java.util.Optional;

/** Exactly one of two values: a left (usually the result) or a right (usually the failure). */
public final class Either<L, R> {
    private final L left;
    private final R right;

    private Either(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public static <L, R> Either<L, R> left(L value) {
        return new Either<>(java.util.Objects.requireNonNull(value), null);
    }

    public static <L, R> Either<L, R> right(R value) {
        return new Either<>(null, java.util.Objects.requireNonNull(value));
    }

    public Optional<L> left() {
        return Optional.ofNullable(left);
    }

    public Optional<R> right() {
        return Optional.ofNullable(right);
    }

    @Override
    public String toString() {
        return left != null ? "Left[" + left + "]" : "Right[" + right + "]";
    }
}
