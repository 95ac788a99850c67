/*
 * Both Forge handlers feed one shared check. The check stops on the client side, for non-players,
 * when the full set is not worn, or when FreezeSupportHooks does not judge the source as freeze.
 * Only the hurt path also drives the damage amount to zero before cancelling. Any Throwable raised
 * in the check is swallowed, so a failed lookup ends the check without touching the event.
 */
package com.galtalin.arctanianarmor;

import java.lang.reflect.Method;

import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Cancels freeze damage to players while the full Arctanian set is worn.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault")
public final class FreezeDamageEvents {
   private FreezeDamageEvents() {
   }

   @SubscribeEvent
   public static void onLivingAttack(LivingAttackEvent event) {
      handleFreezeDamage(event, false);
   }

   @SubscribeEvent
   public static void onLivingHurt(LivingHurtEvent event) {
      handleFreezeDamage(event, true);
   }

   /**
    * zeroAmount is true only when called from onLivingHurt, and the damage source is looked up
    * only after the side, player and armour checks pass.
    */
   private static void handleFreezeDamage(Object event, boolean zeroAmount) {
      try {
         Object entity = CoreVfxHooks.eventEntity(event);
         if (!CoreVfxHooks.isClientSide(entity) && CoreVfxHooks.isPlayer(entity)) {
            if (!CoreVfxHooks.hasFullArctanianSet(entity)) {
               return;
            }

            Object source = CoreVfxHooks.eventSource(event);
            if (!FreezeSupportHooks.isFreezeDamageSource(source)) {
               return;
            }

            if (zeroAmount) {
               setAmountZero(event);
            }

            CoreVfxHooks.cancelEvent(event);
         }
      } catch (Throwable ignored) {
      }
   }

   private static void setAmountZero(Object event) {
      if (event == null) {
         return;
      }

      // getDeclaredMethod sees only the methods declared on one class, so the loop climbs the
      // superclass chain, trying both names at each level and stopping at the first call that
      // succeeds; if none succeed, the amount is left as it was.
      Class<?> type = event.getClass();
      while (type != null) {
         try {
            Method m = type.getDeclaredMethod("setAmount", float.class);
            m.setAccessible(true);
            m.invoke(event, 0.0F);
            return;
         } catch (Throwable merged) {
         }
         try {
            Method m = type.getDeclaredMethod("m_21253_", float.class);
            m.setAccessible(true);
            m.invoke(event, 0.0F);
            return;
         } catch (Throwable merged) {
         }
         type = type.getSuperclass();
      }
   }
}
