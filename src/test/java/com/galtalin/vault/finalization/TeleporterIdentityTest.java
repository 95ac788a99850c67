/*
 * Checks that the retired teleporter id now resolves to the crude teleporter in both the item and
 * block registries. It covers two routes: loading a registry snapshot, and building a stack from a
 * saved tag. An unrelated unknown id must still be reported back as missing.
 */
package com.galtalin.vault.finalization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.galtalin.testkit.Host;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

class TeleporterIdentityTest {
    private static final ResourceLocation OLD = new ResourceLocation("arctanias_vault", "teleporter");
    private static final ResourceLocation NEW = new ResourceLocation("arctanias_vault", "crude_teleporter");

    /** A save naming the old teleporter ids loads them as the crude teleporter; other missing ids stay missing. */
    @Test
    void oldTeleporterIdsRemapToCrudeTeleporter() {
        Host.server();
        ResourceLocation gone = new ResourceLocation("arctanias_vault", "jack_daniels");
        // loadSnapshot returns the ids it could not place. OLD is remapped and NEW exists, so only
        // the made-up id comes back; the block registry gets OLD alone and must return an empty
        // list.
        assertEquals(List.of(gone), ForgeRegistry.of(ForgeRegistries.Keys.ITEMS).loadSnapshot(List.of(OLD, NEW, gone)));
        assertEquals(List.of(), ForgeRegistry.of(ForgeRegistries.Keys.BLOCKS).loadSnapshot(List.of(OLD)));

        assertSame(ForgeRegistries.BLOCKS.getValue(NEW), ForgeRegistries.BLOCKS.getValue(OLD));
        CompoundTag saved = new CompoundTag();
        saved.m_128359_("id", OLD.toString());
        saved.m_128344_("Count", (byte) 2);
        // The tag carries the old id and a count of 2, so the stack built from it must be the new
        // item and keep both counts intact.
        ItemStack loaded = ItemStack.m_41712_(saved);
        assertSame(ForgeRegistries.ITEMS.getValue(NEW), loaded.m_41720_());
        assertEquals(2, loaded.m_41613_());
    }
}
