// Stand-in for the host class net.minecraft.client.particle.Particle: a plain replacement, not the original.
package net.minecraft.client.particle;

public class Particle {
}
