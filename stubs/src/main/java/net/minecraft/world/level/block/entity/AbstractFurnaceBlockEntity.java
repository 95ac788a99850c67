// Stand-in for the host class net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: a plain replacement, not the original.
package net.minecraft.world.level.block.entity;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/** A furnace-like block entity: three slots (input 0, fuel 1, result 2), and the fuel burn-time table. */
public abstract class AbstractFurnaceBlockEntity extends BlockEntity implements Container {
    private static final String[][] FUELS = {
            {"lava_bucket", "20000"}, {"coal_block", "16000"}, {"blaze_rod", "2400"}, {"coal", "1600"},
            {"charcoal", "1600"}, {"oak_log", "300"}, {"oak_planks", "300"}, {"stick", "100"}};

    private final ItemStack[] items = new ItemStack[3];

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
        Arrays.fill(items, ItemStack.f_41583_);
    }

    // getFuel: burn time in ticks by item, for the vanilla fuels that are registered
    public static Map<Item, Integer> m_58423_() {
        Map<Item, Integer> fuel = new LinkedHashMap<>();
        for (String[] entry : FUELS) {
            ResourceLocation id = new ResourceLocation("minecraft", entry[0]);
            if (ForgeRegistries.ITEMS.containsKey(id)) {
                fuel.put(ForgeRegistries.ITEMS.getValue(id), Integer.parseInt(entry[1]));
            }
        }
        return fuel;
    }

    // getContainerSize
    @Override
    public int m_6643_() {
        return items.length;
    }

    // getItem
    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < items.length ? items[slot] : ItemStack.f_41583_;
    }

    // removeItem
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = stack.m_41777_();
        int count = Math.min(amount, stack.m_41613_());
        taken.m_41764_(count);
        stack.m_41774_(count);
        m_6596_();
        return taken;
    }

    // removeItemNoUpdate
    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        if (slot >= 0 && slot < items.length) {
            items[slot] = ItemStack.f_41583_;
        }
        return stack;
    }

    // setItem
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.length) {
            items[slot] = stack;
            if (stack.m_41613_() > m_6893_()) {
                stack.m_41764_(m_6893_());
            }
            m_6596_();
        }
    }

    // stillValid: the entity is still in its level and the player within 8 blocks
    @Override
    public boolean m_6542_(Player player) {
        if (m_58904_() == null || m_58904_().m_7702_(m_58899_()) != this) {
            return false;
        }
        BlockPos pos = m_58899_();
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }

    // clearContent
    @Override
    public void m_6211_() {
        Arrays.fill(items, ItemStack.f_41583_);
    }
}
