// Stand-in for the host class net.minecraft.world.effect.MobEffects: a plain replacement, not the original.
package net.minecraft.world.effect;

import java.util.List;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

/** The vanilla effects the mod names. */
public final class MobEffects {
    public static final MobEffect f_19596_ = new MobEffect("minecraft:speed", Attributes.MOVEMENT_SPEED, 0.2D, AttributeModifier.Operation.MULTIPLY_TOTAL); // MOVEMENT_SPEED
    public static final MobEffect f_19597_ = new MobEffect("minecraft:slowness", Attributes.MOVEMENT_SPEED, -0.15D, AttributeModifier.Operation.MULTIPLY_TOTAL); // MOVEMENT_SLOWDOWN
    public static final MobEffect f_19600_ = new MobEffect("minecraft:strength", Attributes.f_22281_, 3.0D, AttributeModifier.Operation.ADDITION); // DAMAGE_BOOST
    public static final MobEffect f_19608_ = new MobEffect("minecraft:water_breathing"); // WATER_BREATHING
    public static final MobEffect f_19610_ = new MobEffect("minecraft:blindness"); // BLINDNESS
    public static final MobEffect f_19611_ = new MobEffect("minecraft:night_vision"); // NIGHT_VISION
    public static final MobEffect f_19613_ = new MobEffect("minecraft:weakness", Attributes.f_22281_, -4.0D, AttributeModifier.Operation.ADDITION); // WEAKNESS
    public static final MobEffect f_19620_ = new MobEffect("minecraft:levitation"); // LEVITATION
    public static final MobEffect f_19591_ = new MobEffect("minecraft:slow_falling"); // SLOW_FALLING
    public static final MobEffect f_19593_ = new MobEffect("minecraft:dolphins_grace"); // DOLPHINS_GRACE

    // Effects the mod applies only by id ("minecraft:fire_resistance", ...) through the effect registry
    private static final MobEffect FIRE_RESISTANCE = new MobEffect("minecraft:fire_resistance");
    private static final MobEffect REGENERATION = new MobEffect("minecraft:regeneration");
    private static final MobEffect JUMP_BOOST = new MobEffect("minecraft:jump_boost");

    private MobEffects() {
    }

    /** Every effect above, for the effect registry. */
    public static List<MobEffect> all() {
        return List.of(f_19596_, f_19597_, f_19600_, f_19608_, f_19610_, f_19611_, f_19613_, f_19620_, f_19591_, f_19593_,
                FIRE_RESISTANCE, REGENERATION, JUMP_BOOST);
    }
}
