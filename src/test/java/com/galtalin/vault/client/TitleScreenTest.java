/*
 * Checks that opening the vanilla TitleScreen gives the animated GaltalinTitleScreen, that its
 * drawn buttons open the vanilla destinations, that the config flag keeps the vanilla screen, and
 * that the mixin's texture handler swaps vanilla textures. Frames are rendered to read back the
 * recorded blits, and buttons are found by their texture path and clicked at the centre of where
 * they were drawn. Each test starts the integrated server first with Host.server().
 */
package com.galtalin.vault.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;
import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.mixin.client.VaultVisualRenderBindingMixin;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.resources.ResourceLocation;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

class TitleScreenTest {
    private static final Minecraft MC = Minecraft.m_91087_();

    /**
     * Renders one frame with the mouse at the given point and returns that frame's blits in draw
     * order, so the mouse position decides which button textures show their hover variant.
     */
    private static List<GuiGraphics.Blit> draw(int mouseX, int mouseY) {
        return MC.renderFrame(0F, mouseX, mouseY).gui().blits;
    }

    /**
     * Matches by path prefix, so "quit" finds both title_button_quit.png and
     * title_button_quit_hover.png; throws if no such blit was drawn.
     */
    private static GuiGraphics.Blit button(List<GuiGraphics.Blit> blits, String name) {
        return blits.stream().filter(b -> b.texture().m_135815_().startsWith("textures/gui/title_button_" + name)).findFirst().orElseThrow();
    }

    /** Opens the vanilla title screen, then clicks the middle of the named button as drawn. */
    private static Screen click(String name) {
        // A fresh title screen is opened on every call because the previous click replaced the
        // current screen.
        MC.m_91152_(new TitleScreen());
        Screen title = MC.f_91080_;
        GuiGraphics.Blit art = button(draw(0, 0), name);
        // The click lands at the centre of the drawn art; for a button at x 100 with width 200
        // that is x 200.0. The assertion requires the screen to report the click as handled.
        assertTrue(title.m_6375_(art.x() + art.width() / 2.0, art.y() + art.height() / 2.0, 0), name);
        return title;
    }

    private static void assertOnClasspath(ResourceLocation texture) {
        // Resources sit in the jar as assets/<namespace>/<path>, so this looks the texture up
        // through the class loader.
        String path = "assets/" + texture.m_135827_() + "/" + texture.m_135815_();
        assertNotNull(TitleScreenTest.class.getClassLoader().getResource(path), path);
    }

    /** The vanilla title screen opens as the animated Galtalin screen; its four buttons do what vanilla's do. */
    @Test
    void titleScreenIsReplacedAnimatedAndItsButtonsWork() throws Exception {
        Host.server();
        MC.m_91152_(new TitleScreen());
        Screen screen = MC.f_91080_;
        assertInstanceOf(GaltalinTitleScreen.class, screen);

        // The expected frame is the current time divided by 95 ms, taken modulo 24; at 1,000,000
        // ms that is 10526 % 24 = 14. Reading the time before and after the draw allows for a
        // frame boundary in between.
        long before = System.currentTimeMillis() / 95L;
        List<GuiGraphics.Blit> blits = draw(0, 0);
        long after = System.currentTimeMillis() / 95L;
        // One background frame plus the four buttons.
        assertEquals(5, blits.size());
        GuiGraphics.Blit frame = blits.get(0);
        String path = frame.texture().m_135815_();
        // Strips the prefix and the trailing ".png" (4 characters), so
        // ".../title_screen_frame_14.png" gives 14.
        int index = Integer.parseInt(path.substring("textures/gui/title_screen_frame_".length(), path.length() - 4));
        assertTrue(index == before % 24 || index == after % 24, path);
        assertTrue(frame.width() >= screen.f_96543_ && frame.height() >= screen.f_96544_, "cover fit");
        assertEquals(1672, frame.textureWidth());
        // Sleeping 100 ms moves the index on by one or two of the 24 frames, never a full cycle,
        // so the texture must differ.
        Thread.sleep(100);
        assertNotEquals(frame.texture(), draw(0, 0).get(0).texture(), "next frame after 95 ms");

        GuiGraphics.Blit quit = button(blits, "quit");
        assertEquals("textures/gui/title_button_quit.png", quit.texture().m_135815_());
        // One pixel inside the quit button's top-left corner counts as hovering it.
        List<GuiGraphics.Blit> hovered = draw(quit.x() + 1, quit.y() + 1);
        assertEquals("textures/gui/title_button_quit_hover.png", button(hovered, "quit").texture().m_135815_());
        hovered.forEach(b -> assertOnClasspath(b.texture()));
        blits.forEach(b -> assertOnClasspath(b.texture()));

        MC.pressKey(GLFW.GLFW_KEY_ESCAPE, true);
        MC.pressKey(GLFW.GLFW_KEY_ESCAPE, false);
        // The same screen instance must still be open after Esc is pressed and released.
        assertSame(screen, MC.f_91080_, "Esc does not close it");

        Screen title = click("singleplayer");
        assertSame(title, assertInstanceOf(SelectWorldScreen.class, MC.f_91080_).getLastScreen());
        title = click("multiplayer");
        assertSame(title, assertInstanceOf(JoinMultiplayerScreen.class, MC.f_91080_).getLastScreen());
        title = click("options");
        // The options screen is checked by the options object it holds rather than by a
        // back-screen.
        assertSame(MC.f_91066_, assertInstanceOf(OptionsScreen.class, MC.f_91080_).getOptions());
        assertTrue(MC.isRunning());
        click("quit");
        // Clicking quit stops the client, so it runs last among the clicks.
        assertFalse(MC.isRunning());
        // Clears the screen so later tests do not start on the title screen.
        MC.m_91152_(null);
    }

    /** The client config's disable_custom_title_screen = true keeps the vanilla title screen. */
    @Test
    void disableFlagKeepsVanillaTitleScreen() throws Exception {
        Host.server();
        Path file = Path.of("config", "arctanias_vault-common.toml");
        ArctaniasVaultConfig.DISABLE_CUSTOM_TITLE_SCREEN.get();
        String saved = Files.readString(file);
        try {
            Files.writeString(file, saved.replace("disable_custom_title_screen = false", "disable_custom_title_screen = true"));
            // The modification time is moved 5 s ahead so the file reads as changed; the restore
            // in finally moves it 10 s ahead so the restored text also reads as newer.
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 5000));
            MC.m_91152_(new TitleScreen());
            // Exact class equality, so no replacement screen passes.
            assertEquals(TitleScreen.class, MC.f_91080_.getClass());
        } finally {
            Files.writeString(file, saved);
            Files.setLastModifiedTime(file, FileTime.fromMillis(System.currentTimeMillis() + 10000));
            MC.m_91152_(null);
        }
    }

    /**
     * The texture swap runs only through VaultVisualRenderBindingMixin (no mixin environment here), so its
     * handler is called as the mixin would call it at the head of RenderSystem.setShaderTexture.
     */
    @Test
    void visualOverrideSwapsVanillaTexturesPerConfig() throws Exception {
        Host.server();
        // The handler is a private static method, invoked with a null receiver.
        Method handler = VaultVisualRenderBindingMixin.class.getDeclaredMethod("vault$selectVisualTexture", ResourceLocation.class);
        handler.setAccessible(true);
        ResourceLocation panorama = new ResourceLocation("minecraft", "textures/gui/title/background/panorama_overlay.png");
        ResourceLocation widgets = new ResourceLocation("minecraft", "textures/gui/widgets.png");
        ResourceLocation other = new ResourceLocation("minecraft", "textures/gui/icons.png");
        ResourceLocation custom = (ResourceLocation) handler.invoke(null, panorama);
        assertEquals(new ResourceLocation("arctanias_vault", "textures/visual_overrides/title/background/panorama_overlay.png"), custom);
        assertOnClasspath(custom);
        assertOnClasspath((ResourceLocation) handler.invoke(null, widgets));
        // A texture with no override comes back as the same instance.
        assertSame(other, handler.invoke(null, other));
        ArctaniasVaultConfig.ENABLE_CUSTOM_GUI.set(false);
        try {
            // With the custom GUI disabled, widgets.png passes through unchanged while the
            // panorama overlay is still redirected.
            assertSame(widgets, handler.invoke(null, widgets));
            assertEquals(custom, handler.invoke(null, panorama));
        } finally {
            // The config value is static and shared with other tests, so it is restored even if an
            // assertion fails.
            ArctaniasVaultConfig.ENABLE_CUSTOM_GUI.set(true);
        }
    }
}
