/*
 * Tests the staff's client half against the host server, with a client player joined under the
 * server player's UUID and name. The tests press keys, click the ability screen, tick both sides
 * and render frames. They then read back what the client records (screens, blits, texts, rendered
 * items) along with the stored mode and cooldown values. A mode choice travels from a screen click
 * through StaffModeSelectPacket to the server's stack. Cooldowns travel back every 5 server ticks
 * into ClientStaffAbilityState, which the client counts down. Each test that joins ends with
 * MC.leave in a finally block, so the next test starts without a client world.
 */
package com.galtalin.vault.staff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.client.ArctanianStaffRenderer;
import com.galtalin.vault.staff.gui.ClientStaffAbilityState;
import com.galtalin.vault.staff.gui.StaffAbilityNetworking;
import com.galtalin.vault.staff.gui.StaffAbilityScreen;
import com.galtalin.vault.staff.gui.StaffModeSelectPacket;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The staff's client side: the ability screen, the cooldown HUD, the tooltip line and the renderer. */
class StaffAbilityClientTest {
    /**
     * Every test here shares this one client, which is why each one leaves in its finally block.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    /** The client joins as the server player, holding a staff of the same mode. */
    private static LocalPlayer join(ServerPlayer player) {
        // Each join gets a fresh client level, so blocks placed by one test do not carry into
        // another.
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, new GameProfile(player.m_20148_(), player.m_6302_()));
        MC.join(level, local);
        return local;
    }

    /**
     * Reads the mode index stored under ArctanianStaffMode; it is used on both the client and the
     * server stack so the two can be compared.
     */
    private static int mode(ItemStack stack) {
        return stack.m_41783_().m_128451_("ArctanianStaffMode");
    }

    /** Screen: shift + use opens the selector instead of using; a click on a slot sets the mode here and, through the packet, on the server. */
    @Test
    void shiftUseOpensSelectorAndClickSelects() {
        ServerPlayer player = ArctanianStaffTest.caster(32000.5, 0);
        LocalPlayer local = join(player);
        try {
            local.setShiftKeyDown(true);
            // Shift + use returns no hand, meaning the use was cancelled, and opens the selector
            // instead.
            assertNull(MC.pressInteractionKey(1), "the use is cancelled");
            Screen screen = assertInstanceOf(StaffAbilityScreen.class, MC.f_91080_);
            // The click position assumes a 192-wide row centred on the screen, 50 px per slot,
            // starting 10 px above the middle. On a 400-wide screen, left is 104 and left + 2 × 50
            // + 5 = 209 lands inside slot 2.
            int left = (screen.f_96543_ - 192) / 2;
            int top = screen.f_96544_ / 2 - 10;
            assertTrue(screen.m_6375_(left + 2 * 50 + 5, top + 5, 0));
            // The click closes the screen and sets mode 2 on the client stack and, through the
            // packet, on the server's stack as well.
            assertNull(MC.f_91080_);
            assertEquals(2, mode(local.m_21205_()));
            assertEquals(2, mode(player.m_21205_()));
            // The selection sound is accepted only if it plays within one block of the caster's x.
            assertTrue(Host.overworld().getSounds().stream().anyMatch(s -> s.sound() == SoundEvents.f_144243_ && Math.abs(s.x() - 32000.5) < 1));

            // Index 7 is past the last mode, and the off hand holds no staff; the server has to
            // ignore both packets, so mode 2 stays.
            StaffAbilityNetworking.CHANNEL.sendToServer(new StaffModeSelectPacket(InteractionHand.MAIN_HAND, 7));
            StaffAbilityNetworking.CHANNEL.sendToServer(new StaffModeSelectPacket(InteractionHand.OFF_HAND, 1));
            assertEquals(2, mode(player.m_21205_()), "an index out of range, or a hand without a staff, changes nothing");

            // A display case is placed on the client and the hit result is aimed at it, so shift +
            // use goes through as a normal use instead of opening the selector.
            BlockPos pos = new BlockPos(32000, 64, 3);
            MC.f_91073_.m_7731_(pos, ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", "arctanian_display_case")).m_49966_(), 3);
            MC.f_91077_ = new BlockHitResult(new Vec3(32000.5, 64.5, 3), Direction.NORTH, pos, false);
            assertSame(InteractionHand.MAIN_HAND, MC.pressInteractionKey(1), "aimed at a display case the use goes ahead");
            assertNull(MC.f_91080_);

            // Without shift, the use goes ahead and the client flashes the slot of the selected
            // mode; mode 2 is RIFT_STEP.
            local.setShiftKeyDown(false);
            assertSame(InteractionHand.MAIN_HAND, MC.pressInteractionKey(1));
            assertTrue(ClientStaffAbilityState.isActive(StaffMode.RIFT_STEP), "a plain use flashes the selected slot");
        } finally {
            MC.leave();
        }
    }

    /** Every 5 ticks the holder's remaining cooldowns reach the client (Rift Step 0 while rifting), which counts down and draws the four slots. */
    @Test
    void cooldownsSyncCountDownAndDraw() {
        ServerPlayer player = ArctanianStaffTest.caster(32100.5, 1);
        join(player);
        try {
            while (Host.overworld().m_46467_() % 5 != 4) Host.tick(1);
            long next = Host.overworld().m_46467_() + 1;
            CompoundTag data = player.getPersistentData();
            // The cooldowns end 25 and 100 ticks after the sync tick, and a rift end of next + 50
            // keeps the caster rifting on that tick.
            data.m_128356_("ArctanianStaffCooldown_FILAMENT", next + 25);
            data.m_128356_("ArctanianStaffCooldown_RIFT_STEP", next + 100);
            data.m_128356_("GaltalinStaffRiftEnd", next + 50);
            Host.tick(1);
            // The rift end is zeroed after the sync; the sync already reported Rift Step as 0
            // while rifting, even though its cooldown was 100 ahead.
            data.m_128356_("GaltalinStaffRiftEnd", 0L);
            assertEquals(25, ClientStaffAbilityState.cooldownTicks(StaffMode.FILAMENT));
            assertEquals(0, ClientStaffAbilityState.cooldownTicks(StaffMode.RIFT_STEP));
            // One client tick counts the synced 25 down to 24.
            MC.tick();
            assertEquals(24, ClientStaffAbilityState.cooldownTicks(StaffMode.FILAMENT));

            GuiGraphics gui = MC.renderFrame(0F, 0, 0).gui();
            // Only blits from the staff GUI texture folder are kept, and the four slot icons must
            // appear in exactly this order.
            List<GuiGraphics.Blit> icons = gui.blits.stream().filter(b -> b.texture().m_135815_().startsWith("textures/gui/staff/")).toList();
            assertEquals(List.of("anti_grav_pulse", "filament", "rift_step", "tactical_displacement"),
                    icons.stream().map(b -> b.texture().m_135815_().replace("textures/gui/staff/", "").replace(".png", "")).toList());
            // Filament is the second icon; its 24 remaining ticks (1.2 s at 20 ticks per second)
            // must show as "2" within the icon's 16-pixel width.
            int x = icons.get(1).x();
            assertTrue(gui.texts.stream().anyMatch(t -> t.text().equals("2") && t.x() >= x && t.x() < x + 16), "2 s on the Filament slot");

            // With the main hand emptied, the next five ticks include a sync tick, yet the client
            // value stays 24, since nothing is sent and the client is not ticked.
            player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            Host.tick(5);
            assertEquals(24, ClientStaffAbilityState.cooldownTicks(StaffMode.FILAMENT), "nothing is sent without a staff in hand");
        } finally {
            MC.leave();
        }
    }

    /** Tooltip: the staff's "cycle" line becomes the "choose" line; another item's line stays. */
    @Test
    void tooltipLineSwapped() {
        Host.server();
        ItemStack staff = ArctanianStaffTest.staff(0);
        ItemStack other = new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "arctanian_hammer")));
        for (ItemStack stack : List.of(staff, other)) {
            // The list is mutable because the tooltip handlers edit it in place, and the test then
            // reads the same list back.
            List<Component> lines = new ArrayList<>(List.of(Component.m_237113_("Name"), Component.m_237113_("Shift-right-click to cycle abilities.")));
            MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, null, lines));
            // Only the staff's cycle line should be replaced; the other item keeps its line.
            String expected = stack == staff ? "Shift-right-click to choose ability." : "Shift-right-click to cycle abilities.";
            assertTrue(lines.stream().anyMatch(c -> c.getString().equals(expected)), expected);
        }
    }

    /** Renderer: the held staff is drawn by its own renderer, which draws the two extra models baked at client start. */
    @Test
    void rendererDrawsTheTwoExtraModels() {
        join(ArctanianStaffTest.caster(32200.5, 0));
        try {
            ItemRenderer items = MC.m_91291_();
            ModelManager models = MC.m_91304_();
            // Only draws after this index come from the new frame: first the staff's
            // builtin/entity item model, then the static staff model, then the spinning ingot
            // model.
            int before = items.rendered().size();
            MC.renderFrame(0F, 0, 0);
            List<ItemRenderer.Rendered> drawn = items.rendered().subList(before, items.rendered().size());
            assertEquals(3, drawn.size());
            assertTrue(drawn.get(0).model().m_7521_(), "the item model is builtin/entity");
            assertSame(models.getModel(ArctanianStaffRenderer.STAFF_STATIC_MODEL), drawn.get(1).model());
            assertSame(models.getModel(ArctanianStaffRenderer.INGOT_SPIN_MODEL), drawn.get(2).model());
            // Neither extra model may be the missing model, which shows both were baked at client
            // start rather than only looked up.
            assertNotSame(models.getMissingModel(), drawn.get(1).model());
            assertNotSame(models.getMissingModel(), drawn.get(2).model());
        } finally {
            MC.leave();
        }
    }
}
