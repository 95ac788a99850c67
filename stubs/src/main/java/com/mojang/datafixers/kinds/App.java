// Stand-in for the host class com.mojang.datafixers.kinds.App: a plain replacement, not the original.
package com.mojang.datafixers.kinds;

/** A value of type A inside a container kind F (for codec builders: a field decoder giving A). */
public interface App<F, A> {
}
