// Stand-in for the host class net.minecraft.world.level.block.entity.AbstractFurnaceBlockEntity: a plain replacement, not the original.
package net.minecraft.world.level.block.entity;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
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

    // the three slots; a change marks this block entity changed
    private final SimpleContainer items = new SimpleContainer(3) {
        @Override
        public void m_6596_() {
            AbstractFurnaceBlockEntity.this.m_6596_();
        }
    };

    protected AbstractFurnaceBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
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
        return items.m_6643_();
    }

    // getItem
    @Override
    public ItemStack m_8020_(int slot) {
        return items.m_8020_(slot);
    }

    // removeItem
    @Override
    public ItemStack m_7407_(int slot, int amount) {
        return items.m_7407_(slot, amount);
    }

    // removeItemNoUpdate
    @Override
    public ItemStack m_8016_(int slot) {
        return items.m_8016_(slot);
    }

    // setItem: a slot number out of range is ignored
    @Override
    public void m_6836_(int slot, ItemStack stack) {
        if (slot >= 0 && slot < items.m_6643_()) {
            items.m_6836_(slot, stack);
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
        items.m_6211_();
    }
}
