/*
 * Builds a PrimeWorkbenchFunctionalCraftingMenu for a stored level and position on each m_7208_
 * call, finding its ContainerLevelAccess by reflection. createAccess takes the first static
 * declared method that returns ContainerLevelAccess and accepts the level and a BlockPos. If none
 * matches or the search throws, it takes the first public static field of that type, and returns
 * null if that also fails.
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

public final class PrimeWorkbenchCraftingMenuConstructor implements MenuConstructor {
   private final Level level;
   private final BlockPos pos;

   public PrimeWorkbenchCraftingMenuConstructor(Level level, BlockPos pos) {
      this.level = level;
      this.pos = pos;
   }

   public AbstractContainerMenu m_7208_(int windowId, Inventory inventory, Player player) {
      return new PrimeWorkbenchFunctionalCraftingMenu(windowId, inventory, createAccess(this.level, this.pos));
   }

   // Uses the static (Level, BlockPos) factory if found, otherwise falls back to a static ContainerLevelAccess field.
   private static ContainerLevelAccess createAccess(Level level, BlockPos pos) {
      try {
         // getDeclaredMethods has no fixed order, so if several methods fit, which one is used is
         // not defined.
         for (Method method : ContainerLevelAccess.class.getDeclaredMethods()) {
            Class<?>[] params = method.getParameterTypes();
            if (Modifier.isStatic(method.getModifiers())
               && method.getReturnType() == ContainerLevelAccess.class
               && params.length == 2
               && params[0].isInstance(level)
               && params[1].isAssignableFrom(BlockPos.class)) {
               method.setAccessible(true);
               return (ContainerLevelAccess)method.invoke(null, level, pos);
            }
         }
      } catch (Throwable e) {
      }

      try {
         for (Field field : ContainerLevelAccess.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == ContainerLevelAccess.class) {
               // This value comes from a static field and does not use level or pos, so every menu
               // gets the same access whatever position was stored.
               return (ContainerLevelAccess)field.get(null);
            }
         }

         return null;
      } catch (Throwable e) {
         return null;
      }
   }
}
