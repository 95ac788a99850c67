// Stand-in for the host class com.mojang.serialization.Codec: a plain replacement, not the original.
package com.mojang.serialization;

public class Codec {
}
