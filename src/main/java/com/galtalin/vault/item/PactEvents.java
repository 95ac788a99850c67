/*
 * Runs a server-side pact (player group) system on the Forge event bus. Two chat commands store a
 * pending pact name. A held provider item used on another player invites them, or removes them
 * from the pact when the user is sneaking, and an acceptor item used on the pact owner accepts an
 * invite. Each player's persistent data holds their pact id, owner and name. A saved roster keeps
 * each pact's member UUIDs, and scoreboard teams show a name prefix. A per-player tick counter
 * periodically swaps an attack multiplier depending on whether a pactmate is in range. Hurt events
 * between members of the same pact are cancelled.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.KubeJsItems;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "arctanias_vault",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class PactEvents {
    /**
     * Only static event handlers and helpers live here, so the class is never instantiated.
     */
    private PactEvents() {
    }

    /**
     * Written by the pactname and guildname commands after normalizing, and read through
     * getPendingPactName; clearPactData does not remove it.
     */
    public static final String PENDING_PACT_NAME_KEY = "galtalinPendingPactName";
    /**
     * Holds the owner's UUID string, shared by every member (see createPactForOwner and
     * addPlayerToPact); isInPact and samePact treat an empty value as no pact.
     */
    public static final String PACT_ID_KEY = "galtalinPactId";
    public static final String PACT_OWNER_KEY = "galtalinPactOwner";
    public static final String PACT_NAME_KEY = "galtalinPactName";
	/**
	 * One of "none", "linked", "alone" or "force_refresh"; applyPactProximityEffects compares it
	 * with the newly computed state to decide whether the modifiers must change.
	 */
	public static final String PACT_EFFECT_STATE_KEY = "galtalin_pact_effect_state";
	public static final String PACT_EFFECT_VERSION_KEY = "galtalin_pact_effect_version";
    /**
     * Per-player tick counter, bumped at the end of every server tick while pacts are enabled and
     * tested against the check interval.
     */
    public static final String PACT_EFFECT_TICK_KEY = "galtalin_pact_effect_tick";

    // A stored version other than this one forces the effects to be cleared and reapplied.
    private static final String EFFECT_VERSION = "attribute_no_potion_v1";

	/**
	 * Fixed UUIDs let removePactModifiers find and strip the two modifiers on any later call; both
	 * are removed before either is added, so at most one of them is present.
	 */
	private static final UUID LINKED_ATTACK_UUID =
            UUID.fromString("7c1b434f-e8fc-4bd7-af2b-000000000140");
    private static final UUID ALONE_ATTACK_UUID =
            UUID.fromString("7c1b434f-e8fc-4bd7-af2b-000000000020");

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // Both commands feed the same handler; the greedy string argument takes the rest of the
        // line, so names may contain spaces.
        event.getDispatcher().register(
                Commands.m_82127_("pactname")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(ctx -> setPactName(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")
                                )))
        );

        event.getDispatcher().register(
                Commands.m_82127_("guildname")
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                                .executes(ctx -> setPactName(
                                        ctx.getSource(),
                                        StringArgumentType.getString(ctx, "name")
                                )))
        );
    }

    /**
     * Trims the argument, rejects an empty one with 0, and otherwise stores the normalized name as
     * pending and returns 1. Example: "  &aWolves " is stored as "§aWolves".
     */
    private static int setPactName(CommandSourceStack source, String rawName)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        String raw = rawName == null ? "" : rawName.trim();

        if (raw.isEmpty()) {
            tell(player, "§cUsage: §f/pactname");
            return 0;
        }

        String pactName = normalizePactName(raw);

        // setPendingPactName normalizes again; a second pass leaves an already normalized name as
        // it is, apart from trimming a space a 40-character cut left at the end.
        setPendingPactName(player, pactName);

        tell(player, "§dPact name set to §r" + pactName + "§d.");
        tell(player, "§dNow right-click your Arctanian Pact Provider in the air to create the pact.");

        return 1;
    }

    @SubscribeEvent
    public static void onEntityInteract(final PlayerInteractEvent.EntityInteract event) {
        // Only server players act here, so client-side copies of the event do nothing.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ArctaniasVaultConfig.PACTS_ENABLED.get()) {
            return;
        }

        // The interact event can fire once per hand; filtering on the main hand keeps an invite or
        // removal from running twice for one click.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (!(event.getTarget() instanceof ServerPlayer target)) {
            return;
        }

        ItemStack held = player.m_21205_();

        if (held.m_150930_(KubeJsItems.ARCTANIAN_PACT_PROVIDER.get())) {
            handleProviderEntityInteract(player, target);

            // Cancelling with SUCCESS stops any further handling of the click on the target player
            // once a pact item has been used.
            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);

            return;
        }

        if (held.m_150930_(KubeJsItems.ARCTANIAN_PACT_ACCEPTOR.get())) {
            handleAcceptorEntityInteract(player, target);

            event.setCancellationResult(InteractionResult.SUCCESS);
            event.setCanceled(true);
        }
    }

    /**
     * Sneaking selects the removal branch and plain use selects the invite branch; the owner
     * checks compare the stored owner UUID with the user's own.
     */
    private static void handleProviderEntityInteract(ServerPlayer player, ServerPlayer target) {
        if (uuidString(player).equals(uuidString(target))) {
            tell(player, "§cYou cannot use this on yourself.");
            return;
        }

        if (player.m_6047_()) {
            if (!isInPact(player)) {
                tell(player, "§cYou are not in a pact.");
                return;
            }

            if (!getPactOwner(player).equals(uuidString(player))) {
                tell(player, "§cOnly the pact owner can remove members.");
                return;
            }

            if (!samePact(player, target)) {
                tell(player, "§cThat player is not in your pact.");
                return;
            }

            if (uuidString(target).equals(uuidString(player))) {
                tell(player, "§cUse shift-right-click in the air to leave or disband your pact.");
                return;
            }

            String pactName = getPactName(player);

            // The target's pact data and roster entry are cleared first, then their modifiers. The
            // owner is forced to recompute, since the removed player may have been their only
            // member in range.
            removePlayerFromPact(target);

            clearPactProximityEffects(target);
            forceRefreshPactProximityEffects(player);

            tell(player, "§dYou removed §f" + target.m_36316_().getName() + "§d from the pact.");
            tell(target, "§dYou were removed from the pact §f" + pactName + "§d.");

            return;
        }

        if (!isInPact(player)) {
            tell(player, "§cCreate your pact first with §f/pactname <name> §cand then right-click the Provider in the air.");
            return;
        }

        if (!getPactOwner(player).equals(uuidString(player))) {
            tell(player, "§cOnly the pact owner can send invites.");
            return;
        }

        if (samePact(player, target)) {
            tell(player, "§eThat player is already in your pact.");
            return;
        }

        // A player already in another pact cannot be invited; they must leave it first.
        if (isInPact(target)) {
            tell(player, "§cThat player is already in a pact.");
            return;
        }

        // Size is recounted from the roster. It is checked again on acceptance, because others may
        // join between invite and accept.
        if (getPactSize(player.m_20194_(), getPactId(player))
                >= ArctaniasVaultConfig.PACT_MAX_MEMBERS.get()) {
            tell(
                    player,
                    "§cYour pact is already full. Max members: §f"
                            + ArctaniasVaultConfig.PACT_MAX_MEMBERS.get()
            );
            return;
        }

        // The invite is a timestamp stored on the invitee under a key built from both UUIDs. It
        // survives respawn through onPlayerClone and is read back by hasFreshInvite.
        setInvite(player, target);

        tell(player, "§dInvite sent to §f" + target.m_36316_().getName() + "§d.");
        tell(
                target,
                "§d§f" + player.m_36316_().getName()
                        + " §dinvited you to join §f" + getPactName(player)
                        + "§d. Use an Arctanian Pact Acceptor on them within 60 seconds."
        );
    }

    /**
     * The user is the invitee and target is the owner. Order matters: the invitee must be
     * pactless, the target must own a pact, a fresh invite must exist, and only then is the size
     * checked.
     */
    private static void handleAcceptorEntityInteract(ServerPlayer player, ServerPlayer target) {
        if (uuidString(player).equals(uuidString(target))) {
            tell(player, "§cYou cannot accept your own invite.");
            return;
        }

        if (isInPact(player)) {
            tell(player, "§cYou are already in a pact.");
            return;
        }

        if (!isInPact(target)) {
            tell(player, "§cThat player does not own an active pact.");
            return;
        }

        if (!getPactOwner(target).equals(uuidString(target))) {
            tell(player, "§cYou must use the Acceptor on the pact owner.");
            return;
        }

        if (!hasFreshInvite(target, player)) {
            tell(player, "§cYou do not have a valid invite from §f" + target.m_36316_().getName() + "§c.");
            return;
        }

        if (getPactSize(target.m_20194_(), getPactId(target))
                >= ArctaniasVaultConfig.PACT_MAX_MEMBERS.get()) {
            tell(player, "§cThat pact is already full.");
            // A full pact also consumes the invite, so the invitee needs a new one once space
            // opens.
            clearInvite(target, player);
            return;
        }

        // addPlayerToPact takes the joiner first and the owner second; it copies the owner's id,
        // owner and name onto the joiner.
        addPlayerToPact(player, target);
        clearInvite(target, player);

        refreshPlayerPactTag(target);
        refreshPlayerPactTag(player);

        // Both players are recomputed at once rather than at the next interval, so the linked
        // multiplier starts as soon as they join.
        forceRefreshPactProximityEffects(target);
        forceRefreshPactProximityEffects(player);

        tell(player, "§dYou joined the pact §f" + getPactName(target) + "§d.");
        tell(target, "§d§f" + player.m_36316_().getName() + " §djoined your pact.");

        spawnPactParticles(player, 30);
        spawnPactParticles(target, 30);
    }

    @SubscribeEvent
    public static void onLoggedIn(final PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // A pact disbanded, or made anew under the same id, while this player was away no longer
        // lists them.
        CompoundTag members = Roster.get(player.m_20194_()).members(getPactId(player));
        // members is null when the roster has no entry for this id, so players without a roster
        // entry keep their data; only an existing entry that omits them clears it.
        if (members != null && !members.m_128441_(uuidString(player))) {
            clearPactData(player);
        }

        // Team membership and modifiers are rebuilt on every login, whatever state string was
        // saved.
        refreshPlayerPactTag(player);
        forceRefreshPactProximityEffects(player);
    }

    @SubscribeEvent
    public static void onRespawned(final PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Forcing a refresh keeps the state string copied by onPlayerClone from skipping the
        // modifier on the new player entity.
        refreshPlayerPactTag(player);
        forceRefreshPactProximityEffects(player);
    }

    @SubscribeEvent
    public static void onPlayerClone(final PlayerEvent.Clone event) {
        // Copies pact data from the old player entity to the new one; each key is copied only if
        // present, so absent keys stay absent.
        var original = event.getOriginal();
        var replacement = event.getEntity();

        copyString(original, replacement, PENDING_PACT_NAME_KEY);
        copyString(original, replacement, PACT_ID_KEY);
        copyString(original, replacement, PACT_OWNER_KEY);
        copyString(original, replacement, PACT_NAME_KEY);
        copyString(original, replacement, PACT_EFFECT_STATE_KEY);
        copyString(original, replacement, PACT_EFFECT_VERSION_KEY);
        copyInt(original, replacement, PACT_EFFECT_TICK_KEY);

        // Invite stamps have per-owner key names, so they are found by prefix and copied as long
        // values.
        for (String key : original.getPersistentData().m_128431_()) {
            if (key.startsWith("galtalinInvite_")) {
                replacement.getPersistentData().m_128356_(
                        key,
                        original.getPersistentData().m_128454_(key)
                );
            }
        }
    }

    @SubscribeEvent
    public static void onPlayerTick(final TickEvent.PlayerTickEvent event) {
        if (!(event.player instanceof ServerPlayer player)) {
            return;
        }

        if (!ArctaniasVaultConfig.PACTS_ENABLED.get()) {
            return;
        }

        if (event.phase != TickEvent.Phase.END) {
            return;
        }

        // The counter lives in persistent data, so it continues across sessions and respawns
        // (copyInt). Example: with an interval of 20, effects are evaluated on ticks 20, 40, 60
        // and so on.
        int tick = player.getPersistentData().m_128451_(PACT_EFFECT_TICK_KEY) + 1;
        player.getPersistentData().m_128405_(PACT_EFFECT_TICK_KEY, tick);

        if (tick % ArctaniasVaultConfig.PACT_EFFECT_CHECK_INTERVAL_TICKS.get() != 0) {
            return;
        }

        applyPactProximityEffects(player);
    }

    @SubscribeEvent
    public static void onLivingHurt(final LivingHurtEvent event) {
        if (!ArctaniasVaultConfig.PACTS_ENABLED.get()) {
            return;
        }

        if (!ArctaniasVaultConfig.PACT_FRIENDLY_DAMAGE_PROTECTION.get()) {
            return;
        }

        if (!(event.getEntity() instanceof ServerPlayer victim)) {
            return;
        }

        // Both a player dealing damage directly and a player behind indirect damage count as the
        // source.
        ServerPlayer sourcePlayer = getSourcePlayer(event);
        if (sourcePlayer == null) {
            return;
        }

        // samePact fails when either id is empty, so two players with no pact still damage each
        // other.
        if (!samePact(victim, sourcePlayer)) {
            return;
        }

        // The whole hurt event is cancelled and both players get a message on every blocked hit.
        event.setCanceled(true);

        tell(victim, "§dYour pact prevented allied damage.");
        tell(sourcePlayer, "§dYour pact prevented allied damage.");
    }

    /**
     * Marks the state "none" with the current version, so the next applyPactProximityEffects call
     * does not clear again before deciding.
     */
    public static void clearPactProximityEffects(Player player) {
        if (player == null) {
            return;
        }

        removePactModifiers(player);

        player.getPersistentData().m_128359_(PACT_EFFECT_STATE_KEY, "none");
        player.getPersistentData().m_128359_(PACT_EFFECT_VERSION_KEY, EFFECT_VERSION);
    }

    /**
     * The empty version always fails the version check in applyPactProximityEffects. That path
     * clears the modifiers and sets "force_refresh", which matches neither "linked" nor "alone",
     * so the correct modifier is always reapplied.
     */
    public static void forceRefreshPactProximityEffects(ServerPlayer player) {
        if (player == null) {
            return;
        }

        player.getPersistentData().m_128359_(PACT_EFFECT_STATE_KEY, "force_refresh");
        player.getPersistentData().m_128359_(PACT_EFFECT_VERSION_KEY, "");

        applyPactProximityEffects(player);
    }

    /**
     * Takes the stored state, treating empty as "none". On a version mismatch it resets to
     * "force_refresh". It then picks "none", "linked" or "alone" and touches modifiers only when
     * that differs from the stored state. Example: stored "alone", then a pactmate walks into
     * range, so the linked modifier replaces the alone one and "linked" is stored; later checks in
     * range do nothing.
     */
    private static void applyPactProximityEffects(ServerPlayer player) {
        String oldState = player.getPersistentData().m_128461_(PACT_EFFECT_STATE_KEY);
        if (oldState.isEmpty()) {
            oldState = "none";
        }

        String oldVersion = player.getPersistentData().m_128461_(PACT_EFFECT_VERSION_KEY);

        // Catches both data saved under an older EFFECT_VERSION and the empty version set by
        // forceRefreshPactProximityEffects.
        if (!oldVersion.equals(EFFECT_VERSION)) {
            clearPactProximityEffects(player);

            player.getPersistentData().m_128359_(PACT_EFFECT_STATE_KEY, "force_refresh");
            player.getPersistentData().m_128359_(PACT_EFFECT_VERSION_KEY, EFFECT_VERSION);

            oldState = "force_refresh";
        }

        // Leaving a pact strips the modifiers once; afterwards the stored "none" avoids repeated
        // removals.
        if (!isInPact(player)) {
            if (!oldState.equals("none")) {
                clearPactProximityEffects(player);
            }

            player.getPersistentData().m_128359_(PACT_EFFECT_STATE_KEY, "none");
            player.getPersistentData().m_128359_(PACT_EFFECT_VERSION_KEY, EFFECT_VERSION);

            return;
        }

        // Modifiers are only reapplied when the linked/alone state changes.
        if (hasPactMemberNearby(player)) {
            if (!oldState.equals("linked")) {
                applyLinkedAttackModifier(player);

                player.getPersistentData().m_128359_(PACT_EFFECT_STATE_KEY, "linked");
                player.getPersistentData().m_128359_(PACT_EFFECT_VERSION_KEY, EFFECT_VERSION);
            }

            return;
        }

        if (!oldState.equals("alone")) {
            applyAloneAttackModifier(player);

            player.getPersistentData().m_128359_(PACT_EFFECT_STATE_KEY, "alone");
            player.getPersistentData().m_128359_(PACT_EFFECT_VERSION_KEY, EFFECT_VERSION);
        }
    }

    /**
     * Strips both pact modifiers first, so switching from alone to linked never stacks the two
     * multipliers.
     */
    private static void applyLinkedAttackModifier(ServerPlayer player) {
        removePactModifiers(player);

        addAttackModifier(
                player,
                LINKED_ATTACK_UUID,
                "GaltalinPactLinked",
                ArctaniasVaultConfig.PACT_LINKED_ATTACK_MULTIPLIER.get()
        );
    }

    /**
     * Same pattern as the linked case, with the alone UUID and multiplier.
     */
    private static void applyAloneAttackModifier(ServerPlayer player) {
        removePactModifiers(player);

        addAttackModifier(
                player,
                ALONE_ATTACK_UUID,
                "GaltalinPactAlone",
                ArctaniasVaultConfig.PACT_ALONE_ATTACK_MULTIPLIER.get()
        );
    }

    /**
     * MULTIPLY_TOTAL scales the attribute's final value by 1 plus amount. Example: 0.25 gives
     * ×1.25, and -0.1 gives ×0.9.
     */
    private static void addAttackModifier(
            ServerPlayer player,
            UUID uuid,
            String name,
            double amount
    ) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22281_);

        // A player without this attribute is silently left unmodified.
        if (attribute == null) {
            return;
        }

        // Removing the UUID first keeps the add from colliding with a modifier of the same UUID
        // already on the attribute.
        attribute.m_22120_(uuid);
        attribute.m_22118_(new AttributeModifier(
                uuid,
                name,
                amount,
                AttributeModifier.Operation.MULTIPLY_TOTAL
        ));
    }

    /**
     * Removes both pact UUIDs; removing one that is absent has no effect, so this works from any
     * state.
     */
    private static void removePactModifiers(Player player) {
        AttributeInstance attribute = player.m_21051_(Attributes.f_22281_);

        if (attribute == null) {
            return;
        }

        attribute.m_22120_(LINKED_ATTACK_UUID);
        attribute.m_22120_(ALONE_ATTACK_UUID);
    }

    /**
     * Every online member is cleared first; an offline one is cleared at their next login. The
     * roster entry is then emptied, so the team is removed.
     */
    public static void disbandPact(ServerPlayer owner) {
        String pactId = getPactId(owner);

        if (pactId.isEmpty()) {
            return;
        }

        // Only online players are found here, by scanning persistent data; offline members are
        // handled through the emptied roster entry at login.
        List<ServerPlayer> members = getPactMembers(owner.m_20194_(), pactId);

        for (ServerPlayer member : members) {
            clearPactProximityEffects(member);
            removeFromPactTeam(member, pactId);
            clearPactData(member);
        }

        // A null owner leaves an empty entry. getPactSize then reads 0, so disbandPactIfEmpty
        // removes the team, and the login check drops returning members.
        Roster.reset(owner.m_20194_(), pactId, null);
        disbandPactIfEmpty(owner.m_20194_(), pactId);
    }

    /**
     * Does nothing for a pactless player; otherwise rebuilds the pact's team and adds every online
     * member, not only this player.
     */
    public static void refreshPlayerPactTag(ServerPlayer player) {
        if (!isInPact(player)) {
            return;
        }

        applyPactTeam(
                player.m_20194_(),
                getPactId(player),
                getPactName(player)
        );
    }

    /**
     * The pact id is the owner's UUID, so a pact made again by the same owner reuses the id. reset
     * then replaces the old roster entry with just the owner.
     */
    public static void createPactForOwner(ServerPlayer player, String pactName) {
        String pactId = uuidString(player);

        player.getPersistentData().m_128359_(PACT_ID_KEY, pactId);
        player.getPersistentData().m_128359_(PACT_OWNER_KEY, pactId);
        player.getPersistentData().m_128359_(PACT_NAME_KEY, pactName);

        Roster.reset(player.m_20194_(), pactId, pactId);
        applyPactTeam(player.m_20194_(), pactId, pactName);
    }

    /**
     * setMember does nothing if the pact has no roster entry, yet the joiner's own data and team
     * are still set.
     */
    public static void addPlayerToPact(ServerPlayer target, ServerPlayer ownerPlayer) {
        String pactId = getPactId(ownerPlayer);
        String pactOwner = getPactOwner(ownerPlayer);
        String pactName = getPactName(ownerPlayer);

        target.getPersistentData().m_128359_(PACT_ID_KEY, pactId);
        target.getPersistentData().m_128359_(PACT_OWNER_KEY, pactOwner);
        target.getPersistentData().m_128359_(PACT_NAME_KEY, pactName);

        Roster.setMember(target.m_20194_(), pactId, uuidString(target), true);
        applyPactTeam(target.m_20194_(), pactId, pactName);
    }

    /**
     * The pact id is read before clearPactData wipes it, because the team and roster updates need
     * it.
     */
    public static void removePlayerFromPact(ServerPlayer target) {
        String pactId = getPactId(target);

        MinecraftServer server = target.m_20194_();

        removeFromPactTeam(target, pactId);
        clearPactData(target);

        Roster.setMember(server, pactId, uuidString(target), false);
        disbandPactIfEmpty(server, pactId);
    }

    /**
     * Both ids must be non-empty and equal; two pactless players never count as the same pact.
     */
    public static boolean samePact(Player a, Player b) {
        String aId = getPactId(a);
        String bId = getPactId(b);

        return !aId.isEmpty() && aId.equals(bId);
    }

    public static boolean isInPact(Player player) {
        return !getPactId(player).isEmpty();
    }

    public static String getPactId(Player player) {
        return player.getPersistentData().m_128461_(PACT_ID_KEY);
    }

    public static String getPactOwner(Player player) {
        return player.getPersistentData().m_128461_(PACT_OWNER_KEY);
    }

    public static String getPactName(Player player) {
        return player.getPersistentData().m_128461_(PACT_NAME_KEY);
    }

    public static String getPendingPactName(Player player) {
        return player.getPersistentData().m_128461_(PENDING_PACT_NAME_KEY);
    }

    public static void setPendingPactName(Player player, String pactName) {
        player.getPersistentData().m_128359_(
                PENDING_PACT_NAME_KEY,
                normalizePactName(pactName)
        );
    }

    public static void clearPendingPactName(Player player) {
        player.getPersistentData().m_128473_(PENDING_PACT_NAME_KEY);
    }

    /**
     * UUID strings serve as pact ids, owner markers, roster keys and invite-key parts throughout.
     */
    public static String uuidString(Entity entity) {
        return entity.m_20148_().toString();
    }

    /**
     * Spawns count particles about one block above the player's feet, spread 0.3, 0.5 and 0.3 on
     * the three axes, with zero speed.
     */
    public static void spawnPactParticles(ServerPlayer player, int count) {
        ServerLevel level = player.m_284548_();

        level.m_8767_(
                ParticleTypes.f_123809_,
                player.m_20185_(),
                player.m_20186_() + 1.0D,
                player.m_20189_(),
                count,
                0.30D,
                0.50D,
                0.30D,
                0.0D
        );
    }

    /**
     * Returns true as soon as one other online member in the same dimension is within range.
     * Squared distances avoid a square root. Example: range 16 gives 256, so a member 10 blocks
     * away (100) counts.
     */
    private static boolean hasPactMemberNearby(ServerPlayer player) {
        String pactId = getPactId(player);

        if (pactId.isEmpty()) {
            return false;
        }

        double range = ArctaniasVaultConfig.PACT_RANGE_BLOCKS.get();
        double rangeSqr = range * range;

        List<ServerPlayer> members = getPactMembers(player.m_20194_(), pactId);

        for (ServerPlayer other : members) {
            if (other.m_20148_().equals(player.m_20148_())) {
                continue;
            }

            if (!samePact(player, other)) {
                continue;
            }

            // Members in another dimension are skipped, because a distance across dimensions has
            // no meaning.
            if (!other.m_284548_().m_46472_().equals(player.m_284548_().m_46472_())) {
                continue;
            }

            if (player.m_20280_(other) <= rangeSqr) {
                return true;
            }
        }

        return false;
    }

    /**
     * Scans every online player and keeps those whose stored pact id matches; offline members
     * never appear. Null or empty input gives an empty list.
     */
    private static List<ServerPlayer> getPactMembers(MinecraftServer server, String pactId) {
        List<ServerPlayer> out = new ArrayList<>();

        if (server == null || pactId == null || pactId.isEmpty()) {
            return out;
        }

        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (pactId.equals(getPactId(player))) {
                out.add(player);
            }
        }

        return out;
    }

    /**
     * Offline members count too. A pact the roster has no entry for is counted by its online
     * members.
     */
    private static int getPactSize(MinecraftServer server, String pactId) {
        CompoundTag members = server == null ? null : Roster.get(server).members(pactId);
        return members != null ? members.m_128431_().size() : getPactMembers(server, pactId).size();
    }

    /**
     * Finds or creates the team for this pact and resets its display settings and "[name] " prefix
     * on every call, so a renamed pact updates. It then adds all online members. It does nothing
     * when nametag teams are disabled.
     */
    private static void applyPactTeam(MinecraftServer server, String pactId, String pactName) {
        if (server == null || pactId == null || pactId.isEmpty()) {
            return;
        }

        if (!ArctaniasVaultConfig.PACT_NAMETAG_TEAMS_ENABLED.get()) {
            return;
        }

        Scoreboard scoreboard = server.m_129896_();
        String teamName = getTeamNameFromPactId(pactId);

        PlayerTeam team = scoreboard.m_83489_(teamName);

        if (team == null) {
            team = scoreboard.m_83492_(teamName);
        }

        team.m_83346_(Team.Visibility.ALWAYS);
        team.m_83355_(false);
        team.m_83362_(true);
        team.m_83360_(Component.m_237113_("[" + pactName + "] "));

        for (ServerPlayer member : getPactMembers(server, pactId)) {
            scoreboard.m_6546_(member.m_6302_(), team);
        }
    }

    /**
     * Removes one player from the pact's team if that team exists; a missing team or disabled
     * teams mean no change.
     */
    private static void removeFromPactTeam(ServerPlayer player, String pactId) {
        if (player == null || player.m_20194_() == null || pactId == null || pactId.isEmpty()) {
            return;
        }

        if (!ArctaniasVaultConfig.PACT_NAMETAG_TEAMS_ENABLED.get()) {
            return;
        }

        Scoreboard scoreboard = player.m_20194_().m_129896_();
        PlayerTeam team = scoreboard.m_83489_(getTeamNameFromPactId(pactId));

        if (team != null) {
            scoreboard.m_6519_(player.m_6302_(), team);
        }
    }

    /**
     * The team is removed only when the roster (or, with no entry, the online count) reports zero
     * members; the roster entry itself is kept.
     */
    private static void disbandPactIfEmpty(MinecraftServer server, String pactId) {
        if (server == null || pactId == null || pactId.isEmpty()) {
            return;
        }

        if (!ArctaniasVaultConfig.PACT_NAMETAG_TEAMS_ENABLED.get()) {
            return;
        }

        if (getPactSize(server, pactId) > 0) {
            return;
        }

        Scoreboard scoreboard = server.m_129896_();
        PlayerTeam team = scoreboard.m_83489_(getTeamNameFromPactId(pactId));

        if (team != null) {
            scoreboard.m_83475_(team);
        }
    }

    // Team names are derived from the first 10 characters of the dash-less pact id.
    private static String getTeamNameFromPactId(String pactId) {
        String clean = (pactId == null ? "" : pactId).replace("-", "");

        if (clean.length() > 10) {
            clean = clean.substring(0, 10);
        }

        return "pact_" + clean;
    }

    /**
     * Removes only the membership keys; the pending name, effect state, tick counter and invite
     * stamps stay.
     */
    private static void clearPactData(Player player) {
        player.getPersistentData().m_128473_(PACT_ID_KEY);
        player.getPersistentData().m_128473_(PACT_OWNER_KEY);
        player.getPersistentData().m_128473_(PACT_NAME_KEY);
    }

    /**
     * For owner A and invitee B the key is "galtalinInvite_" + A's UUID string + "_" + B's UUID
     * string, so each owner has a separate invite per invitee.
     */
    private static String getInviteKey(ServerPlayer owner, ServerPlayer target) {
        return "galtalinInvite_" + uuidString(owner) + "_" + uuidString(target);
    }

    private static void setInvite(ServerPlayer owner, ServerPlayer target) {
        target.getPersistentData().m_128356_(
                getInviteKey(owner, target),
                System.currentTimeMillis()
        );
    }

    /**
     * A missing key reads as 0 and fails the stamp check. Otherwise the invite is fresh while its
     * age in milliseconds is at most the configured TTL. Example: TTL 60000, accepted 59000 ms
     * after the invite, so it is fresh.
     */
    private static boolean hasFreshInvite(ServerPlayer owner, ServerPlayer target) {
        long stamp = target.getPersistentData().m_128454_(getInviteKey(owner, target));

        if (stamp <= 0L) {
            return false;
        }

        return System.currentTimeMillis() - stamp <= ArctaniasVaultConfig.PACT_INVITE_TTL_MS.get();
    }

    /**
     * Removes only the invite from this owner; invites from other owners stay.
     */
    private static void clearInvite(ServerPlayer owner, ServerPlayer target) {
        target.getPersistentData().m_128473_(getInviteKey(owner, target));
    }

    /**
     * Checks the damage source's two entity getters in turn and returns the first one that is a
     * server player, or null.
     */
    private static ServerPlayer getSourcePlayer(LivingHurtEvent event) {
        Entity entity = event.getSource().m_7639_();

        if (entity instanceof ServerPlayer player) {
            return player;
        }

        entity = event.getSource().m_7640_();

        if (entity instanceof ServerPlayer player) {
            return player;
        }

        return null;
    }

    /**
     * Copies only when the key exists, so the replacement keeps no empty placeholder for missing
     * data.
     */
    private static void copyString(Player original, Player replacement, String key) {
        if (original.getPersistentData().m_128441_(key)) {
            replacement.getPersistentData().m_128359_(
                    key,
                    original.getPersistentData().m_128461_(key)
            );
        }
    }

    /**
     * The int counterpart of copyString, used for the effect tick counter.
     */
    private static void copyInt(Player original, Player replacement, String key) {
        if (original.getPersistentData().m_128441_(key)) {
            replacement.getPersistentData().m_128405_(
                    key,
                    original.getPersistentData().m_128451_(key)
            );
        }
    }

    private static void tell(ServerPlayer player, String text) {
        player.m_213846_(Component.m_237113_(text));
    }

    /**
     * Trims, converts & codes to § codes, then caps the result at 40 characters; the § codes count
     * toward that length.
     */
    private static String normalizePactName(String input) {
        String out = input == null ? "" : input.trim();

        out = formatCodes(out);

        if (out.length() > 40) {
            out = out.substring(0, 40);
        }

        return out;
    }

    /**
     * For each listed code character, both "&x" and "&X" become "§x". Example: "&LBold" becomes
     * "§lBold". An & followed by any other character is left alone.
     */
    private static String formatCodes(String input) {
        String out = input == null ? "" : input;

        for (char code : "0123456789abcdefklmnor".toCharArray()) {
            out = out.replace("&" + code, "§" + code);
            out = out.replace("&" + Character.toUpperCase(code), "§" + code);
        }

        return out;
    }

    /**
     * Saved server data listing each pact's member UUIDs, so members who are offline still count
     * toward the size limit and a disband reaches them at their next login. A disbanded pact keeps
     * an empty entry.
     */
    private static final class Roster extends SavedData {
        /**
         * Maps each pact id to a tag whose keys are member UUID strings; the values are always
         * true.
         */
        private final CompoundTag pacts;

        private Roster(CompoundTag pacts) {
            this.pacts = pacts;
        }

        /**
         * Loads the roster from the overworld's saved-data storage under a fixed name, reading its
         * "Pacts" tag, or starts an empty roster when none is saved.
         */
        private static Roster get(MinecraftServer server) {
            return server.m_129783_().m_8895_().m_164861_(
                    tag -> new Roster(tag.m_128469_("Pacts")),
                    () -> new Roster(new CompoundTag()),
                    "arctanias_vault_pacts"
            );
        }

        /**
         * Writes the whole pact map back under "Pacts", the key that get reads it from.
         */
        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            tag.m_128365_("Pacts", pacts);
            return tag;
        }

        /** The pact's members as keys, or null when the pact has no entry. */
        private CompoundTag members(String pactId) {
            return pacts.m_128441_(pactId) ? pacts.m_128469_(pactId) : null;
        }

        /** Starts the pact's entry over, with only the owner, or with no one for a null owner. */
        private static void reset(MinecraftServer server, String pactId, String owner) {
            Roster roster = get(server);
            CompoundTag members = new CompoundTag();

            if (owner != null) {
                members.m_128379_(owner, true);
            }

            roster.pacts.m_128365_(pactId, members);
            // The roster is flagged as changed after each mutation so the new entry is written
            // out.
            roster.m_77762_();
        }

        /**
         * Adds or removes one UUID key in an existing entry; an unknown pact is ignored rather
         * than created.
         */
        private static void setMember(MinecraftServer server, String pactId, String uuid, boolean member) {
            Roster roster = get(server);
            CompoundTag members = roster.members(pactId);

            if (members == null) {
                return;
            }

            if (member) {
                members.m_128379_(uuid, true);
            } else {
                members.m_128473_(uuid);
            }

            roster.m_77762_();
        }
    }
}
