package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.galtalin.testkit.Host;
import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class BlacklistTaggerTest {
    private static final String COIN = "arctanias_vault:arctanian_coin";

    private static Item item(String id) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
    }

    private static String list(Player player) {
        return player.getPersistentData().m_128461_("galtalinPickupBlacklist");
    }

    private static ServerPlayer tagger(double x) {
        ServerPlayer player = Host.player(x, 64, 0);
        player.m_21008_(InteractionHand.OFF_HAND, new ItemStack(item("arctanias_vault:blacklist_tag")));
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item(COIN)));
        return player;
    }

    /** A left-click on a block toggles the main-hand id; a listed item isn't picked up; an attack toggles it back. */
    @Test
    void leftClickBlacklistsAndPickupIsRefused() {
        ServerPlayer player = tagger(-24000.5);
        player.gameMode.handleLeftClick(new BlockPos(-24000, 63, 1));
        assertEquals("[\"" + COIN + "\"]", list(player));

        ItemEntity drop = new ItemEntity(Host.overworld(), -24000.5, 64, 0.5, new ItemStack(item(COIN), 5));
        Host.overworld().m_7967_(drop);
        Host.tick(1);
        assertTrue(drop.m_6084_(), "left lying");
        assertEquals(1, player.m_150109_().m_18947_(item(COIN)));

        player.attack(Host.mob(-24001.5, 64, 0.5, 20));
        assertEquals("[]", list(player));
        Host.tick(1);
        assertEquals(6, player.m_150109_().m_18947_(item(COIN)));
    }

    /** Sneaking clears the whole list; the list survives death. */
    @Test
    void sneakClearsAndListSurvivesDeath() {
        ServerPlayer player = tagger(-24100.5);
        player.gameMode.handleLeftClick(new BlockPos(-24100, 63, 1));
        ServerPlayer fresh = Host.server().m_6846_().respawn(player, true);
        assertEquals("[\"" + COIN + "\"]", list(fresh));

        fresh.m_21008_(InteractionHand.OFF_HAND, new ItemStack(item("arctanias_vault:blacklist_tag")));
        fresh.setShiftKeyDown(true);
        fresh.gameMode.handleLeftClick(new BlockPos(-24100, 63, 1));
        assertEquals("[]", list(fresh));
        Host.server().m_6846_().remove(fresh); // respawned at the world origin: leave it to other tests
    }

    /** A survival break posts START at the click and STOP at its end: the id is toggled once. */
    @Test
    void survivalBreakTogglesOnce() {
        ServerPlayer player = tagger(-24300.5);
        BlockPos pos = new BlockPos(-24300, 64, 1);
        Host.overworld().m_7731_(pos, Blocks.f_50075_.m_49966_(), 3);
        player.gameMode.handleLeftClick(pos);
        assertTrue(player.gameMode.destroyBlock(pos));
        assertEquals("[\"" + COIN + "\"]", list(player));
    }

    /** The list also survives a clone without death (the return from the End). */
    @Test
    void listSurvivesEndReturn() {
        ServerPlayer player = tagger(-24400.5);
        player.gameMode.handleLeftClick(new BlockPos(-24400, 63, 1));
        ServerPlayer fresh = Host.server().m_6846_().respawn(player, false);
        assertEquals("[\"" + COIN + "\"]", list(fresh));
        Host.server().m_6846_().remove(fresh);
    }

    /** The client's attack swing at nothing sends the toggle packet, whose server handler toggles the same way. */
    @Test
    void attackKeyAtNothingSendsToggle() {
        ServerPlayer player = tagger(-24200.5);
        Minecraft minecraft = Minecraft.m_91087_();
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, new GameProfile(player.m_20148_(), player.m_6302_()));
        minecraft.join(level, local);
        try {
            minecraft.pressInteractionKey(0);
            assertEquals("[\"" + COIN + "\"]", list(player));
        } finally {
            minecraft.leave();
        }
    }
}
