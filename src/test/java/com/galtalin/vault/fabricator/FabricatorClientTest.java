package com.galtalin.vault.fabricator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.galtalin.testkit.Host;
import com.galtalin.vault.compat.jei.FabricatorJeiPlugin;
import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import mezz.jei.standin.JeiStandIn;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3f;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The fabricator's client side: its screen, renderer, particles and JEI category. */
class FabricatorClientTest {
    /** Runs the body with a client joined to the integrated server as the given player. */
    static void asClient(ServerPlayer player, Consumer<LocalPlayer> body) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer local = new LocalPlayer(new ClientLevel(Level.OVERWORLD), new GameProfile(player.m_20148_(), player.m_6302_()));
        minecraft.join((ClientLevel) local.m_9236_(), local);
        try {
            body.accept(local);
        } finally {
            minecraft.leave();
        }
    }

    /** A left click on the screen at the GUI's own (local) coordinates, mapped like the screen maps them. */
    static void click(FabricatorScreen screen, double localX, double localY) {
        float scale = Math.min(1.0F, Math.min((screen.f_96543_ - 16.0F) / 560, (screen.f_96544_ - 16.0F) / 344));
        double x = Math.floor((screen.f_96543_ - 560 * scale) * 0.5D) + localX * scale;
        double y = Math.floor((screen.f_96544_ - 344 * scale) * 0.5D) + localY * scale;
        screen.m_6375_(x, y, 0);
    }

    static List<String> texts() {
        GuiGraphics gui = Minecraft.m_91087_().renderFrame(0.0F, 0, 0).gui();
        return gui.texts.stream().map(GuiGraphics.Text::text).toList();
    }

    /** The panel opens the menu and its screen; catalogue rows, ± and the quantity box send
     *  the menu buttons that select a recipe and set the batches; the second tab hides the vault's items;
     *  shift-click fills storage; the menu closes once the block is gone. */
    @Test
    void panelOpensScreenWhoseClicksDriveTheMenu() {
        FabricatorTest.recipes();
        ServerPlayer player = Host.player(5800.5, 65, -2.5);
        BlockPos ground = new BlockPos(5800, 64, 0);
        FabricatorBlockEntity be = FabricatorTest.place(player, ground, Blocks.REDSTONE_BLOCK);
        BlockPos base = ground.m_7494_();
        Host.tick(1);
        be.items().setStackInSlot(0, new ItemStack(FabricatorTest.item("arctanian_tech"), 3));
        asClient(player, local -> {
            assertEquals(InteractionResult.CONSUME, FabricatorTest.click(player, base, FabricatorTest.PANEL));
            assertInstanceOf(FabricatorMenu.class, player.f_36096_);
            FabricatorScreen screen = assertInstanceOf(FabricatorScreen.class, Minecraft.m_91087_().f_91080_);
            FabricatorMenu menu = screen.f_97732_;
            assertEquals(base, menu.getPos());
            assertEquals(19 + 36, menu.f_38839_.size());
            assertFalse(menu.f_38839_.get(18).m_5857_(new ItemStack(FabricatorTest.item("scrap"))), "take-only");
            Host.tick(1);
            assertEquals(3, menu.getMachineStack(0).m_41613_());
            assertTrue(menu.isPowered());
            List<String> shown = texts();
            assertTrue(shown.containsAll(List.of("Arctanian Tech", "Scrap", "Select Item")), shown::toString);

            // Row 0 groups tech's two recipes: clicking it again moves to the next one.
            click(screen, 24, 67);
            Host.tick(1);
            assertEquals(FabricatorTest.index("test:big"), be.getSelectedRecipe());
            assertEquals(FabricatorTest.index("test:big"), menu.getSelectedRecipe());
            click(screen, 24, 67);
            Host.tick(1);
            assertEquals(FabricatorTest.index("test:tech"), menu.getSelectedRecipe());
            assertTrue(texts().contains("Recipe 2 of 2"));

            click(screen, 24, 87);
            Host.tick(1);
            assertEquals(FabricatorTest.index("test:gear"), be.getSelectedRecipe());
            click(screen, 327 + 7, 134 + 7);
            Host.tick(1);
            assertEquals(2, menu.getCraftBatches());
            shown = texts();
            assertTrue(shown.contains("Stored 3 / Needed 4"), shown::toString);
            assertTrue(shown.contains("Stored 0 / Needed 2"), shown::toString);

            // The box shows 4 items; typing a 0 asks for 40, i.e. 20 batches.
            click(screen, 290 + 17, 134 + 7);
            screen.m_5534_('0', 0);
            Host.tick(1);
            assertEquals(20, be.getCraftBatches());

            click(screen, 150, 45);
            shown = texts();
            assertTrue(shown.contains("No matching items"), "the other tab hides the vault's items");
            assertTrue(shown.contains("All Mods"), "and opens the mod dropdown");

            // Shift-click from the player's inventory fills storage, never the hidden slot 18.
            player.m_150109_().m_6836_(9, new ItemStack(FabricatorTest.item("scrap"), 5));
            Minecraft.m_91087_().f_91072_.m_171799_(menu.f_38840_, 19, 0, ClickType.QUICK_MOVE, local);
            assertEquals(5, be.items().getStackInSlot(1).m_41613_());
            assertTrue(be.items().getStackInSlot(18).m_41619_());
            // Once the block is gone the menu is no longer valid and closes on the next tick.
            player.gameMode.destroyBlock(base);
            Host.tick(1);
            assertTrue(player.f_36096_ == player.f_36095_);
        });
    }

    /** With more items than rows, the catalogue's scrollbar thumb and the wheel scroll it; the search box filters it. */
    @Test
    void scrollbarWheelAndSearch() {
        FabricatorTest.recipes();
        ServerPlayer player = Host.player(6200.5, 65, -2.5);
        BlockPos ground = new BlockPos(6200, 64, 0);
        FabricatorTest.place(player, ground, Blocks.REDSTONE_BLOCK);
        asClient(player, local -> {
            // The client's recipes: sixteen vault items, one recipe each.
            List<Recipe<?>> many = new ArrayList<>();
            List<String> names = new ArrayList<>();
            for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys()) {
                if (!id.m_135827_().equals("arctanias_vault") || many.size() == 16) continue;
                ItemStack result = new ItemStack(ForgeRegistries.ITEMS.getValue(id));
                if (names.contains(result.m_41786_().getString())) continue;
                names.add(result.m_41786_().getString());
                many.add(FabricatorTest.TestRecipe.of("scroll:" + id.m_135815_(), result, Ingredient.m_43927_(new ItemStack(FabricatorTest.item("scrap")))));
            }
            names.sort(String.CASE_INSENSITIVE_ORDER);
            Minecraft.m_91087_().f_91073_.m_7465_().m_44024_(many);
            FabricatorTest.click(player, ground.m_7494_(), FabricatorTest.PANEL);
            FabricatorScreen screen = (FabricatorScreen) Minecraft.m_91087_().f_91080_;
            assertFalse(texts().contains(names.get(15)));

            click(screen, 185, 62 + 258);
            assertTrue(texts().contains(names.get(15)), "dragged to the bottom");
            assertFalse(texts().contains(names.get(2)));
            screen.m_6348_(0, 0, 0);
            screen.m_6050_(31 + 100 * 0.651, 8 + 100 * 0.651, 1.0D);
            assertTrue(texts().contains(names.get(2)), "the wheel scrolls up a row");

            click(screen, 14 + 40, 14 + 8);
            for (char c : "zzz".toCharArray()) screen.m_5534_(c, 0);
            assertTrue(texts().contains("No matching items"));
        });
    }

    /** A window resize rebuilds the screen; its quantity box shows the synced total again, not "1". */
    @Test
    void quantityBoxShowsBatchTotalAfterResize() {
        FabricatorTest.recipes();
        ServerPlayer player = Host.player(6300.5, 65, -2.5);
        BlockPos ground = new BlockPos(6300, 64, 0);
        FabricatorBlockEntity be = FabricatorTest.place(player, ground, Blocks.REDSTONE_BLOCK);
        Host.tick(1);
        asClient(player, local -> {
            FabricatorTest.click(player, ground.m_7494_(), FabricatorTest.PANEL);
            FabricatorScreen screen = (FabricatorScreen) Minecraft.m_91087_().f_91080_;
            be.selectRecipe(FabricatorTest.index("test:gear"));
            be.adjustCraftBatches(1);
            Host.tick(1);
            // The box is drawn before it syncs, so each check reads the second frame.
            texts();
            assertTrue(texts().contains("4"), "two batches of 2");
            screen.init(Minecraft.m_91087_(), screen.f_96543_, screen.f_96544_);
            texts();
            List<String> shown = texts();
            assertTrue(shown.contains("4") && !shown.contains("1"), shown::toString);
        });
    }

    /** On the client tick a powered fabricator spawns its wire dust every fourth tick and, while building, smoke;
     *  switching it off stops its build sound. */
    @Test
    void clientTickSpawnsWireDustAndBuildSmoke() {
        ServerPlayer player = Host.player(5900.5, 65, -2.5);
        asClient(player, local -> {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            BlockPos base = new BlockPos(5900, 65, 0);
            level.m_7731_(base.m_7495_(), Blocks.REDSTONE_BLOCK.m_49966_(), 3);
            level.m_7731_(base, FabricatorBootstrap.FABRICATOR.get().m_49966_(), 3);
            FabricatorBlockEntity be = (FabricatorBlockEntity) level.m_7702_(base);
            CompoundTag update = new CompoundTag();
            update.m_128379_("Powered", true);
            update.m_128379_("Building", true);
            update.m_128405_("Progress", 4);
            be.handleUpdateTag(update);
            for (int i = 0; i < 4; i++) Minecraft.m_91087_().tick();
            List<Level.ParticleRecord> particles = level.getParticles();
            assertEquals(9, particles.stream().filter(p -> p.options() instanceof DustParticleOptions).count());
            assertEquals(12, particles.stream().filter(p -> p.options() == ParticleTypes.f_123762_).count());

            // Switching it off stops the client's build sound.
            Minecraft.m_91087_().getSoundManager().play(FabricatorTest.id("fabricator_build"), SoundSource.BLOCKS, 5900, 65, 0, 1, 1);
            update.m_128379_("ManuallyDisabled", true);
            be.handleUpdateTag(update);
            Minecraft.m_91087_().tick();
            assertTrue(Minecraft.m_91087_().getSoundManager().playing().stream().noneMatch(p -> p.sound().equals(FabricatorTest.id("fabricator_build"))));
        });
    }

    /** The renderer draws the machine's parts, the selected result's hologram, and the beams while building. */
    @Test
    void rendererDrawsPartsHologramAndBeams() {
        FabricatorTest.recipes();
        ServerPlayer player = Host.player(6000.5, 65, -2.5);
        asClient(player, local -> {
            Minecraft minecraft = Minecraft.m_91087_();
            ClientLevel level = minecraft.f_91073_;
            BlockPos base = new BlockPos(6000, 65, 0);
            local.m_6034_(6000.5, 65, -2.5);
            level.m_7731_(base.m_7495_(), Blocks.REDSTONE_BLOCK.m_49966_(), 3);
            level.m_7731_(base, FabricatorBootstrap.FABRICATOR.get().m_49966_(), 3);
            FabricatorBlockEntity be = (FabricatorBlockEntity) level.m_7702_(base);
            CompoundTag update = new CompoundTag();
            update.m_128379_("Powered", true);
            update.m_128405_("SelectedRecipe", FabricatorTest.index("test:gear"));
            be.handleUpdateTag(update);

            minecraft.m_91291_().clearRendered();
            minecraft.renderFrame(0.0F, 0, 0);
            List<ItemStack> drawn = minecraft.m_91291_().rendered().stream().map(r -> r.stack()).toList();
            List<Integer> parts = drawn.stream().filter(s -> s.m_150930_(FabricatorTest.item("fabricator_render_part")))
                    .map(s -> s.m_41783_().m_128451_("CustomModelData")).sorted().toList();
            assertEquals(List.of(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 17, 18, 19), parts);
            assertTrue(drawn.stream().anyMatch(s -> s.m_150930_(FabricatorTest.item("scrap"))), "the hologram");

            // The client's own click on ON pulses the button (part 7) in over half a second.
            Vector3f idle = partAt(7);
            BlockState state = level.m_8055_(base);
            Vec3 on = new Vec3(base.m_123341_() + 3.9 / 16, base.m_123342_() + 7.9 / 16, base.m_123343_());
            assertEquals(InteractionResult.SUCCESS, state.m_60734_().m_6227_(state, level, base, local, InteractionHand.MAIN_HAND,
                    new BlockHitResult(on, Direction.NORTH, base, false)));
            sleep(250);
            minecraft.m_91291_().clearRendered();
            minecraft.renderFrame(0.0F, 0, 0);
            assertTrue(partAt(7).distance(idle) > 0.002F, "pressed in");

            update.m_128379_("Building", true);
            update.m_128405_("Progress", 60);
            be.handleUpdateTag(update);
            BufferUploader.clearDrawn();
            minecraft.renderFrame(0.0F, 0, 0);
            // Three lasers aimed at the hologram's fitted surface, each three layers of two crossed quads.
            assertEquals(List.of(3 * 3 * 2 * 4), BufferUploader.drawn().stream().map(BufferUploader.Draw::buffer)
                    .filter(b -> b.format() == DefaultVertexFormat.f_85815_ && b.mode() == VertexFormat.Mode.QUADS)
                    .map(b -> b.vertices().size()).filter(n -> n > 0).toList());
        });
    }

    /** JEI loads the plugin, which adds the fabricator category with the vault's catalogue recipes and the fabricator as catalyst. */
    @Test
    void jeiShowsCatalogueWithFabricatorCatalyst() {
        FabricatorTest.recipes();
        ServerPlayer player = Host.player(6100.5, 65, -2.5);
        asClient(player, local -> {
            JeiStandIn jei = JeiStandIn.start();
            assertTrue(jei.getPlugins().stream().anyMatch(p -> p instanceof FabricatorJeiPlugin));
            assertTrue(jei.getCategory(FabricatorJeiPlugin.TYPE) != null);
            assertEquals(List.of("test:big", "test:gear", "test:tech"),
                    jei.getRecipes(FabricatorJeiPlugin.TYPE).stream().map(e -> e.id.toString()).toList());
            assertEquals(List.of(FabricatorTest.item("fabricator")),
                    jei.getCatalysts(FabricatorJeiPlugin.TYPE).stream().map(ItemStack::m_41720_).toList());
        });
    }

    /** Where the last frame drew the given machine part. */
    static Vector3f partAt(int part) {
        return Minecraft.m_91087_().m_91291_().rendered().stream()
                .filter(r -> r.stack().m_150930_(FabricatorTest.item("fabricator_render_part"))
                        && r.stack().m_41783_().m_128451_("CustomModelData") == part)
                .findFirst().orElseThrow().pose().getTranslation(new Vector3f());
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
