package com.galtalin.vault.riftlantern;

import com.galtalin.vault.registry.ModParticles;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

/**
 * An open rift stands two blocks in front of the player who opened it, for RIFT_TICKS server
 * ticks. Every player who steps into it is moved to the lantern's active saved point. Rifts are
 * keyed by the lantern's id, so close(stack) finds one again from the stack alone, and a lantern
 * has at most one rift open.
 */
public final class RiftLanternPortalLogic {
   private static final int RIFT_TICKS = 600;
   private static final double RIFT_HALF_WIDTH = 0.8D;
   private static final double RIFT_HEIGHT = 2.0D;
   private static final Map<String, Rift> OPEN = new HashMap<>();

   private RiftLanternPortalLogic() {
   }

   /**
    * Called once from RiftLanternRegistration; the rifts are ticked on the Forge bus.
    */
   public static void init() {
      MinecraftForge.EVENT_BUS.addListener(RiftLanternPortalLogic::serverTick);
   }

   /**
    * Opens a rift to the active point, replacing any rift this lantern already has open. Looked
    * up by reflection in RiftLanternSlotSystem, so it must stay public with these parameters.
    */
   public static void openFromLantern(ServerPlayer player, ItemStack stack) {
      int active = RiftLanternData.active(stack);
      RiftLanternData.Location target = RiftLanternData.readPoint(stack, active);
      if (target == null) {
         player.m_5661_(Component.m_237113_("No Rift Point is active.").m_130940_(ChatFormatting.RED), false);
         return;
      }

      ServerLevel targetLevel = targetLevel(player, target.dim);
      if (targetLevel == null) {
         player.m_5661_(Component.m_237113_("The Rift Point's dimension cannot be reached.").m_130940_(ChatFormatting.RED), false);
         return;
      }

      // Two blocks ahead along the horizontal look; looking straight up or down puts it south.
      Vec3 look = player.m_20154_();
      double length = Math.sqrt(look.f_82479_ * look.f_82479_ + look.f_82481_ * look.f_82481_);
      double dx = length < 1.0E-4D ? 0.0D : look.f_82479_ / length;
      double dz = length < 1.0E-4D ? 1.0D : look.f_82481_ / length;
      Vec3 origin = new Vec3(player.m_20185_() + dx * 2.0D, player.m_20186_(), player.m_20189_() + dz * 2.0D);

      OPEN.put(RiftLanternData.id(stack), new Rift(player.m_284548_(), origin, targetLevel, target, stack));
      RiftLanternData.setOpen(stack, true);
      player.m_5661_(Component.m_237113_("Rift to " + RiftLanternData.pointName(stack, active) + " opened").m_130940_(ChatFormatting.AQUA), false);
   }

   public static void close(ItemStack stack) {
      RiftLanternData.setOpen(stack, false);
      OPEN.remove(RiftLanternData.id(stack));
   }

   private static void serverTick(TickEvent.ServerTickEvent event) {
      if (event.phase != TickEvent.Phase.END || OPEN.isEmpty()) {
         return;
      }

      Iterator<Rift> iterator = OPEN.values().iterator();
      while (iterator.hasNext()) {
         Rift rift = iterator.next();
         if (++rift.age >= RIFT_TICKS) {
            // The stack held when opening is the one told; a copy moved elsewhere keeps its flag.
            RiftLanternData.setOpen(rift.stack, false);
            iterator.remove();
            continue;
         }

         Vec3 origin = rift.origin;
         rift.level.m_8767_(ModParticles.RIFT.get(), origin.f_82479_, origin.f_82480_ + 1.0D, origin.f_82481_, 6, 0.25D, 0.6D, 0.25D, 0.01D);

         AABB area = new AABB(
               origin.f_82479_ - RIFT_HALF_WIDTH, origin.f_82480_, origin.f_82481_ - RIFT_HALF_WIDTH,
               origin.f_82479_ + RIFT_HALF_WIDTH, origin.f_82480_ + RIFT_HEIGHT, origin.f_82481_ + RIFT_HALF_WIDTH);
         List<ServerPlayer> travellers = rift.level.m_6443_(ServerPlayer.class, area, traveller -> traveller.m_6084_());
         for (ServerPlayer traveller : travellers) {
            RiftLanternData.Location target = rift.target;
            traveller.m_8999_(rift.targetLevel, target.x, target.y, target.z, target.yaw, target.pitch);
            rift.targetLevel.m_8767_(ModParticles.RIFT.get(), target.x, target.y + 1.0D, target.z, 24, 0.3D, 0.8D, 0.3D, 0.02D);
         }
      }
   }

   private static ServerLevel targetLevel(ServerPlayer player, String dim) {
      ResourceLocation location = ResourceLocation.m_135820_(dim);
      if (location == null || player.m_20194_() == null) {
         return null;
      }
      ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, location);
      return player.m_20194_().m_129880_(key);
   }

   private static final class Rift {
      private final ServerLevel level;
      private final Vec3 origin;
      private final ServerLevel targetLevel;
      private final RiftLanternData.Location target;
      private final ItemStack stack;
      private int age;

      private Rift(ServerLevel level, Vec3 origin, ServerLevel targetLevel, RiftLanternData.Location target, ItemStack stack) {
         this.level = level;
         this.origin = origin;
         this.targetLevel = targetLevel;
         this.target = target;
         this.stack = stack;
      }
   }
}
