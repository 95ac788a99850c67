// Stand-in for the host class net.minecraft.world.entity.decoration.ArmorStand: a plain replacement, not the original.
package net.minecraft.world.entity.decoration;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An armour stand: holds and wears items, with arms and base plate shown or not. */
public class ArmorStand extends LivingEntity {
    private boolean showArms;
    private boolean noBasePlate;

    public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
        super(type, level);
    }

    public ArmorStand(Level level, double x, double y, double z) {
        this(EntityType.ARMOR_STAND, level);
        m_6034_(x, y, z);
    }

    /** A stand's tick (declared here, where the vault's armour-animation mixin injects): a stand has no step of its own beyond a living entity's. */
    @Override
    public void m_8119_() {
        super.m_8119_();
    }

    public void m_31675_(boolean showArms) { this.showArms = showArms; } // setShowArms

    public void m_31678_(boolean noBasePlate) { this.noBasePlate = noBasePlate; } // setNoBasePlate

    /**
     * A right-click: a held armour piece swaps with the stand's piece of that slot; another held
     * item swaps with the stand's main hand; an empty hand takes the highest worn piece, or the
     * stand's main hand item.
     */
    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack held = player.m_21120_(hand);
        EquipmentSlot slot = null;
        if (held.m_41720_() instanceof ArmorItem armor) {
            switch (armor.m_266204_()) {
                case HELMET: slot = EquipmentSlot.HEAD; break;
                case CHESTPLATE: slot = EquipmentSlot.CHEST; break;
                case LEGGINGS: slot = EquipmentSlot.LEGS; break;
                default: slot = EquipmentSlot.FEET;
            }
        } else if (!held.m_41619_()) {
            slot = EquipmentSlot.MAINHAND;
        } else {
            for (EquipmentSlot candidate : new EquipmentSlot[] {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS,
                    EquipmentSlot.FEET, EquipmentSlot.MAINHAND}) {
                if (!m_6844_(candidate).m_41619_()) {
                    slot = candidate;
                    break;
                }
            }
        }
        if (slot == null) return InteractionResult.PASS;
        ItemStack onStand = m_6844_(slot);
        m_8061_(slot, held);
        player.m_21008_(hand, onStand);
        return InteractionResult.SUCCESS;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.m_128379_("ShowArms", showArms);
        tag.m_128379_("NoBasePlate", noBasePlate);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        showArms = tag.m_128471_("ShowArms");
        noBasePlate = tag.m_128471_("NoBasePlate");
    }
}
