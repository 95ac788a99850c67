// Stand-in for the host class net.minecraftforge.api.distmarker.Dist: a plain replacement, not the original.
package net.minecraftforge.api.distmarker;

/** The physical side. Here the client is in force: it hosts the integrated server. */
public enum Dist {
    CLIENT, DEDICATED_SERVER
}
