// Stand-in for the host class net.minecraft.world.item.CreativeModeTab: a plain replacement, not the original.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/** A creative inventory tab: a title, an icon, and the stacks it shows once its contents are built. */
public class CreativeModeTab {
    private final Component displayName;
    private final Supplier<ItemStack> iconGenerator;
    private final List<ItemStack> displayItems = new ArrayList<>();

    private CreativeModeTab(Component displayName, Supplier<ItemStack> iconGenerator) {
        this.displayName = displayName;
        this.iconGenerator = iconGenerator;
    }

    /** Forge: starts a tab definition. */
    public static Builder builder() {
        return new Builder();
    }

    // getDisplayName
    public Component m_40786_() {
        return displayName;
    }

    /** The stacks this tab shows, as set when the tab's contents were last built. */
    public List<ItemStack> getDisplayItems() {
        return Collections.unmodifiableList(displayItems);
    }

    /** Replaces the shown stacks with what the contents event collected (called by the loader). */
    public void setDisplayItems(List<ItemStack> items) {
        displayItems.clear();
        displayItems.addAll(items);
    }

    public static class Builder {
        private Component displayName = Component.m_237119_();
        private Supplier<ItemStack> iconGenerator = () -> ItemStack.f_41583_;

        // title
        public Builder m_257941_(Component displayName) {
            this.displayName = displayName;
            return this;
        }

        // icon
        public Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        // build
        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(displayName, iconGenerator);
        }
    }
}
