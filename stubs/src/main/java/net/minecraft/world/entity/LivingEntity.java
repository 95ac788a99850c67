// Stand-in for the host class net.minecraft.world.entity.LivingEntity: a plain replacement, not the original.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.common.collect.Multimap;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingKnockBackEvent;

/**
 * An entity with health, effects, attributes, equipment and item use. Damage goes through
 * {@link #m_6469_} with Forge's attack, hurt and damage events, death through the death and drops
 * events, falls through {@link #causeFall} and the fall event.
 */
public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    /** What each slot held at the last equipment check, whose item modifiers are on the entity. */
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    private float absorption;
    private float lastHurt;
    private boolean dead;
    private ItemStack useItem = ItemStack.f_41583_;
    private InteractionHand usedHand = InteractionHand.MAIN_HAND;
    private int useItemRemaining;
    private DamageSource lastDamageSource;
    /** The entity's own random source (loot rolls). */
    protected final RandomSource random = RandomSource.create();

    public int f_20916_;   // hurtTime
    public float f_20883_; // yBodyRot

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        for (Attribute attribute : List.of(Attributes.MAX_HEALTH, Attributes.MOVEMENT_SPEED, Attributes.ARMOR,
                Attributes.KNOCKBACK_RESISTANCE)) {
            attributes.put(attribute, new AttributeInstance(attribute));
        }
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            equipment.put(slot, ItemStack.f_41583_);
            lastEquipment.put(slot, ItemStack.f_41583_);
        }
        this.health = (float) Attributes.MAX_HEALTH.getDefaultValue();
    }

    /** Gives this entity an attribute it does not have by default (players: attack damage and speed). */
    protected void addAttribute(Attribute attribute, double base) {
        AttributeInstance instance = new AttributeInstance(attribute);
        instance.setBaseValue(base);
        attributes.put(attribute, instance);
    }

    // ----- health -----

    public float m_21223_() { return health; } // getHealth

    public void m_21153_(float health) { this.health = Math.max(0.0F, Math.min(health, m_21233_())); } // setHealth

    public float m_21233_() { return (float) getAttributeValue(Attributes.MAX_HEALTH); } // getMaxHealth

    // heal
    public void m_5634_(float amount) {
        if (health > 0.0F) m_21153_(health + amount);
    }

    public float m_6103_() { return absorption; } // getAbsorptionAmount

    public void m_7911_(float amount) { this.absorption = Math.max(0.0F, amount); } // setAbsorptionAmount

    public boolean isDeadOrDying() { return health <= 0.0F; }

    @Override
    public boolean m_6084_() { return !m_213877_() && health > 0.0F; } // isAlive

    /** The source of the last damage taken. */
    public DamageSource getLastDamageSource() { return lastDamageSource; }

    // ----- attributes -----

    public AttributeInstance m_21051_(Attribute attribute) { return attributes.get(attribute); } // getAttribute

    /** The attribute's value, or its default when this entity does not have it. */
    public double getAttributeValue(Attribute attribute) {
        AttributeInstance instance = attributes.get(attribute);
        return instance == null ? attribute.getDefaultValue() : instance.getValue();
    }

    // ----- effects -----

    // addEffect: merges with the same effect already on; true when something changed
    public boolean m_7292_(MobEffectInstance instance) {
        MobEffectInstance current = activeEffects.get(instance.getEffect());
        if (current == null) {
            MobEffectInstance copy = new MobEffectInstance(instance.getEffect(), instance.getDuration(), instance.getAmplifier(),
                    instance.isAmbient(), instance.isVisible(), instance.showIcon());
            activeEffects.put(instance.getEffect(), copy);
            copy.getEffect().addAttributeModifiers(this, copy.getAmplifier());
            return true;
        }
        if (current.update(instance)) {
            current.getEffect().addAttributeModifiers(this, current.getAmplifier());
            return true;
        }
        return false;
    }

    // forceAddEffect: replaces whatever instance of the effect is on
    public void m_147215_(MobEffectInstance instance, Entity source) {
        m_21195_(instance.getEffect());
        m_7292_(instance);
    }

    // removeEffect
    public boolean m_21195_(MobEffect effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) effect.removeAttributeModifiers(this);
        return removed != null;
    }

    public boolean hasEffect(MobEffect effect) { return activeEffects.containsKey(effect); }

    public MobEffectInstance getEffect(MobEffect effect) { return activeEffects.get(effect); }

    private void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick()) m_21195_(instance.getEffect());
        }
    }

    // ----- equipment -----

    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.get(slot); } // getItemBySlot

    public void m_8061_(EquipmentSlot slot, ItemStack stack) { // setItemSlot
        equipment.put(slot, stack == null ? ItemStack.f_41583_ : stack);
    }

    public ItemStack m_21120_(InteractionHand hand) { // getItemInHand
        return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }

    public void m_21008_(InteractionHand hand, ItemStack stack) { // setItemInHand
        m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); } // getMainHandItem

    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); } // getOffhandItem

    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; } // getMainArm

    // broadcastBreakEvent: tells watching clients to play the item-break animation (nothing to draw here)
    public void m_21190_(InteractionHand hand) {
    }

    /**
     * Puts the attribute modifiers of what is held and worn on the entity, taking off those of what
     * was there before (the host does this each tick).
     */
    public void updateEquipmentModifiers() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack before = lastEquipment.get(slot);
            ItemStack now = m_6844_(slot);
            if (before == now) continue;
            applyModifiers(before, slot, false);
            applyModifiers(now, slot, true);
            lastEquipment.put(slot, now);
        }
    }

    private void applyModifiers(ItemStack stack, EquipmentSlot slot, boolean add) {
        if (stack == null || stack.m_41619_()) return;
        Multimap<Attribute, AttributeModifier> modifiers = stack.m_41638_(slot);
        for (Map.Entry<Attribute, AttributeModifier> entry : modifiers.entries()) {
            AttributeInstance instance = attributes.get(entry.getKey());
            if (instance == null) continue;
            instance.m_22120_(entry.getValue().getId());
            if (add) instance.addTransientModifier(entry.getValue());
        }
    }

    // ----- item use -----

    // startUsingItem
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        useItem = stack;
        usedHand = hand;
        useItemRemaining = stack.m_41720_().m_8105_(stack);
    }

    public boolean m_6117_() { return !useItem.m_41619_(); } // isUsingItem

    public InteractionHand m_7655_() { return usedHand; } // getUsedItemHand

    public ItemStack m_21211_() { return useItem; } // getUseItem

    public int m_21252_() { // getTicksUsingItem
        return m_6117_() ? useItem.m_41720_().m_8105_(useItem) - useItemRemaining : 0;
    }

    // releaseUsingItem: the item learns how long it was held, then the use stops
    public void m_21253_() {
        if (m_6117_()) {
            ItemStack stack = useItem;
            stack.m_41720_().m_5551_(stack, m_9236_(), this, useItemRemaining);
        }
        m_5810_();
    }

    // stopUsingItem
    public void m_5810_() {
        useItem = ItemStack.f_41583_;
        useItemRemaining = 0;
    }

    private void tickUsingItem() {
        if (!m_6117_()) return;
        if (m_21120_(usedHand) != useItem) {
            m_5810_();
            return;
        }
        useItem.m_41720_().m_5929_(m_9236_(), this, useItem, useItemRemaining);
        // the item may stop its own use while it ticks: then nothing finishes
        if (!m_6117_()) return;
        if (--useItemRemaining <= 0) {
            ItemStack stack = useItem;
            InteractionHand hand = usedHand;
            ItemStack result = stack.m_41720_().m_5922_(stack, m_9236_(), this);
            m_5810_();
            m_21008_(hand, result);
        }
    }

    // ----- damage -----

    /** Whether this entity ignores the source (creative players, invulnerable entities). */
    public boolean isInvulnerableTo(DamageSource source) {
        return isInvulnerable();
    }

    // hurt: attack event, the short invulnerability after a hit, hurt and damage events, health, death
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        Level level = m_9236_();
        if (level != null && level.f_46443_) return false;
        if (isInvulnerableTo(source) || m_213877_() || isDeadOrDying()) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (amount <= 0.0F) return false;

        boolean fullHit;
        if (f_19802_ > 10) {
            // Still in the grace time of the last hit: only the part above that hit counts.
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            f_19802_ = 20;
            actuallyHurt(source, amount);
            f_20916_ = 10;
            fullHit = true;
        }
        lastDamageSource = source;
        f_19864_ = true;

        Entity attacker = source.m_7640_();
        if (fullHit && attacker != null) {
            double dx = attacker.m_20185_() - m_20185_();
            double dz = attacker.m_20189_() - m_20189_();
            m_147240_(0.4D, dx, dz);
        }
        if (isDeadOrDying()) die(source);
        return true;
    }

    /** The hurt and damage events, then absorption and health. */
    protected void actuallyHurt(DamageSource source, float amount) {
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        amount -= absorbed;
        LivingDamageEvent damage = new LivingDamageEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        amount = damage.getAmount();
        if (amount <= 0.0F) return;
        m_21153_(health - amount);
    }

    /** Death: the death event (cancelling it keeps the entity alive), then the drops. */
    public void die(DamageSource source) {
        if (dead || m_213877_()) return;
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        dead = true;
        Level level = m_9236_();
        if (level != null && !level.f_46443_) {
            List<ItemEntity> drops = new ArrayList<>();
            for (ItemStack stack : collectDeathDrops(source)) {
                if (stack != null && !stack.m_41619_()) drops.add(new ItemEntity(level, m_20185_(), m_20186_(), m_20189_(), stack));
            }
            if (!MinecraftForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops))) {
                for (ItemEntity drop : drops) level.m_7967_(drop);
            }
        }
        onDeathRemoval();
    }

    /**
     * The stacks a death drops: the death's loot (no vanilla loot tables here, so nothing is
     * rolled) after Forge's global loot modifiers, with this entity as the loot's entity; then what
     * the entity holds and wears.
     */
    protected List<ItemStack> collectDeathDrops(DamageSource source) {
        LootContext context = new LootContext(random).withParameter(LootContextParams.f_81455_, this);
        List<ItemStack> stacks = new ArrayList<>(LootModifierManager.modifyLoot(new ObjectArrayList<>(), context));
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack stack = m_6844_(slot);
            if (!stack.m_41619_()) {
                stacks.add(stack);
                m_8061_(slot, ItemStack.f_41583_);
            }
        }
        return stacks;
    }

    /** After a death the body leaves the level; players stay until they respawn. */
    protected void onDeathRemoval() {
        setRemoved();
    }

    // knockback(strength, x, z): pushed away from the point (x, z) is relative to
    public void m_147240_(double strength, double x, double z) {
        LivingKnockBackEvent event = new LivingKnockBackEvent(this);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        strength *= 1.0D - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0D) return;
        double length = Math.sqrt(x * x + z * z);
        if (length < 1.0E-4D) return;
        Vec3 motion = m_20184_();
        m_20334_(motion.f_82479_ / 2.0D - x / length * strength,
                m_20096_() ? Math.min(0.4D, motion.f_82480_ / 2.0D + strength) : motion.f_82480_,
                motion.f_82481_ / 2.0D - z / length * strength);
        f_19812_ = true;
    }

    /**
     * A landing after a fall of the given height: posts the fall event, then takes fall damage of
     * (distance - 3) times the multiplier, rounded up. True when damage was taken.
     */
    public boolean causeFall(float distance) {
        LivingFallEvent event = new LivingFallEvent(this, distance, 1.0F);
        f_19789_ = 0.0F;
        if (MinecraftForge.EVENT_BUS.post(event)) return false;
        int damage = (int) Math.ceil((event.getDistance() - 3.0F) * event.getDamageMultiplier());
        if (damage <= 0) return false;
        return m_6469_(m_269291_().fall(), damage);
    }

    // ----- tick -----

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (MinecraftForge.EVENT_BUS.post(new LivingEvent.LivingTickEvent(this))) return;
        tickEffects();
        if (f_20916_ > 0) f_20916_--;
        tickUsingItem();
        updateEquipmentModifiers();
    }
}
