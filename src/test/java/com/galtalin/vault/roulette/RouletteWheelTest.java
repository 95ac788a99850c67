/*
 * Tests the roulette wheel block end to end: a spin paid with a roulette ball, the animated FRAME
 * property, the payout into the inventory or as a drop, and the parsing of the TOML loot file. All
 * tests share one loot file, at a path relative to the working directory. writeJackpotOnly fixes
 * the outcome of a spin, and the AfterEach hook deletes the file so no test sees another test's
 * file. playerAtWheel places a wheel at (x, 64, 2) with a player 1.5 blocks toward -z, and spin
 * clicks the face turned to that player.
 */
package com.galtalin.vault.roulette;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.galtalin.testkit.Host;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RouletteWheelTest {
    /** The loot file, where the game's working directory puts it. */
    private static final Path LOOT = Paths.get("config/arctanias_vault", "arctanias_vault-roulette.toml");

    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    @AfterEach
    void removeLootFile() throws Exception {
        Files.deleteIfExists(LOOT);
    }

    private static ServerPlayer playerAtWheel(int x, int balls) {
        Host.overworld().m_7731_(new BlockPos(x, 64, 2), RouletteWheelRegistration.ROULETTE_WHEEL.get().m_49966_(), 3);
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        // balls sets the size of the main-hand stack, so the tests can read that count to see
        // whether a spin took a ball.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("roulette_ball"), balls));
        return player;
    }

    private static void spin(ServerPlayer player, int x) {
        // The hit lands on the wheel's side at z 2.0, given as Direction.NORTH, which faces the
        // player standing at z 0.5.
        player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(x + 0.5, 64.5, 2.0), Direction.NORTH, new BlockPos(x, 64, 2), false));
    }

    private static void writeJackpotOnly(String reward) throws Exception {
        Files.createDirectories(LOOT.getParent());
        // The common tier has weight 50 but no rewards, so the jackpot tier at weight 3 is the
        // only tier that can pay, and the tests expect every spin to pay this entry. The entry's
        // second field is the count: "arctanias_vault:scrap,4,1" pays 4 scrap.
        Files.writeString(LOOT, "[common]\ntierWeight = 50\nrewards = []\n[jackpot]\ntierWeight = 3\nrewards = [\n  \""
                + reward + "\"\n]\n");
    }

    /** The ball is used, the spin sounds, FRAME turns over 80 ticks, then the tier's line and the reward. */
    @Test
    void spinAnimatesThenPays() throws Exception {
        Host.server();
        writeJackpotOnly("arctanias_vault:scrap,4,1");
        ServerLevel level = Host.overworld();
        ServerPlayer player = playerAtWheel(9000, 2);
        // Clearing the recorded events first makes the wheel's spin sound the first entry read
        // below.
        level.clearRecords();
        spin(player, 9000);
        assertEquals(1, player.m_21205_().m_41613_());
        assertEquals("arctanias_vault:roulette_wheel_spin",
                ForgeRegistries.SOUND_EVENTS.getKey(level.getSounds().get(0).sound()).toString());
        Set<Integer> frames = new HashSet<>();
        // Over 79 ticks the loop collects FRAME values while the wheel spins. The payout is
        // expected on tick 80, which the single tick after the checks delivers.
        for (int t = 0; t < 79; t++) {
            Host.tick(1);
            frames.add(level.m_8055_(new BlockPos(9000, 64, 2)).m_61143_(RouletteWheelBlock.FRAME));
        }
        assertTrue(frames.size() > 8, "the wheel turns: " + frames);
        assertTrue(player.getChatMessages().isEmpty(), "not paid before tick 80");
        Host.tick(1);
        Component line = player.getChatMessages().get(0);
        assertEquals("JACKPOT - 4x Scrap", line.getString());
        // The jackpot line is coloured gold.
        assertEquals(ChatFormatting.GOLD.getColor(), line.getStyle().getColor());
        assertEquals(4, count(player, item("scrap")));
    }

    /** A missing file is written with its default rewards; none of their mods is loaded here, so the pool is empty: nothing is charged. */
    @Test
    void missingFileIsWrittenWithDefaultRewardsAndEmptyPoolCostsNothing() throws Exception {
        Host.server();
        // The file is deleted again here so that the spin itself must create it.
        Files.deleteIfExists(LOOT);
        ServerPlayer player = playerAtWheel(9100, 1);
        spin(player, 9100);
        // The spin has saved the default jackpot entries to the file, even though none of their
        // items resolves here.
        assertTrue(Files.readString(LOOT).contains("[jackpot]\ntierWeight = 3\nrewards = [\n  \"inventorypets:pet_cloud,1,2\",\n"));
        assertEquals("Loot pool is empty/not configured. Configure it for rewards.", player.getChatMessages().get(0).getString());
        // With an empty pool the ball count stays at 1.
        assertEquals(1, player.m_21205_().m_41613_());
    }

    /** An item no mod registers is skipped: a pool of only such entries is empty, and the ball stays. */
    @Test
    void missingItemsAreSkipped() throws Exception {
        Host.server();
        writeJackpotOnly("othermod:gone,1,1");
        ServerPlayer player = playerAtWheel(9300, 1);
        spin(player, 9300);
        assertEquals("Loot pool is empty/not configured. Configure it for rewards.", player.getChatMessages().get(0).getString());
        assertEquals(1, player.m_21205_().m_41613_());
    }

    /** The loot file's rules: negative weights clamp to 0; unquoted, id-less or zero-count entries are dropped. */
    @Test
    void lootFileRules() throws Exception {
        Files.createDirectories(LOOT.getParent());
        // The tier header [Rare] is stored under the key rare, and its weight of -5 becomes 0. Of
        // the four entries only "a:d,2,3" is kept: "a:b,0,1" has count 0, a:c is unquoted, and
        // "nocolon,1,1" has no namespaced id.
        Files.writeString(LOOT, "[Rare]\ntierWeight = -5\nrewards = [\n  \"a:b,0,1\",\n  a:c,1,1\n  \"nocolon,1,1\"\n  \"a:d,2,3\",\n]\n");
        // load is called directly, with no server started, so the parsing is checked on its own.
        RouletteLootConfig.Snapshot snapshot = RouletteLootConfig.load();
        assertEquals(0, snapshot.weights().get("rare"));
        assertEquals(List.of("a:d,2,3"), snapshot.rewards().get("rare"));
        // The common tier, absent from this file, still gets its default weight of 50.
        assertEquals(50, snapshot.weights().get("common"), "defaults for the rest");
    }

    /** A player who left before the end: the reward pops out above the wheel. A second click while it spins costs nothing. */
    @Test
    void offlinePlayerRewardDropsAboveTheWheel() throws Exception {
        Host.server();
        writeJackpotOnly("arctanias_vault:scrap,2,5");
        ServerPlayer player = playerAtWheel(9200, 3);
        spin(player, 9200);
        // With this persistent long set to 0, the second click is refused because the wheel is
        // still spinning, which is what the assertion message states.
        player.getPersistentData().m_128356_("galtalinRouletteNextUse", 0L);
        spin(player, 9200);
        assertEquals(2, player.m_21205_().m_41613_(), "already spinning: no ball taken");
        // Removing the player from the server's player list before the 80 ticks end sends the
        // reward into the world instead of the inventory.
        Host.server().m_6846_().remove(player);
        Host.tick(80);
        // The box covers the wheel at (9200, 64, 2) with a block of margin on each side, up to y
        // 67. The single drop must carry all 2 scrap.
        List<ItemEntity> drops = Host.overworld().m_6443_(ItemEntity.class, new AABB(9199, 64, 1, 9202, 67, 4),
                e -> e.m_32055_().m_150930_(item("scrap")));
        assertEquals(1, drops.size());
        assertEquals(2, drops.get(0).m_32055_().m_41613_());
        assertFalse(drops.get(0).m_20186_() < 65.0, "one block above the wheel");
    }

    /**
     * Adds up the counts of every inventory slot that holds the item, so a reward split across
     * several stacks still totals correctly.
     */
    static int count(ServerPlayer player, Item item) {
        int total = 0;
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item)) total += stack.m_41613_();
        }
        return total;
    }
}
