// Stand-in for the host class com.mojang.serialization.DynamicOps: a plain replacement, not the original.
package com.mojang.serialization;

/** How to read a serialized form T (here JSON): the field of a map by name, a string. */
public interface DynamicOps<T> {
    /** The value of a field of a map; an error when the input is not a map or has no such field. */
    DataResult<T> get(T input, String key);

    /** The string the input is; an error when it is not one. */
    DataResult<String> getStringValue(T input);
}
