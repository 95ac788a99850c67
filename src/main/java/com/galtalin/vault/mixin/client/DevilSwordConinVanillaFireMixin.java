/*
 * Wraps the entity's m_6051_ check inside EntityRenderDispatcher.m_114384_ so the vanilla fire
 * overlay is skipped for entities that DevilSwordConinPurpleBurnRenderer asks to hide it for.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.arctanianarmor.DevilSwordConinPurpleBurnRenderer;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Only skip the vanilla fire overlay for entities the purple custom burn asks to hide it for.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class DevilSwordConinVanillaFireMixin {

    /**
     * With require = 1, the mixin fails to apply when no matching m_6051_ call is found.
     */
    @Redirect(
            method = "m_114384_",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_6051_()Z"),
            remap = false,
            require = 1
    )
    private boolean galtalin$hideConinVanillaFire(Entity entity) {
        // The original check still runs first. The overlay shows only when it is true and the
        // purple burn doesn't ask to hide it.
        return entity.m_6051_() && !DevilSwordConinPurpleBurnRenderer.shouldHideVanillaFire(entity);
    }
}
