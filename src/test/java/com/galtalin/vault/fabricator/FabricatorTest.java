/*
 * Drives the fabricator through a hosted server: each test places one with a simulated player,
 * clicks points on its front face and advances ticks, then checks block states, storage slots,
 * drops, sounds and packets. The shared helpers register a fixed set of crafting recipes once,
 * look entries up by id in the fabricator's recipe catalogue, and fill storage for one gear batch.
 * Each test uses its own x coordinate, so fabricators and dropped items from different tests never
 * share a collection box. Slots 0 to 17 act as storage, and slot 18 holds the previewed result.
 */
package com.galtalin.vault.fabricator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.finalization.FabricatorLight;
import com.galtalin.vault.finalization.FabricatorOnlyRecipe;
import com.galtalin.vault.finalization.RecipePolicy;
import com.galtalin.vault.finalization.RecipeRegistration;
import com.galtalin.vault.registry.ModCreativeTabs;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.NonNullList;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.CraftingRecipe;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The fabricator's server side: placing, power, the control panel, builds, output, saving. */
class FabricatorTest {
    /** A test item whose crafting leaves an empty cell behind (Forge's remainder hook). */
    static final Item EMPTY_CELL = new Item(new Item.Properties());
    /**
     * Ingredient of the gear recipe whose crafting remainder is a fresh EMPTY_CELL stack on each
     * call, so a build can be checked for returning remainders into storage.
     */
    static final Item CELL = new Item(new Item.Properties()) {
        @Override
        public boolean hasCraftingRemainingItem(ItemStack stack) {
            return true;
        }

        @Override
        public ItemStack getCraftingRemainingItem(ItemStack stack) {
            return new ItemStack(EMPTY_CELL);
        }
    };

    /**
     * All content ids used here sit in the mod's namespace; recipe ids in the "test" namespace are
     * built in TestRecipe.of instead.
     */
    static ResourceLocation id(String path) {
        return new ResourceLocation("arctanias_vault", path);
    }

    /**
     * Looks an item up by id in the Forge item registry, so the host server must have finished
     * registration before the first call.
     */
    static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(id(path));
    }

    /** A crafting recipe of the host's data. */
    record TestRecipe(ResourceLocation id, ItemStack result, NonNullList<Ingredient> ingredients) implements CraftingRecipe {
        /**
         * Wraps the varargs in a NonNullList in the given order; the order matters because the
         * catalogue and batch tests read ingredients by position.
         */
        static TestRecipe of(String id, ItemStack result, Ingredient... ingredients) {
            NonNullList<Ingredient> list = NonNullList.m_122779_();
            list.addAll(List.of(ingredients));
            return new TestRecipe(new ResourceLocation(id), result, list);
        }

        /**
         * The grid check always reports false, so these recipes never match a real crafting grid;
         * the other overrides hand back the record's own fields.
         */
        public boolean m_5818_(CraftingContainer container, Level level) { return false; }
        public ItemStack m_5874_(CraftingContainer container, RegistryAccess access) { return result.m_41777_(); }
        public boolean m_8004_(int width, int height) { return true; }
        public ItemStack m_8043_(RegistryAccess access) { return result; }
        public NonNullList<Ingredient> m_7527_() { return ingredients; }
        public ResourceLocation m_6423_() { return id; }
        public RecipeSerializer<?> m_7707_() { return null; }
        public CraftingBookCategory m_245232_() { return CraftingBookCategory.MISC; }
    }

    /** The recipes every fabricator test shares: test:gear makes 2 scrap from 2 ingots (read as tech) and a cell. */
    static synchronized void recipes() {
        Host.server();
        // Registering is done once per server: when test:gear already appears in the catalogue,
        // the recipes are in place and nothing is added again. The method is synchronized so that
        // concurrent callers cannot both pass this check.
        if (FabricatorRecipeUtil.catalog(Host.overworld()).stream().anyMatch(e -> e.id.toString().equals("test:gear"))) return;
        // The ingot is the ingredient the catalogue reads as tech in every recipe except tech's
        // own, so loadGear stocks tech rather than ingots.
        Ingredient ingot = Ingredient.m_43927_(new ItemStack(item("arctanium_ingot")));
        List<Recipe<?>> recipes = new ArrayList<>();
        recipes.add(TestRecipe.of("test:gear", new ItemStack(item("scrap"), 2), ingot, ingot, Ingredient.m_43927_(new ItemStack(CELL))));
        recipes.add(TestRecipe.of("test:big", new ItemStack(item("arctanian_tech"), 64), Ingredient.m_43927_(new ItemStack(item("scrap")))));
        // The empty ingredient here checks that blank ingredients are dropped, which leaves
        // test:tech with one ingredient.
        recipes.add(TestRecipe.of("test:tech", new ItemStack(item("arctanian_tech")), ingot, Ingredient.m_43927_()));
        // An empty result and a recipe with only a blank ingredient are both left out of the
        // catalogue, as catalogueSortsReplacesAndCaches expects.
        recipes.add(TestRecipe.of("test:nothing", ItemStack.f_41583_, ingot));
        recipes.add(TestRecipe.of("test:blank", new ItemStack(item("scrap")), Ingredient.m_43927_()));
        // The whole list goes to the server's recipe manager in a single call.
        Host.server().getRecipeManager().m_44024_(recipes);
    }

    /**
     * Catalogue positions shift whenever recipes are added, so positions are always found by a
     * linear scan of the id strings; an unknown id fails with an AssertionError that names it.
     */
    static int index(String recipe) {
        List<FabricatorRecipeUtil.Entry> catalog = FabricatorRecipeUtil.catalog(Host.overworld());
        for (int i = 0; i < catalog.size(); i++) if (catalog.get(i).id.toString().equals(recipe)) return i;
        throw new AssertionError(recipe);
    }

    /** The player, looking south, places the fabricator on top of the block at ground (so it faces north). */
    static FabricatorBlockEntity place(ServerPlayer player, BlockPos ground, Block groundBlock) {
        ServerLevel level = Host.overworld();
        // The ground block is set first because placement and power both depend on it: with a
        // redstone block below, the fabricator is powered after one tick.
        level.m_7731_(ground, groundBlock.m_49966_(), 3);
        // The player stands 2.5 blocks north of the ground block's centre, one block up, so a
        // zero-rotation view points south and the placed fabricator faces back north at them.
        player.m_7678_(ground.m_123341_() + 0.5, ground.m_123342_() + 1, ground.m_123343_() - 2.5, 0.0F, 0.0F);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item("fabricator")));
        Vec3 top = new Vec3(ground.m_123341_() + 0.5, ground.m_123342_() + 1, ground.m_123343_() + 0.5);
        // The hit is on the top face of the ground block, so the fabricator's base goes one block
        // up and its top half two blocks up.
        player.gameMode.useItemOn(level, InteractionHand.MAIN_HAND, new BlockHitResult(top, Direction.UP, ground, false));
        // The block entity sits in the base only; when placement is refused, nothing is there and
        // the cast of null gives null, which the blocked-placement check relies on.
        return (FabricatorBlockEntity) level.m_7702_(ground.m_7494_());
    }

    /** Clicks the front (north) face of the fabricator at base, px/py in pixels from its lower west corner. */
    static InteractionResult click(ServerPlayer player, BlockPos base, double px, double py) {
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        // The z of the hit vector is the base block's north edge, and px and py are divided by 16
        // to turn pixels into block fractions.
        Vec3 at = new Vec3(base.m_123341_() + px / 16.0, base.m_123342_() + py / 16.0, base.m_123343_());
        // A py of 16 or more lies in the upper half, so the hit reports the top block's position;
        // for example, (8, 20) hits the top block four pixels above the seam.
        BlockPos hitPos = py >= 16 ? base.m_7494_() : base;
        return player.gameMode.useItemOn(Host.overworld(), InteractionHand.MAIN_HAND, new BlockHitResult(at, Direction.NORTH, hitPos, false));
    }

    /**
     * Pixel targets on the front face, measured from the base's lower west corner, used for the
     * panel's ON and OFF buttons, door, switch and panel centre.
     */
    static final double[] ON = {3.9, 7.9}, OFF = {1.5, 7.2}, DOOR = {2.3, 8.8}, SWITCH = {13.4, 7.6}, PANEL = {8, 8};

    static InteractionResult click(ServerPlayer player, BlockPos base, double[] target) {
        return click(player, base, target[0], target[1]);
    }

    static List<ItemEntity> drops(BlockPos around) {
        // The box spans from two blocks below to three above the position on each axis, which
        // covers both halves and the space in front of the fabricator.
        return Host.overworld().m_6443_(ItemEntity.class, new AABB(around.m_123341_() - 2, around.m_123342_() - 2, around.m_123343_() - 2, around.m_123341_() + 3, around.m_123342_() + 3, around.m_123343_() + 3), e -> true);
    }

    static int count(List<ItemEntity> drops, Item item) {
        // Sums stack sizes rather than entities, since one item type can drop as several entities.
        return drops.stream().filter(e -> e.m_32055_().m_150930_(item)).mapToInt(e -> e.m_32055_().m_41613_()).sum();
    }

    /** Fills storage for one gear batch (plus a spare tech) and selects the gear. */
    static void loadGear(FabricatorBlockEntity be) {
        recipes();
        // Three tech cover the gear's two ingots with one to spare; the spare makes later refund
        // and drop counts distinguishable.
        be.items().setStackInSlot(0, new ItemStack(item("arctanian_tech"), 3));
        // The cell goes into slot 5, away from slot 0, so the tests can see where consumed and
        // refunded cells end up.
        be.items().setStackInSlot(5, new ItemStack(CELL));
        // Selection must succeed before a build can start, so a failed selection stops the test
        // here.
        assertTrue(be.selectRecipe(index("test:gear")));
    }

    /** The five entries register under their ids; the fabricator item is in the galtalin tab, the render part not. */
    @Test
    void registersContentAndTabEntry() {
        // Starting the host server completes registration before any registry lookup below.
        Host.server();
        Block block = ForgeRegistries.BLOCKS.getValue(id("fabricator"));
        assertInstanceOf(FabricatorBlock.class, block);
        assertSame(block, ((BlockItem) item("fabricator")).m_40614_());
        assertFalse(item("fabricator_render_part") instanceof BlockItem);
        assertSame(FabricatorBootstrap.FABRICATOR_MENU.get(), ForgeRegistries.MENU_TYPES.getValue(id("fabricator")));
        // The block entity type must accept the block's default state, or the fabricator could not
        // hold a block entity.
        assertTrue(ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("fabricator")).isValid(block.m_49966_()));
        List<Item> tab = ModCreativeTabs.GALTALIN_TAB.get().getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        assertTrue(tab.contains(item("fabricator")));
        assertFalse(tab.contains(item("fabricator_render_part")));
    }

    /** Placing faces the player and sets the top half; breaking the top with a pickaxe during a build drops the fabricator, storage and held ingredients once. */
    @Test
    void placesBothHalvesAndBreakingDropsContents() {
        ServerPlayer player = Host.player(5000.5, 65, -2.5);
        BlockPos ground = new BlockPos(5000, 64, 0);
        FabricatorBlockEntity be = place(player, ground, Blocks.REDSTONE_BLOCK);
        BlockPos base = ground.m_7494_();
        BlockState baseState = Host.overworld().m_8055_(base);
        BlockState topState = Host.overworld().m_8055_(base.m_7494_());
        assertEquals(Direction.NORTH, baseState.m_61143_(FabricatorBlock.FACING));
        assertEquals(List.of(0, 1, Direction.NORTH), List.of(baseState.m_61143_(FabricatorBlock.PART),
                topState.m_61143_(FabricatorBlock.PART), topState.m_61143_(FabricatorBlock.FACING)));
        assertNull(Host.overworld().m_7702_(base.m_7494_()));
        assertTrue(player.m_21205_().m_41619_(), "the item was used up");

        // One tick lets the fabricator read its power from the redstone block below before the
        // build starts.
        Host.tick(1);
        loadGear(be);
        // Scrap already in storage drops with the rest, while the build's own result is never
        // dropped, so seven scrap mean only storage was counted.
        be.items().setStackInSlot(9, new ItemStack(item("scrap"), 7));
        assertTrue(be.startBuild());
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Host.PICKAXE));
        // Breaking the top half with a pickaxe removes both halves; the base is checked for air
        // next.
        assertTrue(player.gameMode.destroyBlock(base.m_7494_()));
        assertTrue(Host.overworld().m_8055_(base).m_60795_());
        List<ItemEntity> drops = drops(base);
        assertEquals(1, count(drops, item("fabricator")));
        assertEquals(3, count(drops, item("arctanian_tech")), "two held, one left in storage");
        assertEquals(1, count(drops, CELL));
        assertEquals(7, count(drops, item("scrap")), "the unbuilt result is not dropped");

        // No air above: placement is refused.
        BlockPos low = new BlockPos(5004, 64, 0);
        // Blocking the space two blocks up leaves no room for the top half.
        Host.overworld().m_7731_(low.m_6630_(2), Blocks.f_50075_.m_49966_(), 3);
        assertNull(place(player, low, Blocks.f_50075_));
        assertFalse(Host.overworld().m_8055_(low.m_7494_()).m_60734_() instanceof FabricatorBlock);
    }

    /** On a redstone block the ON button starts the build; after the start delay it runs 120 ticks,
     *  the cell's remainder returns, the result waits previewed in slot 18, with the start and complete sounds. */
    @Test
    void onButtonBuildsWithRemaindersAndLight() {
        ServerPlayer player = Host.player(5100.5, 65, -2.5);
        BlockPos ground = new BlockPos(5100, 64, 0);
        FabricatorBlockEntity be = place(player, ground, Blocks.REDSTONE_BLOCK);
        BlockPos base = ground.m_7494_();
        // Power and the lit state of both halves are set on the first tick after placing.
        Host.tick(1);
        assertTrue(be.isPowered());
        assertTrue(Host.overworld().m_8055_(base).m_61143_(FabricatorLight.LIT));
        assertTrue(Host.overworld().m_8055_(base.m_7494_()).m_61143_(FabricatorLight.LIT));
        // A lit base emits light level 4.
        assertEquals(4, Host.overworld().m_8055_(base).getLightEmission());

        loadGear(be);
        Host.overworld().clearRecords();
        // CONSUME means the click was handled by the panel, and the ingredients are taken at once
        // rather than when progress begins.
        assertEquals(InteractionResult.CONSUME, click(player, base, ON));
        assertTrue(be.isBuilding());
        // Two of the three tech are held for the build and one remains, while the cell in slot 5
        // is taken entirely.
        assertEquals(1, be.items().getStackInSlot(0).m_41613_());
        assertTrue(be.items().getStackInSlot(5).m_41619_());
        // After five ticks progress is still 0, yet the build sound has already played; one more
        // tick makes progress 1.
        Host.tick(5);
        assertEquals(0, be.getProgress(), "the start delay");
        assertTrue(sounds(player, "fabricator_build"));
        Host.tick(1);
        assertEquals(1, be.getProgress());
        // 1 plus 119 ticks gives 120 progress, which finishes the build and leaves the result
        // pending.
        Host.tick(119);
        assertFalse(be.isBuilding());
        assertTrue(be.hasPendingOutput());
        // Slot 18 previews the pending scrap as a stack of one, even though the gear recipe yields
        // two.
        assertTrue(be.items().getStackInSlot(18).m_150930_(item("scrap")));
        assertEquals(1, be.items().getStackInSlot(18).m_41613_());
        // The empty cell lands in slot 1, the first free slot after slot 0, not in slot 5 where
        // the cell came from.
        assertTrue(be.items().getStackInSlot(1).m_150930_(EMPTY_CELL), "the remainder is stored");
        Host.tick(1);
        // The completion sound is checked one tick after the build ends.
        assertTrue(sounds(player, "fabricator_complete"));

        // Pending output blocks a new build and a new selection.
        assertFalse(be.selectRecipe(index("test:gear")));
        assertFalse(be.startBuild());
    }

    static boolean sounds(ServerPlayer player, String name) {
        // Matches recorded sounds by location alone, so any position or volume counts; the records
        // were cleared before the build.
        return Host.overworld().getSounds().stream().anyMatch(s -> s.sound().getLocation().equals(id(name)));
    }

    /** Losing the redstone block refunds a running build and unlights both halves; OFF also refunds and locks the panel. */
    @Test
    void powerLossAndOffRefund() {
        ServerPlayer player = Host.player(5200.5, 65, -2.5);
        BlockPos ground = new BlockPos(5200, 64, 0);
        FabricatorBlockEntity be = place(player, ground, Blocks.REDSTONE_BLOCK);
        BlockPos base = ground.m_7494_();
        Host.tick(1);
        loadGear(be);
        click(player, base, ON);
        // Ten ticks into the build, the ground block is replaced, cutting the redstone power.
        Host.tick(10);
        Host.overworld().m_7731_(ground, Blocks.f_50075_.m_49966_(), 3);
        Host.tick(1);
        assertFalse(be.isBuilding());
        assertFalse(be.isPowered());
        // The refund returns both held tech to slot 0, giving 3 again.
        assertEquals(3, be.items().getStackInSlot(0).m_41613_());
        // The refunded cell goes to slot 1, the first free slot, since slot 5 emptied when the
        // cell was taken.
        assertTrue(be.items().getStackInSlot(1).m_150930_(CELL));
        assertFalse(Host.overworld().m_8055_(base.m_7494_()).m_61143_(FabricatorLight.LIT));
        assertFalse(be.startBuild(), "unpowered");

        Host.overworld().m_7731_(ground, Blocks.REDSTONE_BLOCK.m_49966_(), 3);
        Host.tick(1);
        assertTrue(be.startBuild());
        // A powered fabricator with a running build is switched off by OFF: the build stops and
        // its ingredients are refunded.
        assertEquals(InteractionResult.CONSUME, click(player, base, OFF));
        assertTrue(be.isManuallyDisabled());
        assertFalse(be.isBuilding());
        // Manual shutdown reports unpowered even while the redstone block stays in place.
        assertFalse(be.isPowered(), "manual shutdown overrides redstone");
        Host.tick(1);
        assertFalse(Host.overworld().m_8055_(base).m_61143_(FabricatorLight.LIT));
        click(player, base, DOOR);
        // The door is clicked and three ticks pass, yet it stays closed because the panel is
        // locked.
        Host.tick(3);
        assertTrue(be.isDoorClosed(), "the door is locked while disabled");
        // A second OFF click clears the manual shutdown, so OFF works as a toggle.
        click(player, base, OFF);
        assertFalse(be.isManuallyDisabled());
    }

    /** DOOR opens it, a click elsewhere collects the output; ON with the door open closes it and starts after it shut. */
    @Test
    void doorCollectAndDeferredStart() {
        ServerPlayer player = Host.player(5300.5, 65, -2.5);
        BlockPos ground = new BlockPos(5300, 64, 0);
        FabricatorBlockEntity be = place(player, ground, Blocks.REDSTONE_BLOCK);
        BlockPos base = ground.m_7494_();
        Host.tick(1);
        // This tag stands for a saved fabricator holding 70 pending scrap; loading it sets up
        // pending output without running a build.
        CompoundTag pending = new CompoundTag();
        pending.m_128365_("PendingResult", new ItemStack(item("scrap")).m_41739_(new CompoundTag()));
        pending.m_128405_("PendingOutputCount", 70);
        // The tag also sets Powered, so the door and build controls respond without waiting for a
        // power tick.
        pending.m_128379_("Powered", true);
        be.m_142466_(pending);
        recipes();

        click(player, base, DOOR);
        // Opening takes 20 ticks: after 19 the door is not yet open and collecting is refused.
        Host.tick(19);
        assertFalse(be.isDoorOpen());
        assertFalse(be.collectOutput(player), "not until fully open");
        Host.tick(1);
        assertTrue(be.isDoorOpen());
        // With the door open, a click on the top half at (8, 20) hands all 70 pending scrap to the
        // player's inventory.
        assertEquals(InteractionResult.CONSUME, click(player, base, 8, 20));
        assertEquals(70, player.m_150109_().m_18947_(item("scrap")));
        assertFalse(be.hasPendingOutput());

        loadGear(be);
        // ON is accepted while the door is open, but the build waits for the door to close.
        click(player, base, ON);
        assertFalse(be.isBuilding(), "the door closes first");
        Host.tick(20);
        assertTrue(be.isDoorClosed());
        // After the 20-tick close, the deferred start has begun the build.
        assertTrue(be.isBuilding());

        // A door left open closes itself after 400 ticks.
        be.stopBuild();
        click(player, base, DOOR);
        // Twenty ticks to open plus 399 idle ticks leave it open; two more ticks close it, so the
        // door closes itself about 400 ticks after it is fully open.
        Host.tick(20 + 399);
        assertTrue(be.isDoorOpen());
        Host.tick(2);
        assertFalse(be.isDoorOpen());
    }

    /** With the switch on, finished output goes into storage and what does not fit drops in front. */
    @Test
    void switchRoutesOutputIntoStorage() {
        ServerPlayer player = Host.player(5400.5, 65, -2.5);
        BlockPos ground = new BlockPos(5400, 64, 0);
        FabricatorBlockEntity be = place(player, ground, Blocks.REDSTONE_BLOCK);
        BlockPos base = ground.m_7494_();
        Host.tick(1);
        // The switch toggles auto-output on, and the click is consumed.
        assertEquals(InteractionResult.CONSUME, click(player, base, SWITCH));
        assertTrue(be.isAutoOutputEnabled());
        // Slots 0 to 16 are filled with full tech stacks, leaving only slot 17 free for output.
        for (int slot = 0; slot < 17; slot++) be.items().setStackInSlot(slot, new ItemStack(item("arctanian_tech"), 64));
        CompoundTag pending = new CompoundTag();
        pending.m_128365_("PendingResult", new ItemStack(item("scrap")).m_41739_(new CompoundTag()));
        pending.m_128405_("PendingOutputCount", 100);
        pending.m_128379_("Powered", true);
        pending.m_128379_("AutoOutput", true);
        // A loaded pending output of 100 scrap, with auto-output on, is routed on the next tick.
        be.m_142466_(pending);
        Host.tick(1);
        assertFalse(be.hasPendingOutput());
        // 64 scrap fill slot 17, and the other 36 are dropped because no storage slot has room.
        assertEquals(64, be.items().getStackInSlot(17).m_41613_());
        List<ItemEntity> dropped = drops(base);
        assertEquals(36, count(dropped, item("scrap")));
        // Every drop lies north of the base centre, that is, in front of the fabricator's north
        // face.
        assertTrue(dropped.stream().allMatch(e -> e.m_20189_() < base.m_123343_() + 0.5), "in front (north)");
    }

    /** The save holds storage, held ingredients and state; the update tag carries the preview but not the storage. */
    @Test
    void savesAndSyncsThroughNbt() {
        ServerPlayer player = Host.player(5500.5, 65, -2.5);
        BlockPos ground = new BlockPos(5500, 64, 0);
        FabricatorBlockEntity be = place(player, ground, Blocks.REDSTONE_BLOCK);
        Host.tick(1);
        loadGear(be);
        // A quantity of 1 is one gear batch, which holds two tech and one cell.
        assertTrue(be.setCraftQuantity(1));
        be.toggleAutoOutput();
        be.startBuild();
        // Eight ticks pass the five-tick start delay, so progress is above zero when saved.
        Host.tick(8);
        // Slot 18 is filled by hand, so the update tag has a preview to carry.
        be.items().setStackInSlot(18, new ItemStack(item("scrap")));

        CompoundTag saved = new CompoundTag();
        // The tag is written from the live fabricator and read into a fresh block entity at the
        // same position and state, which is a full save-and-load round trip.
        be.m_183515_(saved);
        FabricatorBlockEntity copy = new FabricatorBlockEntity(be.m_58899_(), be.m_58900_());
        copy.m_142466_(saved);
        assertTrue(be.getProgress() > 0);
        assertEquals(List.of(be.getSelectedRecipe(), be.getProgress(), true, true, true), List.of(copy.getSelectedRecipe(), copy.getProgress(),
                copy.isBuilding(), copy.isPowered(), copy.isAutoOutputEnabled()));
        // After loading, slot 0 holds the one spare tech, with the two held tech stored apart from
        // it.
        assertEquals(1, copy.items().getStackInSlot(0).m_41613_());
        // The held ingredients came back with the save: stopping refunds them.
        copy.stopBuild();
        assertEquals(3, copy.items().getStackInSlot(0).m_41613_());

        // The update tag omits the storage and keeps the preview, so clients receive what is shown
        // but not the contents.
        CompoundTag update = be.m_5995_();
        assertFalse(update.m_128441_("Inventory"));
        assertTrue(update.m_128441_("DisplayOutput"));
        // The update reaches the player's connection with the tick's broadcast.
        Host.tick(2);
        assertTrue(player.f_8906_.getSentPackets().stream().anyMatch(p -> p instanceof net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket d
                && d.getPos().equals(be.m_58899_()) && d.m_131708_().m_128471_("Building")));
    }

    /** The catalogue is every crafting recipe with a result and ingredients, sorted by id ignoring case,
     *  with the ingot read as tech except in tech's own recipe, cached per recipe manager. */
    @Test
    void catalogueSortsReplacesAndCaches() {
        recipes();
        List<FabricatorRecipeUtil.Entry> catalog = FabricatorRecipeUtil.catalog(Host.overworld());
        // Sorting ignores case; test:nothing and test:blank are absent, the first for its empty
        // result and the second for having no ingredients once blanks are dropped.
        assertEquals(List.of("test:big", "test:gear", "test:tech"), catalog.stream().map(e -> e.id.toString())
                .filter(s -> s.startsWith("test:")).toList());
        FabricatorRecipeUtil.Entry gear = catalog.get(index("test:gear"));
        // In test:gear, the ingot ingredient is replaced: it now accepts tech and rejects the
        // ingot itself.
        assertTrue(gear.ingredients.get(0).test(new ItemStack(item("arctanian_tech"))));
        assertFalse(gear.ingredients.get(0).test(new ItemStack(item("arctanium_ingot"))));
        FabricatorRecipeUtil.Entry tech = catalog.get(index("test:tech"));
        // test:tech keeps its ingot, because the replacement skips the recipe that makes tech, and
        // its blank ingredient is removed.
        assertEquals(1, tech.ingredients.size(), "the blank ingredient is dropped");
        assertTrue(tech.ingredients.get(0).test(new ItemStack(item("arctanium_ingot"))));
        // itemNamespace follows the result item, which is scrap from the mod's namespace, not the
        // recipe's test namespace.
        assertEquals("arctanias_vault", gear.itemNamespace);
        // The same list instance comes back while the recipe manager is unchanged.
        assertSame(catalog, FabricatorRecipeUtil.catalog(Host.overworld()));
        // An index equal to the size is past the end, and lookup returns null rather than
        // throwing.
        assertNull(FabricatorRecipeUtil.byIndex(Host.overworld(), catalog.size()));
    }

    /** Rules: the batch count follows the requested quantity (rounded up, capped at 9999 items), the
     *  matching needs every batch's items, and ingredients share slots through the flow. */
    @Test
    void batchesAndIngredientMatching() {
        ServerPlayer player = Host.player(5600.5, 65, -2.5);
        BlockPos ground = new BlockPos(5600, 64, 0);
        FabricatorBlockEntity be = place(player, ground, Blocks.REDSTONE_BLOCK);
        Host.tick(1);
        loadGear(be);
        // The gear yields 2 per batch, so 5 items round up to 3 batches, which is 6 items.
        assertTrue(be.setCraftQuantity(5));
        assertEquals(3, be.getCraftBatches());
        assertTrue(be.setCraftQuantity(20000));
        // 20000 is capped at 9999 items, and 9999 / 2 leaves 4999 batches, because 5000 would make
        // 10000.
        assertEquals(4999, be.getCraftBatches());
        assertFalse(be.adjustCraftBatches(1), "already at the cap");
        assertTrue(be.selectRecipe(index("test:big")));
        assertTrue(be.setCraftQuantity(9999));
        // The big recipe yields 64, and 156 × 64 = 9984 fits, while 157 would give 10048, which is
        // over the cap.
        assertEquals(156, be.getCraftBatches());

        assertTrue(be.selectRecipe(index("test:gear")));
        // One more batch makes two, which needs four tech and two cells; storage holds three and
        // one, so building is refused.
        assertTrue(be.adjustCraftBatches(1));
        assertFalse(be.canBuild(), "two batches need four tech and two cells");
        be.items().setStackInSlot(2, new ItemStack(item("arctanian_tech")));
        be.items().setStackInSlot(7, new ItemStack(CELL));
        // Tech in slots 0 and 2 and cells in 5 and 7 together satisfy both batches, so ingredients
        // are drawn across separate slots.
        assertTrue(be.startBuild());
        // Four tech are taken, emptying slots 0 and 2, which shows the spare in slot 0 is used
        // before slot 2.
        assertTrue(be.items().getStackInSlot(0).m_41619_() && be.items().getStackInSlot(2).m_41619_());
        assertFalse(be.selectRecipe(index("test:big")), "not while building");
        assertFalse(be.setCraftQuantity(1));
    }

    /** The policy drops the slot machine's and roulette wheel's recipes, wraps other vault results so only
     *  the fabricator (whose catalogue still lists them) can make them, and leaves tech, the fabricator and others alone. */
    @Test
    void policyKeepsVaultRecipesForTheFabricator() {
        Host.server();
        assertSame(RecipeRegistration.SERIALIZER, BuiltInRegistries.f_256769_.m_7745_(RecipeRegistration.ID));
        Ingredient scrap = Ingredient.m_43927_(new ItemStack(item("scrap")));
        TestRecipe slot = TestRecipe.of("test:slot", new ItemStack(item("arctanium_slot_machine")), scrap);
        TestRecipe wheel = TestRecipe.of("test:wheel", new ItemStack(item("roulette_wheel")), scrap);
        TestRecipe staff = TestRecipe.of("test:staff", new ItemStack(item("arctanian_staff")), scrap);
        TestRecipe tech = TestRecipe.of("test:tech_only", new ItemStack(item("arctanian_tech")), scrap);
        TestRecipe book = TestRecipe.of("test:book", new ItemStack(net.minecraft.world.item.Items.f_42517_), scrap);
        // Five recipes go in, the slot machine and roulette recipes are removed, and the kept map
        // is keyed by recipe id.
        var kept = RecipePolicy.restrict(List.of(slot, wheel, staff, tech, book), null);
        assertEquals(3, kept.size());
        // The staff, a vault result, comes back wrapped, while tech and the vanilla book stay as
        // the very same instances.
        FabricatorOnlyRecipe wrapped = assertInstanceOf(FabricatorOnlyRecipe.class, kept.get(staff.id()));
        assertFalse(wrapped.m_5818_(null, Host.overworld()), "never in a crafting grid");
        // The wrapper assembles nothing but still reports the staff as its result, which is what
        // the fabricator's catalogue reads.
        assertTrue(wrapped.m_5874_(null, null).m_41619_());
        assertTrue(wrapped.m_8043_(null).m_150930_(item("arctanian_staff")));
        assertSame(RecipeRegistration.TYPE, wrapped.m_6671_());
        assertSame(tech, kept.get(tech.id()));
        assertSame(book, kept.get(book.id()));
        // A recipe that is already wrapped is returned unchanged rather than being nested again.
        assertSame(wrapped, RecipePolicy.restrict(List.of(wrapped), null).get(staff.id()), "not wrapped twice");

        // Over the network a wrapper names its nested serializer; naming itself is refused.
        FriendlyByteBuf buf = new FriendlyByteBuf();
        // The buffer names the wrapper serializer itself as the nested one, and reading it must
        // throw instead of recursing.
        buf.m_130085_(RecipeRegistration.ID);
        assertThrows(IllegalArgumentException.class, () -> RecipeRegistration.SERIALIZER.m_8005_(staff.id(), buf));
    }
}
