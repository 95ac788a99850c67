/*
 * Forces the client's m_91314_ check to return true for each entity that
 * ScannerEntityHighlightRuntime reports as highlighted. Each check, hit or miss, is first reported
 * to the diagnostics class. Entities that are not highlighted fall through to the original method.
 * The target is named as a string with remapping off, so the method name must match the runtime
 * name exactly as written.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.effect.ScannerEntityHighlightDiagnostics;
import com.galtalin.vault.client.effect.ScannerEntityHighlightRuntime;

import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.client.Minecraft", remap = false)
public abstract class ScannerEntityOutlineMixin {
  @Inject(method = "m_91314_", at = @At("HEAD"), cancellable = true, remap = false)
  private void galtalin$scannerForceOutline(Entity entity, CallbackInfoReturnable<Boolean> cir) {
    boolean hit = ScannerEntityHighlightRuntime.isHighlighted(entity);
    // The diagnostics call comes before the return override, so misses are recorded as well as
    // hits.
    ScannerEntityHighlightDiagnostics.outlineCheck(entity, hit);
    if (hit) cir.setReturnValue(true);
  }
}
