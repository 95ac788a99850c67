// Stand-in for the host class net.minecraft.world.level.storage.loot.functions.SetItemCountFunction: a plain replacement, not the original.
package net.minecraft.world.level.storage.loot.functions;

public class SetItemCountFunction {
}
