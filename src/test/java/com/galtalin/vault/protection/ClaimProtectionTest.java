/*
 * Drives one server player through a sequence of actions on the mod's display case and suit case,
 * and checks that each action is let through. The steps share world state and must run in this
 * order. Blocks placed by earlier clicks are the targets of later clicks. The armor stand found
 * near the suit case is the one that the stand click and the final hook call act on.
 */
package com.galtalin.vault.protection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ClaimProtectionTest {
    /**
     * Returns whatever the Forge item registry holds for the id in the arctanias_vault namespace.
     */
    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    /**
     * The hit point is the block's centre in x and z, on its top surface at y + 1, on the UP face.
     * For pos (11000, 63, 3) the hit lands at (11000.5, 64, 3.5).
     */
    private static InteractionResult click(ServerPlayer player, BlockPos pos) {
        return player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
    }

    /**
     * With no claim mod here (their APIs are looked up by reflection and absent), the five
     * listeners let placing, using, the stand click and breaking of the protected blocks through.
     */
    @Test
    void withoutAClaimModEveryActionIsAllowed() {
        // x near 11000 keeps these blocks apart from the positions the other tests use, which sit
        // near 9000 and 30000.
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(11000.5, 64, 0.5);
        level.m_7731_(new BlockPos(11000, 63, 3), Blocks.f_50075_.m_49966_(), 3);
        level.m_7731_(new BlockPos(11003, 63, 3), Blocks.f_50075_.m_49966_(), 3);

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("arctanian_display_case")));
        assertEquals(InteractionResult.CONSUME, click(player, new BlockPos(11000, 63, 3)), "place");
        assertEquals(InteractionResult.CONSUME, click(player, new BlockPos(11000, 65, 3)), "use");

        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("arctanian_suit_case")));
        assertEquals(InteractionResult.CONSUME, click(player, new BlockPos(11003, 63, 3)), "place the suit case");
        // The result of this first click on the placed suit case is not checked. The second click
        // is made sneaking, with the chestplate worn.
        click(player, new BlockPos(11003, 64, 3));
        player.m_8061_(EquipmentSlot.CHEST, new ItemStack(item("arctanian_chestplate")));
        player.setShiftKeyDown(true);
        click(player, new BlockPos(11003, 64, 3));
        // The box spans x 11001 to 11005 around the suit case at 11003. get(0) fails the test if
        // no stand matching the filter is there.
        ArmorStand stand = level.m_6443_(ArmorStand.class, new AABB(11001, 63, 2, 11005, 68, 5), ArmorStand::m_6084_).get(0);
        // One tick runs before the stand is clicked.
        Host.tick(1);
        assertEquals(InteractionResult.CONSUME, player.interactOn(stand, InteractionHand.MAIN_HAND), "stand click");
        assertTrue(player.m_6844_(EquipmentSlot.CHEST).m_150930_(item("arctanian_chestplate")));

        assertTrue(player.gameMode.destroyBlock(new BlockPos(11000, 64, 3)), "break");
        // The hook is also queried directly, with the suit case position, and must allow the
        // interaction.
        assertTrue(ClaimProtectionHooks.canInteractEntity(player, stand, new BlockPos(11003, 64, 3)));
    }
}
