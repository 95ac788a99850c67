// Stand-in for the host class com.mojang.datafixers.util.Pair: a plain replacement, not the original.
package com.mojang.datafixers.util;

public class Pair {
}
