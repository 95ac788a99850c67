/*
 * Exercises the deadman switch through the player's chat messages and two timestamps it writes
 * into the player's persistent data. One is an active-until time, and the other is a
 * cooldown-until time 60 s after it. While the switch is active, damage that would take health
 * below 4 stops at 4. Damage whose source msgId is listed in the config's excluded ids goes
 * through.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.config.ArctaniasVaultConfig;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class DeadmanSwitchTest {
    private static ServerPlayer holder(double x) {
        ServerPlayer player = Host.player(x, 64, 0);
        player.m_21008_(InteractionHand.MAIN_HAND,
                new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "deadman_switch"))));
        return player;
    }

    /**
     * Returns the text of the newest chat message; the player must already have at least one.
     */
    private static String lastChat(ServerPlayer player) {
        return player.getChatMessages().get(player.getChatMessages().size() - 1).getString();
    }

    /**
     * Counts the messages that contain the text, so a notice sent more than once shows up as a
     * count above 1.
     */
    private static long chatCount(ServerPlayer player, String text) {
        return player.getChatMessages().stream().filter(c -> c.getString().contains(text)).count();
    }

    /** Armed at low health, a hit that would go under the floor leaves health at the floor; expiry is told once. */
    @Test
    void armHoldTheFloorAndExpireOnce() {
        ServerPlayer player = holder(-26000);
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(lastChat(player).contains("only be used at 2 hearts"));

        // 4 health is 2 hearts, the level the refusal message above asks for.
        player.m_21153_(4.0F);
        long before = System.currentTimeMillis();
        player.useItem(InteractionHand.MAIN_HAND);
        CompoundTag data = player.getPersistentData();
        long activeUntil = data.m_128454_(DeadmanSwitchEvents.ACTIVE_UNTIL_KEY);
        // The active window lasts at least 7000 ms from the click, and the cooldown ends exactly
        // 60000 ms after the window does.
        assertTrue(activeUntil >= before + 7000L);
        assertEquals(activeUntil + 60000L, data.m_128454_(DeadmanSwitchEvents.COOLDOWN_UNTIL_KEY));

        player.m_21153_(10.0F);
        // From 10 health an 8-point hit would leave 2, but the floor keeps it at 4. The grace time
        // is then reset so the 50-point hit really lands.
        player.m_6469_(player.m_269291_().m_269093_(), 8.0F);
        assertEquals(4.0F, player.m_21223_());
        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269093_(), 50.0F);
        assertEquals(4.0F, player.m_21223_());

        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(lastChat(player).contains("already active"));

        // Backdating active-until by 1 ms expires the switch without waiting. Three ticks give the
        // notice time to be sent, and a count of 1 shows it is sent once, not on every tick.
        data.m_128356_(DeadmanSwitchEvents.ACTIVE_UNTIL_KEY, System.currentTimeMillis() - 1L);
        Host.tick(3);
        assertEquals(1L, chatCount(player, "Deadman Switch expired"));
        player.useItem(InteractionHand.MAIN_HAND);
        assertTrue(lastChat(player).contains("on cooldown"));
        player.f_19802_ = 0;
        // After expiry nothing holds health back: 4 minus 2 leaves 2.
        player.m_6469_(player.m_269291_().m_269093_(), 2.0F);
        assertEquals(2.0F, player.m_21223_(), "no floor once expired");
    }

    /** A source listed in the config's excluded msgIds is not held back by the floor. */
    @Test
    void excludedSourcePassesThrough() {
        ServerPlayer player = holder(-26100);
        player.m_21153_(4.0F);
        player.useItem(InteractionHand.MAIN_HAND);
        // The config value is shared, so the old value is saved here and restored in finally
        // whatever the assertion does.
        var excluded = ArctaniasVaultConfig.DEADMAN_SWITCH_EXCLUDED_SOURCE_MSG_IDS;
        Object old = excluded.get();
        try {
            excluded.set(List.of("genericKill", "magic"));
            // With the switch armed at 4, this 3-point hit must go through to 1, because its
            // source's msgId is one of the two listed.
            player.m_6469_(player.m_269291_().m_269425_(), 3.0F);
            assertEquals(1.0F, player.m_21223_());
        } finally {
            excluded.set(old);
        }
    }
}
