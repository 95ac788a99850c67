// Stand-in for the host class net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager: a plain replacement, not the original.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplateManager {
}
