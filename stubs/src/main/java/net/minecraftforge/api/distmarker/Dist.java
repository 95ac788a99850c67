// Stand-in for the host class net.minecraftforge.api.distmarker.Dist: a plain replacement, not the original.
package net.minecraftforge.api.distmarker;

public class Dist {
}
