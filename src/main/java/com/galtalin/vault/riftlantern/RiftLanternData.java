/*
 * Keeps a lantern's state in a compound named ArctanianRiftLantern inside the stack's tag: a
 * lasting id, the active point index, an open flag, and up to six point compounds keyed Point0 to
 * Point5. A point holds Set, Name, Dim and position and rotation values. saveCurrent writes these
 * from the player's current place, and readPoint reads them back as a Location. The accessors
 * create any missing compound on first use, so even a read changes the stack's tag.
 */
package com.galtalin.vault.riftlantern;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class RiftLanternData {
   public static final int MAX_POINTS = 6;
   private static final String ROOT = "ArctanianRiftLantern";
   private static final String ACTIVE = "ActivePoint";
   private static final String OPEN = "RiftOpen";
   private static final String ID = "LanternId";

   private RiftLanternData() {
   }

   public static CompoundTag root(ItemStack stack) {
      CompoundTag tag = stack.m_41784_();
      if (!tag.m_128441_("ArctanianRiftLantern")) {
         tag.m_128365_("ArctanianRiftLantern", new CompoundTag());
      }

      return tag.m_128469_("ArctanianRiftLantern");
   }

   public static String id(ItemStack stack) {
      CompoundTag root = root(stack);
      String id = root.m_128461_("LanternId");
      // An id under four characters is replaced by a fresh random UUID and stored, so later calls
      // on the same stack return the same value.
      if (id == null || id.length() < 4) {
         id = UUID.randomUUID().toString();
         root.m_128359_("LanternId", id);
      }

      return id;
   }

   public static int active(ItemStack stack) {
      int active = root(stack).m_128451_("ActivePoint");
      // Anything outside 0..5 maps to -1, meaning no active point.
      return active >= 0 && active < MAX_POINTS ? active : -1;
   }

   public static void setActive(ItemStack stack, int point) {
      // Out-of-range indices are ignored and the old active point stays.
      if (point >= 0 && point < MAX_POINTS) {
         root(stack).m_128405_("ActivePoint", point);
      }
   }

   public static boolean isOpen(ItemStack stack) {
      return root(stack).m_128471_("RiftOpen");
   }

   public static void setOpen(ItemStack stack, boolean open) {
      root(stack).m_128379_("RiftOpen", open);
   }

   public static String pointKey(int point) {
      return "Point" + point;
   }

   public static CompoundTag pointTag(ItemStack stack, int point) {
      CompoundTag root = root(stack);
      String key = pointKey(point);
      if (!root.m_128441_(key)) {
         root.m_128365_(key, new CompoundTag());
      }

      return root.m_128469_(key);
   }

   public static boolean hasPoint(ItemStack stack, int point) {
      if (point >= 0 && point < MAX_POINTS) {
         CompoundTag tag = pointTag(stack, point);
         return tag.m_128471_("Set") && tag.m_128461_("Dim").length() > 0;
      } else {
         return false;
      }
   }

   public static String pointName(ItemStack stack, int point) {
      String name = pointTag(stack, point).m_128461_("Name");
      // Point numbers shown to players start at one: point 2 with no name reads as Rift 3.
      return name != null && !name.isEmpty() ? name : "Rift " + (point + 1);
   }

   public static void saveCurrent(ServerPlayer player, ItemStack stack, int point, String requestedName) {
      if (point >= 0 && point < MAX_POINTS) {
         String name = requestedName;
         // A null or blank name falls back to the numbered default, and any name is cut to 32
         // characters, so a 40-character name keeps its first 32.
         if (requestedName == null || requestedName.trim().isEmpty()) {
            name = "Rift " + (point + 1);
         }

         if (name.length() > 32) {
            name = name.substring(0, 32);
         }

         ServerLevel world = player.m_284548_();
         CompoundTag tag = pointTag(stack, point);
         tag.m_128379_("Set", true);
         tag.m_128359_("Name", name);
         tag.m_128359_("Dim", world.m_46472_().m_135782_().toString());
         tag.m_128347_("X", player.m_20185_());
         tag.m_128347_("Y", player.m_20186_());
         tag.m_128347_("Z", player.m_20189_());
         tag.m_128350_("Yaw", player.m_146908_());
         tag.m_128350_("Pitch", player.m_146909_());
         // Saving overwrites any earlier point at this index and then makes it the active one.
         setActive(stack, point);
      }
   }

   public static void clearPoint(ItemStack stack, int point) {
      if (point >= 0 && point < MAX_POINTS) {
         boolean deletingActive = active(stack) == point;
         // The rift is closed before the point's fields are reset, and only when the removed point
         // is the active one.
         if (deletingActive && isOpen(stack)) {
            RiftLanternPortalLogic.close(stack);
         }

         CompoundTag tag = pointTag(stack, point);
         // Only Set and Name are reset. Dim and the coordinates stay, but hasPoint then returns
         // false because Set is false.
         tag.m_128379_("Set", false);
         tag.m_128359_("Name", "Rift " + (point + 1));
         if (deletingActive) {
            // Written directly because setActive rejects -1; active then reports no active point.
            root(stack).m_128405_("ActivePoint", -1);
         }
      }
   }

   public static Location readPoint(ItemStack stack, int point) {
      // Returns null for an out-of-range index, an unset point, or one with an empty dimension.
      if (!hasPoint(stack, point)) {
         return null;
      } else {
         CompoundTag tag = pointTag(stack, point);
         return new Location(tag.m_128461_("Dim"), tag.m_128459_("X"), tag.m_128459_("Y"), tag.m_128459_("Z"), tag.m_128457_("Yaw"), tag.m_128457_("Pitch"));
      }
   }

   public static final class Location {
      public final String dim;
      public final double x;
      public final double y;
      public final double z;
      public final float yaw;
      public final float pitch;

      public Location(String dim, double x, double y, double z, float yaw, float pitch) {
         this.dim = dim;
         this.x = x;
         this.y = y;
         this.z = z;
         this.yaw = yaw;
         this.pitch = pitch;
      }
   }
}
