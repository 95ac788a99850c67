// Stand-in for the host class net.minecraft.world.entity.ai.attributes.Attributes: a plain replacement, not the original.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
