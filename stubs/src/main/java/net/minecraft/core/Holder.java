// Stand-in for the host class net.minecraft.core.Holder: a plain replacement, not the original.
package net.minecraft.core;

public class Holder {
}
