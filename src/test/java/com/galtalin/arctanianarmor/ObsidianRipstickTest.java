/*
 * Drives the Obsidian Ripstick through the testkit host. A long enough charge empties the hand and
 * spawns a display tagged as the throw, and a hit turns it into a damaging tornado. The item then
 * comes back to the hand's slot or, if that slot was filled meanwhile, to a neighbouring hotbar
 * slot, with a cooldown only after a tornado. wielder and chargeAndRelease set up and perform each
 * throw, and displays finds live displays by tag around a test's site. Other tests cover death,
 * respawn and logout during flight, and the last renders one client frame and measures the
 * funnel's vertices.
 */
package com.galtalin.arctanianarmor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

/** The Obsidian Ripstick's throw, tornado and return, and the tornado funnel drawn on the client. */
class ObsidianRipstickTest {
    /**
     * Test-only mob type built with the sizes 1.2 and 3.6, used by the funnel test so the expected
     * radius and height can be worked out from known dimensions.
     */
    private static final EntityType<Mob> BIG = new EntityType<>("testkit:big", 1.2F, 3.6F, (type, level) -> new Mob(type, level) { });
    private static int nextSite = 1;

    /**
     * Each call moves 1000 blocks further along x from 620000 (621000, 622000, ...), so the
     * 80-block-wide box that displays() searches does not reach the previous test's site;
     * synchronized keeps two callers from drawing the same number.
     */
    private static synchronized double site() {
        return 620000.0 + 1000.0 * nextSite++;
    }

    /**
     * Looked up from the Forge item registry on each call; the assertSame checks against it work
     * because the registry returns the one registered instance.
     */
    private static Item ripstick() {
        return ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "obsidian_ripstick"));
    }

    /**
     * The slot argument is stored before the ripstick is equipped, so the item sits in that slot;
     * the miss test passes 4 and later fills that slot to force the return elsewhere.
     */
    private static ServerPlayer wielder(double x, int slot) {
        ServerPlayer player = Host.player(x, 64, 0); // looks along +z
        player.m_150109_().f_35977_ = slot;
        player.m_8061_(EquipmentSlot.MAINHAND, new ItemStack(ripstick()));
        return player;
    }

    /**
     * Starts the use, lets the given ticks pass, then releases. The tests bracket the charge
     * threshold: 20 ticks keeps the ripstick in hand, while 24 or 25 throws it.
     */
    private static void chargeAndRelease(ServerPlayer player, int ticks) {
        player.useItem(InteractionHand.MAIN_HAND);
        Host.tick(ticks);
        player.m_21253_(); // releaseUsingItem
    }

    /**
     * Searches 40 blocks either way in x and z around the site, over y 0 to 128, keeping displays
     * that pass m_6084_ and whose m_19880_ value contains the tag.
     */
    private static List<Display.ItemDisplay> displays(double x, String tag) {
        return Host.overworld().m_6443_(Display.ItemDisplay.class, new AABB(x - 40, 0, -40, x + 40, 128, 40),
                d -> d.m_6084_() && d.m_19880_().contains(tag));
    }

    @Test
    void throwBecomesATornadoThatHurtsWithoutKnockbackThenReturnsWithACooldown() {
        double x = site();
        ServerPlayer player = wielder(x, 0);
        Mob target = Host.mob(x, 64, 6, 1000);
        // The target stands 6 ahead of the thrower. The bystander is 5 blocks to its side, inside
        // the 6.6 reach named below, and outside is 8 to the side, beyond it. All three start from
        // the 1000 that the later checks subtract from.
        Mob bystander = Host.mob(x + 5, 64, 6, 1000);
        Mob outside = Host.mob(x + 8, 64, 6, 1000);

        chargeAndRelease(player, 25);
        assertTrue(player.m_21205_().m_41619_(), "the hand is empty while it flies");
        assertEquals(1, displays(x, "galtalin_obsidian_ripstick_throw").size());

        Display.ItemDisplay wisp = null;
        // Runs until the hand is filled again, which is the return, with 130 ticks as an upper
        // bound so a throw that never comes back still ends the loop and fails the slot check.
        for (int tick = 0; tick < 130 && player.m_21205_().m_41619_(); tick++) {
            target.f_19802_ = 0;
            bystander.f_19802_ = 0;
            Host.tick(1);
            // The wisp is caught on the first tick it exists, because by the end of the loop it
            // has been removed, as the later emptiness check requires.
            if (wisp == null && !displays(x, "galtalin_obsidian_ripstick_tornado_wisp").isEmpty()) {
                wisp = displays(x, "galtalin_obsidian_ripstick_tornado_wisp").get(0);
            }
            // Checked on every tick rather than once at the end, so a push that later dies away
            // still fails.
            assertEquals(0.0, target.m_20184_().m_82556_(), 1e-9, "no knockback");
        }
        assertNotNull(wisp);
        // The same CustomModelData value the client test puts on its display, tying the server's
        // wisp to what the client draws as a funnel.
        assertEquals(910119, wisp.getItemStack().m_41783_().m_128451_("CustomModelData"));
        // 1000 − 650 = 350: 100 tornado ticks at 6.5 each.
        assertEquals(1000.0F - 650.0F, target.m_21223_(), 1e-2, "6.5 on each of the tornado's 100 ticks");
        assertEquals(1000.0F - 650.0F, bystander.m_21223_(), 1e-2, "within 6.6 of the centre");
        assertEquals(1000.0F, outside.m_21223_());
        assertSame(ripstick(), player.m_21205_().m_41720_(), "back in the hand's slot");
        assertTrue(displays(x, "galtalin_obsidian_ripstick_tornado").isEmpty());
        assertTrue(displays(x, "galtalin_obsidian_ripstick_tornado_wisp").isEmpty());
        assertTrue(player.m_36335_().m_41519_(ripstick()));
        // The cooldown was present straight after the return and is gone 50 ticks later.
        Host.tick(50);
        assertFalse(player.m_36335_().m_41519_(ripstick()), "50-tick cooldown");
    }

    @Test
    void aMissFliesBackToTheNearestFreeHotbarSlotWithoutCooldown() {
        double x = site();
        ServerPlayer player = wielder(x, 4);
        // Charge 24, then 3 ticks of flight. Slot 4 is already empty, and filling it with another
        // item leaves the return no place in the slot it was thrown from.
        chargeAndRelease(player, 24);
        Host.tick(3);
        player.m_150109_().m_6836_(4, new ItemStack(Items.f_42363_)); // the emptied slot is taken meanwhile

        // 60 ticks cover the flight and return. With no tornado, the item ends in slot 3, next to
        // the taken slot, and no cooldown starts, unlike after the hit in the first test.
        Host.tick(60);

        assertSame(ripstick(), player.m_150109_().m_8020_(3).m_41720_(), "the lower neighbour of the selected slot");
        assertTrue(displays(x, "galtalin_obsidian_ripstick_throw").isEmpty());
        assertFalse(player.m_36335_().m_41519_(ripstick()));
    }

    @Test
    void aShortChargeKeepsTheRipstickInHand() {
        double x = site();
        ServerPlayer player = wielder(x, 0);
        // 20 ticks is below the throw threshold, so the release leaves the item in hand and spawns
        // no throw display.
        chargeAndRelease(player, 20);
        assertSame(ripstick(), player.m_21205_().m_41720_());
        assertTrue(displays(x, "galtalin_obsidian_ripstick_throw").isEmpty());
    }

    @Test
    void aThrowerWhoDiesMidFlightGetsTheRipstickBackAfterRespawn() {
        ServerPlayer player = wielder(site(), 0);
        chargeAndRelease(player, 24);
        Host.tick(2);
        // 100 damage 2 ticks into the flight, so the ripstick is still in the air when the player
        // dies.
        player.m_6469_(player.m_269291_().m_269425_(), 100.0F);
        Host.tick(1);

        // respawn returns a different player object, so after 80 ticks the ripstick is looked for
        // in respawned's hand, not the dead one's.
        ServerPlayer respawned = Host.server().m_6846_().respawn(player, true);
        Host.tick(80);

        assertSame(ripstick(), respawned.m_21205_().m_41720_());
        Host.server().m_6846_().remove(respawned); // respawned at the world origin: leave it to other tests
    }

    @Test
    void loggingOutMidFlightPutsTheRipstickBackAtOnce() {
        double x = site();
        ServerPlayer player = wielder(x, 0);
        chargeAndRelease(player, 24);
        Host.tick(2);

        // No ticks run between removal and the checks, so the item must be back in the hand and
        // the throw display gone as part of the removal itself.
        Host.server().m_6846_().remove(player);

        assertSame(ripstick(), player.m_21205_().m_41720_());
        assertTrue(displays(x, "galtalin_obsidian_ripstick_throw").isEmpty());
    }

    @Test
    void aThrowerWhoLogsOutDeadLeavesTheRipstickOnTheGround() {
        double x = site();
        ServerPlayer player = wielder(x, 0);
        chargeAndRelease(player, 24);
        Host.tick(2);
        player.m_6469_(player.m_269291_().m_269425_(), 100.0F);

        Host.server().m_6846_().remove(player);

        // Searched in a 10-block box around the thrower's spot rather than along the flight path;
        // exactly one item entity, the ripstick, must lie there.
        List<ItemEntity> dropped = Host.overworld().m_6443_(ItemEntity.class, new AABB(x - 5, 0, -5, x + 5, 128, 5), e -> true);
        assertEquals(1, dropped.size());
        assertSame(ripstick(), dropped.get(0).m_32055_().m_41720_());
    }

    @Test
    void clientDrawsOneFunnelPerTornadoMarkerSizedToTheEntityInside() {
        double x = site();
        // A server player is made first so the client player can be built from its m_36316_ value.
        ServerPlayer server = Host.player(x, 64, 0);
        ClientLevel level = new ClientLevel(Level.OVERWORLD);
        LocalPlayer local = new LocalPlayer(level, server.m_36316_());
        local.m_6034_(x, 64, 0);
        ItemStack wispStack = new ItemStack(ripstick());
        wispStack.m_41784_().m_128405_("CustomModelData", 910119);
        Display.ItemDisplay wisp = display(level, wispStack, x, 64, 10);
        // The same item without the CustomModelData value, 20 blocks away: it must not produce a
        // second funnel.
        display(level, new ItemStack(ripstick()), x + 20, 64, 10); // an ordinary item display: no funnel
        // A BIG mob 1 block off the wisp is the entity inside, whose size sets the funnel's scale.
        Mob inside = BIG.m_20615_(level);
        inside.m_6034_(x + 1, 64, 10);
        level.m_7967_(inside);
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.join(level, local);
        try {
            // BufferUploader keeps a growing list of draws, so its size before the frame marks
            // where this frame's draws begin.
            int from = BufferUploader.drawn().size();
            minecraft.renderFrame(0.0F, 0, 0);
            List<BufferUploader.Draw> all = BufferUploader.drawn();
            // Funnel draws are picked by the vertex format f_85815_ and by having vertices;
            // exactly one must come from the single tagged wisp.
            List<BufferUploader.Draw> funnels = all.subList(from, all.size()).stream()
                    .filter(d -> d.buffer().format() == DefaultVertexFormat.f_85815_ && !d.buffer().vertices().isEmpty()).toList();
            assertEquals(1, funnels.size());
            List<BufferBuilder.Vertex> vertices = funnels.get(0).buffer().vertices();
            // 14 × 64 × 4 = 3584 vertices, four per quad.
            assertEquals(14 * 64 * 4, vertices.size(), "14 bands of 64 quads");

            Vec3 camera = minecraft.f_91063_.m_109153_().m_90583_();
            // radius starts at 0 and the bounds at the extremes, so the first vertex sets them.
            double radius = 0, low = Double.MAX_VALUE, high = -Double.MAX_VALUE;
            for (BufferBuilder.Vertex v : vertices) {
                // Vertices are relative to the camera, so the wisp's position minus the camera's
                // gives the funnel axis in the same space, and adding the camera's y turns vertex
                // heights into world heights.
                double dx = v.x - (wisp.m_20185_() - camera.f_82479_);
                double dz = v.z - (wisp.m_20189_() - camera.f_82481_);
                radius = Math.max(radius, Math.sqrt(dx * dx + dz * dz));
                low = Math.min(low, v.y + camera.f_82480_);
                high = Math.max(high, v.y + camera.f_82480_);
            }
            // a 1.2 x 3.6 entity doubles both scales: radius (0.72 + 0.62) * 2, height 2.25 * 2
            assertEquals(2.68, radius, 0.05);
            assertEquals(4.5, high - low, 0.1);
            // The funnel's bottom sits 0.05 above the wisp's y of 64.
            assertEquals(64.05, low, 0.05);
        } finally {
            // Leaving in finally keeps a failed assertion from leaving the client joined to this
            // level for later tests.
            minecraft.leave();
        }
    }

    /**
     * Adds an item display holding stack at the given point of the client level; the funnel test
     * makes one with the model-data value and one without.
     */
    private static Display.ItemDisplay display(ClientLevel level, ItemStack stack, double x, double y, double z) {
        Display.ItemDisplay display = new Display.ItemDisplay(EntityType.f_268643_, level);
        display.m_141942_(0).m_142104_(stack);
        display.m_6034_(x, y, z);
        level.m_7967_(display);
        return display;
    }
}
