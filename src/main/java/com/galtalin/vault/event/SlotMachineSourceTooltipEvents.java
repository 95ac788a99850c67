/*
 * Listens to item tooltip events at LOWEST priority, so it runs after listeners at the default
 * priority, including KubeJsTooltipEvents, and sees the tooltip they built. It checks for the
 * deadman switch, only when that tooltip is enabled in config, and for the repair whirligig, and
 * at present adds nothing for either. normalizeOrAdd and normalizeSourceLine restyle a line whose
 * text already matches or append it when none does, so repeated calls restyle instead of adding a
 * second copy.
 */
package com.galtalin.vault.event;

import com.galtalin.scrapsyrepair.registry.ModItems;
import com.galtalin.vault.config.ArctaniasVaultEditableConfig;
import com.galtalin.vault.registry.KubeJsItems;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SlotMachineSourceTooltipEvents {
    private static final String SLOT_MACHINE_ONLY = "                              ";
    private static final String SLOT_MACHINE_ONLY_NO_THE = "                          ";
    private static final String SOLD_BY_SCRAPY = "              ";

    private SlotMachineSourceTooltipEvents() {}

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void itemTooltips(ItemTooltipEvent event) {
        ItemStack stack = event.getItemStack();
        List<Component> tooltip = event.getToolTip();
        if (stack == null || tooltip == null) return;

        // No source lines are currently added for these items.
        if (matches(stack, KubeJsItems.DEADMAN_SWITCH) && ArctaniasVaultEditableConfig.tooltipEnabled("deadman_switch")) {
        }

        // Unlike the deadman switch check, this match does not consult the config.
        if (matches(stack, ModItems.SCRAPSYS_REPAIR_WHIRLIGIG)) {
        }
    }

    /**
     * A null item or any RuntimeException from item.get() gives false; stack is not null-checked
     * here because itemTooltips already returned on a null stack.
     */
    private static boolean matches(ItemStack stack, RegistryObject<? extends Item> item) {
        try {
            return item != null && stack.m_150930_(item.get());
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * If any line already reads text, it is restyled in place; otherwise one new plain line in
     * color is appended at the end.
     */
    private static void normalizeOrAdd(List<Component> tooltip, String text, ChatFormatting color) {
        if (!normalizeSourceLine(tooltip, text, color)) {
            tooltip.add(Component.m_237113_(text).m_130940_(color));
        }
    }

    /**
     * Every line whose flattened text equals text is replaced, not only the first, and true is
     * returned if at least one was.
     */
    private static boolean normalizeSourceLine(List<Component> tooltip, String text, ChatFormatting color) {
        boolean changed = false;
        for (int i = 0; i < tooltip.size(); i++) {
            Component component = tooltip.get(i);
            if (component == null) continue;

            String current = component.getString();
            if (text.equals(current)) {
                tooltip.set(i, Component.m_237113_(text).m_130940_(color));
                changed = true;
            }
        }
        return changed;
    }
}
