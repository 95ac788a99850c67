/*
 * Swaps three vanilla GUI textures for the mod's replacements by rewriting the ResourceLocation
 * argument at the start of RenderSystem.setShaderTexture. The title panorama overlay swap follows
 * the custom title screen setting, while the widgets and accessibility sheets follow the custom
 * GUI setting. Any other location passes through unchanged, and the settings are read again on
 * each bind.
 */
package com.galtalin.vault.mixin.client;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(targets = "com.mojang.blaze3d.systems.RenderSystem", remap = false)
public class VaultVisualRenderBindingMixin {
    private static final ResourceLocation TITLE =
            new ResourceLocation("minecraft", "textures/gui/title/background/panorama_overlay.png");
    private static final ResourceLocation WIDGETS =
            new ResourceLocation("minecraft", "textures/gui/widgets.png");
    private static final ResourceLocation ACCESSIBILITY =
            new ResourceLocation("minecraft", "textures/gui/accessibility.png");
    private static final ResourceLocation CUSTOM_TITLE =
            new ResourceLocation("arctanias_vault", "textures/visual_overrides/title/background/panorama_overlay.png");
    private static final ResourceLocation CUSTOM_WIDGETS =
            new ResourceLocation("arctanias_vault", "textures/visual_overrides/widgets.png");
    private static final ResourceLocation CUSTOM_ACCESSIBILITY =
            new ResourceLocation("arctanias_vault", "textures/visual_overrides/accessibility.png");

    /**
     * Only the first ResourceLocation parameter is rewritten and the int slot is left alone;
     * require = 1 makes applying the mixin fail if no injection point matches this signature.
     */
    @ModifyVariable(
            method = "setShaderTexture(ILnet/minecraft/resources/ResourceLocation;)V",
            at = @At("HEAD"),
            argsOnly = true,
            ordinal = 0,
            require = 1,
            remap = false
    )
    private static ResourceLocation vault$selectVisualTexture(ResourceLocation textureId) {
        // Checks run in order and the first match wins, comparing namespace and path. For example,
        // minecraft:textures/gui/widgets.png becomes the arctanias_vault override when the GUI
        // setting is on. A null argument matches nothing and is returned as is.
        if (TITLE.equals(textureId) && isTitleEnabled()) {
            return CUSTOM_TITLE;
        }
        if (WIDGETS.equals(textureId) && isGuiEnabled()) {
            return CUSTOM_WIDGETS;
        }
        if (ACCESSIBILITY.equals(textureId) && isGuiEnabled()) {
            return CUSTOM_ACCESSIBILITY;
        }
        return textureId;
    }

    /**
     * Uses the spec's default value until the config has loaded, so a texture bound before the
     * file is read still gets an answer without calling get() on an unloaded spec.
     */
    private static boolean isTitleEnabled() {
        return !ArctaniasVaultConfig.SPEC.isLoaded()
                ? ArctaniasVaultConfig.ENABLE_CUSTOM_TITLE_SCREEN.getDefault()
                : ArctaniasVaultConfig.ENABLE_CUSTOM_TITLE_SCREEN.get();
    }

    /**
     * Same loaded-or-default fallback as isTitleEnabled, for the one setting that covers both the
     * widgets and the accessibility sheets.
     */
    private static boolean isGuiEnabled() {
        return !ArctaniasVaultConfig.SPEC.isLoaded()
                ? ArctaniasVaultConfig.ENABLE_CUSTOM_GUI.getDefault()
                : ArctaniasVaultConfig.ENABLE_CUSTOM_GUI.get();
    }
}
