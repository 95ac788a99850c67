// Stand-in for the host class net.minecraft.client.gui.screens.MenuScreens: which screen opens for which menu type.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    // register
    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.putIfAbsent(type, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for " + type);
        }
    }

    public static ScreenConstructor<?, ?> getConstructor(MenuType<?> type) {
        return SCREENS.get(type);
    }

    /**
     * The client side of opening a menu (for the server side's opening to call): the client's copy of the
     * menu becomes the local player's open menu, and the screen registered for the menu type is built over
     * it and shown. Returns the screen, or null when no screen is registered for the type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static Screen open(MenuType<?> type, AbstractContainerMenu clientMenu, Component title) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) throw new IllegalStateException("No local player to open a menu for");
        minecraft.f_91074_.f_36096_ = clientMenu;
        ScreenConstructor factory = SCREENS.get(type);
        if (factory == null) return null;
        Screen screen = factory.create(clientMenu, minecraft.f_91074_.m_150109_(), title);
        minecraft.m_91152_(screen);
        return screen;
    }

    /**
     * The client side of the server closing a menu (for the server side's closing to call): when the local
     * player's open menu has that container id, its inventory menu is current again and the screen over it
     * closes.
     */
    public static void close(int containerId) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null || minecraft.f_91074_.f_36096_.f_38840_ != containerId) return;
        AbstractContainerMenu menu = minecraft.f_91074_.f_36096_;
        minecraft.f_91074_.f_36096_ = minecraft.f_91074_.f_36095_;
        if (minecraft.f_91080_ instanceof AbstractContainerScreen<?> screen && screen.f_97732_ == menu) {
            minecraft.m_91152_(null);
        }
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
