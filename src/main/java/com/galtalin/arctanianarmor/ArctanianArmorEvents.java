/*
 * Gives players wearing the full Arctanian set four server-side protections through Forge events:
 * fire and lava immunity, an emergency seal that cuts a lethal hit, a retribution core that banks
 * part of mob and player damage and later releases it as an area hit, and softened falls with an
 * area impact. The damage handlers and the tick handler share one SuitState per player UUID, held
 * in a map and created on first use. The damage handlers only set timers, flags and queued
 * messages. onPlayerTick reads those timestamps to run expiries, particle timing and periodic life
 * support, then sends the queued text to the action bar once per tick.
 */
package com.galtalin.arctanianarmor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

public class ArctanianArmorEvents {
    /**
     * The charging window starts with the first qualifying hit, and the stored damage is released
     * when it ends; CORE_COOLDOWN_MS counts from that release.
     */
    private static final long CORE_DURATION_MS = 8000L;
    private static final long CORE_COOLDOWN_MS = 30000L;
    /**
     * The seal cooldown counts from the moment the seal triggers, so it includes the 5 s active
     * window; SEAL_DAMAGE_MULTIPLIER keeps 5% of each hit, so 20 damage becomes 1.0.
     */
    private static final long SEAL_COOLDOWN_MS = 45000L;
    private static final long SEAL_DURATION_MS = 5000L;
    private static final float SEAL_DAMAGE_MULTIPLIER = 0.05f;
    private static final float SEAL_VISIBLE_ABSORPTION = 8.0f;

    /**
     * Passive life support reruns every 2000 ms, but its action-bar notice is limited to once per
     * 12000 ms.
     */
    private static final long LIFE_SUPPORT_INTERVAL_MS = 2000L;
    private static final long LIFE_SUPPORT_MESSAGE_INTERVAL_MS = 12000L;

    /**
     * At the normal 20 ticks per second, 80 ticks outlasts the 2000 ms refresh, so effects are
     * renewed before they run out.
     */
    private static final int LIFE_SUPPORT_EFFECT_TICKS = 80;

    /**
     * The core banks 20% of each qualifying hit, up to 40 stored points per charge.
     */
    private static final float CORE_ABSORB_RATIO = 0.20f;
    private static final float CORE_STORED_CAP = 40.0f;

    /**
     * Holds one SuitState per player UUID, shared by every handler and created on first need by
     * computeIfAbsent.
     */
    private final Map<UUID, SuitState> states = new HashMap<>();

    /**
     * Cancels fire and lava attacks on a full-set player before they reach the hurt stage, clears
     * burning, grants fire resistance and queues the life support notice.
     */
    @SubscribeEvent
    public void onLivingAttack(LivingAttackEvent event) {
        // Every handler checks client side, then player, then full set, and returns early on a
        // failed check, so only server-side players in the full set reach the suit logic.
        Object entity = CoreVfxHooks.eventEntity(event);
        if (CoreVfxHooks.isClientSide(entity)) return;
        if (!CoreVfxHooks.isPlayer(entity)) return;
        if (!CoreVfxHooks.hasFullArctanianSet(entity)) return;

        if (CoreVfxHooks.isFireOrLavaDamageSource(CoreVfxHooks.eventSource(event))) {
            CoreVfxHooks.cancelEvent(event);
            CoreVfxHooks.extinguish(entity);
            CoreVfxHooks.applyEffect(entity, "minecraft:fire_resistance", LIFE_SUPPORT_EFFECT_TICKS, 0, true);

            SuitState state = states.computeIfAbsent(CoreVfxHooks.uuid(entity), ignored -> new SuitState());
            state.pendingLifePulseTicks = Math.max(state.pendingLifePulseTicks, 2);
            LifeSupportVfxHooks.spawnLifeSupportX(entity, ArctanianArmorMod.LIFE_LINE_RED.get());
            queueMessage(state, "§bLife Support Reserve active");
        }
    }

    /**
     * Changes damage in a fixed order: fire and lava are cancelled and end the handler; an active
     * seal scales the hit; a new emergency seal may trigger; then the core may start charging and
     * absorb part of what remains. Each step reads the amount left by the step before, so the core
     * banks 20% of the already sealed value.
     */
    @SubscribeEvent
    public void onLivingHurt(LivingHurtEvent event) {
        Object entity = CoreVfxHooks.eventEntity(event);
        if (CoreVfxHooks.isClientSide(entity)) return;
        if (!CoreVfxHooks.isPlayer(entity)) return;
        if (!CoreVfxHooks.hasFullArctanianSet(entity)) return;

        SuitState state = states.computeIfAbsent(CoreVfxHooks.uuid(entity), ignored -> new SuitState());
        long now = System.currentTimeMillis();

        // amount is the running local value, and setAmount is called at each step so the event
        // ends with the last reduced value.
        float amount = event.getAmount();
        boolean mobAttack = CoreVfxHooks.isPlayerOrMobDamageSource(CoreVfxHooks.eventSource(event));
        boolean fallDamage = CoreVfxHooks.isFallDamageSource(CoreVfxHooks.eventSource(event));

        if (CoreVfxHooks.isFireOrLavaDamageSource(CoreVfxHooks.eventSource(event))) {
            event.setAmount(0.0f);
            CoreVfxHooks.cancelEvent(event);
            CoreVfxHooks.extinguish(entity);
            CoreVfxHooks.applyEffect(entity, "minecraft:fire_resistance", LIFE_SUPPORT_EFFECT_TICKS, 0, true);
            state.pendingLifePulseTicks = Math.max(state.pendingLifePulseTicks, 2);
            LifeSupportVfxHooks.spawnLifeSupportX(entity, ArctanianArmorMod.LIFE_LINE_RED.get());
            queueMessage(state, "§bLife Support Reserve active");
            return;
        }

        // While a seal is active, shouldEmergencySeal returns false, so this reduction and the
        // trigger below never both apply to one hit.
        if (now < state.sealActiveUntilMs) {
            amount = Math.max(0.0f, amount * SEAL_DAMAGE_MULTIPLIER);
            event.setAmount(amount);
        }

        // For example, health 6, absorption 2 and an incoming 9 give 6 + 2 - 9 = -1, so the seal
        // fires and the hit becomes 9 * 0.05 = 0.45.
        if (shouldEmergencySeal(entity, amount, state, now, fallDamage)) {
            state.nextSealReadyMs = now + SEAL_COOLDOWN_MS;
            state.sealActiveUntilMs = now + SEAL_DURATION_MS;
            amount = Math.max(0.0f, amount * SEAL_DAMAGE_MULTIPLIER);
            event.setAmount(amount);
            ArctanianEmergencySealVisualState.activateUntilMs(entity, now + SEAL_DURATION_MS);
            CoreVfxHooks.extinguish(entity);
            CoreVfxHooks.restoreAir(entity);
            state.pendingSealPulseTicks = Math.max(state.pendingSealPulseTicks, 3);
            queueMessage(state, "§bEmergency Seal engaged");
        }

        // Charging starts on the hit that triggers it, so the block below also absorbs part of
        // that same hit.
        if (mobAttack && !state.coreActive && now >= state.nextCoreReadyMs) {
            state.coreActive = true;
            state.coreEndMs = now + CORE_DURATION_MS;
            state.coreStoredDamage = 0.0f;
            state.pendingCoreChargePulse = true;
            queueMessage(state, "§9Retribution Core charging");
        }

        if (mobAttack && state.coreActive) {
            // The cap is the room left under CORE_STORED_CAP. A 10-point hit with 39 stored
            // absorbs min(2, 1) = 1 and the player takes 9; at 40 stored, absorb is 0 and the hit
            // passes unchanged.
            float absorb = Math.min(amount * CORE_ABSORB_RATIO, CORE_STORED_CAP - state.coreStoredDamage);
            if (absorb > 0) {
                state.coreStoredDamage += absorb;
                event.setAmount(Math.max(0.0f, amount - absorb));
            }
        }
    }

    /**
     * Repeats the fire and lava handling at the final damage stage, zeroing and cancelling the
     * event for any such damage that got past the attack and hurt handlers.
     */
    @SubscribeEvent
    public void onLivingDamage(LivingDamageEvent event) {
        Object entity = CoreVfxHooks.eventEntity(event);
        if (CoreVfxHooks.isClientSide(entity)) return;
        if (!CoreVfxHooks.isPlayer(entity)) return;
        if (!CoreVfxHooks.hasFullArctanianSet(entity)) return;

        if (CoreVfxHooks.isFireOrLavaDamageSource(CoreVfxHooks.eventSource(event))) {
            event.setAmount(0.0f);
            CoreVfxHooks.cancelEvent(event);
            CoreVfxHooks.extinguish(entity);
            CoreVfxHooks.applyEffect(entity, "minecraft:fire_resistance", LIFE_SUPPORT_EFFECT_TICKS, 0, true);
            SuitState state = states.computeIfAbsent(CoreVfxHooks.uuid(entity), ignored -> new SuitState());
            state.pendingLifePulseTicks = Math.max(state.pendingLifePulseTicks, 2);
            LifeSupportVfxHooks.spawnLifeSupportX(entity, ArctanianArmorMod.LIFE_LINE_RED.get());
            queueMessage(state, "§bLife Support Reserve active");
        }
    }

    /**
     * Scales every fall for a full-set player to 40% through the event's damage multiplier. When
     * ArctanianArmorEmergencySealVisualFix accepts the distance, it also damages entities within
     * radius 4, using the amount that class computes for that distance.
     */
    @SubscribeEvent
    public void onLivingFall(LivingFallEvent event) {
        Object entity = CoreVfxHooks.eventEntity(event);
        if (CoreVfxHooks.isClientSide(entity)) return;
        if (!CoreVfxHooks.isPlayer(entity)) return;
        if (!CoreVfxHooks.hasFullArctanianSet(entity)) return;

        float fallDistance = event.getDistance();
        event.setDamageMultiplier(0.40f);

        if (ArctanianArmorEmergencySealVisualFix.shouldRunAshfall(entity, fallDistance)) {
            float ashfallImpactDamage = ArctanianArmorEmergencySealVisualFix.ashfallDamage(fallDistance);
            AshfallVfxHooks.spawnAshfallBootSmoke(entity, ArctanianArmorMod.ASHFALL_TRACE.get());
            CoreVfxHooks.damageNearby(entity, 4.0, ashfallImpactDamage, "minecraft:fly_into_wall", 0.55);

            SuitState state = states.computeIfAbsent(CoreVfxHooks.uuid(entity), ignored -> new SuitState());
            queueMessage(state, "§bAshfall Descent stabilized impact");
        }
    }

    /**
     * Runs only in the END phase and only on the server. Without the full set it removes any
     * effects it applied and resets the core, the seal and the message queue. The core and seal
     * cooldown timestamps are left as they are, so taking the armor off does not reset cooldowns.
     */
    @SubscribeEvent
    public void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        Player player = event.player;
        if (CoreVfxHooks.isClientSide(player)) return;

        UUID uuid = CoreVfxHooks.uuid(player);
        if (uuid == null) return;

        SuitState state = states.computeIfAbsent(uuid, ignored -> new SuitState());
        long now = System.currentTimeMillis();

        // The active flags make the removal calls run only on the first tick after the set comes
        // off, not on every tick.
        if (!CoreVfxHooks.hasFullArctanianSet(player)) {
            if (state.aquaticLifeSupportActive) {
                CoreVfxHooks.removeAquaticLifeSupportEffects(player);
                state.aquaticLifeSupportActive = false;
            }
            if (state.passiveLifeSupportActive) {
                CoreVfxHooks.removePassiveLifeSupportEffects(player);
                state.passiveLifeSupportActive = false;
            }
            state.coreActive = false;
            state.corePulseStep = 0;
            state.sealActiveUntilMs = 0L;
            // Queued messages are dropped here without being shown.
            state.pendingMessages.clear();
            return;
        }

        boolean inWater = CoreVfxHooks.isInWaterOrBubble(player);
        // Aquatic effects are removed as soon as the player leaves water, without waiting for the
        // 2000 ms refresh below.
        if (!inWater && state.aquaticLifeSupportActive) {
            CoreVfxHooks.removeAquaticLifeSupportEffects(player);
            state.aquaticLifeSupportActive = false;
        }

        boolean fireOrLava = CoreVfxHooks.isOnFire(player) || CoreVfxHooks.isInLava(player);

        if (inWater || fireOrLava) {
            if (now - state.lastLifeParticleMs >= 0L) {
                state.lastLifeParticleMs = now;
                if (fireOrLava) {
                    LifeSupportVfxHooks.spawnLifeSupportX(player, ArctanianArmorMod.LIFE_LINE_RED.get());
                } else {
                    LifeSupportVfxHooks.spawnLifeSupportX(player, ArctanianArmorMod.LIFE_LINE_BLUE.get());
                }
            }
        }

        // The charge highlight waits until at least 150 ms have passed since the last core
        // particle.
        if (state.pendingCoreChargePulse && now - state.lastCoreParticleMs >= 150L) {
            state.pendingCoreChargePulse = false;
            state.lastCoreParticleMs = now;
            CoreVfxHooks.spawnCoreAbsorptionHighlight(player, ArctanianArmorMod.CORE_SPARK.get());
        }

        // The core releases on the first tick at or after coreEndMs, so the release can come up to
        // one tick after the 8000 ms window ends.
        if (state.coreActive) {
            if (now >= state.coreEndMs) {
                releaseRetributionCore(player, state, now);
            } else if (now - state.lastCoreParticleMs >= 0L) {
                state.lastCoreParticleMs = now;
                CoreVfxHooks.spawnCoreAbsorptionHighlight(player, ArctanianArmorMod.CORE_SPARK.get());
            }
        }

        // After a release sets corePulseStep to 2, this spawns steps 2 through 7, one per tick and
        // at least 70 ms apart, and then sets the step back to 0. The release itself spawns step
        // 1.
        if (state.corePulseStep > 0 && now - state.lastCorePulseMs >= 70L) {
            CoreVfxHooks.spawnRetributionSpikedPulse(player, state.corePulseStep, 7.0, ArctanianArmorMod.CORE_SPARK.get(), ArctanianArmorMod.SEAL_HEX.get());
            state.lastCorePulseMs = now;
            state.corePulseStep++;
            if (state.corePulseStep > 7) state.corePulseStep = 0;
        }

        // pendingSealPulseTicks counts down by one every 180 ms; once it reaches 0, the timer
        // advances only every 700 ms while the seal is active.
        if (state.pendingSealPulseTicks > 0 && now - state.lastSealParticleMs >= 180L) {
            state.pendingSealPulseTicks--;
            state.lastSealParticleMs = now;
            ArctanianArmorMod.SEAL_HEX.get();
        } else if (now < state.sealActiveUntilMs && now - state.lastSealParticleMs >= 700L) {
            state.lastSealParticleMs = now;
            ArctanianArmorMod.SEAL_HEX.get();
        }

        // lastLifeSupportMs starts at 0, so the first tick in the full set runs this block at
        // once.
        if (now - state.lastLifeSupportMs >= LIFE_SUPPORT_INTERVAL_MS) {
            state.lastLifeSupportMs = now;

            // Passive effects are applied on every interval even when no hazard is present, and
            // passiveLifeSupportActive marks them for removal when the set comes off.
            CoreVfxHooks.applyPassiveLifeSupportEffects(player, LIFE_SUPPORT_EFFECT_TICKS, !inWater);
            state.passiveLifeSupportActive = true;

            boolean triggeredLifeSupport = false;
            String message = "§bLife Support Reserve active";

            if (inWater) {
                CoreVfxHooks.restoreAir(player);
                CoreVfxHooks.applyAquaticLifeSupportEffects(player, LIFE_SUPPORT_EFFECT_TICKS);
                state.aquaticLifeSupportActive = true;
                triggeredLifeSupport = true;
                LifeSupportVfxHooks.spawnLifeSupportX(player, ArctanianArmorMod.LIFE_LINE_BLUE.get());
            }

            if (CoreVfxHooks.isOnFire(player) || CoreVfxHooks.isInLava(player)) {
                CoreVfxHooks.extinguish(player);
                CoreVfxHooks.applyEffect(player, "minecraft:fire_resistance", LIFE_SUPPORT_EFFECT_TICKS, 0, true);
                triggeredLifeSupport = true;
                LifeSupportVfxHooks.spawnLifeSupportX(player, ArctanianArmorMod.LIFE_LINE_RED.get());
            }

            if (CoreVfxHooks.isFreezing(player)) {
                CoreVfxHooks.reduceFreeze(player);
                triggeredLifeSupport = true;
            }

            // Any hazard handled in this interval queues the notice, but no more than once per
            // 12000 ms.
            if (triggeredLifeSupport) {
                state.pendingLifePulseTicks = Math.max(state.pendingLifePulseTicks, 2);
                if (now >= state.nextLifeSupportMessageMs) {
                    state.nextLifeSupportMessageMs = now + LIFE_SUPPORT_MESSAGE_INTERVAL_MS;
                    queueMessage(state, message);
                }
            }
        }

        if (state.pendingLifePulseTicks > 0) {
            state.pendingLifePulseTicks--;
        }

        // Flushing at the end of the tick also shows messages that damage events queued since the
        // previous tick.
        flushMessages(player, state);
    }

    /**
     * Skips null and blank messages and drops exact duplicates, so several hits in one tick show a
     * notice only once.
     */
    private void queueMessage(SuitState state, String message) {
        if (state == null || message == null || message.isBlank()) return;
        if (!state.pendingMessages.contains(message)) {
            state.pendingMessages.add(message);
        }
    }

    /**
     * Joins all pending messages with a separator into one action-bar line and clears the queue,
     * so each message is shown once.
     */
    private void flushMessages(Object player, SuitState state) {
        if (state == null || state.pendingMessages.isEmpty()) return;

        String joined = String.join(" §8| ", state.pendingMessages);
        CoreVfxHooks.actionbar(player, joined);
        state.pendingMessages.clear();
    }

    /**
     * Triggers only when both the cooldown and any current seal have ended and the hit, measured
     * against health plus absorption, would leave nothing. Zero or negative health, max health or
     * damage never trigger it, and negative absorption counts as 0.
     */
    private boolean shouldEmergencySeal(Object player, float incomingDamage, SuitState state, long now, boolean fallDamage) {
        if (now < state.nextSealReadyMs || now < state.sealActiveUntilMs) return false;

        float health = CoreVfxHooks.health(player);
        float maxHealth = CoreVfxHooks.maxHealth(player);

        if (health <= 0.0f || maxHealth <= 0.0f || incomingDamage <= 0.0f) return false;

        float absorption = Math.max(0.0f, CoreVfxHooks.absorption(player));
        float vanillaRemainingHealth = health + absorption - incomingDamage;

        return vanillaRemainingHealth <= 0.0f;
    }

    /**
     * Release damage is 4 + 1.5 per stored point, clamped to the range 6 to 30: 0 stored gives 6,
     * 10 stored gives 19, and anything above about 17.33 gives 30. It then clears the core state,
     * starts the 30 s cooldown and sets the pulse animation to step 2 for onPlayerTick.
     */
    private void releaseRetributionCore(Object player, SuitState state, long now) {
        double radius = 7.0;
        float damage = Math.max(6.0f, Math.min(30.0f, 4.0f + state.coreStoredDamage * 1.5f));

        CoreVfxHooks.damageNearbyMobsTrueSphere(player, radius, damage, "minecraft:magic", 1.45);
        CoreVfxHooks.spawnRetributionSpikedPulse(player, 1, radius, ArctanianArmorMod.CORE_SPARK.get(), ArctanianArmorMod.SEAL_HEX.get());
        queueMessage(state, "§9Retribution Core released");

        state.coreActive = false;
        state.coreEndMs = 0L;
        state.coreStoredDamage = 0.0f;
        state.nextCoreReadyMs = now + CORE_COOLDOWN_MS;
        state.corePulseStep = 2;
        state.lastCorePulseMs = now;
    }

    /**
     * Holds mutable per-player timers and flags, all as System.currentTimeMillis values. They
     * start at 0, so a fresh state has no cooldown running and nothing active.
     */
    private static final class SuitState {
        boolean coreActive;
        long coreEndMs;
        long nextCoreReadyMs;
        long nextSealReadyMs;
        long sealActiveUntilMs;
        long lastLifeSupportMs;
        long lastCoreParticleMs;
        long lastSealParticleMs;
        long lastLifeParticleMs;
        long nextLifeSupportMessageMs;
        long lastCorePulseMs;
        int corePulseStep;
        int pendingSealPulseTicks;
        int pendingLifePulseTicks;
        boolean pendingCoreChargePulse;
        boolean aquaticLifeSupportActive;
        boolean passiveLifeSupportActive;
        float coreStoredDamage;
        /**
         * An insertion-ordered queue of distinct messages; queueMessage fills it, and
         * flushMessages or the set-removal reset empties it.
         */
        final List<String> pendingMessages = new ArrayList<>();
    }
}
