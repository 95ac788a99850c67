/*
 * Holds one item and repairs it over time on the server. insertItem records the item's starting
 * damage and a duration, tick lowers the stored damage in step with elapsed ticks, and the remove
 * calls hand the item back and reset every counter. State changes go out through
 * setChangedAndSync, and m_5995_ and onDataPacket fill the client copy with the same fields that
 * are saved. On the f_46443_ side only clientVisualTicks advances, giving the renderer an
 * animation clock. Where the block state has the LIT property, tick keeps it equal to isRepairing.
 */
package com.galtalin.scrapsyrepair.block.entity;

import com.galtalin.scrapsyrepair.block.ScrapsyRepairWhirligigBlock;
import com.galtalin.scrapsyrepair.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public class ScrapsyRepairWhirligigBlockEntity extends BlockEntity {
    /**
     * The repair takes two ticks per damage point, kept between 80 and 2400 ticks, so damage 30
     * takes 80 ticks, damage 500 takes 1000 and damage 2000 takes 2400.
     */
    private static final int MIN_REPAIR_TICKS = 80;
    private static final int MAX_REPAIR_TICKS = 2400;
    private static final int TICKS_PER_DAMAGE_POINT = 2;

    /**
     * Public so the renderer can compute the same rounded-up scrap count from starting damage.
     */
    public static final int DURABILITY_PER_SCRAP = 25;

    private ItemStack storedItem = ItemStack.f_41583_;
    /**
     * repairTicks counts up toward totalRepairTicks, and startingDamage is the base that tick
     * scales down, so the repair does not depend on earlier rounding.
     */
    private int repairTicks;
    private int totalRepairTicks;
    private int startingDamage;
    /**
     * Reset on insert and clear but never written to the tag, so it restarts from its default
     * after a reload.
     */
    private int clientVisualTicks;

    public ScrapsyRepairWhirligigBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SCRAPSYS_REPAIR_WHIRLIGIG.get(), pos, state);
    }

    /**
     * Static so an item can be priced before it is inserted; null, empty, or stacks failing
     * m_41763_ or m_41768_ cost zero. Damage 60 costs (60 + 24) / 25 = 3, and damage 26 costs 2.
     */
    public static int getScrapCostFor(ItemStack stack) {
        if (stack == null || stack.m_41619_() || !stack.m_41763_() || !stack.m_41768_()) {
            return 0;
        }

        int startingDamage = Math.max(0, stack.m_41773_());
        if (startingDamage <= 0) {
            return 0;
        }

        // One scrap per DURABILITY_PER_SCRAP points of damage, rounded up.
        return Math.max(1, (startingDamage + DURABILITY_PER_SCRAP - 1) / DURABILITY_PER_SCRAP);
    }

    /**
     * Read from the current damage, so the cost falls as tick restores durability.
     */
    public int getRemainingScrapCost() {
        return getScrapCostFor(this.storedItem);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ScrapsyRepairWhirligigBlockEntity blockEntity) {
        // This branch only advances the visual clock while an item is held, and it returns before
        // any repair logic.
        if (level.f_46443_) {
            if (blockEntity.hasItem()) {
                blockEntity.clientVisualTicks++;
            }
            return;
        }

        // Runs before the early return below, so LIT also turns off once the item is removed or no
        // longer qualifies.
        boolean shouldBeLit = blockEntity.hasItem() && blockEntity.isRepairing();
        if (state.m_61138_(ScrapsyRepairWhirligigBlock.LIT) && state.m_61143_(ScrapsyRepairWhirligigBlock.LIT) != shouldBeLit) {
            level.m_7731_(pos, state.m_61124_(ScrapsyRepairWhirligigBlock.LIT, shouldBeLit), 3);
            level.m_8055_(pos);
        }

        if (!blockEntity.hasItem() || !blockEntity.storedItem.m_41763_() || !blockEntity.storedItem.m_41768_()) {
            return;
        }

        blockEntity.repairTicks++;

        // Damage is recomputed from startingDamage rather than decremented: with startingDamage
        // 100 and totalRepairTicks 200, tick 50 gives progress 0.25 and damage 75. Math.max(1,
        // ...) avoids dividing by a zero total read from an incomplete tag.
        float progress = Math.max(
            0.0F,
            Math.min(1.0F, (float) blockEntity.repairTicks / (float) Math.max(1, blockEntity.totalRepairTicks))
        );
        int visibleDamage = Math.max(0, Math.round(blockEntity.startingDamage * (1.0F - progress)));
        blockEntity.storedItem.m_41721_(visibleDamage);

        // At zero damage repairTicks is pinned to the total, so getRepairProgress reports exactly
        // 1, and the finish is synced at once.
        if (blockEntity.storedItem.m_41773_() <= 0) {
            blockEntity.repairTicks = blockEntity.totalRepairTicks;
            level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.45F, 1.75F);
            blockEntity.setChangedAndSync();
            return;
        }

        // Every tenth tick plays a quiet sound and sends a full update; the other ticks call only
        // m_6596_, so clients see the damage change in ten-tick steps.
        if ((blockEntity.repairTicks % 10) == 0) {
            level.m_5594_(null, pos, SoundEvents.f_11737_, SoundSource.BLOCKS, 0.08F, 1.85F);
            blockEntity.setChangedAndSync();
        } else {
            blockEntity.m_6596_();
        }
    }

    public boolean hasItem() {
        return !this.storedItem.m_41619_();
    }

    public boolean isRepairing() {
        return this.hasItem() && this.storedItem.m_41763_() && this.storedItem.m_41768_();
    }

    public ItemStack getStoredItem() {
        return this.storedItem;
    }

    public int getClientVisualTicks() {
        return this.clientVisualTicks;
    }

    /**
     * partialTick blends between server ticks. With no recorded total, the result is 0 while
     * m_41768_ holds and 1 otherwise.
     */
    public float getRepairProgress(float partialTick) {
        if (!this.hasItem()) {
            return 0.0F;
        }
        if (this.totalRepairTicks <= 0) {
            return this.storedItem.m_41768_() ? 0.0F : 1.0F;
        }

        return Math.max(0.0F, Math.min(1.0F, ((float) this.repairTicks + partialTick) / (float) this.totalRepairTicks));
    }

    /**
     * Replaces any held item without returning it; the duration is fixed from the damage at this
     * moment, and progress and the visual clock restart at zero.
     */
    public void insertItem(ItemStack stack) {
        this.storedItem = stack.m_41777_();
        this.storedItem.m_41764_(1);
        this.startingDamage = Math.max(0, this.storedItem.m_41773_());
        this.totalRepairTicks = Math.max(MIN_REPAIR_TICKS, Math.min(MAX_REPAIR_TICKS, this.startingDamage * TICKS_PER_DAMAGE_POINT));
        this.repairTicks = 0;
        this.clientVisualTicks = 0;
        this.setChangedAndSync();
    }

    /**
     * The m_41777_ result is taken before clearing, because clearStoredItem replaces the field
     * with the empty constant.
     */
    public ItemStack removeStoredItem() {
        ItemStack returnedStack = this.storedItem.m_41777_();
        this.clearStoredItem();
        return returnedStack;
    }

    public ItemStack removeStoredItemSilently() {
        ItemStack returnedStack = this.storedItem.m_41777_();
        this.clearStoredItem();
        return returnedStack;
    }

    /**
     * Resets all counters together so getRepairProgress and the renderer do not see an old total
     * for an empty slot.
     */
    private void clearStoredItem() {
        this.storedItem = ItemStack.f_41583_;
        this.repairTicks = 0;
        this.totalRepairTicks = 0;
        this.startingDamage = 0;
        this.clientVisualTicks = 0;
        this.setChangedAndSync();
    }

    /**
     * When attached to a level, it calls m_7260_ with the same state as old and new and flag 3,
     * re-sending the block without changing it.
     */
    private void setChangedAndSync() {
        this.m_6596_();
        if (this.f_58857_ != null) {
            BlockState state = this.f_58857_.m_8055_(this.f_58858_);
            this.f_58857_.m_7260_(this.f_58858_, state, state, 3);
        }
    }

    /**
     * StoredItem is left out when empty, and m_142466_ reads a missing key back as the empty
     * constant.
     */
    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        if (!this.storedItem.m_41619_()) {
            tag.m_128365_("StoredItem", this.storedItem.m_41739_(new CompoundTag()));
        }
        tag.m_128405_("RepairTicks", this.repairTicks);
        tag.m_128405_("TotalRepairTicks", this.totalRepairTicks);
        tag.m_128405_("StartingDamage", this.startingDamage);
    }

    /**
     * Reads the four values m_183515_ writes; onDataPacket also uses it, so saved data and client
     * updates share one format.
     */
    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        if (tag.m_128441_("StoredItem")) {
            this.storedItem = ItemStack.m_41712_(tag.m_128469_("StoredItem"));
        } else {
            this.storedItem = ItemStack.f_41583_;
        }
        this.repairTicks = tag.m_128451_("RepairTicks");
        this.totalRepairTicks = tag.m_128451_("TotalRepairTicks");
        this.startingDamage = tag.m_128451_("StartingDamage");
    }

    /**
     * The update tag carries the full saved state, so clients get the stored item and progress in
     * the same form as the saved data.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        this.m_183515_(tag);
        return tag;
    }

    @Nullable
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * A packet without a tag leaves the client state unchanged.
     */
    @Override
    public void onDataPacket(Connection connection, ClientboundBlockEntityDataPacket packet) {
        CompoundTag tag = packet.m_131708_();
        if (tag != null) {
            this.m_142466_(tag);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return this.getUpdatePacket();
    }
}
