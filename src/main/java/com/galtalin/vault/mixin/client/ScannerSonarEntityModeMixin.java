/*
 * Changes ScannerDirectionalSonarClientEvents so that ScannerModeInputClient and
 * ScannerEntityModeBridge can take over parts of its behaviour. The overwrite hands the primary
 * trigger check to ScannerModeInputClient.allowPrimary. At the head of each client tick,
 * ScannerModeInputClient.tick runs before the original tick code. While the bridge reports entity
 * mode, detection collection goes to the bridge instead of the original method. In ringVertex, the
 * int literals 0, 228 and 255 are replaced with values from the bridge.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.client.effect.ScannerEntityModeBridge;
import com.galtalin.vault.client.effect.ScannerModeInputClient;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.event.TickEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyConstant;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(targets = "com.galtalin.vault.client.effect.ScannerDirectionalSonarClientEvents", remap = false)
public abstract class ScannerSonarEntityModeMixin {

  /**
   * Delegates the primary sonar trigger check to the scanner mode input handler.
   */
  @Overwrite(remap = false)
  private static boolean isScannerHeldAndPressed(Minecraft client, LocalPlayer player) {
    return ScannerModeInputClient.allowPrimary(client, player);
  }

  @Inject(method = "collectDetections", at = @At("HEAD"), cancellable = true, remap = false, require = 0)
  private static void galtalin$entityDetection(@Coerce Object sonarObject, @Coerce Object entryObject, CallbackInfo ci) {
    if (ScannerEntityModeBridge.isEntityMode()) {
      ScannerEntityModeBridge.collectDetections(sonarObject, entryObject);
      // Cancelling after the bridge runs stops the original collection code from also running for
      // the same call.
      ci.cancel();
    }
  }

  @Inject(method = "onClientTick", at = @At("HEAD"), remap = false, require = 0)
  private static void galtalin$scannerEntityTick(TickEvent.ClientTickEvent event, CallbackInfo ci) {
    // This runs before the original tick body, so any state that tick() updates is already current
    // when that body executes.
    ScannerModeInputClient.tick();
  }

  @ModifyConstant(method = "ringVertex", constant = @Constant(intValue = 0), require = 0, remap = false)
  private static int galtalin$ringR(int original) { return ScannerEntityModeBridge.ringRed(); }

  /**
   * Every int literal 228 in ringVertex becomes ringGreen(), again with no failure if none is
   * found.
   */
  @ModifyConstant(method = "ringVertex", constant = @Constant(intValue = 228), require = 0, remap = false)
  private static int galtalin$ringG(int original) { return ScannerEntityModeBridge.ringGreen(); }

  /**
   * Every int literal 255 in ringVertex becomes ringBlue().
   */
  @ModifyConstant(method = "ringVertex", constant = @Constant(intValue = 255), require = 0, remap = false)
  private static int galtalin$ringB(int original) { return ScannerEntityModeBridge.ringBlue(); }
}
