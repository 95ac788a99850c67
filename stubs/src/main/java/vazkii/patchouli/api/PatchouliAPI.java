// Stand-in for the host class vazkii.patchouli.api.PatchouliAPI: a plain replacement, not the original.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import vazkii.patchouli.client.book.ClientBookRegistry;

/** Patchouli's entry point for other mods (reached here by class name, through get()). */
public final class PatchouliAPI {
    private static final PatchouliAPI INSTANCE = new PatchouliAPI();

    private PatchouliAPI() {
    }

    public static PatchouliAPI get() {
        return INSTANCE;
    }

    /** Opens the book with this id at its landing page, on the client. */
    public void openBookGUI(ResourceLocation book) {
        ClientBookRegistry.INSTANCE.displayBookGui(book, null, 0);
    }
}
