/*
 * Drives the Scrapsy repair whirligig block through a running server. Each test places the block
 * in its own x column, puts a player in front of it and sends right-clicks through the player's
 * game mode, so the block's own use handling runs. Time moves forward only in whole server ticks
 * through Host.tick. Results are read from action bar messages, inventory counts, block state and
 * the block entity's stored item. The renderer test copies the server block entity into a client
 * level through its update packet and then draws it.
 */
package com.galtalin.scrapsyrepair.block;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.scrapsyrepair.block.entity.ScrapsyRepairWhirligigBlockEntity;
import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class ScrapsyRepairWhirligigTest {
    private static Item item(String path) {
        // Every item the tests use is in the arctanias_vault namespace, so only the path differs
        // between calls.
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", path));
    }

    /** A whirligig at x, 64, 2 and a player before it holding `held`, with `scrap` Scrap in the inventory. */
    private static ServerPlayer setUp(int x, ItemStack held, int scrap) {
        Block whirligig = ForgeRegistries.BLOCKS.getValue(new ResourceLocation("arctanias_vault", "scrapys_whirligig"));
        // Each test passes its own x (10000, 10100, 10200, 10300), so the blocks and drops of
        // different tests stay apart on the shared overworld.
        Host.overworld().m_7731_(new BlockPos(x, 64, 2), whirligig.m_49966_(), 3);
        // The player stands at z 0.5, in front of the whirligig at z 2 and within reach for the
        // clicks.
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // With a count of zero no Scrap is added, and the inventory holds only the held item.
        if (scrap > 0) player.m_150109_().m_36054_(new ItemStack(item("scrap"), scrap));
        return player;
    }

    private static void use(ServerPlayer player, int x) {
        // The hit lands on the centre of the block's north face, the side facing the player, so it
        // takes the same path as a right-click on the block.
        player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(x + 0.5, 64.5, 2.0), Direction.NORTH, new BlockPos(x, 64, 2), false));
    }

    private static ItemStack damagedHelmet(int damage) {
        ItemStack helmet = new ItemStack(item("arctanian_helmet"));
        helmet.m_41721_(damage);
        return helmet;
    }

    private static String lastBar(ServerPlayer player) {
        List<Component> bar = player.getActionBarMessages();
        // Only the newest message counts. An empty list makes get(-1) throw, so a caller must
        // first have triggered at least one message.
        Component last = bar.get(bar.size() - 1);
        return last.getString();
    }

    private static int scrap(ServerPlayer player) {
        int total = 0;
        // Scrap is summed over every slot because it may sit in more than one stack.
        for (int i = 0; i < player.m_150109_().m_6643_(); i++) {
            ItemStack stack = player.m_150109_().m_8020_(i);
            if (stack.m_150930_(item("scrap"))) total += stack.m_41613_();
        }
        return total;
    }

    /** Damage 60 costs 3 Scrap and takes 120 ticks, lit while working; an empty hand then takes the item back. */
    @Test
    void repairsOverTimeAndGivesTheItemBack() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = setUp(10000, damagedHelmet(60), 5);
        BlockPos pos = new BlockPos(10000, 64, 2);
        use(player, 10000);
        // 5 Scrap minus the cost of 3 leaves 2. The hand empties because the helmet has moved into
        // the block.
        assertEquals("Used 3 Scrap.", lastBar(player));
        assertEquals(2, scrap(player));
        assertTrue(player.m_21205_().m_41619_());
        ScrapsyRepairWhirligigBlockEntity whirligig = (ScrapsyRepairWhirligigBlockEntity) level.m_7702_(pos);

        // This is 60 of the 120 ticks; at two ticks per point, damage 60 has dropped to 30.
        Host.tick(60);
        assertTrue(level.m_8055_(pos).m_61143_(ScrapsyRepairWhirligigBlock.LIT));
        assertEquals(9, level.m_8055_(pos).getLightEmission());
        assertEquals(30, whirligig.getStoredItem().m_41773_(), "half way through 120 ticks");
        // A click while the repair is running must leave the hand empty.
        use(player, 10000);
        assertTrue(player.m_21205_().m_41619_(), "busy repairing: nothing comes out");

        // 61 more ticks make 121 in total, one past the 120 the repair needs, so the item is
        // finished and the light is off.
        Host.tick(61);
        assertEquals(0, whirligig.getStoredItem().m_41773_());
        assertFalse(level.m_8055_(pos).m_61143_(ScrapsyRepairWhirligigBlock.LIT));
        // A click with an empty hand on a finished whirligig hands the repaired helmet back.
        use(player, 10000);
        assertEquals("Item retrieved.", lastBar(player));
        assertSame(item("arctanian_helmet"), player.m_21205_().m_41720_());
        assertEquals(0, player.m_21205_().m_41773_());
    }

    /** The refusals: not damageable, not damaged, too little Scrap, and a full hand when the item is done. */
    @Test
    void refusalMessages() {
        // A coin is held with only one Scrap in the inventory; the refusals are then checked one
        // after another.
        ServerPlayer player = setUp(10100, new ItemStack(item("arctanian_coin")), 1);
        use(player, 10100);
        assertEquals("This item can't be repaired.", lastBar(player));
        player.m_21008_(InteractionHand.MAIN_HAND, damagedHelmet(0));
        use(player, 10100);
        assertEquals("This item isn't damaged.", lastBar(player));
        // Damage 51 still costs 3 Scrap, the same as damage 60, so one Scrap is not enough.
        player.m_21008_(InteractionHand.MAIN_HAND, damagedHelmet(51));
        use(player, 10100);
        assertEquals("This item needs 3 Scrap. You have 1.", lastBar(player));

        // Two more Scrap make the 3 the cost needs. Damage 51 at two ticks a point takes 102
        // ticks, so 103 ticks finish it before the coin is offered.
        player.m_150109_().m_36054_(new ItemStack(item("scrap"), 2));
        use(player, 10100);
        Host.tick(103);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("arctanian_coin")));
        use(player, 10100);
        assertEquals("The whirligig already holds an item.", lastBar(player));
    }

    /** Breaking the block drops what it holds. */
    @Test
    void breakingDropsTheStoredItem() {
        // Damage 10 with 1 Scrap is enough to start a repair, so the helmet is inside the block
        // when the block is broken.
        ServerPlayer player = setUp(10200, damagedHelmet(10), 1);
        use(player, 10200);
        player.gameMode.destroyBlock(new BlockPos(10200, 64, 2));
        // The box reaches one block past the whirligig on every side and counts only helmet
        // entities, so the test passes with exactly one dropped helmet.
        assertEquals(1, Host.overworld().m_6443_(ItemEntity.class, new AABB(10199, 63, 1, 10202, 66, 4),
                e -> e.m_32055_().m_150930_(item("arctanian_helmet"))).size());
    }

    /** Renderer: the client copy draws the stored item and one orbiting Scrap per Scrap of cost. */
    @Test
    void rendererDrawsItemAndOrbitingScrap() {
        ServerPlayer player = setUp(10300, damagedHelmet(60), 3);
        use(player, 10300);
        BlockPos pos = new BlockPos(10300, 64, 2);
        ScrapsyRepairWhirligigBlockEntity server = (ScrapsyRepairWhirligigBlockEntity) Host.overworld().m_7702_(pos);
        // A separate client level gets the same block state, which creates its own block entity.
        // The server copy's update packet then fills that entity.
        ClientLevel client = new ClientLevel(Level.OVERWORLD);
        client.m_7731_(pos, Host.overworld().m_8055_(pos), 3);
        ScrapsyRepairWhirligigBlockEntity shown = (ScrapsyRepairWhirligigBlockEntity) client.m_7702_(pos);
        shown.onDataPacket(null, server.getUpdatePacket());

        Minecraft minecraft = Minecraft.m_91087_();
        // The item renderer's record is cleared first, so only this draw is counted.
        minecraft.m_91291_().clearRendered();
        assertTrue(minecraft.m_167982_().render(shown, 0.0F, new PoseStack(), minecraft.m_91269_().m_110104_(),
                new Vec3(10300.5, 65, 0.5)));
        List<ItemRenderer.Rendered> drawn = minecraft.m_91291_().rendered();
        // Damage 60 costs 3 Scrap, so the helmet plus three orbiting Scrap make four draws, with
        // the helmet drawn first.
        assertEquals(4, drawn.size());
        assertSame(item("arctanian_helmet"), drawn.get(0).stack().m_41720_());
        assertTrue(drawn.subList(1, 4).stream().allMatch(r -> r.stack().m_150930_(item("scrap"))));
    }
}
