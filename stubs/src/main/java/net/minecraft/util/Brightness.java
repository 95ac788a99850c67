// Stand-in for the host class net.minecraft.util.Brightness: a plain replacement, not the original.
package net.minecraft.util;

public class Brightness {
}
