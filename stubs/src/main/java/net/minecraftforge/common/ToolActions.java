// Stand-in for the host class net.minecraftforge.common.ToolActions: a plain replacement, not the original.
package net.minecraftforge.common;

/** The tool actions the game knows. */
public class ToolActions {
    /** Digging blocks a pickaxe can mine. */
    public static final ToolAction PICKAXE_DIG = ToolAction.get("pickaxe_dig");
}
