/*
 * Subscribes to Forge item tooltip events and forwards each one to ArctaniasVaultTooltipRuntime,
 * which calls this class's private helpers back by reflection: removeOldHardcodedTooltipLines,
 * then addTooltip and addBrandTooltipAtTop. Because they are reached by name and exact parameter
 * types, renaming them or changing their signatures makes the runtime skip them silently.
 * Configured lines use a "COLOR|text" form that toComponent turns into a plain-text Component
 * colored by ChatFormatting name.
 */
package com.galtalin.vault.event;

import com.galtalin.vault.config.ArctaniasVaultEditableConfig;
import com.galtalin.vault.config.ArctaniasVaultTooltipRuntime;

import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class KubeJsTooltipEvents {
    static {
        // Runs once when the class is initialized, which happens before its event handler can run,
        // so config values are loaded before addTooltip reads them.
        ArctaniasVaultEditableConfig.loadNow();
    }

    private KubeJsTooltipEvents() {}

    @SubscribeEvent
    public static void itemTooltips(ItemTooltipEvent event) {
        ArctaniasVaultTooltipRuntime.itemTooltips(event);
    }

    /**
     * Any RuntimeException from item.get() or the stack check yields false rather than
     * propagating.
     */
    private static boolean matches(ItemStack stack, RegistryObject<? extends Item> item) {
        if (stack == null || item == null) return false;
        try {
            return stack.m_150930_(item.get());
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Returns true on the first matching entry; an empty collection gives false.
     */
    private static boolean matchesAny(ItemStack stack, Collection<? extends RegistryObject<? extends Item>> items) {
        if (stack == null || items == null) return false;
        for (RegistryObject<? extends Item> item : items) {
            if (matches(stack, item)) return true;
        }
        return false;
    }

    // Intentionally a no-op; no brand line is added.
    private static void addBrandTooltipAtTop(List<Component> tooltip) {}

    /**
     * Replaces the first line with a plain-text copy in the given color, dropping its previous
     * style; a blank, NONE or unknown name falls back to AQUA.
     */
    private static void styleName(List<Component> tooltip, String fallbackColor) {
        if (tooltip == null || tooltip.isEmpty()) return;
        String original = tooltip.get(0) == null ? "" : tooltip.get(0).getString();
        if (original == null || original.isEmpty()) return;
        tooltip.set(0, Component.m_237113_(original).m_130940_(colorByName(fallbackColor, ChatFormatting.AQUA)));
    }

    private static void styleStaffModeLine(List<Component> tooltip) {
        if (tooltip == null) return;
        // Reads mode_label_color under items.arctanian_staff, defaulting to DARK_PURPLE; an
        // unrecognized name also falls back to DARK_PURPLE.
        ChatFormatting color = colorByName(ArctaniasVaultEditableConfig.getString("items.arctanian_staff", "mode_label_color", "DARK_PURPLE"), ChatFormatting.DARK_PURPLE);

        for (int i = 0; i < tooltip.size(); i++) {
            Component component = tooltip.get(i);
            if (component == null) continue;
            String text = component.getString();
            if (text == null) continue;

            // Colors every line starting with "Mode:", e.g. "Mode: Pickaxe".
            if (text.startsWith("Mode:")) {
                tooltip.set(i, Component.m_237113_(text).m_130940_(color));
            }
        }
    }

    private static void addTooltip(List<Component> tooltip, String shortId) {
        if (tooltip == null || shortId == null) return;
        // A disabled id adds nothing, leaving the tooltip untouched.
        if (!ArctaniasVaultEditableConfig.tooltipEnabled(shortId)) return;

        List<String> lines = ArctaniasVaultEditableConfig.tooltipLines(shortId);
        // The staff-specific rewrites below apply only when shortId is exactly arctanian_staff.
        boolean isStaff = "arctanian_staff".equals(shortId);

        for (String line : lines) {
            if (line == null || line.trim().isEmpty()) continue;

            if (isStaff) {
                String plain = tooltipText(line);
                // Compares the text after any color prefix, so prefixed and unprefixed forms match
                // alike; this line is dropped, and the two below are replaced by fixed GRAY lines.
                if ("No recipe yet. Intended for creative testing and Arctanium rewards.".equals(plain)) continue;
                if ("~hift-right-click to cycle abilities.".equals(plain)) line = "GRAY|Shift-right-click to cycle abilities.";
                if ("~ight-click to use selected ability.".equals(plain)) line = "GRAY|Right-click to use selected ability.";
            }

            tooltip.add(toComponent(line));
        }
    }

    /**
     * Returns everything after the first bar: "GOLD|Hello" gives "Hello", "A|b|c" gives "b|c", and
     * a line with no bar is returned whole.
     */
    private static String tooltipText(String line) {
        int separator = line.indexOf('|');
        return separator >= 0 ? line.substring(separator + 1) : line;
    }

    /**
     * Splits at the first bar: "red|Fast" gives color RED and content "Fast"; "|Fast" has an empty
     * name and stays unstyled, an unknown name also leaves it unstyled, and a line with no bar is
     * used whole as content.
     */
    private static Component toComponent(String line) {
        String colorName = null;
        String content = line;
        int separator = line.indexOf('|');

        if (separator >= 0) {
            colorName = line.substring(0, separator).trim();
            content = line.substring(separator + 1);
        }

        MutableComponent component = Component.m_237113_(content);
        if (colorName != null && !colorName.equalsIgnoreCase("NONE") && !colorName.isEmpty()) {
            ChatFormatting color = colorByName(colorName, null);
            if (color != null) component = component.m_130940_(color);
        }

        return component;
    }

    /**
     * Trims and upper-cases with Locale.ROOT, so " dark_aqua " gives DARK_AQUA; blank, NONE or
     * unknown names return the fallback, which may be null.
     */
    private static ChatFormatting colorByName(String name, ChatFormatting fallback) {
        if (name == null || name.trim().isEmpty() || name.equalsIgnoreCase("NONE")) return fallback;
        try {
            return ChatFormatting.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return fallback;
        }
    }


    // Removes hardcoded tooltip lines left over from older builds.
    private static void removeOldHardcodedTooltipLines(List<Component> tooltip) {
        if (tooltip == null || tooltip.isEmpty()) return;
        // removeIf needs a mutable list; every line matching the predicate is removed, not just
        // the first.
        tooltip.removeIf(KubeJsTooltipEvents::isOldHardcodedTooltipLine);
    }

    /**
     * Matches only on exact flattened text, so a line with extra spaces or surrounding text is
     * kept.
     */
    private static boolean isOldHardcodedTooltipLine(Component component) {
        if (component == null) return false;

        String text = component.getString();
        return "~hift-right-click to cycle abilities.".equals(text)
                || "~ight-click to use selected ability.".equals(text)
                || "No recipe yet. Intended for creative testing and Arctanium rewards.".equals(text)
                || "Galtalin's Vault".equals(text)
                || "Arctanias Vault".equals(text);
    }
}
