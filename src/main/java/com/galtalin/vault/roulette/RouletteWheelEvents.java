/*
 * Runs a roulette wheel on the server: a main-hand right-click on the wheel block while holding
 * the cost item picks a tier and reward at once, then stores a Spin in ACTIVE. serverTick advances
 * every stored spin once per server tick, stepping the block's FRAME property along an eased
 * curve, and after SPIN_TICKS hands over the reward and drops the entry. ACTIVE is the only state
 * the two handlers share, keyed by dimension and position, so each wheel has at most one spin at a
 * time. Per-player click cooldown lives in the player's persistent data tag.
 */
package com.galtalin.vault.roulette;

import com.galtalin.vault.registry.KubeJsSounds;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RouletteWheelEvents {
    /**
     * Looked up in the block registry on every click and every tick, so the handlers quietly do
     * nothing if no block is registered under this id.
     */
    private static final ResourceLocation WHEEL_ID = new ResourceLocation("arctanias_vault", "roulette_wheel");
    private static final ResourceLocation COST_ID = new ResourceLocation("arctanias_vault", "roulette_ball");
    /**
     * Holds a wall-clock millisecond timestamp, not a game tick, so the cooldown keeps running
     * while the server is paused or lagging.
     */
    private static final String NEXT_USE_TAG = "galtalinRouletteNextUse";
    private static final long COOLDOWN_MS = 1_200L;
    private static final int SPIN_TICKS = 80;
    /**
     * Plain HashMap, touched only from these two server-side event handlers; an entry is removed
     * when its spin pays out, its level is gone or its block is no longer the wheel.
     */
    private static final Map<String, Spin> ACTIVE = new HashMap<>();

    private RouletteWheelEvents() {}

    /**
     * HIGHEST priority lets this cancel the click before other listeners treat it as a normal
     * block use.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void rightClickRoulette(PlayerInteractEvent.RightClickBlock event) {
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        Level level = event.getLevel();
        if (level.m_5776_()) return;
        Block wheel = ForgeRegistries.BLOCKS.getValue(WHEEL_ID);
        BlockPos pos = event.getPos();
        if (wheel == null || !level.m_8055_(pos).m_60713_(wheel)) return;

        // One key per wheel, so two wheels at the same coordinates in different dimensions spin
        // independently.
        String key = key(level.m_46472_(), pos);
        Player player = event.getEntity();
        ItemStack stack = event.getItemStack();
        Item cost = ForgeRegistries.ITEMS.getValue(COST_ID);
        if (cost == null || !stack.m_150930_(cost)) return;
        if (!RouletteClaimAccess.canUseBlock(player, level, pos, event.getHand())) return;
        // A wheel that is already spinning swallows further clicks with the cost item, reporting
        // success so nothing else handles the click, but charges nothing.
        if (ACTIVE.containsKey(key)) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }

        // From here the click is always cancelled, even when the cooldown or a pool failure stops
        // the spin below.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        long now = System.currentTimeMillis();
        CompoundTag data = persistentData(player);
        // If the tag was never written the stored value is 0, so the first use is never blocked.
        if (now < data.m_128454_(NEXT_USE_TAG) || stack.m_41613_() < 1) {
            return;
        }

        // One Random instance drives tier, reward, loop count and target frame, so all of one
        // spin's choices come from the same source.
        Random random = new Random();
        RouletteRewardPool.Tier tier = RouletteRewardPool.pickTier(random);
        if (tier == null) {
            player.m_213846_(Component.m_237113_("Loot pool is empty/not configured. Configure it for rewards.").m_130940_(ChatFormatting.RED));
            return;
        }
        RouletteRewardPool.Reward reward = RouletteRewardPool.pickReward(tier, random);
        if (reward == null) {
            player.m_213846_(Component.m_237113_("Roulette reward selection failed.").m_130940_(ChatFormatting.RED));
            return;
        }
        Item rewardItem = reward.resolve();
        if (rewardItem == null) {
            player.m_213846_(Component.m_237113_("Roulette reward could not be loaded.").m_130940_(ChatFormatting.RED));
            return;
        }

        // Every failure branch above returns before this point, so the stack and the cooldown tag
        // are touched only once a reward item has been resolved.
        stack.m_41774_(1);
        data.m_128356_(NEXT_USE_TAG, now + COOLDOWN_MS);
        level.m_5594_(null, pos, KubeJsSounds.ROULETTE_WHEEL_SPIN.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
        ItemStack rewardStack = new ItemStack(rewardItem, reward.count);
        String rewardName = rewardStack.m_41786_().getString();
        // Starting from the wheel's current frame lets a new spin continue from wherever the last
        // one stopped.
        int startFrame = level.m_8055_(pos).m_61143_(RouletteWheelBlock.FRAME);
        // A few full turns of the 16-frame wheel, then land on a random frame.
        int loops = 5 + random.nextInt(3);
        int targetFrame = random.nextInt(16);
        // Adds the forward distance from start to target, wrapped into 0..15. Example: startFrame
        // 10, targetFrame 3, loops 6 gives (3 - 10 + 16) % 16 = 9 and 6 * 16 + 9 = 105 steps, and
        // (10 + 105) & 15 lands on frame 3.
        int totalSteps = loops * 16 + ((targetFrame - startFrame + 16) % 16);
        ACTIVE.put(key, new Spin(level.m_46472_(), pos.m_7949_(), player.m_20148_(), tier, rewardStack, rewardName, startFrame, totalSteps));
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // Runs only at the END phase, so each spin advances exactly once per server tick.
        if (event.phase != TickEvent.Phase.END || ACTIVE.isEmpty()) return;
        MinecraftServer server = event.getServer();
        Iterator<Map.Entry<String, Spin>> iterator = ACTIVE.entrySet().iterator();
        while (iterator.hasNext()) {
            // Removing through the iterator is what allows entries to be dropped while the map is
            // being walked.
            Spin spin = iterator.next().getValue();
            ServerLevel level = server.m_129880_(spin.dimension);
            if (level == null) {
                iterator.remove();
                continue;
            }
            BlockState state = level.m_8055_(spin.pos);
            Block wheel = ForgeRegistries.BLOCKS.getValue(WHEEL_ID);
            // If the wheel was broken or replaced mid-spin, the entry is dropped without any
            // payout.
            if (wheel == null || !state.m_60713_(wheel)) {
                iterator.remove();
                continue;
            }

            // tick is raised before use, so the first update already computes x = 1/80 instead of
            // 0.
            spin.tick++;
            // Ease-out cubic so the wheel slows down towards the end of the spin.
            double x = Math.min(1.0D, spin.tick / (double) SPIN_TICKS);
            // At x = 1 the curve gives exactly totalSteps, so the wheel finishes on the target
            // frame. Example: with 105 steps, tick 40 gives x = 0.5, 1 - 0.125 = 0.875 and
            // floor(91.875) = 91.
            int eased = (int) Math.floor(spin.totalSteps * (1.0D - Math.pow(1.0D - x, 3.0D)));
            // Masking with 15 wraps the running step count onto the 16 frames.
            int frame = (spin.startFrame + eased) & 15;
            // The block is written only when the frame changes, which becomes rarer as the curve
            // flattens toward the end.
            if (state.m_61143_(RouletteWheelBlock.FRAME) != frame) {
                level.m_7731_(spin.pos, state.m_61124_(RouletteWheelBlock.FRAME, frame), 3);
            }

            if (spin.tick >= SPIN_TICKS) {
                ServerPlayer player = server.m_6846_().m_11259_(spin.playerId);
                if (player != null) {
                    ItemStack granted = spin.reward.m_41777_();
                    // The count is read before the hand-over, so the chat message reports the
                    // spin's amount whatever the call below leaves in granted.
                    int count = granted.m_41613_();
                    if (!player.m_36356_(granted)) {
                        player.m_36176_(granted, false);
                    }
                    player.m_213846_(Component.m_237113_(spin.tier.id + " - " + count + "x " + spin.rewardName).m_130940_(spin.tier.color));
                } else {
                    // If the spinning player is not found online, the reward is dropped one block
                    // above the wheel instead.
                    Block.m_49840_(level, spin.pos.m_6630_(1), spin.reward.m_41777_());
                }
                iterator.remove();
            }
        }
    }

    /**
     * Looks the method up by name on the runtime class; any reflective failure becomes an
     * unchecked exception that escapes the click handler.
     */
    private static CompoundTag persistentData(Player player) {
        try {
            return (CompoundTag) player.getClass().getMethod("getPersistentData").invoke(player);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    private static String key(ResourceKey<Level> dimension, BlockPos pos) {
        return dimension.m_135782_() + ":" + pos.m_121878_();
    }

    /**
     * One in-flight spin. Everything but tick is fixed at the click, so the reward and its display
     * name cannot change during the animation.
     */
    private static final class Spin {
        final ResourceKey<Level> dimension;
        final BlockPos pos;
        final UUID playerId;
        final RouletteRewardPool.Tier tier;
        final ItemStack reward;
        final String rewardName;
        final int startFrame;
        final int totalSteps;
        int tick;

        Spin(ResourceKey<Level> dimension, BlockPos pos, UUID playerId, RouletteRewardPool.Tier tier, ItemStack reward, String rewardName, int startFrame, int totalSteps) {
            this.dimension = dimension;
            this.pos = pos;
            this.playerId = playerId;
            this.tier = tier;
            this.reward = reward;
            this.rewardName = rewardName;
            this.startFrame = startFrame;
            this.totalSteps = totalSteps;
        }
    }
}
