// Stand-in for the host class com.mojang.serialization.codecs.RecordCodecBuilder: a plain replacement, not the original.
package com.mojang.serialization.codecs;

import java.util.function.Function;

import com.mojang.datafixers.Products;
import com.mojang.datafixers.kinds.App;
import com.mojang.datafixers.kinds.Applicative;
import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;

/**
 * Builds a codec for an object O from its fields: each field is a RecordCodecBuilder<O, F> that
 * decodes F from the input map; group(...).apply(instance, constructor) builds O from them.
 */
public final class RecordCodecBuilder<O, F> implements App<RecordCodecBuilder.Mu<O>, F> {
    /** The kind marker for builders of O. */
    public static final class Mu<O> {
        private Mu() {
        }
    }

    private interface Decoder<F> {
        <T> DataResult<F> decode(DynamicOps<T> ops, T input);
    }

    private final Function<O, F> getter;
    private final Decoder<F> decoder;

    private RecordCodecBuilder(Function<O, F> getter, Decoder<F> decoder) {
        this.getter = getter;
        this.decoder = decoder;
    }

    /** A field read by the map codec, read back from the object by the getter. */
    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, new Decoder<>() {
            @Override
            public <T> DataResult<F> decode(DynamicOps<T> ops, T input) {
                return codec.decode(ops, input);
            }
        });
    }

    /** The getter of this field. */
    public Function<O, F> getter() {
        return getter;
    }

    static <O, F> RecordCodecBuilder<O, F> unbox(App<Mu<O>, F> box) {
        return (RecordCodecBuilder<O, F>) box;
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends App<Mu<O>, O>> builder) {
        RecordCodecBuilder<O, O> record = unbox(builder.apply(new Instance<>()));
        return new Codec<>() {
            @Override
            public <T> DataResult<Pair<O, T>> decode(DynamicOps<T> ops, T input) {
                return record.decoder.decode(ops, input).map(value -> Pair.of(value, input));
            }
        };
    }

    /** What the builder function is given: groups fields and maps them to the object. */
    public static final class Instance<O> implements Applicative<Mu<O>> {
        private Instance() {
        }

        public <T1> Products.P1<Mu<O>, T1> group(App<Mu<O>, T1> t1) {
            return new Products.P1<>(t1);
        }

        @Override
        public <A, R> App<Mu<O>, R> map(Function<? super A, ? extends R> function, App<Mu<O>, A> value) {
            RecordCodecBuilder<O, A> field = unbox(value);
            return new RecordCodecBuilder<O, R>(o -> {
                throw new UnsupportedOperationException("Mapped record fields have no getter");
            }, new Decoder<>() {
                @Override
                public <T> DataResult<R> decode(DynamicOps<T> ops, T input) {
                    return field.decoder.decode(ops, input).map(function);
                }
            });
        }
    }
}
