/*
 * Lets a player holding the tagger item in the other hand toggle the main-hand item's registry id
 * on a personal pickup blacklist, either by starting a left click on a block or by attacking an
 * entity. Sneaking clears the whole list when the config allows it. The list is stored in the
 * player's persistent data as a JSON array string. Every helper parses that string again and
 * writes the whole list back, and an unreadable value is reset to "[]". onItemPickup cancels
 * pickups of listed ids, and onPlayerClone copies the string to the new player entity.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.KubeJsItems;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.EntityItemPickupEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class BlacklistTaggerEvents {
    private static final Gson GSON = new Gson();
    /**
     * Persistent-data key under which the blacklist is stored as JSON text, for example
     * ["minecraft:dirt"].
     */
    private static final String BLACKLIST_DATA_KEY = "galtalinPickupBlacklist";

    private BlacklistTaggerEvents() {
    }

    @SubscribeEvent
    public static void onLeftClickBlock(final PlayerInteractEvent.LeftClickBlock event) {
        // Client-side clicks are ignored, so the list is changed and messages are sent only on the
        // server.
        if (event.getLevel().m_5776_()) {
            return;
        }
        // Only the start of a click toggles the entry; without this check, the other actions of
        // the same click would toggle it again.
        if (event.getAction() != PlayerInteractEvent.LeftClickBlock.Action.START) {
            return;
        }
        if (event.getEntity() instanceof ServerPlayer player) {
            handleBlacklistToggle(player);
        }
    }

    @SubscribeEvent
    public static void onAttackEntity(final AttackEntityEvent event) {
        // Any attack by a server player also toggles, and handleBlacklistToggle applies the same
        // checks here.
        if (event.getEntity() instanceof ServerPlayer player) {
            handleBlacklistToggle(player);
        }
    }

    @SubscribeEvent
    public static void onItemPickup(final EntityItemPickupEvent event) {
        if (!ArctaniasVaultConfig.BLACKLIST_TAGGER_ENABLED.get()) {
            return;
        }

        final Player player = event.getEntity();
        final ItemStack item = event.getItem().m_32055_();
        if (item.m_41619_()) {
            return;
        }

        final String itemId = getItemId(item);
        if (itemId.isEmpty()) {
            return;
        }
        if (!isBlacklisted(player, itemId)) {
            return;
        }

        // A cancelled pickup leaves the item entity in the world.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onPlayerClone(final PlayerEvent.Clone event) {
        // Every clone copies the list, as its raw JSON string. A missing key is left missing
        // on the new player.
        final Player oldP = event.getOriginal();
        final Player newP = event.getEntity();
        // Every clone copies the list as its raw JSON string, and a missing key stays missing on
        // the new player.
        if (oldP.getPersistentData().m_128441_(BLACKLIST_DATA_KEY)) {
            newP.getPersistentData().m_128359_(BLACKLIST_DATA_KEY, oldP.getPersistentData().m_128461_(BLACKLIST_DATA_KEY));
        }
    }

    public static void handleBlacklistToggle(final ServerPlayer player) {
        if (!ArctaniasVaultConfig.BLACKLIST_TAGGER_ENABLED.get()) {
            return;
        }

        // Nothing happens unless the tagger is in the other hand.
        if (!player.m_21206_().m_150930_(KubeJsItems.BLACKLIST_TAG.get())) {
            return;
        }

        // When sneak-clearing is disabled in the config, a sneaking player falls through to the
        // normal toggle.
        if (player.m_6047_() && ArctaniasVaultConfig.BLACKLIST_TAGGER_ALLOW_SNEAK_CLEAR.get()) {
            clearBlacklist(player);
            blacklistMessage(player, "Cleared all blacklisted pickup items.");
            return;
        }

        final ItemStack main = player.m_21205_();
        // An empty main hand, or a second tagger in it, only shows the help text.
        if (main.m_41619_() || main.m_150930_(KubeJsItems.BLACKLIST_TAG.get())) {
            blacklistMessage(player, "Hold the item you want to blacklist in your main hand. Sneak + left click to clear all blacklists.");
            return;
        }

        final String itemId = getItemId(main);
        if (itemId.isEmpty()) {
            return;
        }

        // The same click adds an absent id and removes a present one.
        if (isBlacklisted(player, itemId)) {
            removeBlacklist(player, itemId);
            blacklistMessage(player, "Whitelisted pickup for " + itemId + ".");
        } else {
            addBlacklist(player, itemId);
            blacklistMessage(player, "Blacklisted pickup for " + itemId + ". Sneak + left click to clear all blacklists.");
        }
    }

    /**
     * Reading the list creates the key with "[]" when it is missing. Null elements are skipped,
     * and an element that cannot be read as a string throws, which resets the stored list to "[]".
     */
    private static List<String> getBlacklistArray(final Player player) {
        if (!player.getPersistentData().m_128441_(BLACKLIST_DATA_KEY)) {
            player.getPersistentData().m_128359_(BLACKLIST_DATA_KEY, "[]");
        }
        final String raw = player.getPersistentData().m_128461_(BLACKLIST_DATA_KEY);

        final List<String> output = new ArrayList<>();
        try {
            final JsonElement parsed = JsonParser.parseString(raw);
            if (!parsed.isJsonArray()) {
                player.getPersistentData().m_128359_(BLACKLIST_DATA_KEY, "[]");
                return output;
            }
            final JsonArray arr = parsed.getAsJsonArray();
            for (final JsonElement element : arr) {
                if (element == null || element.isJsonNull()) {
                    continue;
                }
                output.add(element.getAsString());
            }
            return output;
        } catch (final Exception ignored) {
            player.getPersistentData().m_128359_(BLACKLIST_DATA_KEY, "[]");
            return new ArrayList<>();
        }
    }

    /**
     * Replaces the stored string with the whole list in JSON form.
     */
    private static void saveBlacklistArray(final Player player, final List<String> array) {
        player.getPersistentData().m_128359_(BLACKLIST_DATA_KEY, GSON.toJson(array));
    }

    private static boolean isBlacklisted(final Player player, final String itemId) {
        return getBlacklistArray(player).contains(itemId);
    }

    private static void addBlacklist(final Player player, final String itemId) {
        final List<String> array = getBlacklistArray(player);
        // The id is added only if it is absent, so the list holds no duplicates and nothing is
        // written when the id is already there.
        if (!array.contains(itemId)) {
            array.add(itemId);
            saveBlacklistArray(player, array);
        }
    }

    private static void removeBlacklist(final Player player, final String itemId) {
        final List<String> array = getBlacklistArray(player);
        // Removes the first matching entry and saves only when something was removed.
        if (array.remove(itemId)) {
            saveBlacklistArray(player, array);
        }
    }

    private static void clearBlacklist(final Player player) {
        saveBlacklistArray(player, new ArrayList<>());
    }

    private static void blacklistMessage(final Player player, final String message) {
        player.m_213846_(Component.m_237113_(message).m_130940_(ChatFormatting.GOLD));
    }

    /**
     * Gives the id in namespace:path form, or an empty string for an empty stack or an item with
     * no registry key.
     */
    private static String getItemId(final ItemStack stack) {
        if (stack.m_41619_()) {
            return "";
        }
        final ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return id == null ? "" : id.toString();
    }
}
