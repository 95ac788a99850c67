/*
 * Runs the server-side behaviour of a six-block case: two side-by-side columns three blocks high,
 * where the bottom of the main column anchors every operation, plus a tagged armor stand inside
 * that holds a player's armor. Block callbacks (placement, use, break, redstone) and Forge entity
 * events all resolve to that bottom position. From there they toggle open and closed states, move
 * armor between player and stand, or tear the whole structure down. A stand is linked to its case
 * only by a tag, persistent-data keys (bottom coordinates, facing name, variant suffix) and its
 * position inside the case. A per-dimension set of stand UUIDs, filled on summon and when stands
 * join a level, drives a server-tick loop that repositions each loaded stand holding armor, bobs
 * it, and checks it for particles.
 */
package com.galtalin.vault.block;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.KubeJsBlocks;
import com.galtalin.vault.registry.KubeJsItems;
import com.galtalin.vault.registry.KubeJsSounds;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.joml.Vector3f;

/**
 * Only the static SubscribeEvent methods are wired to the Forge bus; the other public static
 * methods take no event and must be called directly with a server level.
 */
@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArctanianSuitCaseEvents {
    /**
     * Added to every stand this class summons; isSuitCaseStand checks only this tag, so any armor
     * stand carrying it is treated as a case stand.
     */
    private static final String STAND_TAG = "galtalin_suit_case";
    /**
     * Stand persistent-data keys holding the bottom coordinates of its case, read back when the
     * stand is clicked, positioned or checked for openness; a missing key reads as 0.
     */
    private static final String STAND_X_KEY = "galtalinSuitCaseX";
    private static final String STAND_Y_KEY = "galtalinSuitCaseY";
    private static final String STAND_Z_KEY = "galtalinSuitCaseZ";
    /**
     * Facing name and variant suffix stored on the stand; an unmatched facing falls back to SOUTH,
     * an unmatched suffix to the default variant's colour.
     */
    private static final String STAND_FACING_KEY = "galtalinSuitCaseFacing";
    private static final String STAND_SUFFIX_KEY = "galtalinSuitCaseVariantSuffix";
    /**
     * Player persistent-data key holding the game time of the last accepted stand interaction,
     * used to drop repeats within one tick.
     */
    private static final String PLAYER_LAST_STAND_USE_TICK_KEY = "galtalinSuitCaseLastStandUseTick";

    /**
     * Reentrancy guard for onBroken: any nested onBroken call during a teardown returns at once,
     * so the stand and the case item are handled a single time.
     */
    private static boolean removingCase = false;
    /**
     * Counts ticks that passed the enabled check; multiplied by the configured speed it gives one
     * shared sine phase, so every stand bobs in step.
     */
    private static long animationTick = 0;
    /**
     * Ticks since particles were last due; reset to 0 once it reaches the configured interval.
     */
    private static int particleTick = 0;
    /**
     * Per-dimension sets of stand UUIDs scanned each server tick. Entries are added on summon and
     * on join and removed only by the tick loop; a stand whose chunk unloads is dropped then and
     * re-added when it joins a level again.
     */
    private static final Map<ResourceKey<Level>, Set<UUID>> TRACKED_STANDS = new HashMap<>();

    private ArctanianSuitCaseEvents() {
    }

    /**
     * Validates a freshly placed bottom block: the two cells above it and the three cells of the
     * companion column must be air, otherwise the case item is dropped and the bottom removed.
     * Example: a bottom at (10,64,20) facing NORTH needs (10,65,20), (10,66,20) and (9,64..66,20)
     * empty; on success all six parts are written closed.
     */
    public static void onBottomPlaced(ServerLevel level, BlockPos pos, BlockState state, ArctanianSuitCaseData.Variant variant) {
        Direction facing = facing(state);
        BlockPos middle = pos.m_7494_();
        BlockPos top = pos.m_6630_(2);
        BlockPos sideBottom = companionBottom(pos, facing);
        BlockPos sideMiddle = sideBottom.m_7494_();
        BlockPos sideTop = sideBottom.m_6630_(2);

        if (!isAir(level, middle) || !isAir(level, top) || !isAir(level, sideBottom) || !isAir(level, sideMiddle) || !isAir(level, sideTop)) {
            spawnBottomItem(level, pos, variant);
            // Flag 3 notifies neighbours and sends the change to clients; the item is spawned
            // first, so the placed block is refunded before it disappears.
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            return;
        }

        setCaseState(level, pos, variant, facing, false);
    }

    /**
     * Recomputes the powered flag for a whole case from any part: the call position is mapped to
     * the bottom, the signal is checked over all six cells, and the result is written to each
     * part. With darkening disabled in config the case is always set unpowered.
     */
    public static void updateRedstonePower(ServerLevel level, BlockPos pos, BlockState state) {
        if (!(state.m_60734_() instanceof ArctanianSuitCaseBlock)) {
            return;
        }

        // bottomFor lets a neighbour change on any part, side column included, act on the same
        // anchor.
        BlockPos bottom = bottomFor(pos, state);
        BlockState bottomState = level.m_8055_(bottom);
        if (!(bottomState.m_60734_() instanceof ArctanianSuitCaseBlock bottomBlock)) {
            return;
        }

        Direction facing = facing(bottomState);
        boolean shouldBePowered = ArctaniasVaultConfig.SUIT_CASE_REDSTONE_DARKENING_ENABLED.get() && isCasePowered(level, bottom, facing);
        applyPoweredState(level, bottom, facing, shouldBePowered);
    }

    /**
     * Block use from any part: sneaking moves armor between player and stand, otherwise the doors
     * toggle; both routes revalidate the bottom themselves.
     */
    public static void onUse(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        BlockPos bottom = bottomFor(pos, state);
        BlockState bottomState = level.m_8055_(bottom);
        if (!(bottomState.m_60734_() instanceof ArctanianSuitCaseBlock)) {
            return;
        }

        if (player.m_6144_()) {
            shiftUse(player, level, bottom);
        } else {
            toggle(player, level, bottom);
        }
    }

    /**
     * Breaking any part dismantles the whole case in a fixed order: the stand's hand items go to
     * the player, its armor drops at the bottom, the stand is removed, then one case item drops
     * and all six cells are set to air.
     */
    public static void onBroken(ServerLevel level, BlockPos pos, BlockState state, Player player) {
        if (removingCase) {
            return;
        }
        if (!(state.m_60734_() instanceof ArctanianSuitCaseBlock)) {
            return;
        }

        // Cleared in finally, so an exception during the teardown still leaves the guard reset.
        removingCase = true;
        try {
            BlockPos bottom = bottomFor(pos, state);
            BlockState bottomState = level.m_8055_(bottom);
            // Read before clearCaseBlocks runs; if the bottom is no longer a case block the
            // default variant's item is dropped.
            ArctanianSuitCaseData.Variant variant = variantFor(bottomState);
            Direction facing = facing(bottomState);
            // With no stand found, only the case item drop and the block clearing happen.
            ArmorStand stand = standAt(level, bottom, facing);
            if (stand != null) {
                returnStandHandItems(player, stand);
                dropSuit(level, bottom, stand);
                killStand(stand);
            }
            spawnBottomItem(level, bottom, variant);
            clearCaseBlocks(level, bottom, facing);
        } finally {
            removingCase = false;
        }
    }

    /**
     * Right-click on a tagged stand. Only the main hand is handled; the work runs only on the
     * server with the case feature enabled, but the event is cancelled on both sides either way.
     */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(event.getTarget() instanceof ArmorStand stand) || !isSuitCaseStand(stand)) {
            return;
        }

        if (!event.getLevel().m_5776_() && ArctaniasVaultConfig.SUIT_CASE_ENABLED.get()) {
            handleStandInteract(event.getEntity(), (ServerLevel) event.getLevel(), stand);
        }
        // Always consume the event so the stand's own interaction never runs.
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    /**
     * Mirrors onEntityInteract for the position-specific interaction event, so a click is caught
     * whichever of the two events it arrives through.
     */
    @SubscribeEvent
    public static void onEntityInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        if (!(event.getTarget() instanceof ArmorStand stand) || !isSuitCaseStand(stand)) {
            return;
        }

        if (!event.getLevel().m_5776_() && ArctaniasVaultConfig.SUIT_CASE_ENABLED.get()) {
            handleStandInteract(event.getEntity(), (ServerLevel) event.getLevel(), stand);
        }
        event.setCancellationResult(InteractionResult.CONSUME);
        event.setCanceled(true);
    }

    /**
     * Routes a stand click to the same shift or toggle logic as a block use, using the bottom
     * coordinates stored on the stand rather than where the stand currently is.
     */
    private static void handleStandInteract(Player player, ServerLevel level, ArmorStand stand) {
        long now = level.m_46467_();
        // Ignore repeated interactions within the same game tick.
        if (player.getPersistentData().m_128441_(PLAYER_LAST_STAND_USE_TICK_KEY)
                && player.getPersistentData().m_128454_(PLAYER_LAST_STAND_USE_TICK_KEY) == now) {
            return;
        }

        // Stored before any further checks, so a second call from either handler in the same tick
        // returns early even if this one exits below.
        player.getPersistentData().m_128356_(PLAYER_LAST_STAND_USE_TICK_KEY, now);
        normalizeStand(stand);

        BlockPos bottom = new BlockPos(
                stand.getPersistentData().m_128451_(STAND_X_KEY),
                stand.getPersistentData().m_128451_(STAND_Y_KEY),
                stand.getPersistentData().m_128451_(STAND_Z_KEY));
        BlockState bottomState = level.m_8055_(bottom);
        // If the stored position no longer holds a case block, the click is swallowed without
        // effect.
        if (!(bottomState.m_60734_() instanceof ArctanianSuitCaseBlock)) {
            return;
        }

        if (player.m_6144_()) {
            shiftUse(player, level, bottom);
        } else {
            toggle(player, level, bottom);
        }
    }

    /**
     * Registers tagged stands as they enter a server level, including ones loaded with their
     * chunk, so the tick loop covers stands across restarts and chunk reloads.
     */
    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()) {
            return;
        }
        if (!(event.getEntity() instanceof ArmorStand stand) || !isSuitCaseStand(stand)) {
            return;
        }
        trackStand(stand);
    }

    /**
     * Runs once per tick at the END phase: advances the counters, then walks every dimension's
     * tracked stands, pruning stale UUIDs and bobbing or recentring each stand that holds armor;
     * particles run only on interval ticks for open cases.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Counters advance only while enabled, so disabling the feature freezes the animation
        // phase.
        if (!ArctaniasVaultConfig.SUIT_CASE_ENABLED.get()) {
            return;
        }

        animationTick++;
        particleTick++;
        // Example: with an interval of 10, doParticles is true on every tenth counted tick and
        // particleTick restarts from 0.
        boolean doParticles = particleTick >= ArctaniasVaultConfig.SUIT_CASE_PARTICLE_INTERVAL_TICKS.get();
        if (doParticles) {
            particleTick = 0;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Checked after the counters advance, so a tick without a server still moves the phase
        // forward.
        if (server == null) {
            return;
        }

        // Example: a speed of 0.1 at animationTick 15 gives phase 1.5, shared by every stand this
        // tick.
        double phase = animationTick * ArctaniasVaultConfig.SUIT_CASE_ANIMATION_SPEED.get();
        for (ServerLevel level : server.m_129785_()) {
            Set<UUID> ids = TRACKED_STANDS.get(level.m_46472_());
            if (ids == null || ids.isEmpty()) {
                continue;
            }

            // An explicit iterator lets stale IDs be removed during the walk without a
            // ConcurrentModificationException.
            Iterator<UUID> iterator = ids.iterator();
            while (iterator.hasNext()) {
                UUID id = iterator.next();
                // A lookup that yields nothing, a non-stand or an untagged stand removes the UUID;
                // this is the only place entries leave the map.
                if (!(level.m_8791_(id) instanceof ArmorStand stand) || !isSuitCaseStand(stand)) {
                    iterator.remove();
                    continue;
                }

                normalizeStand(stand);
                // Stands without armor are left where they are: no bobbing, recentring or
                // particles.
                if (!standHasSuit(stand)) {
                    continue;
                }

                if (ArctaniasVaultConfig.SUIT_CASE_ANIMATION_ENABLED.get()) {
                    animateStand(stand, phase);
                } else {
                    // With animation off the stand is pinned to its resting height every tick.
                    recenterStand(stand);
                }
                if (doParticles
                        && ArctaniasVaultConfig.SUIT_CASE_PARTICLES_ENABLED.get()
                        && caseIsOpen(stand)) {
                    // Particle x and z come from the stand's current position and y from its
                    // current height, bob included.
                    Vec3 center = particleCenterForStand(stand);
                    spawnField((ServerLevel) stand.m_9236_(), center.f_82479_, stand.m_20186_(), center.f_82481_, particleForStand(stand));
                }
            }
        }
    }

    /**
     * Opens a closed case or closes an open one. The five other cells must each be air or a case
     * block of the same variant in the matching row (0 bottom, 1 middle, 2 top); air passes, so
     * setCaseState rebuilds a missing part, but a foreign block or other variant aborts with no
     * change.
     */
    private static void toggle(Player player, ServerLevel level, BlockPos bottom) {
        BlockState bottomState = level.m_8055_(bottom);
        if (!(bottomState.m_60734_() instanceof ArctanianSuitCaseBlock bottomBlock)) {
            return;
        }

        ArctanianSuitCaseData.Variant variant = bottomBlock.variant();
        Direction facing = facing(bottomState);
        BlockPos middle = bottom.m_7494_();
        BlockPos top = bottom.m_6630_(2);
        BlockPos sideBottom = companionBottom(bottom, facing);
        BlockPos sideMiddle = sideBottom.m_7494_();
        BlockPos sideTop = sideBottom.m_6630_(2);

        if (!partMatches(level, middle, variant, 1)) {
            return;
        }
        if (!partMatches(level, top, variant, 2)) {
            return;
        }
        if (!partMatches(level, sideBottom, variant, 0)) {
            return;
        }
        if (!partMatches(level, sideMiddle, variant, 1)) {
            return;
        }
        if (!partMatches(level, sideTop, variant, 2)) {
            return;
        }

        boolean opening = !bottomBlock.part().open();
        setCaseState(level, bottom, variant, facing, opening);
        // The sound plays at the bottom after all blocks have changed.
        playDoorSound(level, bottom, opening);
    }

    /**
     * Sneak-use on an open case; closed cases ignore it. Stand hand items are returned first. A
     * stand with armor either hands its whole set to an unarmored player and is removed, or swaps
     * sets with an armored one; otherwise loadSuit tries to store the player's armor in a new
     * stand.
     */
    private static void shiftUse(Player player, ServerLevel level, BlockPos bottom) {
        BlockState bottomState = level.m_8055_(bottom);
        if (!(bottomState.m_60734_() instanceof ArctanianSuitCaseBlock bottomBlock)) {
            return;
        }
        if (!bottomBlock.part().open()) {
            return;
        }

        Direction facing = facing(bottomState);
        ArmorStand stand = standAt(level, bottom, facing);
        if (stand != null) {
            returnStandHandItems(player, stand);
        }

        if (stand != null && standHasSuit(stand)) {
            if (playerArmorEmpty(player)) {
                if (equipSuit(player, stand)) {
                    returnStandHandItems(player, stand);
                    killStand(stand);
                }
            } else {
                swapSuit(player, stand);
            }
            return;
        }

        // The empty stand is removed before loadSuit, so it is gone even when the player wears
        // nothing and no new stand is summoned.
        if (stand != null && !standHasSuit(stand)) {
            killStand(stand);
        }
        loadSuit(player, level, bottom, facing, bottomBlock.variant());
    }

    /**
     * Moves the player's armor into a newly summoned stand; one worn piece is enough and empty
     * slots copy across as empty. Copies land on the stand before the player's slots are cleared,
     * so each piece ends on exactly one side.
     */
    private static void loadSuit(Player player, ServerLevel level, BlockPos bottom, Direction facing, ArctanianSuitCaseData.Variant variant) {
        if (!hasPlayerArmor(player)) {
            return;
        }

        ArmorStand stand = summonStand(level, bottom, facing, variant);
        if (stand == null) {
            return;
        }

        stand.m_8061_(EquipmentSlot.HEAD, copy(player.m_6844_(EquipmentSlot.HEAD)));
        stand.m_8061_(EquipmentSlot.CHEST, copy(player.m_6844_(EquipmentSlot.CHEST)));
        stand.m_8061_(EquipmentSlot.LEGS, copy(player.m_6844_(EquipmentSlot.LEGS)));
        stand.m_8061_(EquipmentSlot.FEET, copy(player.m_6844_(EquipmentSlot.FEET)));
        recenterStand(stand);

        player.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        player.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
    }

    /**
     * Gives the stand's four armor pieces to the player only if all four player slots are empty,
     * so nothing worn is overwritten; otherwise returns false and changes nothing.
     */
    private static boolean equipSuit(Player player, ArmorStand stand) {
        if (!playerArmorEmpty(player)) {
            return false;
        }

        player.m_8061_(EquipmentSlot.HEAD, copy(stand.m_6844_(EquipmentSlot.HEAD)));
        player.m_8061_(EquipmentSlot.CHEST, copy(stand.m_6844_(EquipmentSlot.CHEST)));
        player.m_8061_(EquipmentSlot.LEGS, copy(stand.m_6844_(EquipmentSlot.LEGS)));
        player.m_8061_(EquipmentSlot.FEET, copy(stand.m_6844_(EquipmentSlot.FEET)));
        stand.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        stand.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        stand.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        stand.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
        return true;
    }

    /**
     * Exchanges full sets. All eight stacks are copied before any slot is written, so the second
     * group of writes never reads a slot the first group already replaced.
     */
    private static void swapSuit(Player player, ArmorStand stand) {
        ItemStack playerHead = copy(player.m_6844_(EquipmentSlot.HEAD));
        ItemStack playerChest = copy(player.m_6844_(EquipmentSlot.CHEST));
        ItemStack playerLegs = copy(player.m_6844_(EquipmentSlot.LEGS));
        ItemStack playerFeet = copy(player.m_6844_(EquipmentSlot.FEET));

        ItemStack standHead = copy(stand.m_6844_(EquipmentSlot.HEAD));
        ItemStack standChest = copy(stand.m_6844_(EquipmentSlot.CHEST));
        ItemStack standLegs = copy(stand.m_6844_(EquipmentSlot.LEGS));
        ItemStack standFeet = copy(stand.m_6844_(EquipmentSlot.FEET));

        player.m_8061_(EquipmentSlot.HEAD, standHead);
        player.m_8061_(EquipmentSlot.CHEST, standChest);
        player.m_8061_(EquipmentSlot.LEGS, standLegs);
        player.m_8061_(EquipmentSlot.FEET, standFeet);

        stand.m_8061_(EquipmentSlot.HEAD, playerHead);
        stand.m_8061_(EquipmentSlot.CHEST, playerChest);
        stand.m_8061_(EquipmentSlot.LEGS, playerLegs);
        stand.m_8061_(EquipmentSlot.FEET, playerFeet);
        recenterStand(stand);
    }

    /**
     * Gives back whatever sits in the stand's hands, then clears both hand slots so the same items
     * cannot be handed out twice.
     */
    private static void returnStandHandItems(Player player, ArmorStand stand) {
        ItemStack main = copy(stand.m_6844_(EquipmentSlot.MAINHAND));
        ItemStack off = copy(stand.m_6844_(EquipmentSlot.OFFHAND));

        giveOrDrop(player, main);
        giveOrDrop(player, off);

        stand.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        stand.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
    }

    /**
     * Empty stacks are ignored; a stack the inventory does not accept is dropped from the player
     * instead.
     */
    private static void giveOrDrop(Player player, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }

    /**
     * Creates the stand at the midpoint between the two columns, half a block above the bottom,
     * and stores the link data before adding it to the level. It is tracked here as well as
     * through the join event; the set collapses the duplicate.
     */
    private static ArmorStand summonStand(ServerLevel level, BlockPos bottom, Direction facing, ArctanianSuitCaseData.Variant variant) {
        double y = centerY(bottom.m_123342_());
        Vec3 center = centerPos(bottom, facing);
        ArmorStand stand = new ArmorStand(level, center.f_82479_, y, center.f_82481_);
        stand.m_20049_(STAND_TAG);
        stand.getPersistentData().m_128405_(STAND_X_KEY, bottom.m_123341_());
        stand.getPersistentData().m_128405_(STAND_Y_KEY, bottom.m_123342_());
        stand.getPersistentData().m_128405_(STAND_Z_KEY, bottom.m_123343_());
        stand.getPersistentData().m_128359_(STAND_FACING_KEY, facing.m_122433_());
        stand.getPersistentData().m_128359_(STAND_SUFFIX_KEY, variant.suffix());
        // Flags, position and yaw are all set before the stand enters the level.
        normalizeStand(stand);
        setStandPosition(stand, y);
        level.m_7967_(stand);
        trackStand(stand);
        return stand;
    }

    /**
     * Reapplies a fixed set of stand flags on summon, on each click and on every tick for tracked
     * stands, so changes to them do not last.
     */
    private static void normalizeStand(ArmorStand stand) {
        stand.m_6842_(false);
        stand.m_20331_(false);
        stand.m_20242_(true);
        stand.m_20225_(true);
        stand.m_31678_(false);
        stand.m_31675_(true);
    }

    /**
     * Every caller empties the hand slots first, and the break path also empties the armor, before
     * the stand is removed.
     */
    private static void killStand(ArmorStand stand) {
        stand.m_146870_();
    }

    /**
     * Finds a case stand by position alone: the box spans both columns and runs from 0.25 below to
     * 3.5 above the bottom. Example: bottom (10,64,20) facing NORTH gives side (9,64,20) and a box
     * of x 9..11, y 63.75..67.5, z 20..21. Several overlapping stands yield the first; none yields
     * null.
     */
    private static ArmorStand standAt(ServerLevel level, BlockPos bottom, Direction facing) {
        BlockPos side = companionBottom(bottom, facing);
        int minX = Math.min(bottom.m_123341_(), side.m_123341_());
        int maxX = Math.max(bottom.m_123341_(), side.m_123341_()) + 1;
        int minZ = Math.min(bottom.m_123343_(), side.m_123343_());
        int maxZ = Math.max(bottom.m_123343_(), side.m_123343_()) + 1;

        AABB box = new AABB(minX, bottom.m_123342_() - 0.25D, minZ, maxX, bottom.m_123342_() + 3.5D, maxZ);
        List<ArmorStand> stands = level.m_6443_(ArmorStand.class, box, ArctanianSuitCaseEvents::isSuitCaseStand);
        return stands.isEmpty() ? null : stands.get(0);
    }

    private static boolean isSuitCaseStand(ArmorStand stand) {
        return stand.m_19880_().contains(STAND_TAG);
    }

    private static void trackStand(ArmorStand stand) {
        TRACKED_STANDS.computeIfAbsent(stand.m_9236_().m_46472_(), key -> new HashSet<>()).add(stand.m_20148_());
    }

    private static boolean hasPlayerArmor(Player player) {
        return !player.m_6844_(EquipmentSlot.HEAD).m_41619_()
                || !player.m_6844_(EquipmentSlot.CHEST).m_41619_()
                || !player.m_6844_(EquipmentSlot.LEGS).m_41619_()
                || !player.m_6844_(EquipmentSlot.FEET).m_41619_();
    }

    /**
     * All four armor slots must be empty; hand slots are not checked.
     */
    private static boolean playerArmorEmpty(Player player) {
        return player.m_6844_(EquipmentSlot.HEAD).m_41619_()
                && player.m_6844_(EquipmentSlot.CHEST).m_41619_()
                && player.m_6844_(EquipmentSlot.LEGS).m_41619_()
                && player.m_6844_(EquipmentSlot.FEET).m_41619_();
    }

    /**
     * One armor piece is enough to count as holding a suit; hand slots are ignored.
     */
    private static boolean standHasSuit(ArmorStand stand) {
        return !stand.m_6844_(EquipmentSlot.HEAD).m_41619_()
                || !stand.m_6844_(EquipmentSlot.CHEST).m_41619_()
                || !stand.m_6844_(EquipmentSlot.LEGS).m_41619_()
                || !stand.m_6844_(EquipmentSlot.FEET).m_41619_();
    }

    /**
     * Drops each armor piece as a separate item at the bottom's centre, then empties the slots.
     */
    private static void dropSuit(ServerLevel level, BlockPos bottom, ArmorStand stand) {
        dropStack(level, bottom, copy(stand.m_6844_(EquipmentSlot.HEAD)));
        dropStack(level, bottom, copy(stand.m_6844_(EquipmentSlot.CHEST)));
        dropStack(level, bottom, copy(stand.m_6844_(EquipmentSlot.LEGS)));
        dropStack(level, bottom, copy(stand.m_6844_(EquipmentSlot.FEET)));
        stand.m_8061_(EquipmentSlot.HEAD, ItemStack.f_41583_);
        stand.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
        stand.m_8061_(EquipmentSlot.LEGS, ItemStack.f_41583_);
        stand.m_8061_(EquipmentSlot.FEET, ItemStack.f_41583_);
    }

    /**
     * Looks up the item registered under the variant's base name; one item drops per case,
     * whichever part was broken.
     */
    private static void spawnBottomItem(ServerLevel level, BlockPos bottom, ArctanianSuitCaseData.Variant variant) {
        ItemStack stack = new ItemStack(KubeJsItems.SUIT_CASE_ITEMS.get(variant.baseName()).get());
        dropStack(level, bottom, stack);
    }

    /**
     * Empty stacks spawn nothing; others appear at the centre of the given block.
     */
    private static void dropStack(ServerLevel level, BlockPos pos, ItemStack stack) {
        if (stack.m_41619_()) {
            return;
        }
        level.m_7967_(new ItemEntity(level, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, stack));
    }

    /**
     * Returns the shared empty stack for empty input and a copy otherwise, so no stack instance
     * ends up in two slots.
     */
    private static ItemStack copy(ItemStack stack) {
        return stack.m_41619_() ? ItemStack.f_41583_ : stack.m_41777_();
    }

    /**
     * Writes all six parts with one open flag and one powered value computed for the whole case.
     * Example: open true writes BOTTOM_OPEN, MIDDLE_OPEN and TOP_OPEN in the main column and the
     * SIDE_*_OPEN parts beside it.
     */
    private static void setCaseState(ServerLevel level, BlockPos bottom, ArctanianSuitCaseData.Variant variant, Direction facing, boolean open) {
        BlockPos sideBottom = companionBottom(bottom, facing);
        boolean powered = ArctaniasVaultConfig.SUIT_CASE_REDSTONE_DARKENING_ENABLED.get() && isCasePowered(level, bottom, facing);
        setBlock(level, bottom, variant, open ? ArctanianSuitCaseData.BOTTOM_OPEN : ArctanianSuitCaseData.BOTTOM, facing, powered);
        setBlock(level, bottom.m_7494_(), variant, open ? ArctanianSuitCaseData.MIDDLE_OPEN : ArctanianSuitCaseData.MIDDLE, facing, powered);
        setBlock(level, bottom.m_6630_(2), variant, open ? ArctanianSuitCaseData.TOP_OPEN : ArctanianSuitCaseData.TOP, facing, powered);
        setBlock(level, sideBottom, variant, open ? ArctanianSuitCaseData.SIDE_BOTTOM_OPEN : ArctanianSuitCaseData.SIDE_BOTTOM, facing, powered);
        setBlock(level, sideBottom.m_7494_(), variant, open ? ArctanianSuitCaseData.SIDE_MIDDLE_OPEN : ArctanianSuitCaseData.SIDE_MIDDLE, facing, powered);
        setBlock(level, sideBottom.m_6630_(2), variant, open ? ArctanianSuitCaseData.SIDE_TOP_OPEN : ArctanianSuitCaseData.SIDE_TOP, facing, powered);
    }

    /**
     * Builds the block name from variant and part, then replaces whatever is at the position,
     * carrying facing and powered into the new state.
     */
    private static void setBlock(ServerLevel level, BlockPos pos, ArctanianSuitCaseData.Variant variant, ArctanianSuitCaseData.Part part, Direction facing, boolean powered) {
        Block block = KubeJsBlocks.SUIT_CASE_BLOCKS.get(ArctanianSuitCaseData.blockName(variant, part)).get();
        level.m_7731_(pos, block.m_49966_()
                .m_61124_(HorizontalDirectionalBlock.f_54117_, facing)
                .m_61124_(ArctanianSuitCaseBlock.POWERED, powered), 3);
    }

    /**
     * True when any of the six cells receives a redstone signal.
     */
    private static boolean isCasePowered(ServerLevel level, BlockPos bottom, Direction facing) {
        BlockPos sideBottom = companionBottom(bottom, facing);
        return level.m_276867_(bottom)
                || level.m_276867_(bottom.m_7494_())
                || level.m_276867_(bottom.m_6630_(2))
                || level.m_276867_(sideBottom)
                || level.m_276867_(sideBottom.m_7494_())
                || level.m_276867_(sideBottom.m_6630_(2));
    }

    private static void applyPoweredState(ServerLevel level, BlockPos bottom, Direction facing, boolean powered) {
        BlockPos sideBottom = companionBottom(bottom, facing);
        applyPoweredState(level, bottom, powered);
        applyPoweredState(level, bottom.m_7494_(), powered);
        applyPoweredState(level, bottom.m_6630_(2), powered);
        applyPoweredState(level, sideBottom, powered);
        applyPoweredState(level, sideBottom.m_7494_(), powered);
        applyPoweredState(level, sideBottom.m_6630_(2), powered);
    }

    /**
     * Non-case cells are skipped, so a partial case is not rebuilt here, and no block update is
     * sent when the flag already matches.
     */
    private static void applyPoweredState(ServerLevel level, BlockPos pos, boolean powered) {
        BlockState state = level.m_8055_(pos);
        if (!(state.m_60734_() instanceof ArctanianSuitCaseBlock)) {
            return;
        }
        if (state.m_61143_(ArctanianSuitCaseBlock.POWERED) == powered) {
            return;
        }
        level.m_7731_(pos, state.m_61124_(ArctanianSuitCaseBlock.POWERED, powered), 3);
    }

    /**
     * Sets all six cells to air without checking what each one holds.
     */
    private static void clearCaseBlocks(ServerLevel level, BlockPos bottom, Direction facing) {
        BlockPos sideBottom = companionBottom(bottom, facing);
        level.m_7731_(bottom, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(bottom.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(bottom.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(sideBottom, Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(sideBottom.m_7494_(), Blocks.f_50016_.m_49966_(), 3);
        level.m_7731_(sideBottom.m_6630_(2), Blocks.f_50016_.m_49966_(), 3);
    }

    /**
     * Maps any case part to the bottom of the main column: step down by the part's row index, and
     * for side parts step back against the side offset. Example: a side top part at (9,66,20)
     * facing NORTH has index 2, giving (9,64,20); reversing the offset (-1,0,0) gives (10,64,20).
     * Other states return the position unchanged.
     */
    private static BlockPos bottomFor(BlockPos pos, BlockState state) {
        if (state.m_60734_() instanceof ArctanianSuitCaseBlock block) {
            BlockPos columnBottom = pos.m_6625_(block.part().verticalPart());
            if (!block.part().side()) {
                return columnBottom;
            }

            Direction facing = facing(state);
            BlockPos offset = sideOffset(facing);
            return columnBottom.m_7918_(-offset.m_123341_(), 0, -offset.m_123343_());
        }
        return pos;
    }

    /**
     * Only row index and variant are compared; air returns true so the caller can rebuild the
     * part.
     */
    private static boolean partMatches(ServerLevel level, BlockPos pos, ArctanianSuitCaseData.Variant variant, int verticalPart) {
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return true;
        }
        if (state.m_60734_() instanceof ArctanianSuitCaseBlock block) {
            return block.part().verticalPart() == verticalPart && block.variant() == variant;
        }
        return false;
    }

    /**
     * Falls back to the default variant when the state is not a case block.
     */
    private static ArctanianSuitCaseData.Variant variantFor(BlockState state) {
        if (state.m_60734_() instanceof ArctanianSuitCaseBlock block) {
            return block.variant();
        }
        return ArctanianSuitCaseData.defaultVariant();
    }

    private static boolean isAir(ServerLevel level, BlockPos pos) {
        return level.m_8055_(pos).m_60795_();
    }

    /**
     * Reading the facing property throws for states without it; SOUTH is returned then, matching
     * the default branches of sideOffset and yaw.
     */
    private static Direction facing(BlockState state) {
        try {
            return state.m_61143_(HorizontalDirectionalBlock.f_54117_);
        } catch (Exception ignored) {
            return Direction.SOUTH;
        }
    }

    /**
     * Direction from the main column to the side column: WEST +z, EAST -z, NORTH -x, SOUTH and any
     * other value +x.
     */
    private static BlockPos sideOffset(Direction facing) {
        return switch (facing) {
            case WEST -> new BlockPos(0, 0, 1);
            case EAST -> new BlockPos(0, 0, -1);
            case NORTH -> new BlockPos(-1, 0, 0);
            default -> new BlockPos(1, 0, 0);
        };
    }

    private static BlockPos companionBottom(BlockPos bottom, Direction facing) {
        return bottom.m_121955_(sideOffset(facing));
    }

    /**
     * Horizontal midpoint between the two columns with y left at 0. Example: bottom (10,64,20)
     * facing NORTH gives x 10.5 - 0.5 = 10.0 and z 20.5, the edge shared by both columns.
     */
    private static Vec3 centerPos(BlockPos bottom, Direction facing) {
        BlockPos offset = sideOffset(facing);
        return new Vec3(bottom.m_123341_() + 0.5D + offset.m_123341_() * 0.5D, 0.0D, bottom.m_123343_() + 0.5D + offset.m_123343_() * 0.5D);
    }

    /**
     * Resting height of a stand: half a block above the bottom block's y.
     */
    private static double centerY(int bottomY) {
        return bottomY + 0.5D;
    }

    /**
     * Stand yaw per facing in degrees: WEST 90, NORTH 180, EAST 270, SOUTH and others 0.
     */
    private static float yaw(Direction facing) {
        return switch (facing) {
            case WEST -> 90.0F;
            case NORTH -> 180.0F;
            case EAST -> 270.0F;
            default -> 0.0F;
        };
    }

    /**
     * Recomputes x, z and yaw from the stored keys on every call, so a stand moved out of place is
     * pulled back; pitch is reset to 0 and only y differs between callers.
     */
    private static void setStandPosition(ArmorStand stand, double y) {
        int x = stand.getPersistentData().m_128451_(STAND_X_KEY);
        int z = stand.getPersistentData().m_128451_(STAND_Z_KEY);
        Direction facing = Direction.m_122402_(stand.getPersistentData().m_128461_(STAND_FACING_KEY));
        // An unmatched facing name gives null here and falls back to SOUTH.
        if (facing == null) {
            facing = Direction.SOUTH;
        }
        Vec3 pos = centerPos(new BlockPos(x, 0, z), facing);
        stand.m_6034_(pos.f_82479_, y, pos.f_82481_);
        stand.m_146922_(yaw(facing));
        stand.m_146926_(0.0F);
    }

    private static void recenterStand(ArmorStand stand) {
        int y = stand.getPersistentData().m_128451_(STAND_Y_KEY);
        setStandPosition(stand, centerY(y));
    }

    /**
     * Offsets the resting height by sin(phase) times the configured amplitude. Example: phase 1.5
     * with amplitude 0.1 lifts the stand about 0.0997 blocks; the bob stays within plus or minus
     * the amplitude.
     */
    private static void animateStand(ArmorStand stand, double phase) {
        int y = stand.getPersistentData().m_128451_(STAND_Y_KEY);
        double bob = Math.sin(phase) * ArctaniasVaultConfig.SUIT_CASE_BOB_AMPLITUDE.get();
        setStandPosition(stand, centerY(y) + bob);
    }

    /**
     * Reads the open flag from the block at the stored bottom; a missing or replaced case counts
     * as closed, which stops particles for that stand.
     */
    private static boolean caseIsOpen(ArmorStand stand) {
        int x = stand.getPersistentData().m_128451_(STAND_X_KEY);
        int y = stand.getPersistentData().m_128451_(STAND_Y_KEY);
        int z = stand.getPersistentData().m_128451_(STAND_Z_KEY);
        BlockState state = stand.m_9236_().m_8055_(new BlockPos(x, y, z));
        return state.m_60734_() instanceof ArctanianSuitCaseBlock block && block.part().open();
    }

    /**
     * Colours the dust from the variant whose suffix equals the stored one, at the configured
     * size; with no match the default variant's colour is used.
     */
    private static DustParticleOptions particleForStand(ArmorStand stand) {
        String suffix = stand.getPersistentData().m_128461_(STAND_SUFFIX_KEY);
        for (ArctanianSuitCaseData.Variant variant : ArctanianSuitCaseData.VARIANTS) {
            if (variant.suffix().equals(suffix)) {
                return new DustParticleOptions(new Vector3f(variant.red(), variant.green(), variant.blue()),
                        ArctaniasVaultConfig.SUIT_CASE_DUST_PARTICLE_SIZE.get().floatValue());
            }
        }
        ArctanianSuitCaseData.Variant fallback = ArctanianSuitCaseData.defaultVariant();
        return new DustParticleOptions(new Vector3f(fallback.red(), fallback.green(), fallback.blue()),
                ArctaniasVaultConfig.SUIT_CASE_DUST_PARTICLE_SIZE.get().floatValue());
    }

    /**
     * Returns the stand's current x and z with forwardOffset applied along the stored facing axis;
     * y is left at 0 because the caller supplies it.
     */
    private static Vec3 particleCenterForStand(ArmorStand stand) {
        Direction facing = Direction.m_122402_(stand.getPersistentData().m_128461_(STAND_FACING_KEY));
        if (facing == null) {
            facing = Direction.SOUTH;
        }
        double forwardOffset = 0.0D;
        return switch (facing) {
            case WEST -> new Vec3(stand.m_20185_() - forwardOffset, 0.0D, stand.m_20189_());
            case EAST -> new Vec3(stand.m_20185_() + forwardOffset, 0.0D, stand.m_20189_());
            case NORTH -> new Vec3(stand.m_20185_(), 0.0D, stand.m_20189_() - forwardOffset);
            default -> new Vec3(stand.m_20185_(), 0.0D, stand.m_20189_() + forwardOffset);
        };
    }

    private static void spawnField(ServerLevel level, double x, double y, double z, DustParticleOptions particle) {
    }

    /**
     * Plays the open or close sound 1.35 above the bottom's centre, with separate configured
     * volumes and a shared pitch; a null player means no nearby listener is excluded.
     */
    private static void playDoorSound(ServerLevel level, BlockPos bottom, boolean opening) {
        double x = bottom.m_123341_() + 0.5D;
        double y = bottom.m_123342_() + 1.35D;
        double z = bottom.m_123343_() + 0.5D;
        SoundEvent sound = opening
                ? KubeJsSounds.SUITCASE_GLASS_DOOR_OPEN.get()
                : KubeJsSounds.SUITCASE_GLASS_DOOR_CLOSE.get();
        float volume = opening
                ? ArctaniasVaultConfig.SUIT_CASE_OPEN_SOUND_VOLUME.get().floatValue()
                : ArctaniasVaultConfig.SUIT_CASE_CLOSE_SOUND_VOLUME.get().floatValue();
        float pitch = ArctaniasVaultConfig.SUIT_CASE_SOUND_PITCH.get().floatValue();
        level.m_6263_(null, x, y, z, sound, SoundSource.BLOCKS, volume, pitch);
    }
}
