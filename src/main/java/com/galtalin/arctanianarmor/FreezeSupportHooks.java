/*
 * Decides by reflection whether an entity is freezing or standing in powder snow, and whether a
 * damage source is freeze-related, by matching methods under two spellings and substrings of
 * toString text. Each positive freezing check stamps a per-entity deadline keyed by UUID string.
 * isThermalVisualActive reads that deadline back as true for three seconds after the last stamp,
 * and refreshFreezeVisual stamps without checking. Every reflective helper falls back to null,
 * false, 0 or an empty string when no named method resolves.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reflection-based detection of vanilla freezing, powder snow and freeze damage sources.
 */
public final class FreezeSupportHooks {
   /**
    * Maps an entity's UUID string to the System.currentTimeMillis() value until which its thermal
    * visual counts as active; expired entries are removed only when isThermalVisualActive finds
    * them.
    */
   private static final Map<String, Long> THERMAL_VISUAL_UNTIL_MS = new ConcurrentHashMap<>();
   private static final long THERMAL_VISUAL_HOLD_MS = 3000L;

   private FreezeSupportHooks() {
   }

   /**
    * Checks run from RuntimeHooks to named boolean methods, then a frozen-ticks number, then
    * nearby blocks, each only if the earlier ones found nothing; a null entity returns false and
    * stamps nothing.
    */
   public static boolean isFreezingOrPowderSnow(Object entity) {
      if (entity == null) {
         return false;
      }

      boolean active = false;

      try {
         active = RuntimeHooks.isFreezing(entity);
      } catch (Throwable ignored) {
      }

      if (!active) {
         active = boolNoArg(entity, "isInPowderSnow", "m_146890_", "isFullyFrozen", "m_146888_", "isFreezing", "m_146891_");
      }

      if (!active) {
         // A method that is missing or returns a non-number gives 0.0, which fails the threshold,
         // so any positive count or fraction counts as freezing.
         double ticksFrozen = numberNoArg(entity, "getTicksFrozen", "m_146888_", "getPercentFrozen", "m_146889_", "m_146893_");
         active = ticksFrozen > 0.001;
      }

      if (!active) {
         active = isInOrTouchingPowderSnow(entity);
      }

      if (active) {
         markFreezeVisual(entity);
      }

      return active;
   }

   public static void refreshFreezeVisual(Object entity) {
      markFreezeVisual(entity);
   }

   public static boolean isThermalVisualActive(Object entity) {
      if (entity == null) {
         return false;
      }
      String key = entityKey(entity);
      if (key == null) {
         return false;
      }
      Long until = THERMAL_VISUAL_UNTIL_MS.get(key);
      if (until == null) {
         return false;
      }
      long now = System.currentTimeMillis();
      if (until > now) {
         return true;
      }
      // The two-argument remove drops the entry only if it still holds this expired value, so a
      // fresh stamp put meanwhile by markFreezeVisual survives.
      THERMAL_VISUAL_UNTIL_MS.remove(key, until);
      return false;
   }

   /**
    * Tries the message id, then the source's own string, then the type() and typeHolder() strings,
    * returning true at the first that contains a freeze or powder snow marker.
    */
   public static boolean isFreezeDamageSource(Object source) {
      if (source == null) {
         return false;
      }

      String id = lower(stringNoArg(source, "getMsgId", "m_19363_", "msgId"));
      if (looksFreeze(id)) {
         return true;
      }

      String direct = lower(String.valueOf(source));
      if (looksFreeze(direct)) {
         return true;
      }

      Object type = invokeNoArg(source, "type", "m_269533_");
      if (type != null && looksFreeze(lower(String.valueOf(type)))) {
         return true;
      }

      Object typeHolder = invokeNoArg(source, "typeHolder", "m_269111_");
      return typeHolder != null && looksFreeze(lower(String.valueOf(typeHolder)));
   }

   private static void markFreezeVisual(Object entity) {
      String key = entityKey(entity);
      if (key != null) {
         THERMAL_VISUAL_UNTIL_MS.put(key, System.currentTimeMillis() + THERMAL_VISUAL_HOLD_MS);
      }
   }

   /**
    * Falls back to a reflective UUID call when RuntimeHooks gives null or throws; a null key means
    * the entity gets no visual stamp and always reads as inactive.
    */
   private static String entityKey(Object entity) {
      if (entity == null) {
         return null;
      }
      try {
         UUID id = RuntimeHooks.uuid(entity);
         if (id != null) {
            return id.toString();
         }
      } catch (Throwable ignored) {
      }
      Object uuid = invokeNoArg(entity, "getUUID", "m_20148_");
      return uuid == null ? null : String.valueOf(uuid);
   }

   private static boolean isInOrTouchingPowderSnow(Object entity) {
      Object level = invokeNoArg(entity, "level", "m_9236_");
      if (level == null) {
         return false;
      }

      double x = numberNoArg(entity, "getX", "m_20185_");
      double y = numberNoArg(entity, "getY", "m_20186_");
      double z = numberNoArg(entity, "getZ", "m_20189_");
      int bx = floor(x);
      int by = floor(y);
      int bz = floor(z);

      // Checks the block at the entity's position, the two above it and the one below; for y 64.3
      // that is block rows 64, 65, 66 and 63.
      int[][] offsets = new int[][] { {0, 0, 0}, {0, 1, 0}, {0, 2, 0}, {0, -1, 0} };
      for (int[] offset : offsets) {
         Object state = blockStateAt(level, bx + offset[0], by + offset[1], bz + offset[2]);
         if (state != null && looksPowderSnow(lower(String.valueOf(state)))) {
            return true;
         }
      }

      return false;
   }

   private static boolean looksFreeze(String id) {
      if (id == null || id.isEmpty()) {
         return false;
      }
      return id.contains("freeze") || id.contains("frozen") || id.contains("powder_snow") || id.contains("powder snow");
   }

   private static boolean looksPowderSnow(String id) {
      return id != null && (id.contains("powder_snow") || id.contains("powder snow"));
   }

   private static String lower(String value) {
      return value == null ? "" : value.toLowerCase(Locale.ROOT);
   }

   private static Object blockStateAt(Object level, int x, int y, int z) {
      try {
         Class<?> blockPosType = Class.forName("net.minecraft.core.BlockPos");
         Object pos = blockPosType.getConstructor(int.class, int.class, int.class).newInstance(x, y, z);
         for (String name : new String[] { "getBlockState", "m_8055_" }) {
            try {
               Method m = level.getClass().getMethod(name, blockPosType);
               m.setAccessible(true);
               return m.invoke(level, pos);
            } catch (Throwable ignored) {
            }
         }
      } catch (Throwable ignored) {
      }
      return null;
   }

   /**
    * Rounds toward negative infinity, unlike the int cast: -0.5 casts to 0, and since -0.5 < 0 the
    * result is -1, while 2.7 gives 2.
    */
   private static int floor(double value) {
      int i = (int)value;
      return value < (double)i ? i - 1 : i;
   }

   private static boolean boolNoArg(Object target, String... names) {
      Object value = invokeNoArg(target, names);
      return value instanceof Boolean && (Boolean)value;
   }

   private static double numberNoArg(Object target, String... names) {
      Object value = invokeNoArg(target, names);
      return value instanceof Number ? ((Number)value).doubleValue() : 0.0D;
   }

   private static String stringNoArg(Object target, String... names) {
      Object value = invokeNoArg(target, names);
      return value == null ? "" : String.valueOf(value);
   }

   /**
    * For each name, searches declared zero-argument methods up the class chain, then public ones
    * via getMethod. The first method that runs ends the search, even when its result is null, so
    * later names are tried only when lookup or invocation fails.
    */
   private static Object invokeNoArg(Object target, String... names) {
      if (target == null || names == null) {
         return null;
      }

      for (String name : names) {
         if (name == null || name.isEmpty()) {
            continue;
         }

         Class<?> type = target.getClass();
         while (type != null) {
            try {
               Method m = type.getDeclaredMethod(name);
               if (m.getParameterCount() == 0) {
                  m.setAccessible(true);
                  return m.invoke(target);
               }
            } catch (Throwable ignored) {
            }
            type = type.getSuperclass();
         }

         try {
            Method m = target.getClass().getMethod(name);
            if (m.getParameterCount() == 0) {
               m.setAccessible(true);
               return m.invoke(target);
            }
         } catch (Throwable ignored) {
         }
      }

      return null;
   }
}
