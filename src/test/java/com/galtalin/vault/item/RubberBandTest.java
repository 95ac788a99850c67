/*
 * Checks the rubber band's death point. Dying with a band anywhere in the inventory stores where
 * the player died, and the stored point survives the respawn clone. Using a band then snaps the
 * player back there once, even into another dimension, and clears the point. A death without a
 * band stores nothing.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class RubberBandTest {
    private static Item band() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "rubber_band"));
    }

    private static String lastChat(ServerPlayer player) {
        List<Component> chat = player.getChatMessages();
        return chat.get(chat.size() - 1).getString();
    }

    /**
     * Deals 1000 damage, enough to kill, then respawns. The returned object is the clone, while
     * the old object keeps the chat sent at death.
     */
    private static ServerPlayer dieAndRespawn(ServerPlayer player) {
        player.m_6469_(player.m_269291_().m_269093_(), 1000.0F);
        return Host.server().m_6846_().respawn(player, true);
    }

    /** A death with the band stores the point, the clone keeps it, and the band snaps back across dimensions once. */
    @Test
    void deathPointIsKeptAndSnapsBackAcrossDimensions() {
        ServerLevel nether = Host.server().m_129880_(Level.NETHER);
        ServerPlayer player = Host.player(-41999.5, 64, 0.5);
        // The nether point (10.5, 70, 20.5) with yaw 90 is where the later assertions expect the
        // band to return the player.
        player.m_8999_(nether, 10.5, 70, 20.5, 90.0F, 0.0F);
        player.m_150109_().m_36054_(new ItemStack(band()));

        ServerPlayer fresh = dieAndRespawn(player);
        // The storage message goes to the player object that died, not to the clone.
        assertEquals("§cPrime Rubber Band stored your death point.", lastChat(player));
        fresh.m_8999_(Host.overworld(), -41999.5, 64, 0.5, 0.0F, 0.0F);
        fresh.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(band()));
        // Clearing the nether's records leaves only what the snap-back itself emits.
        nether.clearRecords();

        fresh.useItem(InteractionHand.MAIN_HAND);
        assertSame(nether, fresh.m_284548_());
        assertEquals(10.5, fresh.m_20185_());
        assertEquals(70.0, fresh.m_20186_());
        assertEquals(20.5, fresh.m_20189_());
        assertEquals(90.0F, fresh.m_146908_());
        // The arrival is marked in the target dimension with an 80-count particle burst and a
        // sound.
        assertTrue(nether.getParticles().stream().anyMatch(p -> p.options() == ParticleTypes.f_123783_ && p.count() == 80));
        assertTrue(nether.getSounds().stream().anyMatch(s -> s.sound() == SoundEvents.f_11757_));
        assertEquals("§6The Rubber Band snapped you back to your last death point.", lastChat(fresh));

        fresh.useItem(InteractionHand.MAIN_HAND);
        assertEquals("§cNo stored death point yet.", lastChat(fresh), "cleared after use");
    }

    /** Without a band in the inventory at death, no point is stored. */
    @Test
    void deathWithoutBandStoresNothing() {
        ServerPlayer player = Host.player(-41899.5, 64, 0.5);
        ServerPlayer fresh = dieAndRespawn(player);
        // The key includes the player's UUID, which the respawned clone shares.
        assertFalse(fresh.getPersistentData().m_128441_("galtalin_rubber_band_back_" + fresh.m_20148_()));
        fresh.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(band()));
        fresh.useItem(InteractionHand.MAIN_HAND);
        assertEquals("§cNo stored death point yet.", lastChat(fresh));
    }
}
