// Stand-in for the host class net.minecraft.client.Camera: a plain replacement, not the original.
package net.minecraft.client;

public class Camera {
}
