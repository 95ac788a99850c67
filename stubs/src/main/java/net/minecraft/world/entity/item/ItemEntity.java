// Stand-in for the host class net.minecraft.world.entity.item.ItemEntity: a plain replacement, not the original.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;

/** An item stack lying in the world, with a pickup delay. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = stack;
    }

    public ItemStack m_32055_() { return item; } // getItem

    public void setItem(ItemStack stack) { this.item = stack; }

    public void setPickUpDelay(int ticks) { this.pickupDelay = ticks; }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) pickupDelay--;
        if (item.m_41619_()) m_146870_();
    }

    /**
     * Host: a player touches the item. Nothing while the pickup delay runs; then
     * EntityItemPickupEvent (cancelled: it stays), then the inventory takes what fits and the rest stays.
     * True when anything was picked up.
     */
    public boolean playerTouch(Player player) {
        if (m_9236_() != null && m_9236_().f_46443_) return false;
        if (m_213877_() || item.m_41619_()) return false;
        // While the pickup delay runs there is no pickup, and no pickup event either.
        if (pickupDelay > 0) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityItemPickupEvent(player, this))) return false;
        int before = item.m_41613_();
        player.m_150109_().m_36054_(item);
        boolean taken = item.m_41613_() < before;
        if (item.m_41619_()) m_146870_();
        return taken;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.m_128425_("Item", 10)) item = ItemStack.m_41712_(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
    }
}
