// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel: a plain replacement, not the original.
package net.minecraft.client.multiplayer;

public class ClientLevel {
}
