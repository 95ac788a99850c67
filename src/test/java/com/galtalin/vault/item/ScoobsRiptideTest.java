/*
 * Checks the riptide item. A use launches the player along its look and sets two cooldowns: the
 * vanilla item cooldown and a wall-clock deadline in the stack's tag. The use also arms a fall
 * protection in the player's persistent data. While held, the item keeps water effects up in water
 * and takes them away on land. A client overlay shades the selected hotbar slot while the cooldown
 * lasts.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ScoobsRiptideTest {
    /**
     * This tag key holds the deadline as System.currentTimeMillis milliseconds.
     */
    private static final String DEADLINE = "ScoobsRiptideRightCooldownUntilMs";

    private static Item riptide() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "scoobs_riptide"));
    }

    /** Use launches along the look, arms the launch protection, and starts the 2.5 s / 50-tick cooldown. */
    @Test
    void useLaunchesAlongLookThenCoolsDown() {
        ServerPlayer player = Host.player(-43999.5, 64, 0.5); // looking along +Z
        ItemStack stack = new ItemStack(riptide());
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        player.setOnGround(true);

        player.useItem(InteractionHand.MAIN_HAND);
        // Looking along +Z, the launch sets z motion to 1.8.
        assertEquals(1.8D, player.m_20184_().f_82481_, 1e-9);
        long until = stack.m_41783_().m_128454_(DEADLINE);
        // The deadline lies between 2000 and 2500 ms ahead, since the check runs a little after
        // the use.
        assertTrue(until > System.currentTimeMillis() + 2000 && until <= System.currentTimeMillis() + 2500);
        assertTrue(player.m_36335_().m_41519_(riptide()));
        assertEquals(1, player.getPersistentData().m_128451_("AVLaunchFallArmed"));
        // The stored value is the z motion times 1000: 1.8 × 1000 = 1800.
        assertEquals(1800L, player.getPersistentData().m_128454_("AVLaunchMotionZ1000"), "launch taken from the motion just set");
        // causeFall returns false, so a 20-block fall after the launch is absorbed.
        assertFalse(player.causeFall(20.0F), "the landing is protected");
        // Right after the use, more than 80 % of the cooldown remains.
        assertTrue(ScoobsRiptideItem.cooldownPercent(player, stack) > 0.8F);

        // Without the item cooldown, the stack's deadline still refuses the use.
        player.m_36335_().m_41524_(riptide(), 0);
        // Motion is zeroed so that any launch would show as a non-zero z.
        player.m_20334_(0, 0, 0);
        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(0.0D, player.m_20184_().f_82481_);
    }

    /** Held in water the water effects stay up; out of water they are taken away (night vision kept while protected). */
    @Test
    void heldInWaterKeepsWaterEffectsOnlyThere() {
        ServerPlayer player = Host.player(-43899.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(riptide()));
        BlockPos feet = new BlockPos(-43900, 64, 0);
        // This puts water at the player's feet. One tick lets the held-item tick apply all three
        // effects.
        Host.overworld().m_7731_(feet, Blocks.WATER.m_49966_(), 3);
        Host.tick(1);
        assertTrue(player.hasEffect(MobEffects.f_19608_));
        assertTrue(player.hasEffect(MobEffects.f_19593_));
        assertTrue(player.hasEffect(MobEffects.f_19611_));

        Host.overworld().m_7731_(feet, Blocks.f_50016_.m_49966_(), 3);
        // The protection is armed by hand. The next tick drops two effects but keeps the third
        // until the flag is set back to 0.
        player.getPersistentData().m_128405_("AVLaunchFallArmed", 1);
        Host.tick(1);
        assertFalse(player.hasEffect(MobEffects.f_19608_));
        assertFalse(player.hasEffect(MobEffects.f_19593_));
        assertTrue(player.hasEffect(MobEffects.f_19611_), "kept while the launch protection is armed");
        player.getPersistentData().m_128405_("AVLaunchFallArmed", 0);
        Host.tick(1);
        assertFalse(player.hasEffect(MobEffects.f_19611_));
    }

    /** The hotbar overlay fills the selected slot by the cooldown left (the server's stack, sent to the client). */
    @Test
    void hotbarOverlayFillsTheSelectedSlot() {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer local = Host.client(-43799.5, 64, 0.5);
        ServerPlayer player = Host.server().m_6846_().m_11259_(local.m_20148_());
        try {
            // The client and server both select slot 3, so the overlay finds the held stack in the
            // slot it draws.
            local.m_150109_().f_35977_ = 3;
            player.m_150109_().f_35977_ = 3;
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(riptide()));
            Host.tick(1);
            // Before any use there is no cooldown, so nothing of that color is drawn.
            assertTrue(minecraft.renderFrame(0, 0, 0).gui().fills.stream().noneMatch(f -> f.color() == 0x7FFFFFFF), "no cooldown, no fill");

            player.useItem(InteractionHand.MAIN_HAND);
            Host.tick(1);
            GuiGraphics gui = minecraft.renderFrame(0, 0, 0).gui();
            int width = minecraft.getWindow().m_85445_();
            int height = minecraft.getWindow().m_85446_();
            GuiGraphics.Fill fill = gui.fills.stream().filter(f -> f.color() == 0x7FFFFFFF).findFirst().orElseThrow();
            // Slots start 90 pixels left of the centre, 20 pixels apart, with a 2-pixel inset. For
            // a width of 320 this gives 160 − 90 + 60 + 2 = 132, with the fill running to 148.
            assertEquals(width / 2 - 90 + 3 * 20 + 2, fill.x1());
            assertEquals(fill.x1() + 16, fill.x2());
            // Just after the use the fill covers all 16 pixels, from height − 19 to height − 3.
            assertEquals(height - 19, fill.y1(), "nearly full cooldown fills the whole slot");
            assertEquals(height - 3, fill.y2());
        } finally {
            // Leaving here disconnects the client even when an assertion fails, so later tests
            // start without it.
            minecraft.leave();
        }
    }
}
