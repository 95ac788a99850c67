/*
 * Keeps a light block at the position of a player who holds the lantern, reaching all Minecraft
 * types by reflection. On each server-side tick for a player, tick either clears that player's
 * light, when no lantern is held, or moves the light. It moves the light to the feet block, or to
 * the block above when the feet block is neither air nor light, and tracks it in ACTIVE under the
 * player's UUID. ensureInit must succeed before anything else runs; it resolves the members once
 * and, on failure, leaves the whole feature off. Every exception in tick is swallowed, so a failed
 * reflective call just skips that tick.
 */
package com.galtalin.vault.riftlantern;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RiftLanternHeldLight {
   /**
    * Value given to the first integer property found on the light block when its state is built.
    */
   private static final int LIGHT_LEVEL = 7;
   /**
    * Shared by all players. Each entry is the spot where that player's light was placed on air,
    * and it is the light removed when the player moves or stops holding the lantern.
    */
   private static final Map<UUID, RiftLanternHeldLight.Spot> ACTIVE = new HashMap();
   /**
    * init marks that setup has been tried; initOk keeps its outcome.
    */
   private static boolean init;
   private static boolean initOk;
   private static Method levelIsClientSide;
   private static Method levelGetBlockState;
   private static Method levelSetBlock;
   private static Method entityGetX;
   private static Method entityGetY;
   private static Method entityGetZ;
   private static Method entityGetUUID;
   private static Constructor<?> blockPosCtor;
   private static Method blockDefaultState;
   private static Method blockStateGetBlock;
   private static Method blockStateSetValue;
   private static Class<?> playerClass;
   private static Class<?> blockClass;
   private static Class<?> propertyClass;
   private static Class<?> integerPropertyClass;
   private static Object lightBlock;
   private static Object airBlock;
   private static Object lightState;

   private RiftLanternHeldLight() {
   }

   public static void tick(Object stack, Object level, Object entity, boolean holdingLantern) {
      try {
         if (!ensureInit()) {
            return;
         }

         if (level == null || entity == null) {
            return;
         }

         // Client-side levels are left alone, so blocks are only changed on the server.
         if ((Boolean)levelIsClientSide.invoke(level)) {
            return;
         }

         // Non-player entities holding the lantern are ignored.
         if (!playerClass.isInstance(entity)) {
            return;
         }

         UUID uuid = (UUID)entityGetUUID.invoke(entity);
         if (!holdingLantern) {
            clear(uuid);
            return;
         }

         // Positions are floored, not truncated, so negative coordinates land in the right block.
         int x = floor((Double)entityGetX.invoke(entity));
         int y = floor((Double)entityGetY.invoke(entity));
         int z = floor((Double)entityGetZ.invoke(entity));
         int[] pos = choosePos(level, x, y, z);

         RiftLanternHeldLight.Spot last = (RiftLanternHeldLight.Spot)ACTIVE.get(uuid);
         // Staying in the same block of the same level, compared by identity, changes nothing.
         if (last != null && last.level == level && last.x == pos[0] && last.y == pos[1] && last.z == pos[2]) {
            return;
         }

         // The old light is removed before the new one is placed, so a player has at most one
         // tracked light.
         if (last != null) {
            clearAt(last.level, last.x, last.y, last.z);
         }

         Object prior = levelGetBlockState.invoke(level, blockPosCtor.newInstance(pos[0], pos[1], pos[2]));
         // Checked before placeAt, since afterwards the block would be the light itself.
         boolean free = blockStateGetBlock.invoke(prior).getClass().getName().endsWith("AirBlock");
         placeAt(level, pos[0], pos[1], pos[2]);
         // Recorded only when placeAt put a light on air, so a light placed by someone else is
         // never taken as this player's own.
         if (free) {
            ACTIVE.put(uuid, new RiftLanternHeldLight.Spot(level, pos[0], pos[1], pos[2]));
         } else {
            ACTIVE.remove(uuid);
         }
      } catch (Throwable e) {
      }
   }

   // Resolves the Minecraft classes and SRG-named members by reflection once; later calls reuse the result.
   private static boolean ensureInit() {
      // init is set before the try so a failed setup is not retried on later ticks.
      if (init) {
         return initOk;
      } else {
         init = true;

         try {
            ClassLoader cl = RiftLanternHeldLight.class.getClassLoader();
            Class<?> levelClass = Class.forName("net.minecraft.world.level.Level", false, cl);
            Class<?> entityClass = Class.forName("net.minecraft.world.entity.Entity", false, cl);
            Class<?> blockPosClass = Class.forName("net.minecraft.core.BlockPos", false, cl);
            Class<?> blockStateClass = Class.forName("net.minecraft.world.level.block.state.BlockState", false, cl);
            Class<?> blocksClass = Class.forName("net.minecraft.world.level.block.Blocks", false, cl);
            blockClass = Class.forName("net.minecraft.world.level.block.Block", false, cl);
            propertyClass = Class.forName("net.minecraft.world.level.block.state.properties.Property", false, cl);
            integerPropertyClass = Class.forName("net.minecraft.world.level.block.state.properties.IntegerProperty", false, cl);
            playerClass = Class.forName("net.minecraft.world.entity.player.Player", false, cl);
            levelIsClientSide = levelClass.getMethod("m_5776_");
            levelGetBlockState = levelClass.getMethod("m_8055_", blockPosClass);
            levelSetBlock = levelClass.getMethod("m_7731_", blockPosClass, blockStateClass, int.class);
            entityGetX = entityClass.getMethod("m_20185_");
            entityGetY = entityClass.getMethod("m_20186_");
            entityGetZ = entityClass.getMethod("m_20189_");
            entityGetUUID = entityClass.getMethod("m_20148_");
            blockPosCtor = blockPosClass.getConstructor(int.class, int.class, int.class);
            blockDefaultState = blockClass.getMethod("m_49966_");
            blockStateGetBlock = blockStateClass.getMethod("m_60734_");
            blockStateSetValue = blockStateClass.getMethod("m_61124_", propertyClass, Comparable.class);

            // Finds the light and air block instances among the static fields of Blocks.
            for(Field field : blocksClass.getDeclaredFields()) {
               if (Modifier.isStatic(field.getModifiers()) && blockClass.isAssignableFrom(field.getType())) {
                  field.setAccessible(true);
                  Object value = field.get(null);
                  if (value != null) {
                     String name = value.getClass().getName();
                     // Blocks are told apart by class-name suffix, and the first static field of
                     // each kind wins.
                     if (lightBlock == null && name.endsWith("LightBlock")) {
                        lightBlock = value;
                     }

                     if (airBlock == null && name.endsWith("AirBlock")) {
                        airBlock = value;
                     }
                  }
               }
            }

            if (lightBlock == null || airBlock == null) {
               initOk = false;
               return false;
            }

            lightState = buildLightState(LIGHT_LEVEL);
            if (lightState == null) {
               initOk = false;
               return false;
            }

            initOk = true;
            return true;
         } catch (Throwable e) {
            initOk = false;
            return false;
         }
      }
   }

   private static Object buildLightState(int lightLevel) throws Exception {
      // Starts from the default state and sets lightLevel on the first static IntegerProperty
      // field of the light block's class that accepts it. A property that throws is skipped, and
      // if none works the default state is returned.
      Object state = blockDefaultState.invoke(lightBlock);

      for(Field field : lightBlock.getClass().getDeclaredFields()) {
         if (propertyClass.isAssignableFrom(field.getType())) {
            field.setAccessible(true);
            Object property = field.get(null);
            if (property != null && integerPropertyClass.isInstance(property)) {
               try {
                  Object next = blockStateSetValue.invoke(state, property, lightLevel);
                  if (next != null) {
                     state = next;
                  }

                  return state;
               } catch (Throwable e) {
                  continue;
               }
            }
         }
      }

      return state;
   }

   private static void clear(UUID uuid) throws Exception {
      // Removes the entry before touching the world, so it is gone even if clearAt throws.
      RiftLanternHeldLight.Spot last = (RiftLanternHeldLight.Spot)ACTIVE.remove(uuid);
      if (last != null) {
         clearAt(last.level, last.x, last.y, last.z);
      }
   }

   /**
    * Falls back to the feet block when neither place is usable; placeAt then leaves it unchanged
    * because it is not air.
    */
   private static int[] choosePos(Object level, int x, int y, int z) throws Exception {
      if (canUse(level, x, y, z)) {
         return new int[]{x, y, z};
      } else {
         return canUse(level, x, y + 1, z) ? new int[]{x, y + 1, z} : new int[]{x, y, z};
      }
   }

   private static boolean canUse(Object level, int x, int y, int z) throws Exception {
      Object pos = blockPosCtor.newInstance(x, y, z);
      Object state = levelGetBlockState.invoke(level, pos);
      Object block = blockStateGetBlock.invoke(state);
      String name = block.getClass().getName();
      // A light block counts as usable, so a block that is already lit can still be chosen.
      return name.endsWith("AirBlock") || name.endsWith("LightBlock");
   }

   private static void clearAt(Object level, int x, int y, int z) throws Exception {
      Object pos = blockPosCtor.newInstance(x, y, z);
      Object state = levelGetBlockState.invoke(level, pos);
      Object block = blockStateGetBlock.invoke(state);
      // Only a light block is turned back to air, so anything built there since is left as it is.
      if (block.getClass().getName().endsWith("LightBlock")) {
         Object air = blockDefaultState.invoke(airBlock);
         levelSetBlock.invoke(level, pos, air, 3);
      }

   }

   /**
    * Casting rounds toward zero, so negatives are stepped down: -0.5 casts to 0 and returns -1,
    * while 2.7 returns 2.
    */
   private static int floor(double value) {
      int i = (int)value;
      return value < (double)i ? i - 1 : i;
   }

   private static void placeAt(Object level, int x, int y, int z) throws Exception {
      Object pos = blockPosCtor.newInstance(x, y, z);
      Object state = levelGetBlockState.invoke(level, pos);
      Object block = blockStateGetBlock.invoke(state);
      String name = block.getClass().getName();
      // Writes only over air; an existing light or any other block is left untouched.
      if (!name.endsWith("LightBlock")) {
         if (name.endsWith("AirBlock")) {
            levelSetBlock.invoke(level, pos, lightState, 3);
         }

      }
   }

   /**
    * Where, and in which level, a player's light was placed.
    */
   private static final class Spot {
      final Object level;
      final int x;
      final int y;
      final int z;

      Spot(Object level, int x, int y, int z) {
         this.level = level;
         this.x = x;
         this.y = y;
         this.z = z;
      }
   }
}
