// Stand-in for the host class net.minecraft.world.entity.decoration.HangingEntity: a plain replacement, not the original.
package net.minecraft.world.entity.decoration;

public class HangingEntity {
}
