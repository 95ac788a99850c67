// Stand-in for the host class net.minecraft.world.MenuProvider: a plain replacement, not the original.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

/** Something that opens a menu with a title. */
public interface MenuProvider extends MenuConstructor {
    // getDisplayName
    Component m_5446_();
}
