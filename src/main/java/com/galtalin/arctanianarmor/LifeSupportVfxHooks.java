package com.galtalin.arctanianarmor;

/**
 * Life-support X particle hooks; both are intentional no-ops.
 */
public final class LifeSupportVfxHooks {
   private LifeSupportVfxHooks() {
   }

   /**
    * Both hooks ignore their arguments and spawn nothing.
    */
   public static void spawnLifeSupportX(Object level, Object pos) {
      // Intentional no-op.
   }

   public static void spawnCurrentLifeSupportX(Object level, Object pos, Object caster) {
      // Intentional no-op.
   }
}
