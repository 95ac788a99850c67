// Stand-in for the host class net.minecraft.world.entity.ai.attributes.AttributeModifier: a plain replacement, not the original.
package net.minecraft.world.entity.ai.attributes;

public class AttributeModifier {
}
