package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.galtalin.testkit.Host;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class BatsDraupnirTest {
    private static Item draupnir() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "bats_draupnir"));
    }

    /** Use charges with the throw model; release throws; a toxic hit leaves a cloud that roots, slows and hurts. */
    @Test
    void chargeThrowAndToxinCloud() {
        ServerPlayer player = Host.player(-23000.5, 64, 0.5); // facing +Z
        ItemStack stack = new ItemStack(draupnir());
        stack.m_41784_().m_128405_("BatsDraupnirToxinCycle", 5); // five throws done: the next one is toxic
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        Mob target = Host.mob(-23000.5, 64, 4.5, 100);

        player.useItem(InteractionHand.MAIN_HAND);
        assertEquals(12021, stack.m_41783_().m_128451_("CustomModelData"));
        assertTrue(player.m_6117_());
        Host.tick(12);
        player.m_21253_();
        assertFalse(stack.m_41783_().m_128441_("CustomModelData"));
        assertTrue(player.m_21205_().m_41619_(), "the thrown item left the hand");
        assertTrue(player.m_36335_().m_41519_(draupnir()));
        assertFalse(Host.overworld().m_6443_(Display.ItemDisplay.class, player.m_20191_().m_82400_(3), e -> true).isEmpty());

        Host.tick(3); // the throw reaches the target
        assertTrue(target.m_21223_() <= 95.0F, "hit by the throw");
        MobEffectInstance slow = target.getEffect(MobEffects.f_19597_);
        assertNotNull(slow, "the cloud slows");
        assertEquals(255, slow.getAmplifier());
        assertEquals(0.0D, target.m_20184_().m_82553_(), 1e-9);
        float afterThrow = target.m_21223_();
        Host.tick(40);
        assertTrue(target.m_21223_() <= afterThrow - 5.0F, "the cloud hurts for 5");
        float atEnd = target.m_21223_();
        target.f_19802_ = 0;
        Host.tick(20);
        assertEquals(atEnd, target.m_21223_(), "the cloud is gone after 40 steps");
    }

    /** The cycle: of every six releases, the sixth is toxic. */
    @Test
    void sixthOfEverySixReleasesIsToxic() {
        Host.server(); // the mod loaded, so the id finds the item
        ItemStack stack = new ItemStack(draupnir());
        List<Boolean> toxic = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            BatsDraupnirToxinHooks.prepareForRelease(stack);
            toxic.add(BatsDraupnirToxinHooks.isToxicProjectile(stack));
        }
        assertEquals(List.of(false, false, false, false, false, true, false), toxic);
    }

    /** The throw model is cleared on a tick where the holder is not using the item. */
    @Test
    void inventoryTickClearsModelWhenNotUsing() {
        ServerPlayer player = Host.player(-23100, 64, 0);
        ItemStack stack = new ItemStack(draupnir());
        stack.m_41784_().m_128405_("CustomModelData", 12021);
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        Host.tick(1);
        assertFalse(stack.m_41783_().m_128441_("CustomModelData"));
    }
}
