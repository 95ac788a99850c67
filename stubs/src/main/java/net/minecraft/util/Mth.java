// Stand-in for the host class net.minecraft.util.Mth: a plain replacement, not the original.
package net.minecraft.util;

public class Mth {
}
