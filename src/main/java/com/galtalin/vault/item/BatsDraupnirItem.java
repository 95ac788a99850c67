/*
 * A trident-based item that swaps to an alternate model while charging. Starting use writes
 * CustomModelData THROW_MODEL_DATA to the stack. Release clears it, and so does any inventory tick
 * where the holder is not a LivingEntity or fails m_6117_. The throw itself is delegated to
 * BattleaxeThrowHooks.release along with the charge time.
 */
package com.galtalin.vault.item;

import com.galtalin.arctanianarmor.BattleaxeThrowHooks;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

public class BatsDraupnirItem extends TridentItem {
    /**
     * Returned by m_8105_ as the stack's use duration.
     */
    private static final int USE_DURATION_TICKS = 72000;
    private static final int THROW_MODEL_DATA = 12021;

    public BatsDraupnirItem(Properties properties) {
        super(properties);
    }

    /**
     * The model tag is set before m_6672_ starts use, and m_19096_ is returned with no check, so
     * charging always begins.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        galtalin$setThrowModel(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.SPEAR;
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return USE_DURATION_TICKS;
    }

    @Override
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeCharged) {
        BattleaxeThrowHooks.release(stack, level, entity, timeCharged);
        galtalin$clearThrowModel(stack);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        if (!(entity instanceof LivingEntity livingEntity) || !livingEntity.m_6117_()) {
            galtalin$clearThrowModel(stack);
        }
    }

    /**
     * Failures while writing the tag are swallowed, so the model change never interrupts use.
     */
    private static void galtalin$setThrowModel(ItemStack stack) {
        if (stack == null) {
            return;
        }

        try {
            CompoundTag tag = stack.m_41784_();
            if (tag != null) {
                tag.m_128405_("CustomModelData", THROW_MODEL_DATA);
            }
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reads the tag with m_41783_ rather than m_41784_ and skips a null tag; errors are swallowed
     * as in the setter.
     */
    private static void galtalin$clearThrowModel(ItemStack stack) {
        if (stack == null) {
            return;
        }

        try {
            CompoundTag tag = stack.m_41783_();
            if (tag != null) {
                tag.m_128473_("CustomModelData");
            }
        } catch (Throwable ignored) {
        }
    }
}
