/*
 * Tests the slot machine by placing the block in the overworld, putting coins in a player's main
 * hand and right-clicking the block through the server game mode. Each test then reads the coin
 * count, the newest chat line and the inventory. Reward pools and the enabled flag are static
 * config values that each test sets. They are reset after every test, so no pool or disabled state
 * carries into the next one. The last test calls the pool's weighted-pick and unique-draw helpers
 * directly with a seeded Random.
 */
package com.galtalin.vault.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SlotMachineTest {
    /**
     * Looks up an item by path in the mod's namespace.
     */
    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    /**
     * A raw ConfigValue lets one helper set either list-typed pool, whatever its declared element
     * type.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void rewards(ForgeConfigSpec.ConfigValue value, List<String> list) {
        value.set(list);
    }

    @BeforeEach
    void load() {
        // Runs before every test so a server exists before any registry lookup or block placement
        // in the helpers.
        Host.server();
    }

    @AfterEach
    void emptyPools() {
        // Both pools go back to empty and the machine is re-enabled, because the refusal test
        // changes these shared values.
        rewards(ArctaniasVaultConfig.SLOT_MACHINE_COMMON_REWARDS, List.of());
        rewards(ArctaniasVaultConfig.SLOT_MACHINE_JACKPOT_REWARDS, List.of());
        ArctaniasVaultConfig.SLOT_MACHINE_ENABLED.set(true);
    }

    /** A player at x holding `coins` coins in front of a slot machine at x, 64, 2. */
    private static ServerPlayer playerAtMachine(int x, int coins) {
        Block machine = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", "arctanium_slot_machine"));
        // Flag 3 places the block with neighbour updates and a client sync.
        Host.overworld().m_7731_(new BlockPos(x, 64, 2), machine.m_49966_(), 3);
        // The player stands at the machine's x centre, one and a half blocks south of it, within
        // reach of its north face.
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("arctanian_coin"), coins));
        return player;
    }

    private static InteractionResult spin(ServerPlayer player, int x) {
        BlockPos pos = new BlockPos(x, 64, 2);
        // The hit lands on the north face (z 2.0) at mid-width and mid-height, so the click takes
        // the normal block-use path.
        return player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(x + 0.5, 64.5, 2.0), Direction.NORTH, pos, false));
    }

    /**
     * Adds up stack sizes across every inventory slot, so a reward split over several stacks is
     * still counted in full.
     */
    static int count(ServerPlayer player, Item item) {
        int total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) total += stack.m_41613_();
        }
        return total;
    }

    private static String lastChat(ServerPlayer player) {
        List<Component> chat = player.getChatMessages();
        // Returns "" when no chat message has been sent yet.
        return chat.isEmpty() ? "" : chat.get(chat.size() - 1).getString();
    }

    /** Coins taken, a configured tier picked, its rewards given, the result reported; then the cooldown holds. */
    @Test
    void spinPaysAConfiguredTierAndCoolsDown() {
        // Only the jackpot pool has rewards, so the pick must land on JACKPOT, because a tier with
        // no rewards is never picked.
        rewards(ArctaniasVaultConfig.SLOT_MACHINE_JACKPOT_REWARDS, List.of("arctanias_vault:scrap,2", "arctanias_vault:arctanian_helmet,1"));
        ServerPlayer player = playerAtMachine(8000, 7);
        assertEquals(InteractionResult.SUCCESS, spin(player, 8000));
        // 7 coins minus the 3-coin cost leaves 4.
        assertEquals(4, player.m_21205_().m_41613_(), "3 coins a spin");
        // Strips each section-sign formatting code (the sign plus one character) before matching
        // plain text.
        String result = lastChat(player).replaceAll("\u00A7.", "");
        assertTrue(result.startsWith("Slot Result \u00BB JACKPOT | "), result);
        assertTrue(result.contains("2x Scrap") && result.contains("1x Arctanian Helmet"), result);
        assertEquals(1, count(player, item("arctanian_helmet")), "both unique rewards given");
        assertEquals(2, count(player, item("scrap")));

        // A second spin straight away must leave both the coins and the chat count unchanged.
        int messages = player.getChatMessages().size();
        spin(player, 8000);
        assertEquals(4, player.m_21205_().m_41613_(), "cooling down: nothing taken");
        assertEquals(messages, player.getChatMessages().size(), "and nothing said");
    }

    /** Empty lists: the pool is empty and the coins stay; too few coins for a configured pool; a pool of unknown items; disabled machine. */
    @Test
    void refusalsCostNothing() {
        // Only 2 coins, fewer than the cost, at x 8100 so this machine's cooldown is apart from
        // the other test's.
        ServerPlayer player = playerAtMachine(8100, 2);
        // With both pools empty, the empty-pool message comes back even though the player also
        // can't pay.
        spin(player, 8100);
        assertEquals("Loot pool is empty/not configured. Configure it for rewards.", lastChat(player));
        assertEquals(2, player.m_21205_().m_41613_());

        rewards(ArctaniasVaultConfig.SLOT_MACHINE_COMMON_REWARDS, List.of("arctanias_vault:scrap,1"));
        spin(player, 8100);
        assertEquals("You need 3 Arctanium Coins to use this.", lastChat(player));

        // An id that isn't registered is dropped from the pool, which leaves it empty again.
        rewards(ArctaniasVaultConfig.SLOT_MACHINE_COMMON_REWARDS, List.of("othermod:gone,1"));
        spin(player, 8100);
        assertEquals("Loot pool is empty/not configured. Configure it for rewards.", lastChat(player), "unknown items are dropped");

        ArctaniasVaultConfig.SLOT_MACHINE_ENABLED.set(false);
        spin(player, 8100);
        assertEquals("Slot machine is disabled.", lastChat(player));
        // All four refusals together took no coins.
        assertEquals(2, player.m_21205_().m_41613_());
    }

    /** The pick skips tiers with no weight or no rewards, and unique draws stop when the pool runs out. */
    @Test
    void weightedPickAndUniqueDraws() {
        SlotMachineRewardPool.Reward a = new SlotMachineRewardPool.Reward(item("scrap"), 1);
        // A tier with weight 100 but no rewards, one with rewards but weight 0, and one with
        // weight 1 and a reward.
        SlotMachineRewardPool.Tier empty = new SlotMachineRewardPool.Tier("common", 100, List.of());
        SlotMachineRewardPool.Tier zero = new SlotMachineRewardPool.Tier("rare", 0, List.of(a));
        SlotMachineRewardPool.Tier live = new SlotMachineRewardPool.Tier("uncommon", 1, List.of(a));
        // Over 20 seeds the only tier with both weight and rewards must always win.
        for (int seed = 0; seed < 20; seed++) {
            assertEquals("uncommon", SlotMachineRewardPool.weightedPick(List.of(empty, zero, live), new java.util.Random(seed)).orElseThrow().id());
        }
        // Asks for 3 unique rewards from a pool of 1 and gets just that one.
        assertEquals(1, SlotMachineRewardPool.pickUniqueRewards(List.of(a), 3, new java.util.Random()).size());
    }
}
