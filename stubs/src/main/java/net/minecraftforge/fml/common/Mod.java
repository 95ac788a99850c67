// Stand-in for the host class net.minecraftforge.fml.common.Mod: a plain replacement, not the original.
package net.minecraftforge.fml.common;

public class Mod {
}
