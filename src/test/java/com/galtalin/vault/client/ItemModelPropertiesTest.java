/*
 * Calls the item model property functions for three mod items on fresh stacks and compares the
 * values with expected curves. Two of the curves depend on a millisecond token written into the
 * stack's tag some time in the past. The third follows the wall clock.
 */
package com.galtalin.vault.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.galtalin.testkit.Host;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.client.renderer.item.ItemPropertyFunction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ItemModelPropertiesTest {
    private static Item item(String name) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", name));
    }

    private static ItemPropertyFunction property(Item item, String name) {
        // Fails with the property's name when it isn't registered.
        ItemPropertyFunction property = ItemProperties.getProperty(item, new ResourceLocation("arctanias_vault", name));
        assertNotNull(property, name + " not registered");
        return property;
    }

    /** A stack of the item whose token (a wall-clock ms stamp) was set msAgo ms ago. */
    private static float at(ItemPropertyFunction property, Item item, String tokenKey, long msAgo) {
        ItemStack stack = new ItemStack(item);
        // Stores the token as a long, set msAgo milliseconds before now.
        stack.m_41784_().m_128356_(tokenKey, System.currentTimeMillis() - msAgo);
        // Called with no level or entity and seed 0.
        return property.call(stack, null, null, 0);
    }

    /** After client setup, the three properties read back from the registered items. */
    @Test
    void propertiesRegisteredAtClientSetupGiveTheirCurves() {
        // The server start comes first, so the properties exist before they are read.
        Host.server();
        Item tech = item("arctanian_tech");
        float frame = property(tech, "tech_frame").call(new ItemStack(tech), null, null, 0);
        // A triangle wave over 4000 ms: phase 1000 gives 0.5, 2000 gives 1 and 3000 gives 0.5;
        // 0.02 allows for time passing between the two clock reads.
        long phase = Math.floorMod(System.currentTimeMillis(), 4000L);
        assertEquals(phase <= 2000 ? phase / 2000F : (4000 - phase) / 2000F, frame, 0.02F);

        Item hammer = item("arctanian_hammer");
        ItemPropertyFunction slam = property(hammer, "hammer_slam");
        // With no token the slam value is 0.
        assertEquals(0F, slam.call(new ItemStack(hammer), null, null, 0));
        assertEquals(0.9F, at(slam, hammer, "ArctanianHammerSlamToken", 500), 1e-4F);
        assertEquals(0F, at(slam, hammer, "ArctanianHammerSlamToken", 2000));
        // The hammer's property reads 0 on another item, even with the token set.
        assertEquals(0F, at(slam, item("volos_iron_verdict"), "ArctanianHammerSlamToken", 500), "other item");

        Item volo = item("volos_iron_verdict");
        ItemPropertyFunction voloSlam = property(volo, "volo_slam");
        // The volo curve reads 0.5 at 0 ms, 1.0 at 250 ms and 0 at 400 ms.
        assertEquals(0.5F, at(voloSlam, volo, "VoloIronVerdictSlamToken", 0));
        assertEquals(1.0F, at(voloSlam, volo, "VoloIronVerdictSlamToken", 250));
        assertEquals(0F, at(voloSlam, volo, "VoloIronVerdictSlamToken", 400));
    }
}
