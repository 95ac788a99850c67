// Stand-in for the host class net.minecraft.world.inventory.MenuType: a plain replacement, not the original.
package net.minecraft.world.inventory;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;

/**
 * The kind of a menu; holds the factory the client side uses to build its copy of a menu the
 * server opened.
 */
public class MenuType<T extends AbstractContainerMenu> {
    // vanilla menu kinds the stand-in's vanilla menus use (not registered: the mod never names them)
    public static final MenuType<AnvilMenu> ANVIL = new MenuType<>(AnvilMenu::new);
    public static final MenuType<BrewingStandMenu> BREWING_STAND = new MenuType<>(BrewingStandMenu::new);
    public static final MenuType<CraftingMenu> CRAFTING = new MenuType<>(CraftingMenu::new);
    public static final MenuType<FurnaceMenu> FURNACE = new MenuType<>(FurnaceMenu::new);
    public static final MenuType<StonecutterMenu> STONECUTTER = new MenuType<>(StonecutterMenu::new);

    private final MenuSupplier<T> constructor;

    public MenuType(MenuSupplier<T> constructor) {
        this.constructor = constructor;
    }

    /** Forge: the client-side menu, built from the extra data the server wrote when opening it. */
    public T create(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
        return constructor.create(containerId, inventory, extraData);
    }

    /** Makes a client-side menu. Forge's IContainerFactory extends this and reads the extra data. */
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);

        default T create(int containerId, Inventory inventory, FriendlyByteBuf extraData) {
            return create(containerId, inventory);
        }
    }
}
