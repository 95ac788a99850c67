/*
 * Drives the prime workbench from a joined client: placing it through PrimeWorkbenchTest's
 * helpers, clicking the mode picker's tabs, sending PrimeWorkbenchModePacket by hand, and opening
 * the container screen from a hand-built menu. Results are read two ways: from MODE on each half
 * in the server's overworld, and from the texture paths the GUI draws in one rendered frame. Each
 * test leaves the client in a finally block and builds at its own x coordinate, so the workbenches
 * don't overlap.
 */
package com.galtalin.vault.primeworkbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.client.primeworkbench.PrimeWorkbenchDirectScreen;
import com.galtalin.vault.client.primeworkbench.PrimeWorkbenchScreen;
import com.galtalin.vault.network.ModNetworking;
import com.galtalin.vault.network.PrimeWorkbenchModePacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import org.junit.jupiter.api.Test;

/** The prime workbench on the client: the mode picker, its packet, the per-mode container screen. */
class PrimeWorkbenchClientTest {
    /**
     * The client instance all three tests drive.
     */
    private static final Minecraft MC = Minecraft.m_91087_();

    static List<String> blits() {
        // Renders one frame and lists the texture path of each blit the GUI made, so assertions
        // can see which background a screen drew; the paths carry no namespace.
        return MC.renderFrame(0F, 0, 0).gui().blits.stream().map(b -> b.texture().m_135815_()).toList();
    }

    static int mode(BlockPos pos) {
        // Reads MODE from the server's overworld, so a tab or packet counts only once it has
        // changed the server's block.
        return Host.overworld().m_8055_(pos).m_61143_(PrimeWorkbenchBlock.MODE);
    }

    /** Sneak-use on the client opens the picker at the base; a tab click draws its background and sets MODE on both
     *  halves through the packet, so the next use opens that mode's workstation. */
    @Test
    void sneakUseOpensThePickerAndATabSetsBothHalves() {
        LocalPlayer local = Host.client(61000.5, 64, -60003);
        try {
            ServerPlayer player = NetworkHooks.serverPlayerOfClient();
            // place returns the base, one above the ground block; its side half is one block east.
            BlockPos base = PrimeWorkbenchTest.place(player, new BlockPos(61000, 63, -60000));
            BlockPos side = PrimeWorkbenchTest.east(base);
            BlockState state = Host.overworld().m_8055_(side);
            local.setShiftKeyDown(true);
            Vec3 at = new Vec3(side.m_123341_() + 0.5, side.m_123342_() + 1, side.m_123343_() + 0.5);
            // Calls the block's use on the client's level with a hit on the side half's top, as a
            // sneaking click would, and it must succeed there.
            assertEquals(InteractionResult.SUCCESS, state.m_60734_().m_6227_(state, MC.f_91073_, side, local, InteractionHand.MAIN_HAND,
                    new BlockHitResult(at, Direction.UP, side, false)));
            PrimeWorkbenchDirectScreen screen = assertInstanceOf(PrimeWorkbenchDirectScreen.class, MC.f_91080_);
            // A new workbench is in mode 0, so the picker first shows the crafting background.
            assertTrue(blits().contains("textures/gui/prime_workbench_crafting.png"));

            // The panel is 176 by 166, centred in the window and shifted 30 down; a 320 by 240
            // window, for example, gives left 72 and top 67.
            int left = (MC.getWindow().m_85445_() - 176) / 2;
            int top = (MC.getWindow().m_85446_() - 166) / 2 + 30;
            // A left click 13 right and 3 down from that corner hits the leftmost tab, which picks
            // mode 4, stonecutting, on both halves.
            assertTrue(screen.m_6375_(left + 10 + 3, top + 3, 0), "the leftmost tab");
            assertEquals(4, mode(base));
            assertEquals(4, mode(side));
            assertTrue(blits().contains("textures/gui/prime_workbench_stonecutting.png"));
            // A click at (104, 22) inside the panel picks mode 2.
            assertTrue(screen.m_6375_(left + 76 + 28, top + 22, 0), "the middle tab");
            assertEquals(2, mode(base));
            assertEquals(2, mode(side));

            // With the screen cleared and sneak released, a plain use from the server player opens
            // mode 2's anvil menu, the mode the tab set.
            MC.m_91152_(null);
            local.setShiftKeyDown(false);
            PrimeWorkbenchTest.use(player, base);
            assertInstanceOf(PrimeWorkbenchFunctionalAnvilMenu.class, player.f_36096_);
            player.m_6915_();
        } finally {
            MC.leave();
        }
    }

    /** The mode packet: a mode out of 0-4 is clamped; it reaches the base from the side half; a player more than 8 blocks
     *  away changes nothing. */
    @Test
    void modePacketClampsAndChecksRange() {
        Host.client(62000.5, 64, -60003);
        try {
            ServerPlayer player = NetworkHooks.serverPlayerOfClient();
            BlockPos base = PrimeWorkbenchTest.place(player, new BlockPos(62000, 63, -60000));
            BlockPos side = PrimeWorkbenchTest.east(base);
            // Mode 9 is sent for the side half; the server clamps it to 4 and writes it to both
            // halves.
            ModNetworking.CHANNEL.sendToServer(new PrimeWorkbenchModePacket(side.m_123341_(), side.m_123342_(), side.m_123343_(), 9));
            assertEquals(4, mode(base));
            assertEquals(4, mode(side));
            // -3 sent for the base clamps to 0.
            ModNetworking.CHANNEL.sendToServer(new PrimeWorkbenchModePacket(base.m_123341_(), base.m_123342_(), base.m_123343_(), -3));
            assertEquals(0, mode(base));

            // The base is at (62000, 64, -60000), so the player now stands 8.5 blocks from it
            // along z, beyond the 8-block limit.
            player.m_6034_(62000.5, 64, -60000 - 8.5);
            ModNetworking.CHANNEL.sendToServer(new PrimeWorkbenchModePacket(base.m_123341_(), base.m_123342_(), base.m_123343_(), 3));
            assertEquals(0, mode(base), "out of range");
            // Both halves stay at 0, so nothing was written to either one.
            assertEquals(0, mode(side));
        } finally {
            MC.leave();
        }
    }

    /** The workbench's container screen, registered at client start for its menu type, draws the background of
     *  the menu's mode and follows the synced mode. */
    @Test
    void containerScreenDrawsTheModesBackground() {
        LocalPlayer local = Host.client(63000.5, 64, -60003);
        try {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            // The buffer carries what the menu factory reads: the block position, then 1, the mode
            // the screen starts in, which is why smelting is drawn first.
            buf.writeBlockPos(new BlockPos(63000, 64, -60000));
            buf.m_130130_(1);
            // Builds the menu on the client alone, with window id 7, straight from the buffer.
            AbstractContainerMenu menu = PrimeWorkbenchBootstrap.PRIME_WORKBENCH_MENU.get().create(7, local.m_150109_(), buf);
            // Opening through MenuScreens fails to give a PrimeWorkbenchScreen unless a screen
            // factory was registered for this menu type at client start.
            MenuScreens.open(PrimeWorkbenchBootstrap.PRIME_WORKBENCH_MENU.get(), menu, Component.m_237115_("menu.arctanias_vault.prime_workbench"));
            assertInstanceOf(PrimeWorkbenchScreen.class, MC.f_91080_);
            assertTrue(blits().contains("textures/gui/prime_workbench_smelting.png"));
            // Feeding data slot 0 the value 3 changes the mode to brewing; the next frame must
            // draw the brewing background and no smelting one.
            menu.m_7511_(0, 3);
            List<String> drawn = blits();
            assertTrue(drawn.contains("textures/gui/prime_workbench_brewing.png"), drawn::toString);
            assertTrue(drawn.stream().noneMatch(t -> t.endsWith("smelting.png")));
        } finally {
            MC.leave();
        }
    }
}
