/*
 * Draws an animated title image scaled to cover the whole screen, draws four button images on top
 * of it, and places invisible clickable buttons over the same spots. Every position is given in
 * the pixel space of the source image and converted through ScaledImage. scaledImage rebuilds that
 * ScaledImage from f_96543_ and f_96544_ each time it is called. The drawing path and the click
 * path use the same rounding and the same one-pixel minimum, so a highlighted image lines up with
 * the area that reacts to a click.
 */
package com.galtalin.vault.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class GaltalinTitleScreen extends Screen {
    /**
     * Source size of each title frame in pixels; every ImageButtonBounds value below is measured
     * in this space.
     */
    private static final int IMAGE_WIDTH = 1672;
    private static final int IMAGE_HEIGHT = 941;
    /**
     * Frames are numbered 0 to 23 and each is shown for 95 ms, so one full loop lasts 2280 ms.
     */
    private static final int FRAME_COUNT = 24;

    private static final ResourceLocation[] TITLE_FRAMES = frames("title_screen_frame_");

    private static final ResourceLocation SINGLEPLAYER_TEXTURE =
            texture("title_button_singleplayer.png");
    private static final ResourceLocation SINGLEPLAYER_HOVER_TEXTURE =
            texture("title_button_singleplayer_hover.png");
    private static final ResourceLocation MULTIPLAYER_TEXTURE =
            texture("title_button_multiplayer.png");
    private static final ResourceLocation MULTIPLAYER_HOVER_TEXTURE =
            texture("title_button_multiplayer_hover.png");
    private static final ResourceLocation OPTIONS_TEXTURE =
            texture("title_button_options.png");
    private static final ResourceLocation OPTIONS_HOVER_TEXTURE =
            texture("title_button_options_hover.png");
    private static final ResourceLocation QUIT_TEXTURE =
            texture("title_button_quit.png");
    private static final ResourceLocation QUIT_HOVER_TEXTURE =
            texture("title_button_quit_hover.png");

    // Coordinates are based on the original 1672x941 title image.
    private static final ImageButtonBounds SINGLEPLAYER = new ImageButtonBounds(113, 343, 489, 107);
    /**
     * Each row is 107 tall, so SINGLEPLAYER and MULTIPLAYER touch (343 + 107 = 450), while OPTIONS
     * and QUIT leave gaps of 3 and 8 image pixels.
     */
    private static final ImageButtonBounds MULTIPLAYER = new ImageButtonBounds(113, 450, 489, 107);
    private static final ImageButtonBounds OPTIONS = new ImageButtonBounds(113, 560, 489, 107);
    private static final ImageButtonBounds QUIT = new ImageButtonBounds(113, 675, 489, 107);

    public GaltalinTitleScreen() {
        super(Component.m_237113_("Galtalin"));
    }

    /**
     * Builds one path per frame under textures/gui in the arctanias_vault namespace, for example
     * title_screen_frame_0.png through title_screen_frame_23.png.
     */
    private static ResourceLocation[] frames(String prefix) {
        ResourceLocation[] frames = new ResourceLocation[FRAME_COUNT];

        for (int i = 0; i < FRAME_COUNT; i++) {
            frames[i] = new ResourceLocation(
                    "arctanias_vault",
                    "textures/gui/" + prefix + i + ".png"
            );
        }

        return frames;
    }

    private static ResourceLocation texture(String fileName) {
        return new ResourceLocation(
                "arctanias_vault",
                "textures/gui/" + fileName
        );
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();

        ScaledImage scaled = scaledImage();

        // Each target screen receives this screen as its parent, while the QUIT area calls
        // m_91395_ on f_96541_.
        addInvisibleButton(scaled, SINGLEPLAYER, button ->
                this.f_96541_.m_91152_(new SelectWorldScreen(this))
        );

        addInvisibleButton(scaled, MULTIPLAYER, button ->
                this.f_96541_.m_91152_(new JoinMultiplayerScreen(this))
        );

        addInvisibleButton(scaled, OPTIONS, button ->
                this.f_96541_.m_91152_(new OptionsScreen(this, this.f_96541_.f_91066_))
        );

        addInvisibleButton(scaled, QUIT, button ->
                this.f_96541_.m_91395_()
        );
    }

    /**
     * Converts the bounds with the ScaledImage passed in, so the click area matches the layout at
     * the moment of this call, whereas the drawn images are recomputed on every call of m_88315_.
     */
    private void addInvisibleButton(ScaledImage scaled, ImageButtonBounds bounds, Button.OnPress onPress) {
        int x = scaled.toScreenX(bounds.x());
        int y = scaled.toScreenY(bounds.y());
        int width = Math.max(1, scaled.toScreenSize(bounds.width()));
        int height = Math.max(1, scaled.toScreenSize(bounds.height()));

        m_142416_(new InvisibleTitleButton(x, y, width, height, onPress));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        ScaledImage scaled = scaledImage();
        long now = System.currentTimeMillis();

        // The frame is drawn first so the button images land on top of it, and the inherited call
        // comes last.
        renderAnimatedTitleFrame(graphics, scaled, now);
        renderTitleButtons(graphics, scaled, mouseX, mouseY);

        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void renderAnimatedTitleFrame(GuiGraphics graphics, ScaledImage scaled, long now) {
        // Wall-clock time picks the frame, so the animation does not depend on partialTick; for
        // example, now = 1000 gives 1000 / 95 = 10, and 10 % 24 = 10.
        int frame = (int) ((now / 95L) % FRAME_COUNT);

        graphics.m_280411_(
                TITLE_FRAMES[frame],
                scaled.x(),
                scaled.y(),
                scaled.width(),
                scaled.height(),
                0.0F,
                0.0F,
                IMAGE_WIDTH,
                IMAGE_HEIGHT,
                IMAGE_WIDTH,
                IMAGE_HEIGHT
        );
    }

    private void renderTitleButtons(GuiGraphics graphics, ScaledImage scaled, int mouseX, int mouseY) {
        renderTitleButton(graphics, scaled, SINGLEPLAYER, SINGLEPLAYER_TEXTURE, SINGLEPLAYER_HOVER_TEXTURE, mouseX, mouseY);
        renderTitleButton(graphics, scaled, MULTIPLAYER, MULTIPLAYER_TEXTURE, MULTIPLAYER_HOVER_TEXTURE, mouseX, mouseY);
        renderTitleButton(graphics, scaled, OPTIONS, OPTIONS_TEXTURE, OPTIONS_HOVER_TEXTURE, mouseX, mouseY);
        renderTitleButton(graphics, scaled, QUIT, QUIT_TEXTURE, QUIT_HOVER_TEXTURE, mouseX, mouseY);
    }

    private void renderTitleButton(
            GuiGraphics graphics,
            ScaledImage scaled,
            ImageButtonBounds bounds,
            ResourceLocation normalTexture,
            ResourceLocation hoverTexture,
            int mouseX,
            int mouseY
    ) {
        boolean hovered = isHovered(scaled, bounds, mouseX, mouseY);
        // Hover comes from the mouse coordinates checked here, not from the invisible button's own
        // state.
        ResourceLocation texture = hovered ? hoverTexture : normalTexture;

        int x = scaled.toScreenX(bounds.x());
        int y = scaled.toScreenY(bounds.y());
        int width = Math.max(1, scaled.toScreenSize(bounds.width()));
        int height = Math.max(1, scaled.toScreenSize(bounds.height()));

        // The source size comes from the bounds, so each button texture is expected at exactly its
        // bounds size of 489 by 107.
        graphics.m_280411_(
                texture,
                x,
                y,
                width,
                height,
                0.0F,
                0.0F,
                bounds.width(),
                bounds.height(),
                bounds.width(),
                bounds.height()
        );
    }

    /**
     * Uses the same rectangle math as addInvisibleButton; the right and bottom edges are
     * exclusive.
     */
    private boolean isHovered(ScaledImage scaled, ImageButtonBounds bounds, int mouseX, int mouseY) {
        int x = scaled.toScreenX(bounds.x());
        int y = scaled.toScreenY(bounds.y());
        int width = Math.max(1, scaled.toScreenSize(bounds.width()));
        int height = Math.max(1, scaled.toScreenSize(bounds.height()));

        return mouseX >= x
                && mouseY >= y
                && mouseX < x + width
                && mouseY < y + height;
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    /**
     * Takes the larger ratio so the image covers both axes and any overflow is split between the
     * two sides. For example, with 1000 and 600, the scale is max(0.598, 0.638) = 0.638 and the
     * width is ceil(1066.1) = 1067, so x = (1000 - 1067) / 2 = -33. SINGLEPLAYER then maps to -33
     * + round(72.05) = 39, with a width of round(311.8) = 312.
     */
    private ScaledImage scaledImage() {
        double scale = Math.max(
                (double) this.f_96543_ / IMAGE_WIDTH,
                (double) this.f_96544_ / IMAGE_HEIGHT
        );

        int scaledWidth = (int) Math.ceil(IMAGE_WIDTH * scale);
        int scaledHeight = (int) Math.ceil(IMAGE_HEIGHT * scale);

        int x = (this.f_96543_ - scaledWidth) / 2;
        int y = (this.f_96544_ - scaledHeight) / 2;

        return new ScaledImage(x, y, scaledWidth, scaledHeight, scale);
    }

    /**
     * x or y go negative when the image overflows that axis; each conversion rounds separately, so
     * an edge can shift by one pixel against the exact scale.
     */
    private record ScaledImage(int x, int y, int width, int height, double scale) {
        int toScreenX(int imageX) {
            return x + (int) Math.round(imageX * scale);
        }

        int toScreenY(int imageY) {
            return y + (int) Math.round(imageY * scale);
        }

        int toScreenSize(int imageSize) {
            return (int) Math.round(imageSize * scale);
        }
    }

    private record ImageButtonBounds(int x, int y, int width, int height) {}

    /**
     * Keeps the inherited click handling but draws nothing itself.
     */
    private static final class InvisibleTitleButton extends Button {
        private InvisibleTitleButton(int x, int y, int width, int height, Button.OnPress onPress) {
            super(x, y, width, height, Component.m_237119_(), onPress, Button.f_252438_);
        }

        @Override
        protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            // Invisible button.
            // The image rendered by GaltalinTitleScreen provides the actual visible button.
        }
    }
}
