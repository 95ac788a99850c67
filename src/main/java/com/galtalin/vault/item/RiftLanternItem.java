/*
 * Item that, on use, opens a client screen through a class loaded by name, draws itself with a
 * custom renderer supplied by RiftLanternItemClientExtensions, and forwards every inventory tick
 * to RiftLanternHeldLight. Use returns the stack unchanged. The screen opens only when
 * level.m_5776_() is true, and that same flag is passed into the returned result. The held-light
 * tick receives the selected flag, so RiftLanternHeldLight decides what to do for selected and
 * unselected stacks.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.riftlantern.RiftLanternHeldLight;

import java.lang.reflect.Method;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class RiftLanternItem extends Item {
    public RiftLanternItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new RiftLanternItemClientExtensions());
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (level.m_5776_()) {
            openClientScreen(stack, hand);
        }
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static void openClientScreen(ItemStack stack, InteractionHand hand) {
        try {
            // The hooks class is looked up by name at call time, so this item holds no direct
            // reference to it. A missing class, a missing method or an exception from open is
            // swallowed, and use still returns normally.
            Class<?> hooks = Class.forName("com.galtalin.vault.riftlantern.client.RiftLanternClientHooks");
            Method open = hooks.getMethod("open", ItemStack.class, InteractionHand.class);
            open.invoke(null, stack, hand);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Intentionally empty: no extra tooltip lines.
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // The base inventory tick runs first, then the held-light tick with the same stack, level,
        // entity and selected flag.
        super.m_6883_(stack, level, entity, slot, selected);
        RiftLanternHeldLight.tick(stack, level, entity, selected);
    }
}
