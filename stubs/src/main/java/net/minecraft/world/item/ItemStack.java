// Stand-in for the host class net.minecraft.world.item.ItemStack: a plain replacement, not the original.
package net.minecraft.world.item;

import com.google.common.collect.Multimap;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Objects;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ItemLike;

/**
 * A count of one item with an optional NBT tag. Damage lives in the tag under "Damage", a custom
 * name under display/Name (as JSON text). An empty stack is one with no item, air, or count <= 0.
 */
public final class ItemStack {
    // EMPTY
    public static final ItemStack f_41583_ = new ItemStack((Item) null, 0);

    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.m_5456_();
        this.count = count;
    }

    private ItemStack(CompoundTag saved) {
        this.item = BuiltInRegistries.f_257033_.m_7745_(new ResourceLocation(saved.m_128461_("id")));
        this.count = saved.m_128445_("Count");
        if (saved.m_128425_("tag", 10)) {
            this.tag = saved.m_128469_("tag").m_6426_();
        }
    }

    // of: reads a stack written by save; an unknown id gives an empty stack
    public static ItemStack m_41712_(CompoundTag saved) {
        try {
            return new ItemStack(saved);
        } catch (RuntimeException e) {
            return f_41583_;
        }
    }

    // save: writes id, Count and tag into the given compound and returns it
    public CompoundTag m_41739_(CompoundTag out) {
        ResourceLocation key = BuiltInRegistries.f_257033_.m_7981_(m_41720_());
        out.m_128359_("id", key == null ? "minecraft:air" : key.toString());
        out.m_128344_("Count", (byte) count);
        if (tag != null) {
            out.m_128365_("tag", tag.m_6426_());
        }
        return out;
    }

    // isEmpty
    public boolean m_41619_() {
        return this == f_41583_ || item == null || item == Items.f_41852_ || count <= 0;
    }

    // getItem
    public Item m_41720_() {
        return m_41619_() ? Items.f_41852_ : item;
    }

    // is
    public boolean m_150930_(Item other) {
        return m_41720_() == other;
    }

    // getCount
    public int m_41613_() {
        return m_41619_() ? 0 : count;
    }

    // setCount
    public void m_41764_(int count) {
        this.count = count;
    }

    // grow
    public void m_41769_(int amount) {
        m_41764_(count + amount);
    }

    // shrink
    public void m_41774_(int amount) {
        m_41769_(-amount);
    }

    // copy
    public ItemStack m_41777_() {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = new ItemStack(item, count);
        if (tag != null) {
            copy.tag = tag.m_6426_();
        }
        return copy;
    }

    // copyWithCount
    public ItemStack m_255036_(int count) {
        if (m_41619_()) {
            return f_41583_;
        }
        ItemStack copy = m_41777_();
        copy.m_41764_(count);
        return copy;
    }

    // split: takes up to amount off this stack into a new one
    public ItemStack m_41620_(int amount) {
        int taken = Math.min(amount, m_41613_());
        ItemStack part = m_255036_(taken);
        m_41774_(taken);
        return part;
    }

    // isStackable
    public boolean m_41753_() {
        return m_41741_() > 1 && (!m_41763_() || !m_41768_());
    }

    // getMaxStackSize
    public int m_41741_() {
        return m_41720_().m_41459_();
    }

    // isDamageableItem
    public boolean m_41763_() {
        if (m_41619_() || m_41720_().m_41462_() <= 0) {
            return false;
        }
        return tag == null || !tag.m_128471_("Unbreakable");
    }

    // isDamaged
    public boolean m_41768_() {
        return m_41763_() && m_41773_() > 0;
    }

    // getDamageValue
    public int m_41773_() {
        return tag == null ? 0 : tag.m_128451_("Damage");
    }

    // setDamageValue
    public void m_41721_(int damage) {
        m_41784_().m_128405_("Damage", Math.max(0, damage));
    }

    // getMaxDamage
    public int m_41776_() {
        return m_41720_().m_41462_();
    }

    // hurtAndBreak: damages the stack on the server; when it breaks, runs onBroken and removes one
    public <T extends LivingEntity> void m_41622_(int amount, T entity, Consumer<T> onBroken) {
        if (entity.m_9236_().f_46443_ || !m_41763_()) {
            return;
        }
        if (entity instanceof Player player && player.m_150110_().f_35937_) {
            return;
        }
        int damage = m_41773_() + amount;
        m_41721_(damage);
        if (damage >= m_41776_()) {
            onBroken.accept(entity);
            m_41774_(1);
            m_41721_(0);
        }
    }

    // hasTag
    public boolean m_41782_() {
        return !m_41619_() && tag != null && !tag.m_128456_();
    }

    // getTag
    public CompoundTag m_41783_() {
        return tag;
    }

    // getOrCreateTag
    public CompoundTag m_41784_() {
        if (tag == null) {
            tag = new CompoundTag();
        }
        return tag;
    }

    // setTag
    public void m_41751_(CompoundTag tag) {
        this.tag = tag;
    }

    // isEnchanted
    public boolean m_41790_() {
        return tag != null && tag.m_128425_("Enchantments", 9) && !tag.m_128437_("Enchantments", 10).isEmpty();
    }

    // getHoverName: the custom name if one is set, else the item's translated name
    public Component m_41786_() {
        if (tag != null && tag.m_128425_("display", 10)) {
            CompoundTag display = tag.m_128469_("display");
            if (display.m_128425_("Name", 8)) {
                try {
                    JsonObject json = JsonParser.parseString(display.m_128461_("Name")).getAsJsonObject();
                    return Component.m_237113_(json.get("text").getAsString());
                } catch (RuntimeException ignored) {
                    // an unreadable name falls back to the item's own name
                }
            }
        }
        return Component.m_237115_(m_41720_().m_5671_(this));
    }

    // setHoverName: stored as JSON text under display/Name; null removes it
    public ItemStack m_41714_(Component name) {
        CompoundTag display = m_41784_().m_128469_("display");
        if (name == null) {
            display.m_128473_("Name");
        } else {
            JsonObject json = new JsonObject();
            json.addProperty("text", name.getString());
            display.m_128359_("Name", json.toString());
        }
        tag.m_128365_("display", display);
        return this;
    }

    // getAttributeModifiers
    public Multimap<Attribute, AttributeModifier> m_41638_(EquipmentSlot slot) {
        return m_41720_().getAttributeModifiers(slot, this);
    }

    /** Forge: whether crafting leaves something behind in the grid (looked up by reflection). */
    public boolean hasCraftingRemainingItem() {
        return m_41720_().hasCraftingRemainingItem(this);
    }

    /** Forge: what crafting leaves behind in the grid (looked up by reflection). */
    public ItemStack getCraftingRemainingItem() {
        return m_41720_().getCraftingRemainingItem(this);
    }

    // isSameItemSameTags
    public static boolean m_41728_(ItemStack a, ItemStack b) {
        if (!a.m_150930_(b.m_41720_())) {
            return false;
        }
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return Objects.equals(a.tag, b.tag);
    }

    // isSameItem
    public static boolean m_41656_(ItemStack a, ItemStack b) {
        return a.m_150930_(b.m_41720_());
    }

    // matches: same item, count and tag
    public static boolean m_41746_(ItemStack a, ItemStack b) {
        if (a.m_41619_() && b.m_41619_()) {
            return true;
        }
        return a.m_41613_() == b.m_41613_() && m_41728_(a, b);
    }

    // getTooltipLines (host action: a tooltip is shown): the name, the item's own lines, then
    // Forge's ItemTooltipEvent, whose listeners may change the list
    public java.util.List<Component> m_41651_(Player player, TooltipFlag flag) {
        java.util.List<Component> lines = new java.util.ArrayList<>();
        lines.add(m_41786_());
        if (!m_41619_()) {
            m_41720_().m_7373_(this, player == null ? null : player.m_9236_(), lines, flag);
        }
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(
                new net.minecraftforge.event.entity.player.ItemTooltipEvent(this, player, lines));
        return lines;
    }

    @Override
    public String toString() {
        return m_41613_() + " " + m_41720_();
    }
}
