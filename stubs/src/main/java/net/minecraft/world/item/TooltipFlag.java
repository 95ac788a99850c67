// Stand-in for the host class net.minecraft.world.item.TooltipFlag: a plain replacement, not the original.
package net.minecraft.world.item;

/** Whether tooltips are drawn in advanced (F3+H) mode. */
public interface TooltipFlag {
    // NORMAL
    TooltipFlag f_256752_ = () -> false;

    // isAdvanced
    boolean m_7050_();
}
