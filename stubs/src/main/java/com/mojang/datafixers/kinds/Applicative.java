// Stand-in for the host class com.mojang.datafixers.kinds.Applicative: a plain replacement, not the original.
package com.mojang.datafixers.kinds;

import java.util.function.Function;

/** Combines values inside kind F; for codec builders, turns decoded fields into the built object. */
public interface Applicative<F> {
    <A, R> App<F, R> map(Function<? super A, ? extends R> function, App<F, A> value);
}
