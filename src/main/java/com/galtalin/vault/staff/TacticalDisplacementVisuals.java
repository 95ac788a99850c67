/*
 * Animates displacement particle streaks between two points over several server ticks. launch
 * queues a Shot in a shared list, and each end-phase server tick advances every queued shot once
 * and drops the finished ones. Each shot draws a short slice of its path per tick, so the streak
 * travels from start to target.
 */
package com.galtalin.vault.staff;

import com.galtalin.vault.registry.ModParticles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(
        modid = "arctanias_vault",
        bus = Mod.EventBusSubscriber.Bus.FORGE
)
public final class TacticalDisplacementVisuals {
    /**
     * Number of ticks a streak takes to cross its full path.
     */
    private static final int TRAVEL_TICKS = 6;
    private static final List<Shot> SHOTS = new ArrayList<>();

    private TacticalDisplacementVisuals() {
    }

    public static void launch(ServerLevel level, Vec3 from, Vec3 to) {
        SHOTS.add(new Shot(level, from, to, 0));
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Only the END phase is handled, so each shot advances once per server tick.
        if (event.phase != TickEvent.Phase.END || SHOTS.isEmpty()) {
            return;
        }

        Iterator<Shot> iterator = SHOTS.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().tick()) {
                iterator.remove();
            }
        }
    }

    private static final class Shot {
        private final ServerLevel level;
        private final Vec3 from;
        private final Vec3 to;
        private int age;

        private Shot(ServerLevel level, Vec3 from, Vec3 to, int age) {
            this.level = level;
            this.from = from;
            this.to = to;
            this.age = age;
        }

        /**
         * Draws this tick's slice and returns true once the shot is finished. A shot draws seven
         * times, for ages 0 to 6, before age 7 exceeds TRAVEL_TICKS.
         */
        private boolean tick() {
            SimpleParticleType particle = ModParticles.DISPLACEMENT.get();
            Vec3 direction = this.to.m_82546_(this.from);
            int nextAge = age + 1;
            // Slightly overlapping slice of the path covered during this tick.
            double startT = Math.max(0.0, (age - 0.35) / TRAVEL_TICKS);
            // At age 0 the slice runs from 0 to 1.55/6, about 0.26. At age 5 it runs from 4.65/6,
            // about 0.78, to 1, and at age 6 it covers about 0.94 to 1, drawing the end of the
            // path again.
            double endT = Math.min(1.0, (nextAge + 0.55) / TRAVEL_TICKS);
            int segments = 5;

            for (int i = 0; i < segments; i++) {
                // Five points evenly spaced from startT to endT inclusive. The last point, at the
                // leading edge, gets 5 particles and the others 2.
                double travel = startT + (endT - startT) * i / (segments - 1);
                Vec3 point = from.m_82549_(direction.m_82490_(travel));
                level.m_8767_(particle, point.f_82479_, point.f_82480_, point.f_82481_, i == segments - 1 ? 5 : 2, 0.025, 0.025, 0.025, 0.018);
            }

            age = nextAge;
            return age > TRAVEL_TICKS;
        }
    }
}
