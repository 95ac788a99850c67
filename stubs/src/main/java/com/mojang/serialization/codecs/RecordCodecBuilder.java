// Stand-in for the host class com.mojang.serialization.codecs.RecordCodecBuilder: a plain replacement, not the original.
package com.mojang.serialization.codecs;

public class RecordCodecBuilder {
}
