/*
 * Block item for the whirligig block that only forwards to the BlockItem behaviour it extends.
 */
package com.galtalin.scrapsyrepair.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class ScrapsyWhirligigBlockItem extends BlockItem {

    public ScrapsyWhirligigBlockItem(Block block, Item.Properties properties) {
        super(block, properties);
    }

    /**
     * Passes the tooltip call straight to BlockItem and adds no lines of its own, so the stack
     * shows the default block tooltip.
     */
    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
    }
}
