/*
 * Checks the client side of a vault. A vault is placed and filled on the server and its door is
 * opened. The last block-entity update packet sent to the player for the anchor is then replayed
 * into a fresh client copy of the block entity. The copy's display stacks are drawn through the
 * client's block-entity renderer, and the tests inspect the item renders it records. render works
 * on what openVaultOnClient returns, so it only sees what the update packet put on the client
 * copy.
 */
package com.galtalin.vault.asymptotic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** The block entity's update carries the display stacks; the client's pile renderers draw them. */
class AsymptoticVaultRenderTest {
    /** Places the vault item at x, fills it with the given stacks, opens the door, and returns the client copy of the anchor as the update packet built it. */
    private static AsymptoticVaultBlockEntity openVaultOnClient(String vaultItem, int x, List<ItemStack> contents) {
        // The player stands at x+0.5, 64, 0.5, the spot AsymptoticVaultTest.place expects, so the
        // anchor lands at x, 64, 3.
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        AsymptoticVaultTest.place(player, x, new ItemStack(AsymptoticVaultTest.item(vaultItem)));
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(x, 64, 3);
        AsymptoticVaultBlockEntity vault = (AsymptoticVaultBlockEntity) level.m_7702_(anchor);
        AsymptoticVaultStorage.VaultRecord record = vault.getRecord();
        // Clearing the record first leaves only the given stacks, dropping any entries that
        // placement put there.
        record.entries.clear();
        for (ItemStack stack : contents) {
            AsymptoticVaultStorage.get(level).deposit(record, stack);
        }
        AsymptoticVaultTest.sneakClick(player, anchor);
        // 61 ticks runs one tick past the 60-tick door opening before the sent packets are read.
        Host.tick(61);

        ClientboundBlockEntityDataPacket update = null;
        // The loop keeps overwriting update, so if several updates for the anchor were sent, the
        // last one is used.
        for (Packet<?> packet : player.f_8906_.getSentPackets()) {
            if (packet instanceof ClientboundBlockEntityDataPacket data && data.getPos().equals(anchor)) {
                update = data;
            }
        }
        // The client level gets the server's block state at the anchor so it holds a matching
        // block entity, and the packet then supplies that entity's data, with null passed for the
        // connection.
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        client.m_7731_(anchor, level.m_8055_(anchor), 3);
        AsymptoticVaultBlockEntity copy = (AsymptoticVaultBlockEntity) client.m_7702_(anchor);
        copy.onDataPacket(null, update);
        return copy;
    }

    private static List<ItemRenderer.Rendered> render(AsymptoticVaultBlockEntity vault) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The renderer's record is cleared first so the returned list holds only this call's
        // renders.
        minecraft.m_91291_().clearRendered();
        BlockPos pos = vault.m_58899_();
        // The camera sits one block above and three north of the vault: for an anchor at 23200,
        // 64, 3 it is at 23200, 65, 0. The render call must report success.
        assertTrue(minecraft.m_167982_().render(vault, 0.0F, new PoseStack(), minecraft.m_91269_().m_110104_(),
                new Vec3(pos.m_123341_(), pos.m_123342_() + 1, pos.m_123343_() - 3)));
        // List.copyOf takes a snapshot, so the result does not depend on the renderer's list
        // staying as it is.
        return List.copyOf(minecraft.m_91291_().rendered());
    }

    @Test
    void updateCarriesUpTo280StacksAndThePileIsDrawn() {
        // Gives 300 stacks with counts 1 to 300, each renamed differently, so every one is a kind
        // of its own.
        List<ItemStack> books = new java.util.ArrayList<>();
        for (int i = 0; i < 300; i++) {
            ItemStack book = new ItemStack(Items.f_42517_, i + 1);
            book.m_41714_(Component.m_237113_("Volume " + i));
            books.add(book);
        }
        AsymptoticVaultBlockEntity copy = openVaultOnClient("asymptotic_vault", 23000, books);
        List<ItemStack> shown = copy.getVisualStacks();
        // Only 280 kinds are shown, and shown stack i keeps a drawn count of i+1 up to 5. Index 0
        // gives 1 and index 2 gives 3. Index 279 would be 280 and is cut to 5, while its
        // ArctaniasVaultVisualCount tag still carries 280.
        assertEquals(280, shown.size());
        assertEquals(1, shown.get(0).m_41613_());
        assertEquals(3, shown.get(2).m_41613_());
        assertEquals(5, shown.get(279).m_41613_(), "drawn copies are capped at 5");
        CompoundTag tag = shown.get(279).m_41783_();
        assertEquals(280L, tag.m_128454_("ArctaniasVaultVisualCount"));

        List<ItemRenderer.Rendered> drawn = render(copy);
        assertFalse(drawn.isEmpty());
        // Every recorded render is a single item in the ground context, so a pile is drawn as many
        // one-item renders.
        assertTrue(drawn.stream().allMatch(r -> r.context() == ItemDisplayContext.GROUND && r.stack().m_41613_() == 1));
    }

    /** The minor vault draws the same pile at 36 %. */
    @Test
    void minorVaultDrawsThePileAt36Percent() {
        // Each vault gets its own x column so the two bodies do not overlap, and a count of 3
        // gives 3 renders for each vault.
        List<ItemRenderer.Rendered> big = render(openVaultOnClient("asymptotic_vault", 23200, List.of(new ItemStack(Items.f_42363_, 3))));
        List<ItemRenderer.Rendered> minor = render(openVaultOnClient("minor_ashen_age_vault", 23300, List.of(new ItemStack(Items.f_42363_, 3))));
        assertEquals(3, big.size());
        assertEquals(3, minor.size());
        // The length of the pose's first column is its x scale; the minor vault's must be 0.36 of
        // the big vault's, within 1e-4.
        float bigScale = big.get(0).pose().getColumn(0, new Vector3f()).length();
        float minorScale = minor.get(0).pose().getColumn(0, new Vector3f()).length();
        assertEquals(0.36F, minorScale / bigScale, 1.0E-4F);
    }
}
