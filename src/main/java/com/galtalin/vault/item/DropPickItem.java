/*
 * Pickaxe that opens a stored-drops menu on right-click in the air or on a block, and lists a
 * stored-drop count plus configurable tooltip lines. openDropPickMenu is the shared gate for both
 * use paths: the config switch, sneaking and the server side all decide whether the screen opens.
 * On the server it opens the menu through NetworkHooks and writes the used hand into the open
 * buffer, so the menu is bound to the stack in that hand. Tooltip colours are ChatFormatting names
 * read from config, with a fallback when a name is unknown.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultEditableConfig;
import com.galtalin.vault.menu.DropPickMenu;
import com.galtalin.vault.storage.DropPickStorage;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.Tier;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class DropPickItem extends PickaxeItem {
    public DropPickItem(Tier tier, int attackDamage, float attackSpeed, Properties properties) {
        super(tier, attackDamage, attackSpeed, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        openDropPickMenu(level, player, hand);
        // The same holder is returned whether or not the menu opened, so air use does not fall
        // back to the superclass behaviour.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // Only an opened menu ends the block use here; when sneaking, when the menu is disabled or
        // on the client side, the normal pickaxe block use runs instead.
        if (openDropPickMenu(level, context.m_43723_(), context.m_43724_())) {
            return InteractionResult.m_19078_(level.m_5776_());
        }
        return super.m_6225_(context);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> lines, TooltipFlag flag) {
        // The count comes from DropPickStorage reading this stack, so each pickaxe stack shows its
        // own total.
        long totalDrops = DropPickStorage.totalCount(stack);

        String defaultStoredDropsColor = "DARK_PURPLE";
        String storedDropsColorName = ArctaniasVaultEditableConfig.getString(
            "items.asymptotic_pocket_pickaxe",
            "stored_drops_label_color",
            defaultStoredDropsColor
        );
        // A blank, NONE or unknown configured colour name falls back to dark purple.
        ChatFormatting storedDropsColor = colorByName(storedDropsColorName, ChatFormatting.DARK_PURPLE);

        lines.add(Component.m_237113_(totalDrops + " stored drops")
            .m_130940_(storedDropsColor));
        addConfiguredDropPickTooltip(lines);
    }

    /**
     * Returns true only when a server player had the screen opened; the client-side call always
     * returns false even when the menu is enabled.
     */
    public static boolean openDropPickMenu(Level level, Player player, InteractionHand hand) {
        if (!ArctaniasVaultEditableConfig.dropPickMenuEnabled()) {
            return false;
        }

        // Do not open the menu while crouching.
        if (player.m_6144_()) {
            return false;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            // The buffer writer adds the hand to the open request, and the provider builds the
            // server menu for the same hand.
            NetworkHooks.openScreen(
                serverPlayer,
                new SimpleMenuProvider(
                    (containerId, inventory, menuPlayer) -> createDropPickMenu(hand, containerId, inventory, menuPlayer),
                    Component.m_237115_("menu.arctanias_vault.asymptotic_pocket_pickaxe")
                ),
                buffer -> writeHand(hand, buffer)
            );
            return true;
        }
        return false;
    }

    private static void addConfiguredDropPickTooltip(List<Component> tooltip) {
        if (tooltip == null) {
            return;
        }
        final String section = "items.asymptotic_pocket_pickaxe";
        final String keyName = "asymptotic_pocket_pickaxe";

        // Both the section flag, which defaults to on, and the per-key tooltip switch must be on
        // for any configured line to be added.
        if (!ArctaniasVaultEditableConfig.getBoolean(section, "tooltip_enabled", true) || !ArctaniasVaultEditableConfig.tooltipEnabled(keyName)) {
            return;
        }
        for (String line : ArctaniasVaultEditableConfig.tooltipLines(keyName)) {
            // Null and whitespace-only lines are skipped, so a padded config list adds no empty
            // tooltip rows.
            if (line == null || line.trim().isEmpty()) {
                continue;
            }
            tooltip.add(toComponent(line));
        }
    }

    private static Component toComponent(String raw) {
        // Supports an optional "COLOR|Text" prefix; an unknown color leaves the text unstyled.
        String colorName = null;
        String text = raw;
        // Only the first '|' splits the line: "GOLD|Shiny" gives gold "Shiny", "|Shiny" gives
        // unstyled "Shiny", and "a|b|c" gives unstyled "b|c" because "a" names no colour.
        int sep = raw.indexOf('|');
        if (sep >= 0) {
            colorName = raw.substring(0, sep).trim();
            text = raw.substring(sep + 1);
        }
        MutableComponent comp = Component.m_237113_(text);
        if (colorName != null && !colorName.equalsIgnoreCase("NONE") && !colorName.isEmpty()) {
            ChatFormatting fmt = colorByName(colorName, null);
            if (fmt != null) {
                comp = comp.m_130940_(fmt);
            }
        }
        return comp;
    }

    private static ChatFormatting colorByName(String name, ChatFormatting fallback) {
        if (name == null || name.trim().isEmpty() || name.equalsIgnoreCase("NONE")) {
            return fallback;
        }
        try {
            // Names are trimmed and upper-cased with the ROOT locale, so " gold " maps to GOLD;
            // style names such as BOLD are also accepted because they share the same enum.
            return ChatFormatting.valueOf(name.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }

    private static void writeHand(InteractionHand hand, FriendlyByteBuf buffer) {
        // Writes the hand into the extra data sent with the screen-open request.
        buffer.m_130068_(hand);
    }

    private static AbstractContainerMenu createDropPickMenu(InteractionHand hand, int containerId, Inventory inventory, Player player) {
        // The menu is tied to the hand and the player's inventory, so it works on the stack held
        // in that hand.
        return new DropPickMenu(containerId, inventory, hand);
    }
}
