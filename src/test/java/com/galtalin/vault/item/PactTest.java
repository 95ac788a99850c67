/*
 * Checks the pact system end to end through commands, item uses and player interactions. /pactname
 * stores a pending name, and the provider used in the air turns it into a pact with a scoreboard
 * team. The provider used on a player invites them, and the acceptor used on the owner joins.
 * Membership lives in each player's persistent data. An attack modifier with one of two fixed ids
 * marks whether a member is near another member (+40 %) or alone (−20 %). The later tests follow
 * that data through friendly fire, leaving, removal, invite expiry, death, relog and a disband
 * while offline.
 */
package com.galtalin.vault.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.UUID;

import com.galtalin.testkit.Host;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.Test;

class PactTest {
    /**
     * These are the ids the tests use to find the linked bonus and the alone penalty on the attack
     * attribute.
     */
    private static final UUID LINKED = UUID.fromString("7c1b434f-e8fc-4bd7-af2b-000000000140");
    private static final UUID ALONE = UUID.fromString("7c1b434f-e8fc-4bd7-af2b-000000000020");

    private static ItemStack item(String id) {
        return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", id)));
    }

    private static CompoundTag data(Player player) {
        return player.getPersistentData();
    }

    private static String lastChat(Player player) {
        return player.getChatMessages().get(player.getChatMessages().size() - 1).getString();
    }

    private static PlayerTeam team(Player owner) {
        // The team name is "pact_" plus the first 10 hex digits of the owner's UUID with the
        // dashes removed. For example, a UUID starting 12345678-9abc gives pact_123456789a.
        String name = "pact_" + owner.m_20148_().toString().replace("-", "").substring(0, 10);
        // The disband checks expect null here once the team is gone.
        return Host.server().m_129896_().m_83489_(name);
    }

    /**
     * This gives null when the player has no modifier with that id, so assertNull shows the pact
     * took it off.
     */
    private static AttributeModifier attack(Player player, UUID id) {
        return player.m_21051_(Attributes.f_22281_).getModifier(id);
    }

    /** An owner with a pact made by /pactname and the provider used in the air. */
    private static ServerPlayer owner(double x, String name) {
        ServerPlayer owner = Host.player(x, 64, 0);
        owner.chatCommand("/pactname " + name);
        owner.m_21008_(InteractionHand.MAIN_HAND, item("arctanian_pact_provider"));
        owner.useItem(InteractionHand.MAIN_HAND);
        return owner;
    }

    /** An owner's invite (provider on the player) accepted with the acceptor on the owner. */
    private static ServerPlayer join(ServerPlayer owner, double x) {
        ServerPlayer member = Host.player(x, 64, 0);
        // The owner must hold the provider for this invite. owner() leaves it in the main hand.
        owner.interactOn(member, InteractionHand.MAIN_HAND);
        member.m_21008_(InteractionHand.MAIN_HAND, item("arctanian_pact_acceptor"));
        // The acceptor used on the owner turns the pending invite into membership.
        member.interactOn(owner, InteractionHand.MAIN_HAND);
        return member;
    }

    /** The player logs out, and a new player object with its profile and saved data logs in at the same spot. */
    private static ServerPlayer relog(ServerPlayer player) {
        Host.server().m_6846_().remove(player);
        // A new object is built from the old profile and loaded from its save, so only saved data
        // carries over, as at a real login.
        ServerPlayer back = new ServerPlayer(Host.server(), Host.overworld(), player.m_36316_());
        back.load(player.saveWithoutId(new CompoundTag()));
        Host.server().m_6846_().placeNewPlayer(back, Host.overworld());
        return back;
    }

    /** /pactname and /guildname store the pending name, with &-codes turned to §-codes and 40 chars at most. */
    @Test
    void nameCommandsStoreThePendingName() {
        ServerPlayer player = Host.player(-22000, 64, 0);
        // The command returns 1. Both &-codes become §-codes, with the capital L lowered to l, and
        // the result is cut to 40 characters.
        assertEquals(1, player.chatCommand("/pactname &bMoon &LRiders of the very long northern night sky"));
        String stored = data(player).m_128461_(PactEvents.PENDING_PACT_NAME_KEY);
        assertEquals(40, stored.length());
        assertTrue(stored.startsWith("§bMoon §lRiders"));
        assertTrue(lastChat(player).contains("right-click your Arctanian Pact Provider"));
        // The second alias overwrites the pending name that is already there.
        player.chatCommand("/guildname Sun");
        assertEquals("Sun", data(player).m_128461_(PactEvents.PENDING_PACT_NAME_KEY));
    }

    /** The provider in the air creates the pact and its team; sneaking, the owner disbands it. */
    @Test
    void providerInAirCreatesAndSneakingDisbands() {
        ServerPlayer lone = Host.player(-22100, 64, 0);
        lone.m_21008_(InteractionHand.MAIN_HAND, item("arctanian_pact_provider"));
        lone.useItem(InteractionHand.MAIN_HAND);
        // Without a pending name the provider refuses, and no pact is made.
        assertTrue(lastChat(lone).contains("Set your pact name first"));
        assertFalse(PactEvents.isInPact(lone));

        ServerPlayer owner = owner(-22110, "Moon");
        String uuid = owner.m_20148_().toString();
        // A new pact takes the owner's UUID as both its id and its owner. The pending name moves
        // into the pact name and is removed.
        assertEquals(uuid, data(owner).m_128461_(PactEvents.PACT_ID_KEY));
        assertEquals(uuid, data(owner).m_128461_(PactEvents.PACT_OWNER_KEY));
        assertEquals("Moon", data(owner).m_128461_(PactEvents.PACT_NAME_KEY));
        assertFalse(data(owner).m_128441_(PactEvents.PENDING_PACT_NAME_KEY));
        PlayerTeam team = team(owner);
        assertNotNull(team);
        assertEquals("[Moon] ", team.getPlayerPrefix().getString());
        assertTrue(team.getPlayers().contains(owner.m_6302_()));
        // A lone owner has no member nearby, so the −20 % modifier applies right away.
        assertEquals(-0.20D, attack(owner, ALONE).getAmount(), 1e-9);

        // When the owner sneak-uses the provider, the pact is disbanded: membership, team and
        // modifier all go.
        owner.setShiftKeyDown(true);
        owner.useItem(InteractionHand.MAIN_HAND);
        assertFalse(PactEvents.isInPact(owner));
        assertNull(team(owner));
        assertNull(attack(owner, ALONE));
    }

    /** Invite and accept; linked members get +40 %, alone −20 %; allies can't hurt each other; a member leaves. */
    @Test
    void inviteAcceptProximityFriendlyFireAndLeave() {
        ServerPlayer owner = owner(-22200, "Moon");
        // The member joins 2 blocks from the owner, which is near enough to count as linked, so
        // both get +0.40 with MULTIPLY_TOTAL.
        ServerPlayer member = join(owner, -22202);
        assertTrue(PactEvents.samePact(owner, member));
        assertTrue(team(owner).getPlayers().contains(member.m_6302_()));
        assertEquals(0.40D, attack(owner, LINKED).getAmount(), 1e-9);
        assertEquals(0.40D, attack(member, LINKED).getAmount(), 1e-9);
        assertEquals(AttributeModifier.Operation.MULTIPLY_TOTAL, attack(member, LINKED).getOperation());

        float health = member.m_21223_();
        // An attack between members of the same pact is cancelled. Health stays the same and the
        // target gets a chat message.
        owner.attack(member);
        assertEquals(health, member.m_21223_());
        assertTrue(lastChat(member).contains("prevented allied damage"));

        // A potion's Strength is given before the move, to show the pact leaves alone any effect
        // it did not add.
        member.m_7292_(new MobEffectInstance(MobEffects.f_19600_, 6000, 0));
        // Moving 100 blocks away and waiting 40 ticks lets the periodic check swap the +40 % for
        // −20 %.
        member.m_6034_(-22300, 64, 0);
        Host.tick(40);
        assertNull(attack(member, LINKED));
        assertEquals(-0.20D, attack(member, ALONE).getAmount(), 1e-9);
        assertTrue(member.hasEffect(MobEffects.f_19600_), "a potion's Strength is not the pact's to take");

        // A member leaves by sneak-using its own provider. The pact and its owner remain, and only
        // this member leaves the team.
        member.m_21008_(InteractionHand.MAIN_HAND, item("arctanian_pact_provider"));
        member.setShiftKeyDown(true);
        member.useItem(InteractionHand.MAIN_HAND);
        assertFalse(PactEvents.isInPact(member));
        assertNull(attack(member, ALONE));
        assertTrue(member.hasEffect(MobEffects.f_19600_));
        assertTrue(PactEvents.isInPact(owner));
        assertFalse(team(owner).getPlayers().contains(member.m_6302_()));
    }

    /** The owner removes a member by sneak-using the provider on them; an invite older than its TTL is refused. */
    @Test
    void ownerRemovesMemberAndStaleInviteIsRefused() {
        ServerPlayer owner = owner(-22400, "Moon");
        ServerPlayer member = join(owner, -22401);
        owner.setShiftKeyDown(true);
        // When the owner sneak-uses the provider on a member, that member is removed.
        owner.interactOn(member, InteractionHand.MAIN_HAND);
        assertFalse(PactEvents.isInPact(member));
        assertTrue(PactEvents.isInPact(owner));
        owner.setShiftKeyDown(false);

        ServerPlayer late = Host.player(-22402, 64, 0);
        owner.interactOn(late, InteractionHand.MAIN_HAND);
        // The invite is a millisecond timestamp in the invitee's data, keyed by both UUIDs.
        String key = "galtalinInvite_" + owner.m_20148_() + "_" + late.m_20148_();
        assertTrue(data(late).m_128454_(key) > 0L);
        // Backdating the invite by 61 s puts it past its TTL, so the acceptor is refused.
        data(late).m_128356_(key, System.currentTimeMillis() - 61_000L);
        late.m_21008_(InteractionHand.MAIN_HAND, item("arctanian_pact_acceptor"));
        late.interactOn(owner, InteractionHand.MAIN_HAND);
        assertFalse(PactEvents.isInPact(late));
        assertTrue(lastChat(late).contains("do not have a valid invite"));
    }

    /** Pact data survives death (clone) and the respawned player gets its modifier again; so does a login with saved pact data. */
    @Test
    void pactSurvivesDeathRespawnAndLogin() {
        ServerPlayer owner = owner(-22500, "Moon");
        // Respawn clones the player, and the pact data and the alone modifier must come across to
        // the clone.
        ServerPlayer fresh = Host.server().m_6846_().respawn(owner, true);
        assertTrue(PactEvents.isInPact(fresh));
        assertEquals("Moon", PactEvents.getPactName(fresh));
        assertEquals(-0.20D, attack(fresh, ALONE).getAmount(), 1e-9);

        // The respawned owner needs the provider back in hand before it can invite.
        fresh.m_21008_(InteractionHand.MAIN_HAND, item("arctanian_pact_provider"));
        ServerPlayer member = join(fresh, fresh.m_20185_() + 1);
        // The member is moved to within one block of the respawned owner so that, after the relog,
        // it counts as linked.
        member.m_6034_(fresh.m_20185_() + 1, fresh.m_20186_(), fresh.m_20189_());
        ServerPlayer saved = relog(member);
        assertTrue(team(fresh).getPlayers().contains(saved.m_6302_()));
        assertEquals(0.40D, attack(saved, LINKED).getAmount(), 1e-9);
        Host.server().m_6846_().remove(saved); // the respawn put both at the world origin: leave it to other tests
        Host.server().m_6846_().remove(fresh);
    }

    /** Offline members still count toward the size limit, and a disband reaches them at their next login. */
    @Test
    void offlineMembersCountAndLearnOfADisband() {
        ServerPlayer owner = owner(-22600, "Moon");
        // The owner plus three members fill the pact. A fifth invite is refused as full even
        // though one member is offline.
        join(owner, -22601);
        join(owner, -22602);
        ServerPlayer away = join(owner, -22603);
        Host.server().m_6846_().remove(away);
        ServerPlayer fifth = Host.player(-22604, 64, 0);
        owner.interactOn(fifth, InteractionHand.MAIN_HAND);
        assertTrue(lastChat(owner).contains("already full"));

        owner.setShiftKeyDown(true);
        // The disband happens while away is offline. Its saved data still shows the pact until the
        // next login clears it.
        owner.useItem(InteractionHand.MAIN_HAND);
        ServerPlayer back = relog(away);
        assertFalse(PactEvents.isInPact(back));
        assertNull(team(owner));
        assertNull(attack(back, LINKED));
    }
}
