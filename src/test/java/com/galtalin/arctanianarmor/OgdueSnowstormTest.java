/*
 * Tests the Ogdue's Snowstorm cast on the testkit host. Holding use for 25 ticks while a mob is
 * looked at applies slowness with amplifier 3 and a freeze to mobs within 7 blocks of it, and
 * leaves the armour stand and the caster alone. The cast also sends shard particles and starts a
 * 170-tick cooldown, while a cast at nothing costs no cooldown. casting reads the client item
 * property, which is 1 during a cast and 0 once it ends.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** Ogdue's Snowstorm cast and its "casting" item property. */
class OgdueSnowstormTest {
    private static int nextSite = 1;

    private static synchronized double site() {
        return 630000.0 + 1000.0 * nextSite++;
    }

    private static Item snowstorm() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "ogdues_snowstorm"));
    }

    private static ServerPlayer wielder(double x) {
        ServerPlayer player = Host.player(x, 64, 0); // looks along +z
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(snowstorm()));
        return player;
    }

    /**
     * Called with no entity or level and seed 0, so the property value can depend only on the
     * stack passed in.
     */
    private static float casting(ItemStack stack) {
        ItemPropertyFunction property = ItemProperties.getProperty(snowstorm(),
                new ResourceLocation("arctanias_vault", "ogdue_snowstorm_casting"));
        return property.call(stack, null, null, 0);
    }

    @Test
    void aFullCastSlowsAndFreezesWhatIsWithinSevenBlocksOfTheLookedAtTarget() {
        double x = site();
        ServerLevel level = Host.overworld();
        ServerPlayer player = wielder(x);
        Mob looked = Host.mob(x, 64, 10, 20);
        // near is 5 blocks past the looked-at mob at z = 10, inside 7, while far at 18 is 8 away,
        // outside.
        Mob near = Host.mob(x, 64, 15, 20);
        // Preset to 300, above the 120 the cast gives, so the check below shows a longer existing
        // value is not cut down.
        near.m_146917_(300);
        Mob far = Host.mob(x, 64, 18, 20);
        // 2 blocks beside the looked-at mob, within reach, so only a rule for armour stands can
        // keep the effect off it.
        ArmorStand stand = new ArmorStand(level, x + 2, 64, 10);
        level.m_7967_(stand);
        // Cleared so the shard count below holds only this cast's particles.
        level.clearRecords();

        player.useItem(InteractionHand.MAIN_HAND);
        ItemStack stack = player.m_21205_();
        assertEquals(1.0F, casting(stack));
        // After 24 ticks the cooldown has not started; the 25th tick completes the cast.
        Host.tick(24);
        assertFalse(player.m_36335_().m_41519_(snowstorm()));
        Host.tick(1);

        MobEffectInstance slowness = looked.getEffect(MobEffects.f_19597_);
        assertEquals(3, slowness.getAmplifier());
        // Accepts 111 to 120, so the duration may already have counted down a few ticks from at
        // most 120.
        assertTrue(slowness.getDuration() > 110 && slowness.getDuration() <= 120);
        assertEquals(120, looked.m_146888_());
        assertEquals(3, near.getEffect(MobEffects.f_19597_).getAmplifier());
        assertEquals(300, near.m_146888_(), "a longer freeze is kept");
        assertNull(far.getEffect(MobEffects.f_19597_));
        assertNull(stand.getEffect(MobEffects.f_19597_), "armour stands are spared");
        assertNull(player.getEffect(MobEffects.f_19597_));
        long shards = level.getParticles().stream()
                .filter(p -> p.options() instanceof ItemParticleOption o && o.getItem().m_41720_() == Items.f_42363_).count();
        // The edge ring alone gives 96 shards, so a count above 96 also needs the falling field.
        assertTrue(shards > 96, "the falling field and its 96-shard edge ring: " + shards);
        assertEquals(0.0F, casting(stack), "the finished cast clears the token");

        assertTrue(player.m_36335_().m_41519_(snowstorm()));
        Host.tick(170);
        assertFalse(player.m_36335_().m_41519_(snowstorm()), "170-tick cooldown");
    }

    @Test
    void aCastAtNothingCostsNoCooldownAndAnEarlyReleaseEndsTheCastingPose() {
        double x = site();
        ServerPlayer player = wielder(x);
        player.m_146926_(-90.0F); // straight up at the empty sky

        player.useItem(InteractionHand.MAIN_HAND);
        // The full 25 ticks at the empty sky finish without a target, and no cooldown starts.
        Host.tick(25);
        assertFalse(player.m_36335_().m_41519_(snowstorm()));

        // The missing cooldown lets a second use start at once. 5 ticks in, the property reads 1,
        // and the release drops it to 0 with no tick between.
        player.useItem(InteractionHand.MAIN_HAND);
        Host.tick(5);
        assertEquals(1.0F, casting(player.m_21205_()));
        player.m_21253_(); // releaseUsingItem
        assertEquals(0.0F, casting(player.m_21205_()));
    }
}
