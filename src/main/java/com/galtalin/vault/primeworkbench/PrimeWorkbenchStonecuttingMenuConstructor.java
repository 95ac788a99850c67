/*
 * Builds stonecutter menus for one level and position: each m_7208_ call creates a
 * PrimeWorkbenchFunctionalStonecutterMenu from the container id, the inventory and a
 * ContainerLevelAccess made by createAccess. createAccess finds that access by reflection, first
 * trying a matching static factory and then a public static field, and yields null if both fail.
 */
package com.galtalin.vault.primeworkbench;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.level.Level;

public final class PrimeWorkbenchStonecuttingMenuConstructor implements MenuConstructor {
    private final Level level;
    private final BlockPos pos;

    public PrimeWorkbenchStonecuttingMenuConstructor(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return new PrimeWorkbenchFunctionalStonecutterMenu(
                containerId,
                inventory,
                createAccess(level, pos)
        );
    }

    /**
     * Looks up a static (Level, BlockPos) factory on ContainerLevelAccess by reflection,
     * falling back to the first public static ContainerLevelAccess field.
     */
    private static ContainerLevelAccess createAccess(Level level, BlockPos pos) {
        try {
            // getDeclaredMethods lists methods in no set order, so if several match, whichever
            // comes first is used.
            for (Method m : ContainerLevelAccess.class.getDeclaredMethods()) {
                Class<?>[] params = m.getParameterTypes();

                if (Modifier.isStatic(m.getModifiers())
                        && m.getReturnType() == ContainerLevelAccess.class
                        && params.length == 2
                        && params[0].isInstance(level)
                        && params[1].isAssignableFrom(BlockPos.class)) {
                    // setAccessible lets a non-public factory be invoked.
                    m.setAccessible(true);
                    return (ContainerLevelAccess) m.invoke(null, level, pos);
                }
            }
        } catch (Throwable ignored) {
        }

        // Reached when no method matched or the search threw. getFields lists only public fields,
        // and the field returned here does not use level or pos.
        try {
            for (Field f : ContainerLevelAccess.class.getFields()) {
                if (Modifier.isStatic(f.getModifiers()) && f.getType() == ContainerLevelAccess.class) {
                    return (ContainerLevelAccess) f.get(null);
                }
            }
        } catch (Throwable ignored) {
        }

        // With neither found, the menu is built with a null access.
        return null;
    }
}
