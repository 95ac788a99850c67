/*
 * Runs a timed cast per player. begin stamps a start value in the held stack's tag and, on a
 * server level, registers a Cast keyed by m_20148_(), replacing any earlier one for that player.
 * tick releases the cast through NixyStrikerItem.nixyRelease once FRAMES ticks pass, or rewinds it
 * if the caster check fails; fieldTickResult rewinds a released cast when handed false. Rewinding
 * writes END and POSE tags that frame uses to count the pose back to zero, after which tick clears
 * the tags and drops the entry.
 */
package com.galtalin.arctanianarmor;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault")
public final class NixyStrikerCast {
    public static final int FRAMES = 26;
    private static final String START = "NixyCastStart";
    private static final String END = "NixyCastReturn";
    private static final String POSE = "NixyCastReturnPose";
    private static final Map<UUID, Cast> CASTS = new HashMap<>();

    /**
     * Keeps the stack object taken from the hand at creation; the abort check compares the hand's
     * current stack to it by reference, so any other stack object in that hand ends the cast.
     */
    private static final class Cast {
        final ServerLevel level;
        final Player player;
        final InteractionHand hand;
        final ItemStack stack;
        final Vec3 target;
        final long start;
        boolean released;
        boolean returning;
        long end;

        Cast(ServerLevel l, Player p, InteractionHand h, Vec3 t) {
            this.level = l;
            this.player = p;
            this.hand = h;
            this.stack = p.m_21120_(h);
            this.target = t;
            this.start = l.m_46467_();
        }
    }

    public static void begin(Level level, Player player, InteractionHand hand, Vec3 target) {
        ItemStack current = player.m_21120_(hand);
        clear(current);
        current.m_41784_().m_128356_(START, level.m_46467_());
        if (level instanceof ServerLevel serverLevel) {
            CASTS.put(player.m_20148_(), new Cast(serverLevel, player, hand, target));
        }
    }

    public static void tick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        for (Iterator<Cast> iterator = CASTS.values().iterator(); iterator.hasNext();) {
            Cast cast = iterator.next();
            long now = cast.level.m_46467_();
            if (cast.returning) {
                // A returning cast lingers FRAMES ticks after end, the longest countdown frame can
                // show, before its tags are cleared; with end 1040 it is removed at 1066.
                if (now >= cast.end + FRAMES) {
                    clear(cast.stack);
                    iterator.remove();
                }
                continue;
            }
            if (cast.released) continue;
            // Abort if the caster died, was removed, changed level or no longer holds the cast stack.
            if (!cast.player.m_6084_() || cast.player.m_213877_() || cast.player.m_9236_() != cast.level || cast.player.m_21120_(cast.hand) != cast.stack) {
                rewind(cast);
                continue;
            }
            // With start 1000, the release fires once, at the first END-phase tick where the
            // counter reaches 1026; released then skips all further checks.
            if (now - cast.start >= FRAMES) {
                cast.released = true;
                NixyStrikerItem.nixyRelease(cast.level, cast.player, cast.target);
            }
        }
    }

    public static boolean fieldTickResult(boolean result, Player player) {
        if (!result) {
            Cast cast = CASTS.get(player.m_20148_());
            if (cast != null && cast.released && !cast.returning) rewind(cast);
        }
        return result;
    }

    private static void rewind(Cast cast) {
        // The pose is the frame shown at the moment of rewind, so the countdown starts where the
        // cast was rather than at FRAMES.
        int pose = (int)frame(cast.stack, cast.level);
        cast.returning = true;
        cast.end = cast.level.m_46467_();
        CompoundTag tag = cast.stack.m_41784_();
        tag.m_128356_(END, cast.end);
        tag.m_128356_(POSE, pose);
    }

    public static float frame(ItemStack stack, Level level) {
        CompoundTag tag = stack.m_41783_();
        if (level == null || tag == null || !tag.m_128441_(START)) return 0.0F;
        long now = level.m_46467_();
        // Ticks since the START stamp; values below 0 or above 194 give 0. With START 100 at
        // counter 110, the result is 10. With END 200 and POSE 20 at counter 205, the result is 20
        // − 5 = 15.
        long start = now - tag.m_128454_(START);
        if (start < 0L || start > 194L) return 0.0F;
        if (tag.m_128441_(END)) {
            long elapsed = now - tag.m_128454_(END);
            return Math.max(0L, Math.min(FRAMES, tag.m_128454_(POSE) - elapsed));
        }
        return Math.min(FRAMES, start);
    }

    private static void clear(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        if (tag == null) return;
        tag.m_128473_(START);
        tag.m_128473_(END);
        tag.m_128473_(POSE);
        if (tag.m_128456_()) stack.m_41751_(null);
    }

    public static boolean shouldReequip(ItemStack before, ItemStack after, boolean slotChanged) {
        if (slotChanged) return true;
        // Cast keys are stripped from the m_41777_() results rather than from the stacks passed
        // in, so stacks differing only in cast tags compare equal and do not force a re-equip.
        ItemStack beforeCopy = before.m_41777_();
        ItemStack afterCopy = after.m_41777_();
        clear(beforeCopy);
        clear(afterCopy);
        return !ItemStack.m_41728_(beforeCopy, afterCopy);
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears cast tags from every tracked stack so none keeps a START stamp after the server
        // stops.
        for (Cast cast : CASTS.values()) clear(cast.stack);
        CASTS.clear();
    }
}
