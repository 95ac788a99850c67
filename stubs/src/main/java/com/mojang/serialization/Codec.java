// Stand-in for the host class com.mojang.serialization.Codec: a plain replacement, not the original.
package com.mojang.serialization;

import com.mojang.datafixers.util.Pair;

/** Turns a serialized form (any DynamicOps, here JSON) into a value of type A. */
public interface Codec<A> {
    /** The value and the rest of the input. */
    <T> DataResult<Pair<A, T>> decode(DynamicOps<T> ops, T input);

    /** Just the value. */
    default <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
        return decode(ops, input).map(Pair::getFirst);
    }

    /** A decoder of this value from the named field of a map. */
    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}
