// Stand-in for the host class net.minecraft.world.entity.Display: a plain replacement, not the original.
package net.minecraft.world.entity;

public class Display {
}
