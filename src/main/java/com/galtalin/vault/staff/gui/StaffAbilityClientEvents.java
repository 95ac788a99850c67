/*
 * Hooks the staff into client input, ticking, the HUD and tooltips. A use-key press while holding
 * a staff either opens StaffAbilityScreen or flashes the selected mode in ClientStaffAbilityState.
 * The state's counters are stepped at the end of each client tick, and the hotbar status is drawn
 * after the hotbar overlay. The staff tooltip line is reworded to match the selector behaviour.
 */
package com.galtalin.vault.staff.gui;

import com.galtalin.displaycase.block.ArctanianDisplayCaseBlock;
import com.galtalin.vault.staff.StaffUtil;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StaffAbilityClientEvents {
    private static final String OLD_TOOLTIP = "Shift-right-click to cycle abilities.";
    private static final Component NEW_TOOLTIP = Component.m_237113_("Shift-right-click to choose ability.")
        .m_130940_(ChatFormatting.GRAY);

    private StaffAbilityClientEvents() {
    }

    @SubscribeEvent
    public static void interactionKey(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isUseItem()) {
            return;
        }

        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        // Bails out when there is no local player or when f_91080_ is non-null.
        if (player == null || minecraft.f_91080_ != null) {
            return;
        }

        InteractionHand hand = event.getHand();
        ItemStack stack = player.m_21120_(hand);
        if (!StaffUtil.isStaff(stack)) {
            return;
        }

        if (player.m_6144_()) {
            // If the hit is a display case block, the event is left untouched so that block's own
            // use still goes through.
            if (isPointingAtDisplayCase(minecraft, player)) {
                return;
            }
            // Cancelling stops the normal item use and the swing while the selector screen opens
            // for the same hand.
            event.setCanceled(true);
            event.setSwingHand(false);
            minecraft.m_91152_(new StaffAbilityScreen(hand));
            return;
        }

        // A plain use only marks the selected mode for the 8-tick highlight. It does not cancel
        // the item use.
        ClientStaffAbilityState.flash(StaffAbilityUi.selectedMode(stack));
    }

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        // Stepping only in the END phase keeps the counters to one decrement per tick.
        if (event.phase == TickEvent.Phase.END) {
            ClientStaffAbilityState.tick();
        }
    }

    @SubscribeEvent
    public static void renderOverlay(RenderGuiOverlayEvent.Post event) {
        if (event.getOverlay().id().equals(VanillaGuiOverlay.HOTBAR.id())) {
            // The two values passed are the window's m_85445_ and m_85446_, which are used for
            // placement.
            StaffAbilityUi.renderHotbarStatus(event.getGuiGraphics(), event.getWindow().m_85445_(), event.getWindow().m_85446_());
        }
    }

    @SubscribeEvent
    public static void tooltip(ItemTooltipEvent event) {
        if (!StaffUtil.isStaff(event.getItemStack())) {
            return;
        }

        List<Component> tooltip = event.getToolTip();
        for (int i = 0; i < tooltip.size(); i++) {
            // Lines are matched on their plain string, so any formatting on the old line does not
            // matter. Only the first match is replaced, and a tooltip without that line stays as
            // it is.
            if (OLD_TOOLTIP.equals(tooltip.get(i).getString())) {
                tooltip.set(i, NEW_TOOLTIP);
                return;
            }
        }
    }

    private static boolean isPointingAtDisplayCase(Minecraft minecraft, LocalPlayer player) {
        // Only a BlockHitResult of type BLOCK counts. Misses and entity hits return false.
        if (!(minecraft.f_91077_ instanceof BlockHitResult hit) || hit.m_6662_() != HitResult.Type.BLOCK) {
            return false;
        }
        net.minecraft.world.level.block.state.BlockState state = player.m_9236_().m_8055_(hit.m_82425_());
        return state.m_60734_() instanceof ArctanianDisplayCaseBlock;
    }
}
