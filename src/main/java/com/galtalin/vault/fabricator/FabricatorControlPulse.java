/*
 * Drives two fabricator animations from elapsed System.nanoTime. One is a door pulse that works
 * exactly like FabricatorButtonPulse; the other is a switch position that eases toward the block
 * entity's auto-output flag. Both are kept per block entity in weak-keyed maps and advance only
 * when polled, so a flag change is noticed on the next switchAnimation call.
 */
package com.galtalin.vault.fabricator;

import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public final class FabricatorControlPulse {
    private static final WeakHashMap<FabricatorBlockEntity, Long> DOOR_PRESSES = new WeakHashMap<>();
    /**
     * Switch state per block entity; an entry is created on its first poll.
     */
    private static final WeakHashMap<FabricatorBlockEntity, SwitchAnim> SWITCHES = new WeakHashMap<>();

    private FabricatorControlPulse() {
    }

    public static void triggerDoorAt(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity instanceof FabricatorBlockEntity fabricator) {
            triggerDoor(fabricator);
        }
    }

    public static void triggerDoor(FabricatorBlockEntity fabricator) {
        DOOR_PRESSES.put(fabricator, System.nanoTime());
    }

    /**
     * Triangle pulse: 0 to 1 over the first half second, back to 0 by one second, after which the
     * entry is removed.
     */
    public static float doorAnimation(FabricatorBlockEntity fabricator) {
        Long pressedAt = DOOR_PRESSES.get(fabricator);
        if (pressedAt == null) {
            return 0.0F;
        }
        double seconds = (System.nanoTime() - pressedAt) / 1_000_000_000.0D;
        if (seconds >= 1.0D) {
            DOOR_PRESSES.remove(fabricator);
            return 0.0F;
        }
        return (float) (seconds <= 0.50D ? seconds / 0.50D : 1.0D - ((seconds - 0.50D) / 0.50D));
    }

    /**
     * The first call snaps to the current flag with no motion. Later, when the flag differs from
     * the stored target, the value reached so far becomes the new start and the one-second ramp
     * restarts. Example: switched on from 0, then off at 0.4 s gives a start of 0.4, and 0.5 s
     * later the value is 0.4 + (0 - 0.4) * 0.5 = 0.2.
     */
    public static float switchAnimation(FabricatorBlockEntity fabricator) {
        boolean on = fabricator.isAutoOutputEnabled();
        long now = System.nanoTime();
        SwitchAnim anim = SWITCHES.get(fabricator);
        if (anim == null) {
            SWITCHES.put(fabricator, new SwitchAnim(on, on ? 1.0F : 0.0F, 0L));
            return on ? 1.0F : 0.0F;
        }
        if (anim.target != on) {
            float current = value(anim, now);
            anim.target = on;
            anim.startValue = current;
            anim.changed = now;
        }
        return value(anim, now);
    }

    private static float value(SwitchAnim anim, long now) {
        // A changed value of 0 marks a settled switch sitting at its target. Progress is linear
        // over one full second whatever the distance left, and when it ends the entry is settled
        // again; a negative elapsed time is clamped to 0.
        if (anim.changed == 0L) {
            return anim.target ? 1.0F : 0.0F;
        }
        double seconds = (now - anim.changed) / 1_000_000_000.0D;
        if (seconds >= 1.0D) {
            anim.changed = 0L;
            anim.startValue = anim.target ? 1.0F : 0.0F;
            return anim.startValue;
        }
        double progress = Math.max(0.0D, seconds);
        float target = anim.target ? 1.0F : 0.0F;
        return anim.startValue + (target - anim.startValue) * (float) progress;
    }

    /**
     * Mutable per-entity record: target is the last flag seen, startValue is the position when it
     * changed, and changed is the nanoTime of that change, or 0 when settled.
     */
    private static final class SwitchAnim {
        boolean target;
        float startValue;
        long changed;

        SwitchAnim(boolean target, float startValue, long changed) {
            this.target = target;
            this.startValue = startValue;
            this.changed = changed;
        }
    }
}
