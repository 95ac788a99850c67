// Stand-in for the host class net.minecraft.world.phys.Vec3: a plain replacement, not the original.
package net.minecraft.world.phys;

public class Vec3 {
}
