// Stand-in for the host class net.minecraftforge.fml.ModList: a plain replacement, not the original.
package net.minecraftforge.fml;

public class ModList {
}
