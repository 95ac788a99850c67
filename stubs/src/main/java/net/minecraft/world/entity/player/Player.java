// Stand-in for the host class net.minecraft.world.entity.player.Player: a plain replacement, not the original.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

/**
 * A player: inventory, abilities, experience, cooldowns and the messages it was sent (kept so a
 * test can read them). The host's actions of a player (use an item, interact with or attack an
 * entity, toss) are here, posting Forge's events in the game's order.
 */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final List<Component> chatMessages = new ArrayList<>();
    private final List<Component> actionBarMessages = new ArrayList<>();

    public int f_36078_; // experienceLevel
    public final InventoryMenu f_36095_;   // inventoryMenu
    public AbstractContainerMenu f_36096_; // containerMenu: the open menu, the inventory's when none is

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityType.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.getId());
        addAttribute(Attributes.f_22281_, 1.0D);
        addAttribute(Attributes.f_22283_, 4.0D);
        this.f_36095_ = new InventoryMenu(inventory, level == null || !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    public GameProfile m_36316_() { return gameProfile; } // getGameProfile

    @Override
    public String m_6302_() { return gameProfile.getName(); } // getScoreboardName

    public Inventory m_150109_() { return inventory; } // getInventory

    public Abilities m_150110_() { return abilities; } // getAbilities

    public ItemCooldowns m_36335_() { return cooldowns; } // getCooldowns

    public boolean m_7500_() { return abilities.f_35937_; } // isCreative

    // giveExperienceLevels
    public void m_6756_(int levels) {
        f_36078_ = Math.max(0, f_36078_ + levels);
    }

    @Override
    public float m_20192_() { return m_6047_() ? 1.27F : 1.62F; } // getEyeHeight

    @Override
    public boolean isInvulnerableTo(DamageSource source) {
        return super.isInvulnerableTo(source) || abilities.invulnerable;
    }

    // ----- messages -----

    public void m_213846_(Component message) { chatMessages.add(message); } // sendSystemMessage

    // displayClientMessage: over the hotbar (action bar) or in the chat
    public void m_5661_(Component message, boolean actionBar) {
        (actionBar ? actionBarMessages : chatMessages).add(message);
    }

    /** The chat messages this player was sent, oldest first. */
    public List<Component> getChatMessages() { return Collections.unmodifiableList(chatMessages); }

    /** The action-bar messages this player was sent, oldest first. */
    public List<Component> getActionBarMessages() { return Collections.unmodifiableList(actionBarMessages); }

    // ----- equipment lives in the inventory -----

    @Override
    public ItemStack m_6844_(EquipmentSlot slot) {
        switch (slot) {
            case MAINHAND: return inventory.getSelected();
            case OFFHAND: return inventory.offhand.get(0);
            default: return inventory.armor.get(slot.getIndex());
        }
    }

    @Override
    public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        ItemStack value = stack == null ? ItemStack.f_41583_ : stack;
        switch (slot) {
            case MAINHAND: inventory.f_35974_.set(inventory.f_35977_, value); break;
            case OFFHAND: inventory.offhand.set(0, value); break;
            default: inventory.armor.set(slot.getIndex(), value);
        }
    }

    // ----- items -----

    public boolean m_36356_(ItemStack stack) { return inventory.m_36054_(stack); } // addItem

    // drop: throws the stack out in front of the player; ItemTossEvent may keep it out of the level
    public ItemEntity m_36176_(ItemStack stack, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        Level level = m_9236_();
        ItemEntity item = new ItemEntity(level, m_20185_(), m_20186_() + m_20192_() - 0.3D, m_20189_(), stack);
        item.setPickUpDelay(40);
        Vec3 look = m_20154_();
        item.m_20334_(look.f_82479_ * 0.3D, look.f_82480_ * 0.3D + 0.1D, look.f_82481_ * 0.3D);
        if (MinecraftForge.EVENT_BUS.post(new ItemTossEvent(item, this))) return null;
        if (level != null) level.m_7967_(item);
        return item;
    }

    /** Host: the drop key; throws one item (or the whole stack) of the selected slot. */
    public ItemEntity tossSelected(boolean wholeStack) {
        ItemStack selected = inventory.getSelected();
        if (selected.m_41619_()) return null;
        ItemStack thrown = wholeStack ? selected : selected.m_255036_(1);
        if (wholeStack) {
            inventory.f_35974_.set(inventory.f_35977_, ItemStack.f_41583_);
        } else {
            selected.m_41774_(1);
        }
        inventory.m_6596_();
        return m_36176_(thrown, true);
    }

    @Override
    protected List<ItemStack> collectDeathDrops(DamageSource source) {
        return inventory.dropAll();
    }

    @Override
    protected void onDeathRemoval() {
        // A dead player stays in the level until it respawns as a new player object.
    }

    // ----- the host's actions -----

    /**
     * Host: right-click with the item in a hand, in the air: the cooldown check (a cooling item is
     * passed before any event), RightClickItem, then the item's use; the stack the use returns goes into the hand.
     */
    public InteractionResult useItem(InteractionHand hand) {
        if (cooldowns.m_41519_(m_21120_(hand).m_41720_())) return InteractionResult.PASS;
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(this, hand);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_()) return InteractionResult.PASS;
        InteractionResultHolder<ItemStack> result = stack.m_41720_().m_7203_(m_9236_(), this, hand);
        ItemStack after = result.m_19095_();
        if (after != stack || after.m_41619_()) m_21008_(hand, after == null ? ItemStack.f_41583_ : after);
        return result.m_19089_();
    }

    /**
     * Host: right-click on an entity: EntityInteractSpecific, then EntityInteract, then the
     * entity's own interaction, then the held item's interaction with a living target.
     */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific specific = new PlayerInteractEvent.EntityInteractSpecific(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(specific)) return specific.getCancellationResult();
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        InteractionResult own = target.interact(this, hand);
        if (own.m_19077_()) return own;
        ItemStack stack = m_21120_(hand);
        if (!stack.m_41619_() && target instanceof LivingEntity living) {
            InteractionResult result = stack.m_41720_().m_6880_(stack, this, living, hand);
            if (result.m_19077_()) return result;
        }
        return InteractionResult.PASS;
    }

    /**
     * Host: a melee attack: AttackEntityEvent, then a hit for the attack-damage attribute with a
     * player-attack source, then the held item's hurtEnemy.
     */
    public boolean attack(Entity target) {
        if (MinecraftForge.EVENT_BUS.post(new AttackEntityEvent(this, target))) return false;
        updateEquipmentModifiers();
        float damage = (float) getAttributeValue(Attributes.f_22281_);
        boolean hit = target.m_6469_(m_269291_().m_269075_(this), damage);
        ItemStack weapon = m_21205_();
        if (hit && !weapon.m_41619_() && target instanceof LivingEntity living) {
            weapon.m_41720_().m_7579_(weapon, living, this);
        }
        return hit;
    }

    /**
     * One tick of the player: PlayerTickEvent START, noPhysics reset, the living entity's tick, the item
     * cooldowns, every item's inventoryTick and (on the server) the pickup of item entities the
     * player touches, then PlayerTickEvent END.
     */
    @Override
    public void m_8119_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, this));
        // The player's own movement rule: noPhysics is on only for spectators (none here).
        f_19794_ = false;
        super.m_8119_();
        cooldowns.m_41518_();
        inventory.tick();
        Level level = m_9236_();
        if (level != null && !level.f_46443_ && m_6084_()) {
            for (ItemEntity item : level.m_6443_(ItemEntity.class, m_20191_().m_82377_(1.0D, 0.5D, 1.0D), e -> e.m_6084_())) {
                item.playerTouch(this);
            }
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, this));
    }
}
