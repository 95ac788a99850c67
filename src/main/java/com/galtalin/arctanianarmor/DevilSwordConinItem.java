/*
 * A sword whose use action stamps the held stack with the current millisecond time for the client
 * renderer. On a ServerLevel it also registers an ActiveSwirl that repeatedly sets fire to and
 * damages nearby living entities. Swirls live in one static list shared by every level: m_7203_
 * adds to it, and onServerTick advances each entry once per server tick and drops it when tick
 * returns false. The item cooldown starts only when a swirl ends, and hasActiveSwirl stops a
 * player from starting a second swirl in the meantime.
 */
package com.galtalin.arctanianarmor;

import com.galtalin.vault.item.HammerImpactTargetGuard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class DevilSwordConinItem extends SwordItem {
    public static final String BLADE_FLAME_TAG = "DevilSwordConinBladeFlame";
    public static final long BLADE_FLAME_MS = 6600L;

    private static final List<ActiveSwirl> ACTIVE_SWIRLS = new ArrayList<>();

    private static final int RIGHT_CLICK_COOLDOWN_TICKS = 240; // 12 seconds
    private static final int SWIRL_DURATION_TICKS = 138;
    private static final int FIRE_SECONDS = 4;

    // Swirl radius is 7 blocks around the player. No self-damage.
    private static final double RADIUS = 7.0D;
    private static final double RADIUS_SQUARED = RADIUS * RADIUS;

    // Lash every 9 ticks, heat every 18 ticks.
    private static final float LASH_DAMAGE = 4.0F;
    private static final float HEAT_DAMAGE = 1.0F;

    public DevilSwordConinItem(Item.Properties properties) {
        super(Tiers.NETHERITE, 4, -2.4F, properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // With m_6144_ true the use returns before any stamp, visual or swirl.
        if (player.m_6144_()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Use is refused while m_41519_ reports this item on the m_36335_ tracker, which
        // startCooldown fills. On the ServerLevel side it is also refused while the player still
        // owns an unfinished swirl.
        if (player.m_36335_().m_41519_(this) || (!level.f_46443_ && hasActiveSwirl(player))) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // The stamp is written first so the renderer can find it on the stack; it holds the
        // wall-clock time of the side running this code.
        stack.m_41784_().m_128356_(BLADE_FLAME_TAG, System.currentTimeMillis());

        // On the client, start the local visual right away.
        if (level.f_46443_) {
            triggerClientVisualProof(player);
        }

        player.m_6672_(hand);

        // Only a ServerLevel registers a swirl, so damage is dealt only on that side.
        if (level instanceof ServerLevel serverLevel) {
            ACTIVE_SWIRLS.add(new ActiveSwirl(serverLevel, player, this));
        }

        return InteractionResultHolder.m_19096_(stack);
    }

    private static boolean hasActiveSwirl(Player player) {
        for (ActiveSwirl swirl : ACTIVE_SWIRLS) {
            if (swirl.owner == player && swirl.age < SWIRL_DURATION_TICKS) return true;
        }
        return false;
    }


    private static void triggerClientVisualProof(Player player) {
        // Looked up reflectively so this class does not link directly against client-only code.
        try {
            // Any failure, including a missing class or method, is caught and reported to the
            // player with the exception's simple class name instead of being thrown.
            Class.forName("com.galtalin.arctanianarmor.DevilSwordConinClientEffects").getMethod("triggerLocal").invoke(null);
        } catch (Throwable e) {
            player.m_5661_(Component.m_237113_("DEVIL SWORD CLIENT TRIGGER FAILED: " + e.getClass().getSimpleName()), true);
        }
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Runs only in the END phase, and returns at once when no swirl is active.
        if (event.phase != TickEvent.Phase.END || ACTIVE_SWIRLS.isEmpty()) return;

        Iterator<ActiveSwirl> iterator = ACTIVE_SWIRLS.iterator();
        while (iterator.hasNext()) {
            // Entries are removed through the iterator because the list is changed during the
            // loop.
            if (!iterator.next().tick()) iterator.remove();
        }
    }

    private static boolean isTarget(Entity entity, Player player) {
        // Excludes the owner and anything that is not a LivingEntity, which keeps the cast in
        // collectTargets valid.
        return entity != player
                && entity instanceof LivingEntity
                && entity.m_6084_()
                && HammerImpactTargetGuard.isValidImpactTarget(entity);
    }

    private static Vec3 centerOf(Entity entity) {
        return new Vec3(entity.m_20185_(), entity.m_20227_(0.5D), entity.m_20189_());
    }

    private static Vec3 playerCenter(Player player) {
        // The swirl center is 0.45 above the player's m_20186_ value, while targets are measured
        // from their own centerOf point.
        return new Vec3(player.m_20185_(), player.m_20186_() + 0.45D, player.m_20189_());
    }

    private static final class ActiveSwirl {
        private final ServerLevel level;
        private final Player owner;
        private final DevilSwordConinItem item;
        private int age;
        private boolean cooldownStarted;

        private ActiveSwirl(ServerLevel level, Player owner, DevilSwordConinItem item) {
            this.level = level;
            this.owner = owner;
            this.item = item;
        }

        private boolean tick() {
            // This check runs before age is incremented, so an owner failing m_6084_ ends the
            // swirl with no further round of damage.
            if (age >= SWIRL_DURATION_TICKS || !owner.m_6084_()) {
                // If the swirl ends early (e.g. the owner died), still start the normal cooldown.
                startCooldown();
                return false;
            }

            age++;

            Vec3 center = playerCenter(owner);
            List<LivingEntity> targets = collectTargets(center);

            // age runs from 1 to 138. Heat lands on 18, 36, … 126 (7 times) and lash on 1, 10, …
            // 136 (16 times); the two never share a tick, because multiples of 18 leave remainder
            // 0 mod 9.
            if (age % 18 == 0) heatTargets(targets);
            if (age % 9 == 1) lashTargets(targets);

            if (age >= SWIRL_DURATION_TICKS) {
                startCooldown();
                return false;
            }
            return true;
        }

        private void startCooldown() {
            // The flag stops the cooldown from being applied twice when both end paths run.
            if (cooldownStarted) return;
            if (owner == null || item == null) return;
            cooldownStarted = true;
            owner.m_36335_().m_41524_(item, RIGHT_CLICK_COOLDOWN_TICKS);
        }

        private List<LivingEntity> collectTargets(Vec3 center) {
            // The box is a coarse query: 7 to each side horizontally, 2 below and 4.2 above. The
            // squared-distance check then keeps only centers within 7. Example: a center 5 out on
            // x and 5 on z is inside the box, but 25 + 25 = 50 > 49, so it is dropped.
            AABB box = new AABB(
                    center.f_82479_ - RADIUS,
                    center.f_82480_ - 2.0D,
                    center.f_82481_ - RADIUS,
                    center.f_82479_ + RADIUS,
                    center.f_82480_ + 4.2D,
                    center.f_82481_ + RADIUS
            );
            List<Entity> entities = level.m_6249_(owner, box, entity -> isTarget(entity, owner));
            List<LivingEntity> result = new ArrayList<>();
            for (Entity entity : entities) {
                if (centerOf(entity).m_82557_(center) <= RADIUS_SQUARED) {
                    result.add((LivingEntity) entity);
                }
            }
            return result;
        }

        private void heatTargets(List<LivingEntity> targets) {
            for (LivingEntity target : targets) {
                target.m_20254_(FIRE_SECONDS);
                // Heat and lash differ only in amount: both pass FIRE_SECONDS to m_20254_ and
                // build the damage source from the owner.
                target.m_6469_(owner.m_269291_().m_269075_(owner), HEAT_DAMAGE);
            }
        }

        private void lashTargets(List<LivingEntity> targets) {
            for (LivingEntity target : targets) {
                target.m_20254_(FIRE_SECONDS);
                target.m_6469_(owner.m_269291_().m_269075_(owner), LASH_DAMAGE);
            }
        }
    }
}
