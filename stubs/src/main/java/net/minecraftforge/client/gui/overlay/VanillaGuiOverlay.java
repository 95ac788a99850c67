// Stand-in for the host class net.minecraftforge.client.gui.overlay.VanillaGuiOverlay: a plain replacement, not the original.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** The game's own HUD overlays. */
public enum VanillaGuiOverlay {
    HOTBAR("hotbar");

    private final NamedGuiOverlay type;

    VanillaGuiOverlay(String path) {
        this.type = new NamedGuiOverlay(new ResourceLocation("minecraft", path));
    }

    public ResourceLocation id() {
        return type.id();
    }

    /** The overlay as posted in RenderGuiOverlayEvent. */
    public NamedGuiOverlay type() {
        return type;
    }
}
