/*
 * On use, the server consumes one cache and gives a reward rolled by rollReward. With 80% chance
 * the reward is 3 to 9 coins; otherwise it is a random weapon from the id list, looked up in the
 * item registry, with coins as the fallback. A reward that does not fit in the inventory is
 * dropped near the player.
 */
package com.galtalin.vault.item;

import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

public class BlindWeaponCacheItem extends Item {

    private static final String MODID = "arctanias_vault";
    /**
     * Names inside the mod namespace; rollReward joins each one with MODID to look up the item.
     */
    private static final String[] PLAYER_WEAPON_IDS = new String[] {
            "ogdues_snowstorm",
            "devil_sword_conin",
            "nixy_striker",
            "nono_deathsickle",
            "hennis_blade",
            "volos_iron_verdict",
            "scoobs_riptide",
            "ryzes_ravager",
            "draconian",
            "obsidian_ripstick",
            "bats_draupnir"
    };

    public BlindWeaponCacheItem(final Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(final Level level, final Player player, final InteractionHand hand) {
        final ItemStack stack = player.m_21120_(hand);

        // The roll and the stack change happen only on the server; the client gets the same sided
        // result with no reward.
        if (!level.m_5776_()) {
            final ItemStack reward = rollReward();
            // When the inventory cannot take the reward, it is dropped instead.
            if (!player.m_36356_(reward)) {
                player.m_36176_(reward, false);
            }
            stack.m_41774_(1);
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    private static ItemStack rollReward() {
        final ThreadLocalRandom rng = ThreadLocalRandom.current();
        if (rng.nextDouble() < 0.80d) {
            return coinReward(rng);
        }

        // Random picks, one per weapon id, before falling back to coins
        for (int i = 0; i < PLAYER_WEAPON_IDS.length; i++) {
            final String id = PLAYER_WEAPON_IDS[rng.nextInt(PLAYER_WEAPON_IDS.length)];
            final Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(MODID, id));
            if (item != null) {
                return new ItemStack(item, 1);
            }
        }

        return coinReward(rng);
    }

    private static ItemStack coinReward(final ThreadLocalRandom rng) {
        final Item coin = ForgeRegistries.ITEMS.getValue(new ResourceLocation(MODID, "arctanian_coin"));
        // nextInt(7) returns 0 to 6, so the stack holds 3 to 9 coins.
        return new ItemStack(coin, 3 + rng.nextInt(7));
    }
}
