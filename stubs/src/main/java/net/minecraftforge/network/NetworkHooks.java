// Stand-in for the host class net.minecraftforge.network.NetworkHooks: a plain replacement, not the original.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Forge's network hooks: opening a menu with extra data for the client's copy. */
public class NetworkHooks {
    private static final Map<ServerPlayer, Integer> CONTAINER_COUNTERS = new WeakHashMap<>();

    public static void openScreen(ServerPlayer player, MenuProvider provider) {
        openScreen(player, provider, buf -> { });
    }

    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) {
        openScreen(player, provider, buf -> buf.writeBlockPos(pos));
    }

    /**
     * Opens the provider's menu for the player: the server's menu becomes the player's open menu,
     * then, when the player is the local client's, the extra data travels as bytes and the
     * client's copy of the menu is built from them with its screen.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraDataWriter) {
        if (player.m_9236_() == null || player.m_9236_().f_46443_) {
            return;
        }
        int containerId = nextContainerId(player);
        AbstractContainerMenu menu = provider.m_7208_(containerId, player.m_150109_(), player);
        if (menu == null) {
            return;
        }
        FriendlyByteBuf extra = new FriendlyByteBuf();
        extraDataWriter.accept(extra);
        byte[] bytes = extra.toByteArray();
        if (bytes.length > 32600) {
            throw new IllegalArgumentException("Invalid PacketBuffer for openGui, found " + bytes.length + " bytes");
        }
        player.openMenu(menu);

        LocalPlayer client = clientOf(player);
        if (client != null) {
            MenuType<?> type = menu.m_6772_();
            AbstractContainerMenu clientMenu = type.create(containerId, client.m_150109_(), new FriendlyByteBuf(bytes));
            MenuScreens.open(type, clientMenu, provider.m_5446_());
            menu.setSynchronizer(new ClientMenuLink(client, clientMenu));
        }
    }

    /**
     * Host, at login: the server player's inventory menu sends all its slots to its client's, then
     * (broadcast each server tick while it is the open menu) each changed slot.
     */
    public static void linkInventory(ServerPlayer player, LocalPlayer client) {
        player.f_36095_.setSynchronizer(new ClientMenuLink(client, client.f_36095_));
    }

    /**
     * Host: the server menu's changes reach the client's copy while that client is joined and the copy is
     * its inventory menu or its open menu, as the container packets would carry them (stacks copied, data
     * values as shorts).
     */
    private record ClientMenuLink(LocalPlayer client, AbstractContainerMenu clientMenu) implements ContainerSynchronizer {
        private boolean reaches() {
            return Minecraft.m_91087_().f_91074_ == client && (clientMenu == client.f_36095_ || client.f_36096_ == clientMenu);
        }

        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] data) {
            if (!reaches()) return;
            List<ItemStack> copies = new ArrayList<>();
            for (ItemStack item : items) copies.add(item.m_41777_());
            clientMenu.initializeContents(copies, carried.m_41777_());
            for (int i = 0; i < data.length; i++) clientMenu.m_7511_(i, (short) data[i]);
        }

        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            if (reaches()) clientMenu.setItem(slot, stack.m_41777_());
        }

        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            if (reaches()) clientMenu.m_142503_(stack.m_41777_());
        }

        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            if (reaches()) clientMenu.m_7511_(id, (short) value);
        }
    }

    private static synchronized int nextContainerId(ServerPlayer player) {
        int next = CONTAINER_COUNTERS.getOrDefault(player, 0) % 100 + 1;
        CONTAINER_COUNTERS.put(player, next);
        return next;
    }

    /** Host side: the server's player for the local client (same UUID), or null when either is absent. */
    public static ServerPlayer serverPlayerOfClient() {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (local == null || server == null) {
            return null;
        }
        return server.m_6846_().m_11259_(local.m_20148_());
    }

    /** Host side: the local client's player when it is the given server player's client, else null. */
    public static LocalPlayer clientOf(ServerPlayer player) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        return local != null && player != null && serverPlayerOfClient() == player ? local : null;
    }
}
