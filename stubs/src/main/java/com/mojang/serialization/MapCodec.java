// Stand-in for the host class com.mojang.serialization.MapCodec: a plain replacement, not the original.
package com.mojang.serialization;

import java.util.function.Function;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/** A value stored under one field name of a map. */
public class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;

    MapCodec(String name, Codec<A> codec) {
        this.name = name;
        this.codec = codec;
    }

    public <T> DataResult<A> decode(DynamicOps<T> ops, T input) {
        return ops.get(input, name).flatMap(value -> codec.decode(ops, value).map(Pair::getFirst));
    }

    /** This field as one field of a record codec, with the getter that reads it back from the object. */
    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}
