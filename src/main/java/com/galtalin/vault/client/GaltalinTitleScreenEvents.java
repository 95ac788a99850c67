/*
 * Replaces each TitleScreen that is about to open on the client with a GaltalinTitleScreen, unless
 * ArctaniasVaultConfig.DISABLE_CUSTOM_TITLE_SCREEN is true.
 */
package com.galtalin.vault.client;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "arctanias_vault",
        value = Dist.CLIENT,
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class GaltalinTitleScreenEvents {
    private GaltalinTitleScreenEvents() {}

    @SubscribeEvent
    public static void replaceTitleScreen(ScreenEvent.Opening event) {
        // The type check comes first, so the config is read only when a title screen is opening.
        if (!(event.getScreen() instanceof TitleScreen)) {
            return;
        }

        if (ArctaniasVaultConfig.DISABLE_CUSTOM_TITLE_SCREEN.get()) {
            return;
        }

        event.setNewScreen(new GaltalinTitleScreen());
    }
}
