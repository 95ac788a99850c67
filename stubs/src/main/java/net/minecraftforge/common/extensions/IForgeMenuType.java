// Stand-in for the host class net.minecraftforge.common.extensions.IForgeMenuType: a plain replacement, not the original.
package net.minecraftforge.common.extensions;

import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.network.IContainerFactory;

/** Forge's additions to MenuType. */
public interface IForgeMenuType<T> {
    /** A menu type whose client copy is built from the extra data the server sends on opening. */
    static <T extends AbstractContainerMenu> MenuType<T> create(IContainerFactory<T> factory) {
        return new MenuType<>(factory);
    }
}
