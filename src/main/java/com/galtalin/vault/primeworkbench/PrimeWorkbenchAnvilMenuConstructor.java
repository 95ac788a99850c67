/*
 * Builds the functional anvil menu for a workbench position, getting its ContainerLevelAccess
 * through reflection. It first tries a static two-argument factory on ContainerLevelAccess and
 * then falls back to a public static constant of that type.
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

public final class PrimeWorkbenchAnvilMenuConstructor implements MenuConstructor {
    private final Level level;
    private final BlockPos pos;

    public PrimeWorkbenchAnvilMenuConstructor(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        // The access is resolved again on every call, so each time the menu opens it repeats the
        // reflective scan.
        return new PrimeWorkbenchFunctionalAnvilMenu(containerId, inventory, createAccess(level, pos));
    }

    // Looks up a static (Level, BlockPos) factory reflectively, falling back to any static access constant.
    private static ContainerLevelAccess createAccess(Level level, BlockPos pos) {
        try {
            // getDeclaredMethods returns methods in no particular order, so if more than one
            // static method matches, which one gets invoked is not fixed.
            for (Method method : ContainerLevelAccess.class.getDeclaredMethods()) {
                Class<?>[] parameterTypes = method.getParameterTypes();
                // The first parameter must accept this Level instance and the second must take a
                // BlockPos. Any exception, including one from invoke, is swallowed and control
                // moves on to the field scan.
                if (Modifier.isStatic(method.getModifiers())
                        && method.getReturnType() == ContainerLevelAccess.class
                        && parameterTypes.length == 2
                        && parameterTypes[0].isInstance(level)
                        && parameterTypes[1].isAssignableFrom(BlockPos.class)) {
                    method.setAccessible(true);
                    return (ContainerLevelAccess) method.invoke(null, level, pos);
                }
            }
        } catch (Throwable ignored) {
        }

        try {
            // getFields lists only public fields. The first static field whose type is exactly
            // ContainerLevelAccess is returned, so level and pos go unused on this path.
            for (Field field : ContainerLevelAccess.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == ContainerLevelAccess.class) {
                    return (ContainerLevelAccess) field.get(null);
                }
            }
        } catch (Throwable ignored) {
        }

        return null;
    }
}
