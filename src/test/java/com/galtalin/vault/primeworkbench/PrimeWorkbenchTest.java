/*
 * Runs the prime workbench on the host server without a client: registration, two-block placing
 * and breaking, the menu each mode opens, and furnace and brewing behaviour timed tick by tick
 * with Host.tick. Shared helpers place a workbench as a player would, use a half, retype a half
 * and capture the data values a menu syncs; PrimeWorkbenchClientTest reuses place, east and use.
 * Each test builds at its own x coordinate so the workbenches stay apart. The smelting recipe and
 * the brewing mix are added to the host's shared data before the tests that need them.
 */
package com.galtalin.vault.primeworkbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.alchemy.PotionBrewing;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.crafting.AbstractCookingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The prime workbench on the server: registration, two-block placing, the mode's workstation, smelting, brewing. */
class PrimeWorkbenchTest {
    /**
     * Registry name shared by the block, its item and the menu checks below.
     */
    static final ResourceLocation ID = new ResourceLocation("arctanias_vault", "prime_workbench");

    /** An item the host knows by the given name (the name fuel and blaze powder are matched by). */
    static Item named(String name) {
        // A plain anonymous Item whose only distinguishing trait is the name its toString returns.
        return new Item(new Item.Properties()) {
            @Override
            public String toString() {
                return name;
            }
        };
    }

    /**
     * Test-only items; COAL and BLAZE_POWDER carry the names the workbench's fuel rules match, and
     * the others need only distinct names.
     */
    static final Item ORE = named("pw_ore"), INGOT = named("pw_ingot"), COAL = named("coal"), WART = named("pw_wart"),
            BLAZE_POWDER = named("blaze_powder"), POTION = named("pw_potion");
    /**
     * Two test potions for the water-to-awkward brew the brewing tests register.
     */
    static final Potion WATER = new Potion("pw_water"), AWKWARD = new Potion("pw_awkward");

    /** The player, looking south, places the workbench on the iron block at ground (it faces north, its side half is east). */
    static BlockPos place(ServerPlayer player, BlockPos ground) {
        ServerLevel level = Host.overworld();
        // Puts a solid block at ground, with flag 3, for the workbench to stand on.
        level.m_7731_(ground, Blocks.f_50075_.m_49966_(), 3);
        // Stands the player 2.5 blocks north of the block's centre and one block higher, with yaw
        // and pitch 0; for ground z -60000 that is z -60002.5.
        player.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_() + 1, ground.m_123343_() - 2.5, 0.0F, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ForgeRegistries.ITEMS.getValue(ID)));
        Vec3 top = new Vec3(ground.m_123341_() + 0.5, ground.m_123342_() + 1, ground.m_123343_() + 0.5);
        // Using the item on the top face places the workbench one block up, and placing adds its
        // side half.
        player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, new BlockHitResult(top, Direction.UP, ground, false));
        // Empties the hand so later use calls reach the block instead of placing another
        // workbench.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return ground.m_7494_();
    }

    static BlockPos east(BlockPos pos) {
        // One block toward +x, where placing puts the side half of a north-facing workbench.
        return new BlockPos(pos.m_123341_() + 1, pos.m_123342_(), pos.m_123343_());
    }

    static InteractionResult use(ServerPlayer player, BlockPos pos) {
        // Clicks the top centre of pos with the main hand, which is expected to be empty.
        Vec3 at = new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5);
        return player.gameMode.useItemOn(Host.overworld(), InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.UP, pos, false));
    }

    static void setMode(BlockPos pos, int mode) {
        ServerLevel level = Host.overworld();
        // Changes MODE on this one block only; callers set both halves when both must agree.
        level.m_7731_(pos, level.m_8055_(pos).m_61124_(PrimeWorkbenchBlock.MODE, mode), 3);
    }

    /** What the client would be sent of a menu's data values. */
    static final class Synced implements ContainerSynchronizer {
        /**
         * Four slots: the smelting tests read 0, 2 and 3 and the brewing test reads 0 and 1, so
         * menus synced here must have at most four data values.
         */
        final int[] data = new int[4];

        public void sendInitialData(AbstractContainerMenu menu, List<ItemStack> items, ItemStack carried, int[] values) {
            // Takes each value of the first full sync in order.
            System.arraycopy(values, 0, data, 0, values.length);
        }

        /**
         * Item changes are ignored; the tests read slots straight from the menu.
         */
        public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) { }

        public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) { }

        public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
            // Each later change overwrites its value by id, so data holds the latest value sent.
            data[id] = value;
        }
    }

    static Synced synced(AbstractContainerMenu menu) {
        Synced synced = new Synced();
        // Attaching replaces the menu's synchronizer, so changes from here on land in the returned
        // object.
        menu.setSynchronizer(synced);
        return synced;
    }

    /** The block, its item and the menu type are registered, and the item is in the galtalin tab. */
    @Test
    void registersBlockItemMenuAndTab() {
        Host.server();
        Block block = ForgeRegistries.BLOCKS.getValue(ID);
        assertInstanceOf(PrimeWorkbenchBlock.class, block);
        // The item must be a BlockItem of exactly this block instance.
        assertSame(block, assertInstanceOf(BlockItem.class, ForgeRegistries.ITEMS.getValue(ID)).m_40614_());
        assertSame(PrimeWorkbenchBootstrap.PRIME_WORKBENCH_MENU.get(),
                ForgeRegistries.MENU_TYPES.getValue(new ResourceLocation("arctanias_vault", "prime_workbench_menu")));
        // The item must appear among the galtalin tab's display items.
        assertTrue(ModCreativeTabs.GALTALIN_TAB.get().getDisplayItems().stream().anyMatch(s -> s.m_41720_() == ForgeRegistries.ITEMS.getValue(ID)));
    }

    /** Placing adds the side half one block clockwise of the facing; breaking either half removes the other;
     *  a taken side spot keeps its block, and an unrelated block in the other half's place is not broken. */
    @Test
    void placingAddsTheSideHalfAndBreakingEitherRemovesBoth() {
        ServerLevel level = Host.overworld();
        ServerPlayer player = Host.player(60000.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60000, 63, -60000));
        BlockState state = level.m_8055_(base);
        // The player stands north of the base, and the base faces north, toward the player.
        assertEquals(Direction.NORTH, state.m_61143_(PrimeWorkbenchBlock.f_54117_));
        BlockState side = level.m_8055_(east(base));
        assertInstanceOf(PrimeWorkbenchBlock.class, side.m_60734_());
        // PART 1 marks the side half, which shares the base's facing.
        assertEquals(1, side.m_61143_(PrimeWorkbenchBlock.PART));
        assertEquals(Direction.NORTH, side.m_61143_(PrimeWorkbenchBlock.f_54117_));

        assertTrue(player.gameMode.destroyBlock(east(base)));
        assertTrue(level.m_8055_(base).m_60795_(), "breaking the side half removes the base");
        // A fresh workbench at the same spot tests breaking from the other half.
        base = place(player, new BlockPos(60000, 63, -60000));
        assertTrue(player.gameMode.destroyBlock(base));
        assertTrue(level.m_8055_(east(base)).m_60795_(), "breaking the base removes the side half");

        // Fills (60011, 64, -60000), the spot east of the next base, before placing there.
        level.m_7731_(new BlockPos(60011, 64, -60000), Blocks.f_50075_.m_49966_(), 3);
        // The base is placed all the same, and its side spot is left as it was.
        BlockPos lone = place(player, new BlockPos(60010, 63, -60000));
        assertSame(Blocks.f_50075_, level.m_8055_(east(lone)).m_60734_(), "a taken side spot is kept");
        assertTrue(player.gameMode.destroyBlock(lone));
        assertSame(Blocks.f_50075_, level.m_8055_(east(lone)).m_60734_(), "an unrelated block is not broken");
    }

    /** Use opens the mode's workstation as its functional menu, from either half; sneak-use on the server opens none. */
    @Test
    void useOpensTheModesWorkstation() {
        ServerPlayer player = Host.player(60020.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60020, 63, -60000));
        List<Class<?>> menus = List.of(PrimeWorkbenchFunctionalCraftingMenu.class, PrimeWorkbenchSmeltingMenu.class,
                PrimeWorkbenchFunctionalAnvilMenu.class, PrimeWorkbenchBrewingMenu.class, PrimeWorkbenchFunctionalStonecutterMenu.class);
        // Modes 0 to 4 map in order to the menu list above.
        for (int mode = 0; mode < 5; mode++) {
            setMode(base, mode);
            setMode(east(base), mode);
            // Even modes are used from the base and odd ones from the side half, so both halves
            // are tried; each use reports CONSUME.
            assertEquals(InteractionResult.CONSUME, use(player, mode % 2 == 0 ? base : east(base)));
            assertInstanceOf(menus.get(mode), player.f_36096_, "mode " + mode);
            assertTrue(player.f_36096_.m_6875_(player));
            player.m_6915_();
        }

        player.setShiftKeyDown(true);
        // A sneak-use still reports CONSUME on the server.
        assertEquals(InteractionResult.CONSUME, use(player, base));
        assertSame(player.f_36095_, player.f_36096_, "sneaking opens no menu on the server");
        player.setShiftKeyDown(false);
    }

    /** A smelting recipe of the host's data: one ore gives one ingot (added beside the recipes other tests load). */
    static synchronized void smeltingRecipe() {
        var manager = Host.server().getRecipeManager();
        ResourceLocation id = new ResourceLocation("test", "pw_ingot");
        // Returns early once the recipe exists, so several tests can call this and it is added
        // only once; synchronized keeps two callers from both adding it.
        if (manager.m_44051_().stream().anyMatch(r -> r.m_6423_().equals(id))) return;
        // Copies every loaded recipe so they stay when the list is set back.
        List<Recipe<?>> recipes = new ArrayList<>(manager.m_44051_());
        // One ORE gives one INGOT with 0.1 experience; the tests expect an item in 100 ticks, half
        // this recipe's 200.
        recipes.add(new AbstractCookingRecipe(RecipeType.f_44108_, id, "", Ingredient.m_43927_(new ItemStack(ORE)), new ItemStack(INGOT), 0.1F, 200) {
            public RecipeSerializer<?> m_7707_() {
                return null;
            }
        });
        // Sets the full list, with the new recipe, back on the manager.
        manager.m_44024_(recipes);
    }

    /** With fuel, smelting takes 100 steps per item while a menu is open, doubling the recipe's output;
     *  the state belongs to the base, whichever half opened it. */
    @Test
    void smeltingTakes100StepsAndDoublesTheOutput() {
        smeltingRecipe();
        ServerPlayer player = Host.player(60030.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60030, 63, -60000));
        setMode(base, 1);
        use(player, base);
        AbstractContainerMenu menu = player.f_36096_;
        // Slot 0 takes two ores and slot 1 one coal; slot 2 is the output.
        menu.f_38839_.get(0).m_5852_(new ItemStack(ORE, 2));
        menu.f_38839_.get(1).m_5852_(new ItemStack(COAL, 1));
        // Capture starts after filling, so the values read below come from the ticks that follow.
        Synced synced = synced(menu);

        // After 99 ticks the first item is one tick short of the 100-step cook.
        Host.tick(99);
        assertTrue(menu.f_38839_.get(2).m_7993_().m_41619_());
        assertEquals(99, synced.data[2], "cook progress");
        assertEquals(100, synced.data[3]);
        // Coal burns for 1600 ticks; 99 have passed, leaving 1501.
        assertEquals(1600 - 99, synced.data[0], "the coal burns by its name's time");
        assertTrue(menu.f_38839_.get(1).m_7993_().m_41619_(), "the fuel is used");
        Host.tick(1);
        // The 100th tick finishes one ore and yields two ingots, double the recipe's one.
        assertEquals(2, menu.f_38839_.get(2).m_7993_().m_41613_());
        assertSame(INGOT, menu.f_38839_.get(2).m_7993_().m_41720_());
        assertEquals(1, menu.f_38839_.get(0).m_7993_().m_41613_());

        player.m_6915_();
        // 100 ticks pass with no menu open.
        Host.tick(100);
        setMode(east(base), 1);
        // Reopened from the side half, after its MODE is also set to 1.
        use(player, east(base));
        assertEquals(1, player.f_36096_.f_38839_.get(0).m_7993_().m_41613_(), "no progress while no menu is open");
        Host.tick(100);
        // 100 more ticks cook the last ore: two more ingots make 4 and the input runs out.
        assertEquals(4, player.f_36096_.f_38839_.get(2).m_7993_().m_41613_(), "the side half opens the base's furnace");
        assertEquals(0, player.f_36096_.f_38839_.get(0).m_7993_().m_41613_());
        player.m_6915_();
    }

    /** Two players at one workbench smelt the shared input at the speed of one (100 ticks an item). */
    @Test
    void twoViewersSmeltAtTheSpeedOfOne() {
        smeltingRecipe();
        ServerPlayer player = Host.player(60050.5, 64, -60003);
        ServerPlayer other = Host.player(60051.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60050, 63, -60000));
        setMode(base, 1);
        use(player, base);
        // A second player opens the same base, so two menus are open on one furnace.
        use(other, base);
        AbstractContainerMenu menu = player.f_36096_;
        menu.f_38839_.get(0).m_5852_(new ItemStack(ORE, 2));
        menu.f_38839_.get(1).m_5852_(new ItemStack(COAL, 1));

        // If each open menu advanced the cook, two viewers would finish the item at tick 50; it
        // must still be missing at 99 and present at 100.
        Host.tick(99);
        assertTrue(menu.f_38839_.get(2).m_7993_().m_41619_(), "not done after 99 ticks");
        Host.tick(1);
        assertEquals(2, menu.f_38839_.get(2).m_7993_().m_41613_());
        player.m_6915_();
        other.m_6915_();
    }

    /** A lava bucket burns as fuel and leaves its empty bucket in the fuel slot, as a furnace does. */
    @Test
    void lavaBucketFuelLeavesTheBucket() {
        smeltingRecipe();
        ServerPlayer player = Host.player(60060.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60060, 63, -60000));
        setMode(base, 1);
        use(player, base);
        AbstractContainerMenu menu = player.f_36096_;
        menu.f_38839_.get(0).m_5852_(new ItemStack(ORE, 1));
        // A lava bucket goes into slot 1, and the one ore in slot 0 gives the furnace something to
        // cook.
        menu.f_38839_.get(1).m_5852_(new ItemStack(Items.f_42448_));

        // One tick is enough for the bucket to burn and be replaced.
        Host.tick(1);
        assertSame(Items.f_42446_, menu.f_38839_.get(1).m_7993_().m_41720_());
        player.m_6915_();
    }

    /** Brewing takes 400 steps per brew, changing only the potions the ingredient turns; one blaze powder is 20 brews. */
    @Test
    void brewingTakes400StepsAndOneBlazePowderIsTwentyBrews() {
        // The mix WATER plus WART giving AWKWARD is what this test brews.
        PotionBrewing.m_43513_(WATER, WART, AWKWARD);
        ServerPlayer player = Host.player(60040.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60040, 63, -60000));
        setMode(base, 3);
        use(player, base);
        AbstractContainerMenu menu = player.f_36096_;
        // Slot 0 holds a water potion the wart can turn and slot 2 an awkward one it cannot; slot
        // 1 stays empty for now.
        menu.f_38839_.get(0).m_5852_(PotionUtils.m_43549_(new ItemStack(POTION), WATER));
        menu.f_38839_.get(2).m_5852_(PotionUtils.m_43549_(new ItemStack(POTION), AWKWARD));
        // Two warts in the ingredient slot, two blaze powders as fuel.
        menu.f_38839_.get(3).m_5852_(new ItemStack(WART, 2));
        menu.f_38839_.get(4).m_5852_(new ItemStack(BLAZE_POWDER, 2));
        Synced synced = synced(menu);

        Host.tick(399);
        // data[1] is the fuel left in brews and data[0] the ticks left in the running brew: 400 -
        // 399 = 1.
        assertEquals(1, menu.f_38839_.get(4).m_7993_().m_41613_(), "one blaze powder taken");
        assertEquals(19, synced.data[1], "20 brews, one started");
        assertEquals(1, synced.data[0]);
        assertSame(WATER, PotionUtils.m_43579_(menu.f_38839_.get(0).m_7993_()));
        Host.tick(1);
        // The 400th tick turns slot 0; slot 2 was awkward already and stays so.
        assertSame(AWKWARD, PotionUtils.m_43579_(menu.f_38839_.get(0).m_7993_()));
        assertSame(AWKWARD, PotionUtils.m_43579_(menu.f_38839_.get(2).m_7993_()));
        assertEquals(1, menu.f_38839_.get(3).m_7993_().m_41613_(), "one ingredient per brew");

        // Nothing left to turn: no brew starts and no fuel is spent.
        Host.tick(5);
        // Both potions are awkward now, so the timer stays at 0 and the fuel at 19.
        assertEquals(0, synced.data[0]);
        assertEquals(19, synced.data[1]);
        // A new water potion in slot 1 gives the brew something to turn.
        menu.f_38839_.get(1).m_5852_(PotionUtils.m_43549_(new ItemStack(POTION), WATER));
        Host.tick(400);
        assertSame(AWKWARD, PotionUtils.m_43579_(menu.f_38839_.get(1).m_7993_()));
        // The second brew uses 1 of the 19 left from the first powder, leaving 18, and the second
        // powder is untouched.
        assertEquals(18, synced.data[1], "the second brew runs on the same powder");
        assertEquals(1, menu.f_38839_.get(4).m_7993_().m_41613_());
        player.m_6915_();
    }

    /** Two players at one workbench brew at the speed of one, and the brew keeps that speed for the
     *  one left when the first closes (400 ticks a brew in all). */
    @Test
    void twoViewersBrewAtTheSpeedOfOne() {
        PotionBrewing.m_43513_(WATER, WART, AWKWARD);
        ServerPlayer player = Host.player(60070.5, 64, -60003);
        ServerPlayer other = Host.player(60071.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60070, 63, -60000));
        setMode(base, 3);
        use(player, base);
        use(other, base);
        // Slots are filled through the second player's menu; both menus show the one brewing state
        // of the base.
        AbstractContainerMenu menu = other.f_36096_;
        menu.f_38839_.get(0).m_5852_(PotionUtils.m_43549_(new ItemStack(POTION), WATER));
        menu.f_38839_.get(3).m_5852_(new ItemStack(WART, 1));
        menu.f_38839_.get(4).m_5852_(new ItemStack(BLAZE_POWDER, 1));

        // 200 ticks with both viewers is half a brew, not a whole one.
        Host.tick(200);
        assertSame(WATER, PotionUtils.m_43579_(menu.f_38839_.get(0).m_7993_()), "half brewed after 200 ticks");
        // With one viewer left, 199 more ticks still fall short, and the next completes the 400.
        player.m_6915_();
        Host.tick(199);
        assertSame(WATER, PotionUtils.m_43579_(menu.f_38839_.get(0).m_7993_()));
        Host.tick(1);
        assertSame(AWKWARD, PotionUtils.m_43579_(menu.f_38839_.get(0).m_7993_()));
        other.m_6915_();
    }

    /** What was put in the smelting and brewing slots is saved with the level and is there again at the same
     *  position once the world is loaded anew. */
    @Test
    void smeltingAndBrewingStateIsSavedWithTheLevel() {
        ServerPlayer player = Host.player(60080.5, 64, -60003);
        BlockPos base = place(player, new BlockPos(60080, 63, -60000));
        setMode(base, 1);
        use(player, base);
        // Five of one item go into the smelting input and a lava bucket into the fuel slot; the
        // menu is closed straight away.
        player.f_36096_.f_38839_.get(0).m_5852_(new ItemStack(Items.f_42412_, 5));
        player.f_36096_.f_38839_.get(1).m_5852_(new ItemStack(Items.f_42448_));
        player.m_6915_();
        // The same base is switched to brewing, whose slots are stored apart from the furnace's,
        // since both slot 0 contents survive below.
        setMode(base, 3);
        use(player, base);
        player.f_36096_.f_38839_.get(0).m_5852_(PotionUtils.m_43549_(new ItemStack(Items.f_42517_), WATER));
        player.f_36096_.f_38839_.get(3).m_5852_(new ItemStack(Items.f_42363_, 3));
        player.m_6915_();
        // Writes the level to the saved data store before it is loaded anew.
        Host.server().saveAll();

        // A new server over that store gives a fresh overworld, with the workbench state read back
        // from the store.
        ServerLevel reloaded = new MinecraftServer(Host.server().getSavedDataStore()).m_129783_();
        // Menus are built directly on the reloaded level at base, with ids 1 and 2, so only saved
        // state can fill their slots.
        AbstractContainerMenu smelting = new PrimeWorkbenchSmeltingMenu(1, player.m_150109_(), reloaded, base);
        assertSame(Items.f_42412_, smelting.f_38839_.get(0).m_7993_().m_41720_());
        assertEquals(5, smelting.f_38839_.get(0).m_7993_().m_41613_());
        assertSame(Items.f_42448_, smelting.f_38839_.get(1).m_7993_().m_41720_());
        AbstractContainerMenu brewing = new PrimeWorkbenchBrewingMenu(2, player.m_150109_(), reloaded, base);
        assertSame(Items.f_42517_, brewing.f_38839_.get(0).m_7993_().m_41720_());
        assertSame(WATER, PotionUtils.m_43579_(brewing.f_38839_.get(0).m_7993_()));
        assertEquals(3, brewing.f_38839_.get(3).m_7993_().m_41613_());
    }
}
