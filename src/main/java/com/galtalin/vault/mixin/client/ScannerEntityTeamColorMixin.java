/*
 * Makes the Entity method m_19876_ return 0xFF2020 for entities that ScannerEntityHighlightRuntime
 * marks. Each lookup is reported to the diagnostics class first. Unmarked entities run the
 * original method. The highlight check is the same one the Minecraft-targeted outline mixin uses,
 * so an entity gets both overrides together or neither.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.effect.ScannerEntityHighlightDiagnostics;
import com.galtalin.vault.client.effect.ScannerEntityHighlightRuntime;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "net.minecraft.world.entity.Entity", remap = false)
public abstract class ScannerEntityTeamColorMixin {
  @Inject(method = "m_19876_", at = @At("HEAD"), cancellable = true, remap = false)
  private void galtalin$scannerRedOutline(CallbackInfoReturnable<Integer> cir) {
    // Here this is the Entity being queried, because the handler is merged into Entity.
    boolean hit = ScannerEntityHighlightRuntime.isHighlighted(this);
    ScannerEntityHighlightDiagnostics.teamColorCheck(this, hit);
    if (hit) cir.setReturnValue(0xFF2020);
  }
}
