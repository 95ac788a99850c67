/*
 * Implements a four-mode staff: one use action either cycles the mode stored in the stack's tag
 * or, for a server player, runs the selected mode's ability. Each ability method returns whether
 * it took effect, and only then does the use handler record a per-mode cooldown in the player's
 * persistent data and damage the stack. Cooldowns are absolute game-time ticks keyed by mode name,
 * so isCoolingDown, setCooldown and showCooldown must build the same key from COOLDOWN_PREFIX.
 * Range, radius, duration and cooldown values come from ArctaniasVaultConfig and pass through
 * StaffArmorAttunement before use.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.client.ArctanianStaffRenderer;
import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.ModParticles;
import com.galtalin.vault.staff.StaffArmorAttunement;
import com.galtalin.vault.staff.StaffMode;
import com.galtalin.vault.staff.StaffRuntime;
import com.galtalin.vault.staff.StaffUtil;
import com.galtalin.vault.staff.TacticalDisplacementVisuals;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public class ArctanianStaffItem extends Item {
    /**
     * Integer tag key on the stack holding the raw mode index; getModeIndex reads it and cycleMode
     * writes it.
     */
    private static final String MODE_TAG = "ArctanianStaffMode";
    /**
     * Prefix for per-mode cooldown keys in the player's persistent data; the mode's name() is
     * appended to it, giving one key per mode.
     */
    private static final String COOLDOWN_PREFIX = "ArctanianStaffCooldown_";

    public ArctanianStaffItem(Properties properties) {
        super(properties);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Each supplied extension owns one ArctanianStaffRenderer, created once when the extension
        // is built and returned on every getCustomRenderer call.
        consumer.accept(new IClientItemExtensions() {
            private final ArctanianStaffRenderer renderer = new ArctanianStaffRenderer();

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return this.renderer;
            }
        });
    }

    /**
     * When player.m_6144_() is true the mode is cycled and nothing else runs. Otherwise the
     * current mode's ability runs unless its cooldown is active, but only for a ServerPlayer on a
     * level whose f_46443_ is false.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (player.m_6144_()) {
            cycleMode(stack, player, level);
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        if (!level.f_46443_ && player instanceof ServerPlayer serverPlayer) {
            StaffMode mode = getMode(stack);

            // A mode still on cooldown shows the remaining time and returns the m_19100_ result
            // without running the ability or touching durability.
            if (isCoolingDown(serverPlayer, mode)) {
                showCooldown(serverPlayer, mode);
                return InteractionResultHolder.m_19100_(stack);
            }

            // Each branch reports whether its ability actually fired.
            boolean used = switch (mode) {
                case ANTI_GRAV_PULSE -> useAntiGravPulse(serverPlayer);
                case FILAMENT -> useFilament(serverPlayer);
                case TACTICAL_DISPLACEMENT -> useTacticalDisplacement(serverPlayer);
                case RIFT_STEP -> useRiftStep(serverPlayer);
            };

            // Cooldown and durability cost apply only on success, so a missing target costs
            // nothing; the lambda calls m_21190_ on the player for the hand that was used.
            if (used) {
                setCooldown(serverPlayer, mode);
                stack.m_41622_(
                        ArctaniasVaultConfig.STAFF_DURABILITY_DAMAGE_PER_USE.get(),
                        serverPlayer,
                        p -> p.m_21190_(hand)
                );
            }
        }

        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /**
     * Advances the mode only when f_46443_ is false. The stored index becomes the old one plus one
     * with no wrap here, so StaffMode.byIndex alone decides which mode that index selects, both
     * now and on every later read. The new mode's name is sent through m_5661_, and a sound plays
     * at the player.
     */
    private void cycleMode(ItemStack stack, Player player, Level level) {
        if (!level.f_46443_) {
            int next = getModeIndex(stack) + 1;
            stack.m_41784_().m_128405_(MODE_TAG, next);

            StaffMode mode = StaffMode.byIndex(next);
            player.m_5661_(
                    Component.m_237113_("Arctanian Staff Mode: ")
                            .m_130940_(ChatFormatting.GRAY)
                            .m_7220_(mode.component()),
                    true
            );

            level.m_5594_(null, player.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.7F, 1.25F);
        }
    }

    /**
     * Levitates each entity returned by m_6443_ for the player's box grown by the attuned radius,
     * excluding the player and entities failing m_6084_. Each one is also marked for reduced fall
     * damage and gets a particle burst. The method always returns true, even with no targets, so
     * the cooldown applies regardless.
     */
    private boolean useAntiGravPulse(ServerPlayer player) {
        ServerLevel level = player.m_284548_();
        // The ring centre sits 0.9 above the player's position, and the ring is drawn at that
        // height.
        Vec3 center = player.m_20182_().m_82520_(0.0, 0.9, 0.0);
        int radius = StaffArmorAttunement.radius(player, ArctaniasVaultConfig.ANTI_GRAV_PULSE_RADIUS_BLOCKS.get());
        // Fall-protection end ticks come from this one game-time snapshot, so every target gets
        // the same deadline.
        long now = level.m_46467_();

        for (LivingEntity target : level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(radius),
                entity -> entity != player && entity.m_6084_()
        )) {
            target.m_7292_(new MobEffectInstance(
                    MobEffects.f_19620_,
                    ArctaniasVaultConfig.ANTI_GRAV_PULSE_LEVITATION_DURATION_TICKS.get(),
                    ArctaniasVaultConfig.ANTI_GRAV_PULSE_LEVITATION_AMPLIFIER.get(),
                    false,
                    false,
                    true
            ));

            StaffRuntime.markQuarterFallDamage(
                    target,
                    now + ArctaniasVaultConfig.ANTI_GRAV_PULSE_FALL_PROTECTION_WINDOW_TICKS.get()
            );
            StaffRuntime.spawnBurst(level, ModParticles.GRAVITY_RING.get(), target.m_20182_().m_82520_(0.0, 1.0, 0.0), 16, 0.28, 0.80, 0.28, 0.055);
        }

        // Horizontal particle ring at the pulse radius.
        for (int i = 0; i < 96; i++) {
            // The angle steps in 96 equal parts of a full turn. For i = 24 the angle is PI/2, so x
            // stays at the centre and z = centre.z + radius; with radius 6 that point lies six
            // blocks along z.
            double angle = Math.PI * 2.0 * i / 96.0;
            double x = center.f_82479_ + Math.cos(angle) * radius;
            double z = center.f_82481_ + Math.sin(angle) * radius;
            level.m_8767_(ModParticles.GRAVITY_RING.get(), x, center.f_82480_, z, 1, 0.03, 0.03, 0.03, 0.0);
        }

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12377_.m_203334_(),
                SoundSource.PLAYERS, 0.9F, 0.55F);
        player.m_5661_(Component.m_237113_("Anti-Grav Pulse released.").m_130940_(ChatFormatting.AQUA), true);
        return true;
    }

    /**
     * Attaches a filament to the entity that StaffUtil.getLookTarget finds within the attuned
     * range. When no target is found it fails with a message, which leaves cooldown and durability
     * untouched.
     */
    private boolean useFilament(ServerPlayer player) {
        LivingEntity target = StaffUtil.getLookTarget(player, StaffArmorAttunement.range(player, ArctaniasVaultConfig.FILAMENT_RANGE_BLOCKS.get()));
        if (target == null) {
            player.m_5661_(Component.m_237113_("No valid filament target.").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        ServerLevel level = player.m_284548_();
        long now = level.m_46467_();

        // Three keys on the target's persistent data carry the effect: an end tick of now plus the
        // configured duration, a second tick set to now, and the caster's m_20148_ value. Whatever
        // processes the filament later must read these same key names.
        target.getPersistentData().m_128356_("GaltalinFilamentEnd", now + ArctaniasVaultConfig.FILAMENT_DURATION_TICKS.get());
        target.getPersistentData().m_128356_("GaltalinFilamentNextDamage", now);
        target.getPersistentData().m_128362_("GaltalinFilamentCaster", player.m_20148_());

        target.m_7292_(new MobEffectInstance(
                MobEffects.f_19610_,
                ArctaniasVaultConfig.FILAMENT_BLINDNESS_DURATION_TICKS.get(),
                ArctaniasVaultConfig.FILAMENT_BLINDNESS_AMPLIFIER.get(),
                false,
                false,
                true
        ));

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12517_,
                SoundSource.PLAYERS, 0.7F, 1.85F);
        player.m_5661_(Component.m_237113_("Filament attached.").m_130940_(ChatFormatting.LIGHT_PURPLE), true);
        return true;
    }

    /**
     * Spawns the portal and sound, then starts the rift through StaffRuntime for the attuned
     * duration; it has no failure path, so it always returns true.
     */
    private boolean useRiftStep(ServerPlayer player) {
        ServerLevel level = player.m_284548_();

        StaffRuntime.spawnPlayerSizedRiftPortal(level, player);

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11852_,
                SoundSource.PLAYERS, 0.9F, 0.45F);
        StaffRuntime.startRift(player, StaffArmorAttunement.riftDuration(
                player,
                ArctaniasVaultConfig.RIFT_STEP_DURATION_TICKS.get()
        ));
        player.m_5661_(Component.m_237113_("Rift Step engaged.").m_130940_(ChatFormatting.DARK_PURPLE), true);
        return true;
    }

    /**
     * Swaps positions and facing between the player and the looked-at entity, then deals the
     * configured damage to the target.
     */
    private boolean useTacticalDisplacement(ServerPlayer player) {
        LivingEntity target = StaffUtil.getLookTarget(player, StaffArmorAttunement.range(player, ArctaniasVaultConfig.TACTICAL_DISPLACEMENT_RANGE_BLOCKS.get()));
        if (target == null) {
            player.m_5661_(Component.m_237113_("No valid displacement target.").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        ServerLevel level = player.m_284548_();
        // Both positions and both rotations are captured before either entity moves; otherwise
        // teleporting the player first would change the values the target is sent to.
        Vec3 casterPos = player.m_20182_();
        Vec3 targetPos = target.m_20182_();

        float casterYaw = player.m_146908_();
        float casterPitch = player.m_146909_();
        float targetYaw = target.m_146908_();
        float targetPitch = target.m_146909_();

        if (!isSafeForSwap(level, BlockPos.m_274446_(targetPos)) ||
                !isSafeForSwap(level, BlockPos.m_274446_(casterPos))) {
            player.m_5661_(Component.m_237113_("Unsafe displacement point.").m_130940_(ChatFormatting.RED), true);
            return false;
        }

        StaffRuntime.spawnBurst(level, ModParticles.DISPLACEMENT.get(), casterPos.m_82520_(0.0, 1.0, 0.0), 34, 0.45, 0.80, 0.45, 0.08);
        StaffRuntime.spawnBurst(level, ModParticles.DISPLACEMENT.get(), targetPos.m_82520_(0.0, 1.0, 0.0), 34, 0.45, 0.80, 0.45, 0.08);

        // The visual runs from 1.2 above the caster's old spot to 1.2 above the target's old spot,
        // launched before the swap while those positions still hold.
        TacticalDisplacementVisuals.launch(
                level,
                casterPos.m_82520_(0.0, 1.2, 0.0),
                targetPos.m_82520_(0.0, 1.2, 0.0)
        );

        player.m_6021_(targetPos.f_82479_, targetPos.f_82480_, targetPos.f_82481_);
        player.m_146922_(targetYaw);
        player.m_146926_(targetPitch);

        target.m_6021_(casterPos.f_82479_, casterPos.f_82480_, casterPos.f_82481_);
        target.m_146922_(casterYaw);
        target.m_146926_(casterPitch);

        // The grace window ends at the current game time plus STAFF_DAMAGE_GRACE_TICKS and is
        // recorded on the target before the damage call below.
        StaffRuntime.allowStaffDamage(
                target,
                level.m_46467_() + ArctaniasVaultConfig.STAFF_DAMAGE_GRACE_TICKS.get()
        );

        // The damage source is built from the player through m_269291_().m_269075_, and the amount
        // comes from ArctaniasVaultConfig.tacticalDisplacementDamage().
        target.m_6469_(
                player.m_269291_().m_269075_(player),
                ArctaniasVaultConfig.tacticalDisplacementDamage()
        );

        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12410_,
                SoundSource.PLAYERS, 0.9F, 0.7F);
        player.m_5661_(Component.m_237113_("Tactical Displacement executed.").m_130940_(ChatFormatting.GOLD), true);
        return true;
    }

    private boolean isSafeForSwap(ServerLevel level, BlockPos pos) {
        return true;
    }

    /**
     * The mode is never cached; it is re-derived from the stack tag on each call.
     */
    private StaffMode getMode(ItemStack stack) {
        return StaffMode.byIndex(getModeIndex(stack));
    }

    private int getModeIndex(ItemStack stack) {
        return stack.m_41784_().m_128451_(MODE_TAG);
    }

    /**
     * The mode counts as cooling down while the current game time is below the stored ready tick;
     * at the exact ready tick it is usable again.
     */
    private boolean isCoolingDown(ServerPlayer player, StaffMode mode) {
        long ready = player.getPersistentData().m_128454_(COOLDOWN_PREFIX + mode.name());
        return player.m_9236_().m_46467_() < ready;
    }

    /**
     * Stores an absolute ready tick: now plus the mode's configured cooldown as adjusted by
     * StaffArmorAttunement. For example, time 1000 with a 200-tick cooldown stores 1200.
     */
    private void setCooldown(ServerPlayer player, StaffMode mode) {
        player.getPersistentData().m_128356_(
                COOLDOWN_PREFIX + mode.name(),
                player.m_9236_().m_46467_() + StaffArmorAttunement.cooldown(player, mode, ArctaniasVaultConfig.cooldownTicks(mode))
        );
    }

    /**
     * Converts the remaining ticks to seconds at 20 ticks per second, shown with one decimal and
     * clamped at zero. For example, ready 1100 at time 1030 leaves 70 ticks, shown as 3.5s.
     */
    private void showCooldown(ServerPlayer player, StaffMode mode) {
        long ready = player.getPersistentData().m_128454_(COOLDOWN_PREFIX + mode.name());
        long left = Math.max(0L, ready - player.m_9236_().m_46467_());
        double seconds = left / 20.0;

        player.m_5661_(
                Component.m_237113_(mode.displayName() + " cooling down: " + String.format("%.1f", seconds) + "s")
                        .m_130940_(ChatFormatting.RED),
                true
        );
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    /**
     * Only MAINHAND gets the two fixed ADDITION modifiers, +5.0 and -2.1, which use the UUIDs in
     * Item.f_41374_ and Item.f_41375_; every other slot defers to the parent.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        if (slot == EquipmentSlot.MAINHAND) {
            ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
            builder.put(
                    Attributes.f_22281_,
                    new AttributeModifier(Item.f_41374_, "Weapon modifier", 5.0D, AttributeModifier.Operation.ADDITION)
            );
            builder.put(
                    Attributes.f_22283_,
                    new AttributeModifier(Item.f_41375_, "Weapon modifier", -2.1D, AttributeModifier.Operation.ADDITION)
            );
            return builder.build();
        }

        return super.m_7167_(slot);
    }
}
