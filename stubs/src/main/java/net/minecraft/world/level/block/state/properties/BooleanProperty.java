// Stand-in for the host class net.minecraft.world.level.block.state.properties.BooleanProperty: a plain replacement, not the original.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty {
}
