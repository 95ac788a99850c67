// Stand-in for the host class com.mojang.math.Transformation: a plain replacement, not the original.
package com.mojang.math;

public class Transformation {
}
