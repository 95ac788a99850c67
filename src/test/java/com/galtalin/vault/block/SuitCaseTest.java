/*
 * Tests the suit case. A player clicks the top of a ground block at y 63 with the case item, which
 * builds a case three cells high in two columns, the main one at x and the side one at x - 1.
 * Results are read back as block ids and block states, and the stored suit is found as a live
 * armour stand by a box search around the case. The tests cover opening, storing, taking back,
 * swapping, breaking, placement refusal, redstone darkening, tracking of a stand that joins the
 * level, and the client renderer. Each test uses its own x so cases, stands and drops don't
 * overlap.
 */
package com.galtalin.vault.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.displaycase.DisplayCaseMod;
import com.galtalin.testkit.Host;
import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class SuitCaseTest {
    private static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    private static String blockId(BlockPos pos) {
        // Returns only the registry path, without the namespace, of the block at pos.
        return ForgeRegistries.BLOCKS.getKey(Host.overworld().m_8055_(pos).m_60734_()).m_135815_();
    }

    private static void click(ServerPlayer player, BlockPos pos) {
        // Hits the top face at its centre, one block above pos.
        player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
    }

    /** A player at x, 64, 0.5 facing +Z who places the case item on iron at x, 63, 3 (the case faces north; its side column is at x - 1). */
    private static ServerPlayer placeCase(int x, String caseItem) {
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        BlockPos ground = new BlockPos(x, 63, 3);
        // Places the ground block with neighbour updates and a client sync, so the case can stand
        // on it.
        Host.overworld().m_7731_(ground, Blocks.f_50075_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item(caseItem)));
        click(player, ground);
        // Empties the hand after placing, so later clicks are bare-handed.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return player;
    }

    private static List<ArmorStand> stands(int x) {
        // Searches a box from x - 2 to x + 2, y 60 to 70 and z 0 to 6, which covers both columns
        // and the space in front.
        return Host.overworld().m_6443_(ArmorStand.class, new AABB(x - 2, 60, 0, x + 2, 70, 6), ArmorStand::m_6084_);
    }

    private static boolean dropped(int x, Item item) {
        return Host.overworld().m_6443_(ItemEntity.class, new AABB(x - 2, 60, 0, x + 2, 70, 6),
                e -> e.m_6084_() && e.m_32055_().m_150930_(item)).size() > 0;
    }

    /** Six cells; open with its sound; store the worn suit on a stand that bobs; take it back at the stand; swap; break. */
    @Test
    void placeOpenStoreTakeSwapAndBreak() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = placeCase(7000, "arctanian_suit_case");
        // The bottom cell sits on the ground block at y 63.
        BlockPos bottom = new BlockPos(7000, 64, 3);
        assertEquals("arctanian_suit_case", blockId(bottom));
        assertEquals("arctanian_suit_case_middle", blockId(bottom.m_7494_()));
        assertEquals("arctanian_suit_case_top", blockId(bottom.m_6630_(2)));
        assertEquals("arctanian_suit_case_side", blockId(new BlockPos(6999, 64, 3)));
        assertEquals("arctanian_suit_case_top_side", blockId(new BlockPos(6999, 66, 3)));

        // Clears recorded sounds, so index 0 is the door sound of the click that follows.
        level.clearRecords();
        // Clicking the top cell opens the whole case: the bottom cell and the side cells change
        // state too.
        click(player, bottom.m_6630_(2));
        assertEquals("arctanian_suit_case_open", blockId(bottom));
        assertEquals("arctanian_suit_case_middle_side_open", blockId(new BlockPos(6999, 65, 3)));
        assertEquals("arctanias_vault:suitcase_glass_door_open",
                ForgeRegistries.SOUND_EVENTS.getKey(level.getSounds().get(0).sound()).toString());

        ItemStack helmet = new ItemStack(item("arctanian_helmet"));
        player.m_8061_(EquipmentSlot.HEAD, helmet);
        // A sneaking click on the bottom with a helmet worn moves the helmet off the player onto a
        // new stand.
        player.setShiftKeyDown(true);
        click(player, bottom);
        assertEquals(1, stands(7000).size());
        ArmorStand stand = stands(7000).get(0);
        assertSame(helmet.m_41720_(), stand.m_6844_(EquipmentSlot.HEAD).m_41720_());
        assertTrue(player.m_6844_(EquipmentSlot.HEAD).m_41619_());
        // x 7000.0 is the border between column 6999 and column 7000.
        assertEquals(7000.0, stand.m_20185_(), 1e-9, "between the two columns");
        // After 5 ticks the stand has moved off y 64.5.
        Host.tick(5);
        assertNotEquals(64.5, stand.m_20186_(), 1e-3, "the suited stand bobs");

        // Interacting with the stand gives the suit back and removes the stand.
        player.interactOn(stand, InteractionHand.MAIN_HAND);
        assertSame(helmet.m_41720_(), player.m_6844_(EquipmentSlot.HEAD).m_41720_(), "taken back at the stand");
        assertTrue(stands(7000).isEmpty());

        Host.tick(1);
        // The player wears the helmet again, so this stores it on a new stand; boots are then put
        // on before the swap.
        click(player, bottom);
        player.m_8061_(EquipmentSlot.FEET, new ItemStack(item("arctanian_boots")));
        Host.tick(1);
        // Interacting with the stand now swaps: the player gets the helmet and the stand gets the
        // boots.
        player.interactOn(stands(7000).get(0), InteractionHand.MAIN_HAND);
        assertSame(helmet.m_41720_(), player.m_6844_(EquipmentSlot.HEAD).m_41720_(), "swapped");
        assertSame(item("arctanian_boots"), stands(7000).get(0).m_6844_(EquipmentSlot.FEET).m_41720_());

        // Breaking only the middle cell clears all six cells, removes the stand and drops both the
        // suit and the case item.
        player.gameMode.destroyBlock(bottom.m_7494_());
        for (int y = 64; y <= 66; y++) {
            assertTrue(level.m_8055_(new BlockPos(7000, y, 3)).m_60795_());
            assertTrue(level.m_8055_(new BlockPos(6999, y, 3)).m_60795_());
        }
        assertTrue(stands(7000).isEmpty());
        assertTrue(dropped(7000, item("arctanian_boots")), "the suit drops");
        assertTrue(dropped(7000, item("arctanian_suit_case")), "the case drops");
    }

    /** A tagged stand that joins the level (as a loaded one does) is tracked: the tick puts it back over its case and bobs it. */
    @Test
    void joiningTaggedStandIsTrackedAndBobs() {
        ServerLevel level = Host.overworld();
        placeCase(7400, "arctanian_suit_case");
        // The stand starts away from the case; the tag and the four persistent keys point it at
        // the bottom cell (7400, 64, 3), facing north.
        ArmorStand stand = new ArmorStand(level, 7403.0, 70.0, 3.5);
        stand.m_20049_("galtalin_suit_case");
        stand.getPersistentData().m_128405_("galtalinSuitCaseX", 7400);
        stand.getPersistentData().m_128405_("galtalinSuitCaseY", 64);
        stand.getPersistentData().m_128405_("galtalinSuitCaseZ", 3);
        stand.getPersistentData().m_128359_("galtalinSuitCaseFacing", "north");
        stand.m_8061_(EquipmentSlot.HEAD, new ItemStack(item("arctanian_helmet")));
        level.m_7967_(stand);
        Host.tick(2);
        assertEquals(7400.0, stand.m_20185_(), 1e-9);
        // Within two ticks it is back at x 7400, and y lies within 0.18 of 64.5 but not on it, so
        // it is bobbing.
        assertEquals(64.5, stand.m_20186_(), 0.18 + 1e-9);
        assertNotEquals(64.5, stand.m_20186_(), 1e-3);
    }

    /** A blocked cell refuses the case: the bottom goes and its item drops. */
    @Test
    void blockedPlacementDropsTheCase() {
        // Fills 7099, 66, 3, the top-side cell of a case placed at x 7100 (side column x - 1, top
        // at y 66).
        Host.overworld().m_7731_(new BlockPos(7099, 66, 3), Blocks.f_50075_.m_49966_(), 3);
        placeCase(7100, "arctanian_suit_case_red");
        assertTrue(Host.overworld().m_8055_(new BlockPos(7100, 64, 3)).m_60795_());
        assertTrue(dropped(7100, item("arctanian_suit_case_red")));
    }

    /** Redstone at any cell darkens all six when the config allows; with it off a change clears them. */
    @Test
    void redstoneDarkensWhenTheConfigAllows() {
        ServerLevel level = Host.overworld();
        placeCase(7200, "arctanian_suit_case_red");
        // The redstone sits next to the top-side cell at 7199, 66, 3.
        BlockPos power = new BlockPos(7198, 66, 3);
        level.m_7731_(power, Blocks.REDSTONE_BLOCK.m_49966_(), 3);
        assertTrue(level.m_8055_(new BlockPos(7200, 64, 3)).m_61143_(ArctanianSuitCaseBlock.POWERED));
        assertTrue(level.m_8055_(new BlockPos(7199, 65, 3)).m_61143_(ArctanianSuitCaseBlock.POWERED));
        ArctaniasVaultConfig.SUIT_CASE_REDSTONE_DARKENING_ENABLED.set(false);
        try {
            // Replacing the power source and putting it back forces a neighbour change while
            // darkening is off.
            level.m_7731_(power, Blocks.f_50075_.m_49966_(), 3);
            level.m_7731_(power, Blocks.REDSTONE_BLOCK.m_49966_(), 3);
            assertFalse(level.m_8055_(new BlockPos(7200, 64, 3)).m_61143_(ArctanianSuitCaseBlock.POWERED));
        } finally {
            // The flag is restored in finally because config values are shared by all tests.
            ArctaniasVaultConfig.SUIT_CASE_REDSTONE_DARKENING_ENABLED.set(true);
        }
    }

    /** Renderer: a client case with a suited stand over it draws the display field with the variant's model data. */
    @Test
    void rendererDrawsFieldNearASuitedStand() {
        placeCase(7300, "arctanian_suit_case_red");
        BlockPos bottom = new BlockPos(7300, 64, 3);
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        // Copies the server's bottom state into a client level, so the renderer has a block entity
        // to draw.
        client.m_7731_(bottom, Host.overworld().m_8055_(bottom), 3);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91291_().clearRendered();
        // The render call returns true even here, where it draws no item.
        assertTrue(minecraft.m_167982_().render(client.m_7702_(bottom), 0.0F, new PoseStack(),
                minecraft.m_91269_().m_110104_(), new Vec3(7300.5, 65, 0.5)));
        assertTrue(minecraft.m_91291_().rendered().isEmpty(), "nothing without a suited stand");

        // The stand stands over the case centre with a chest piece on.
        ArmorStand stand = new ArmorStand(client, 7300.0, 64.5, 3.5);
        stand.m_8061_(EquipmentSlot.CHEST, new ItemStack(item("arctanian_chestplate")));
        client.m_7967_(stand);
        minecraft.m_167982_().render(client.m_7702_(bottom), 0.0F, new PoseStack(),
                minecraft.m_91269_().m_110104_(), new Vec3(7300.5, 65, 0.5));
        List<ItemRenderer.Rendered> drawn = minecraft.m_91291_().rendered();
        assertEquals(1, drawn.size());
        assertSame(DisplayCaseMod.ARCTANIAN_DISPLAY_FIELD_ITEM.get(), drawn.get(0).stack().m_41720_());
        // The field item carries the model-data number expected for the red variant.
        assertEquals(15, drawn.get(0).stack().m_41783_().m_128451_("CustomModelData"));
    }
}
