// Stand-in for the host class net.minecraft.world.entity.projectile.ProjectileUtil: a plain replacement, not the original.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** Ray tests against entities. */
public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    // getEntityHitResult: the entity in the box, passing the filter, whose box (grown by 0.3)
    // the segment from..to enters first; null when none
    public static EntityHitResult m_37304_(Level level, Entity shooter, Vec3 from, Vec3 to, AABB box, Predicate<Entity> filter) {
        double best = Double.MAX_VALUE;
        Entity hit = null;
        Vec3 hitPoint = null;
        for (Entity candidate : level.m_6249_(shooter, box, filter)) {
            Optional<Vec3> point = candidate.m_20191_().m_82400_(0.3D).m_82371_(from, to);
            if (point.isPresent()) {
                double distance = from.m_82557_(point.get());
                if (distance < best) {
                    best = distance;
                    hit = candidate;
                    hitPoint = point.get();
                }
            }
        }
        return hit == null ? null : new EntityHitResult(hit, hitPoint);
    }
}
