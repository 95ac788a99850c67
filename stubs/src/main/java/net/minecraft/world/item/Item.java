// Stand-in for the host class net.minecraft.world.item.Item: a plain replacement, not the original.
package net.minecraft.world.item;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.common.ToolAction;

/**
 * An item type. Holds what its {@link Properties} set and offers the default hooks that subclasses
 * override (use, useOn, inventoryTick, releaseUsing, ...). Forge's item extension hooks are here too.
 */
public class Item implements ItemLike {
    // BASE_ATTACK_DAMAGE_UUID
    public static final UUID f_41374_ = UUID.nameUUIDFromBytes("item:base_attack_damage".getBytes(StandardCharsets.UTF_8));
    // BASE_ATTACK_SPEED_UUID
    public static final UUID f_41375_ = UUID.nameUUIDFromBytes("item:base_attack_speed".getBytes(StandardCharsets.UTF_8));

    private final int maxStackSize;
    private final int maxDamage;
    private final Rarity rarity;
    private final boolean fireResistant;
    private final Item craftingRemainingItem;
    private String descriptionId;
    // Forge: the client extensions handed over by initializeClient
    private Object renderProperties;

    public Item(Properties properties) {
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.rarity = properties.rarity;
        this.fireResistant = properties.fireResistant;
        this.craftingRemainingItem = properties.craftingRemainingItem;
        // The client dist is in force here, so the client extensions are collected as Forge does.
        initializeClient(extensions -> this.renderProperties = extensions);
    }

    /** Forge: the client extensions this item registered, or null. */
    public Object getRenderPropertiesInternal() {
        return renderProperties;
    }

    @Override
    // asItem
    public Item m_5456_() {
        return this;
    }

    // getMaxStackSize
    public int m_41459_() {
        return maxStackSize;
    }

    // getMaxDamage
    public int m_41462_() {
        return maxDamage;
    }

    // getDescriptionId: "item.<namespace>.<path>" from the registry name
    public String m_5524_() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
            descriptionId = key == null ? "item.unregistered" : "item." + key.m_135827_() + "." + key.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    // getDescriptionId for a stack
    public String m_5671_(ItemStack stack) {
        return m_5524_();
    }

    // getRarity
    public Rarity m_41460_(ItemStack stack) {
        return rarity;
    }

    // getCraftingRemainingItem
    public Item m_41469_() {
        return craftingRemainingItem;
    }

    // isEdible: no item in this stand-in carries food properties
    public boolean m_41472_() {
        return false;
    }

    // use
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        return InteractionResultHolder.m_19098_(player.m_21120_(hand));
    }

    // useOn
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    // interactLivingEntity
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // finishUsingItem
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return stack;
    }

    // releaseUsing
    public void m_5551_(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
    }

    // onUseTick
    public void m_5929_(Level level, LivingEntity entity, ItemStack stack, int remainingUseDuration) {
    }

    // getUseDuration
    public int m_8105_(ItemStack stack) {
        return 0;
    }

    // getUseAnimation
    public UseAnim m_6164_(ItemStack stack) {
        return UseAnim.NONE;
    }

    // inventoryTick
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
    }

    // hurtEnemy
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        return false;
    }

    // appendHoverText
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    // isFoil: enchanted stacks glint
    public boolean m_5812_(ItemStack stack) {
        return stack.m_41790_();
    }

    // getDefaultAttributeModifiers
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return ImmutableMultimap.of();
    }

    /** Forge: per-stack attribute modifiers; by default the item's own. */
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        return m_7167_(slot);
    }

    /** Forge: runs before the clicked block's own use handling; anything but PASS stops it. */
    public InteractionResult onItemUseFirst(ItemStack stack, UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Forge: whether the item can do the given tool action (dig as a pickaxe, ...). */
    public boolean canPerformAction(ItemStack stack, ToolAction toolAction) {
        return false;
    }

    /** Forge: whether this stack is the right tool for the drops of a block that needs one; tools say so. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return false;
    }

    /** Forge: registers client-only extensions (custom renderer, armor model). */
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
    }

    /** Forge: whether swapping from oldStack to newStack replays the equip animation. */
    public boolean shouldCauseReequipAnimation(ItemStack oldStack, ItemStack newStack, boolean slotChanged) {
        return !oldStack.equals(newStack);
    }

    /** Forge: texture path for worn armor, or null for the default. */
    public String getArmorTexture(ItemStack stack, Entity entity, EquipmentSlot slot, String type) {
        return null;
    }

    /** Forge: whether crafting with this stack leaves something behind in the grid; nothing unless the item says so. */
    public boolean hasCraftingRemainingItem(ItemStack stack) {
        return false;
    }

    /** Forge: what crafting with this stack leaves behind in the grid. */
    public ItemStack getCraftingRemainingItem(ItemStack stack) {
        return ItemStack.f_41583_;
    }

    /** Settings an item is built from. */
    public static class Properties {
        int maxStackSize = 64;
        int maxDamage;
        Rarity rarity = Rarity.COMMON;
        boolean fireResistant;
        Item craftingRemainingItem;

        public Properties() {
        }

        // stacksTo
        public Properties m_41487_(int size) {
            if (maxDamage > 0) {
                throw new RuntimeException("Unable to have damage AND stack.");
            }
            this.maxStackSize = size;
            return this;
        }

        // defaultDurability
        public Properties m_41499_(int damage) {
            return maxDamage == 0 ? m_41503_(damage) : this;
        }

        // durability: a damageable item never stacks
        public Properties m_41503_(int damage) {
            this.maxDamage = damage;
            this.maxStackSize = 1;
            return this;
        }

        // rarity
        public Properties m_41497_(Rarity rarity) {
            this.rarity = rarity;
            return this;
        }

        // craftRemainder: what is left in place of a used-up stack (an empty bucket for a lava bucket)
        public Properties m_41495_(Item remainder) {
            this.craftingRemainingItem = remainder;
            return this;
        }

        // fireResistant
        public Properties m_41486_() {
            this.fireResistant = true;
            return this;
        }
    }

    /** The registry path, as the game prints an item. */
    @Override
    public String toString() {
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(this);
        return key == null ? super.toString() : key.m_135815_();
    }
}
