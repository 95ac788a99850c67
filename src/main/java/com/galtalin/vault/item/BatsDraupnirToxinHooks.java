/*
 * Counts releases of matching item stacks in a six-step cycle, marks every sixth release as toxic,
 * and turns a toxic stack's impact into a short-lived cloud on the server. prepareForRelease must
 * run before the shot so that isToxicProjectile sees the flag. triggerImpact clears the flag and
 * queues a Cloud in the shared CLOUDS list. tickLevel, called for a level, advances only that
 * level's clouds, at most once per game time, and drops each cloud once it expires. On each tick a
 * cloud spawns particles, roots living entities inside its sphere, applies slowness when the
 * effect can be found, and deals damage when it has an owner.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.registry.ModParticles;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class BatsDraupnirToxinHooks {

    /**
     * CYCLE_TAG holds a release counter kept in the range 0..5, and TOXIC_TAG is set to 1 only
     * while the current release is toxic.
     */
    private static final String CYCLE_TAG = "BatsDraupnirToxinCycle";
    private static final String TOXIC_TAG = "BatsDraupnirToxicProjectile";

    /**
     * Cloud.tick raises age before it checks the limit, so effects run at ages 1 to 39 and the
     * cloud is removed on its 40th tick.
     */
    private static final int CLOUD_TICKS = 40;
    private static final double RADIUS = 3.0D;
    /**
     * This is 9.0, compared against squared distances so no square root is needed.
     */
    private static final double RADIUS_SQ = RADIUS * RADIUS;
    /**
     * The effect is reapplied every cloud tick, so slowness can last up to 30 ticks after the last
     * tick that reached the entity.
     */
    private static final int EFFECT_DURATION = 30;
    private static final int MAX_AMPLIFIER = 255;

    /**
     * Clouds from all levels share this list, and every access synchronizes on the list itself.
     */
    private static final List<Cloud> CLOUDS = new ArrayList<>();
    /**
     * Weak keys let a dropped level disappear from the map, and the stored game time makes a
     * second call in the same tick return without aging the clouds twice.
     */
    private static final Map<Level, Long> LAST_TICK = new WeakHashMap<>();

    /**
     * Filled lazily by slowness(); if the lookup fails the field stays null and the search runs
     * again on the next call.
     */
    private static MobEffect cachedSlowness;

    private BatsDraupnirToxinHooks() {}

    /**
     * The item is matched by comparing its exact class name, so a subclass does not match; any
     * exception counts as no match.
     */
    public static boolean isBatsDraupnir(ItemStack stack) {
        try {
            return stack != null
                && stack.m_41720_() != null
                && "com.galtalin.vault.item.BatsDraupnirItem".equals(stack.m_41720_().getClass().getName());
        } catch (Throwable ignored) {
            return false;
        }
    }

    public static void prepareForRelease(ItemStack stack) {
        try {
            if (!isBatsDraupnir(stack)) return;
            CompoundTag tag = stack.m_41784_();
            if (tag == null) return;

            int count = tag.m_128451_(CYCLE_TAG);
            // A missing or corrupt counter restarts at 0. Starting from 0, the stored values 0 to
            // 4 give normal releases and the stored value 5 gives the toxic sixth release, after
            // which the counter is written back as 0.
            if (count < 0 || count > 5) count = 0;
            // Every sixth release is toxic
            boolean toxic = count == 5;

            tag.m_128405_(CYCLE_TAG, (count + 1) % 6);

            // A normal release removes the flag, so a flag left by an earlier toxic release is not
            // carried into the next shot.
            if (toxic) tag.m_128405_(TOXIC_TAG, 1);
            else tag.m_128473_(TOXIC_TAG);
        } catch (Throwable ignored) {}
    }

    public static boolean isToxicProjectile(ItemStack stack) {
        try {
            if (stack == null) return false;
            CompoundTag tag = stack.m_41783_();
            return tag != null && tag.m_128451_(TOXIC_TAG) == 1;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * The owner may be null, and such a cloud still roots and slows entities but deals no damage.
     */
    public static void triggerImpact(ItemStack stack, Player owner, Level level, Vec3 pos) {
        try {
            if (!isToxicProjectile(stack)) return;
            if (!(level instanceof ServerLevel serverLevel)) return;
            if (pos == null) return;

            CompoundTag tag = stack.m_41783_();
            // The flag is removed before the cloud is queued, so a later impact with the same
            // stack does not spawn a second cloud.
            if (tag != null) tag.m_128473_(TOXIC_TAG);

            synchronized (CLOUDS) {
                CLOUDS.add(new Cloud(serverLevel, pos, owner));
            }
        } catch (Throwable ignored) {}
    }

    public static void tickLevel(Level level) {
        try {
            if (!(level instanceof ServerLevel)) return;
            if (level.m_5776_()) return;

            long time = level.m_46467_();
            synchronized (LAST_TICK) {
                Long last = LAST_TICK.get(level);
                // A repeat call for the same level and game time stops here, so a cloud never ages
                // more than once per tick.
                if (last != null && last == time) return;
                LAST_TICK.put(level, time);
            }

            synchronized (CLOUDS) {
                Iterator<Cloud> it = CLOUDS.iterator();
                while (it.hasNext()) {
                    Cloud cloud = it.next();
                    // Clouds of other levels stay in the list until tickLevel is called for their
                    // own level.
                    if (cloud.level != level) continue;
                    if (!cloud.tick()) it.remove();
                }
            }
        } catch (Throwable ignored) {}
    }

    private static MobEffect slowness() {
        if (cachedSlowness == null) {
            cachedSlowness = findEffect("slowness", "movement_slowdown", "f_19597_");
        }
        return cachedSlowness;
    }

    @SuppressWarnings("unchecked")
    private static MobEffect findEffect(String name, String altName, String fallbackField) {
        try {
            Class<?> effectClass = Class.forName("net.minecraft.world.effect.MobEffect");
            Class<?> effectsClass = Class.forName("net.minecraft.world.effect.MobEffects");

            Object effect = tryNamedField(effectsClass, effectClass, name.toUpperCase(Locale.ROOT));
            if (effect instanceof MobEffect mobEffect) return mobEffect;

            if (altName != null) {
                effect = tryNamedField(effectsClass, effectClass, altName.toUpperCase(Locale.ROOT));
                if (effect instanceof MobEffect mobEffect) return mobEffect;
            }

            for (Field field : effectsClass.getDeclaredFields()) {
                if (!effectClass.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (matchesEffect(value, name, altName)) return (MobEffect) value;
            }

            effect = tryNamedField(effectsClass, effectClass, fallbackField);
            return effect instanceof MobEffect mobEffect ? mobEffect : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    /**
     * Returns the static field's value only when it is an instance of the effect class; a missing
     * field or a missing name gives null.
     */
    private static Object tryNamedField(Class<?> effectsClass, Class<?> effectClass, String fieldName) {
        if (fieldName == null) return null;
        try {
            Field field = effectsClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(null);
            return effectClass.isInstance(value) ? value : null;
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static boolean matchesEffect(Object effect, String name, String altName) {
        if (effect == null) return false;
        // The value's lower-cased text is searched for either name, so "slowness" matches any text
        // that contains it.
        String text = String.valueOf(effect).toLowerCase(Locale.ROOT);
        return text.contains(name) || (altName != null && text.contains(altName));
    }

    /**
     * Returns null when there is no owner or the lookup throws, and applyEffects then skips damage
     * for that tick.
     */
    private static DamageSource damageSource(Player player) {
        try {
            if (player == null) return null;
            return player.m_269291_().m_269425_();
        } catch (Throwable ignored) {
            return null;
        }
    }

    static final class Cloud {
        final ServerLevel level;
        final Vec3 center;
        final Player owner;
        int age;

        Cloud(ServerLevel level, Vec3 center, Player owner) {
            this.level = level;
            this.center = center;
            this.owner = owner;
        }

        /**
         * Returns false when the cloud should be removed; tickLevel relies on this to drop the
         * cloud from the list.
         */
        boolean tick() {
            age++;
            if (age >= CLOUD_TICKS) return false;

            spawnVisuals();
            applyEffects();
            return age < CLOUD_TICKS;
        }

       /**
        * Sends three particle bursts each tick at three heights above the center: 3, 2 and 1
        * particles. Each burst has its own horizontal and vertical spread and speed.
        */
       void spawnVisuals() {
    // Toxin fog
    ParticleOptions p = ModParticles.TOXIN_FOG.get();

    // Core fog
    level.m_8767_(p,
        center.f_82479_, center.f_82480_ + 1.10, center.f_82481_,
        3,
        0.95, 0.82, 0.95,
        0.010
    );

    // Ground-hugging smear (adds the "low mist")
    level.m_8767_(p,
        center.f_82479_, center.f_82480_ + 0.38, center.f_82481_,
        2,
        1.18, 0.28, 1.18,
        0.006
    );

    // Slight upper haze
    level.m_8767_(p,
        center.f_82479_, center.f_82480_ + 1.95, center.f_82481_,
        1,
        0.78, 0.42, 0.78,
        0.008
    );
}

        void applyEffects() {
            // The box is a 6-block cube around the center, and entities in its corners are
            // filtered out later by the sphere test.
            AABB box = new AABB(
                center.f_82479_ - RADIUS, center.f_82480_ - RADIUS, center.f_82481_ - RADIUS,
                center.f_82479_ + RADIUS, center.f_82480_ + RADIUS, center.f_82481_ + RADIUS
            );

            // Only entities that are living and alive are collected.
            List<Entity> targets = level.m_6249_(
                null,
                box,
                e -> e instanceof LivingEntity && e.m_6084_()
            );

            if (targets == null || targets.isEmpty()) return;

            MobEffect slow = slowness();
            DamageSource ds = damageSource(owner);

            for (Entity e : targets) {
                double dx = e.m_20185_() - center.f_82479_;
                double dy = e.m_20186_() - center.f_82480_;
                double dz = e.m_20189_() - center.f_82481_;

                // Distance is measured from the entity's position. For example, an offset of (2,
                // 2, 1) gives 9 and is kept, while (2, 2, 2) gives 12 and is skipped.
                if (dx * dx + dy * dy + dz * dz > RADIUS_SQ) continue;

                LivingEntity living = (LivingEntity) e;

                // Insta-root: no movement, no jumping.
                // (Not reliant on Slowness level to "max out"; we explicitly stop them.)
                living.m_20334_(0.0, 0.0, 0.0);
                living.f_19864_ = true;

                // Also apply Slowness when the effect was found.
                if (slow != null) {
                    // The instance uses amplifier 255, is not ambient, and shows particles and an
                    // icon; the 30-tick duration is refreshed while the entity stays inside.
                    living.m_7292_(new MobEffectInstance(slow, EFFECT_DURATION, MAX_AMPLIFIER, false, true, true));
                }

                if (ds != null) {
                    // This damage is requested on every tick the entity is inside; whether each
                    // hit lands depends on how the entity handles damage.
                    living.m_6469_(ds, TOXIN_DAMAGE_PER_TICK);
                }
            }
        }
    }

/**
 * Declared at the end of the outer class and read by the nested Cloud class.
 */
private static final float TOXIN_DAMAGE_PER_TICK = 5.0F;}
