/*
 * Checks the tagger's client key handler with a joined local player. The server-side copy of that
 * player holds a coin in the main hand and the tagger in the off hand. After each key press the
 * test compares the player's pickup blacklist string in persistent data with a snapshot.
 */
package com.galtalin.vault.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.galtalin.testkit.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The tagger's client key (the sending case itself is in item/BlacklistTaggerTest): only an attack at nothing with the tagger off-hand sends. */
class BlacklistTaggerKeyTest {
    private static ItemStack stack(String name) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", name)));
    }

    @Test
    void onlyAttackAtNothingWithTaggerOffHandSends() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer local = Host.client(9600.5, 64, 0.5);
        // Finds the server player by the local player's UUID.
        ServerPlayer player = Host.server().m_6846_().m_11259_(local.m_20148_());
        player.m_21008_(InteractionHand.MAIN_HAND, stack("arctanian_coin"));
        player.m_21008_(InteractionHand.OFF_HAND, stack("blacklist_tag"));
        try {
            String before = player.getPersistentData().m_128461_("galtalinPickupBlacklist");
            // This press comes before the tick; the assertion message counts it as the case with
            // no tagger.
            mc.pressInteractionKey(0);
            Host.tick(1);
            // Aimed at a block, so the attack press must not send.
            mc.f_91077_ = new BlockHitResult(new Vec3(9600.5, 64, 2), Direction.UP, new BlockPos(9600, 63, 2), false);
            mc.pressInteractionKey(0);
            mc.f_91077_ = BlockHitResult.miss(new Vec3(9600.5, 64, 2), Direction.UP, new BlockPos(9600, 63, 2));
            // Key 1 with a miss result must not send either.
            mc.pressInteractionKey(1);
            assertEquals(before, player.getPersistentData().m_128461_("galtalinPickupBlacklist"), "no tagger, a block, or the use key");
            // An attack at nothing writes the main-hand item's id as a JSON-style list.
            mc.pressInteractionKey(0);
            assertEquals("[\"arctanias_vault:arctanian_coin\"]", player.getPersistentData().m_128461_("galtalinPickupBlacklist"));
        } finally {
            // Leaves the world in finally, so a failed assertion doesn't leave the client joined.
            mc.leave();
        }
    }
}
