// Stand-in for the host class net.minecraft.world.item.TridentItem: a plain replacement, not the original.
package net.minecraft.world.item;

/** A trident: held up like a spear while charging, for as long as the use lasts. */
public class TridentItem extends Item {
    public TridentItem(Item.Properties properties) {
        super(properties);
    }

    // getUseAnimation
    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    // getUseDuration
    @Override
    public int m_8105_(ItemStack stack) {
        return 72000;
    }
}
