// Stand-in for the host class net.minecraft.core.NonNullList: a plain replacement, not the original.
package net.minecraft.core;

public class NonNullList {
}
