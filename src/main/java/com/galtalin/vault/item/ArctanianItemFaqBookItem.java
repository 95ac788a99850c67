/*
 * Defines an item that opens the Patchouli book arctanias_vault:arctanian_item_faq through
 * reflection when used. If Patchouli is absent or no open method fits, the failure is printed to
 * standard error and the use still returns normally.
 */
package com.galtalin.vault.item;

import java.lang.reflect.Method;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ArctanianItemFaqBookItem extends Item {
    private static final ResourceLocation BOOK =
            new ResourceLocation("arctanias_vault", "arctanian_item_faq");

    public ArctanianItemFaqBookItem(Properties properties) {
        super(properties);
    }

    /**
     * Opens the book only when level.m_5776_() is true, and passes that same flag to
     * InteractionResultHolder.m_19092_ with the held stack.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (level.m_5776_()) {
            openPatchouliBook();
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * Gets the API through PatchouliAPI.get(), then tries every public method whose lowercased
     * name contains openbook until tryInvoke succeeds. getMethods has no fixed order, so which
     * overload runs first is not defined. Running out of methods throws NoSuchMethodException,
     * which is reported like any other failure.
     */
    private static void openPatchouliBook() {
        try {
            Class<?> apiClass = Class.forName("vazkii.patchouli.api.PatchouliAPI");
            Object api = apiClass.getMethod("get").invoke(null);

            for (Method method : api.getClass().getMethods()) {
                String name = method.getName().toLowerCase(Locale.ROOT);

                if (name.contains("openbook") && tryInvoke(api, method)) {
                    return;
                }
            }

            throw new NoSuchMethodException("No compatible Patchouli open-book method found");
        } catch (Throwable throwable) {
            System.err.println("[Galtalin's Vault] Failed to open Patchouli FAQ book: " + throwable);
        }
    }

    /**
     * Accepts three parameter shapes that all start with a ResourceLocation: (book), (book, int)
     * and (book, int, boolean), filled with 0 and false. Any other shape, or a call that throws,
     * returns false so the search continues.
     */
    private static boolean tryInvoke(Object api, Method method) {
        try {
            Class<?>[] params = method.getParameterTypes();

            if (params.length == 1 && ResourceLocation.class.isAssignableFrom(params[0])) {
                method.invoke(api, BOOK);
                return true;
            }

            if (params.length == 2 && ResourceLocation.class.isAssignableFrom(params[0]) && params[1] == int.class) {
                method.invoke(api, BOOK, 0);
                return true;
            }

            if (params.length == 3
                    && ResourceLocation.class.isAssignableFrom(params[0])
                    && params[1] == int.class
                    && params[2] == boolean.class) {
                method.invoke(api, BOOK, 0, false);
                return true;
            }

            return false;
        } catch (Throwable throwable) {
            return false;
        }
    }
}
