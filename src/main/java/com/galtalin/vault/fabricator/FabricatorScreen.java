/*
 * Client screen for FabricatorMenu that lays out a fixed 560 by 344 interface, scales and centers
 * it on screen, and lets the player browse recipes, pick one and set a quantity. The recipe
 * catalog from FabricatorRecipeUtil is grouped by result item, filtered by search text and a mod
 * dropdown, and shown in a scrolling list. The selected recipe's preview fills the middle panel,
 * and its material needs, counted against the 18 machine stacks, fill the right panel. Choices
 * reach the menu only as button ids sent through sendButton, and each frame the panels read the
 * selected recipe, batch count and build state back from the menu. Search text, mod filter and
 * scroll positions are mirrored into FabricatorScreenState so a reopened screen resumes them.
 * updateUiTransform must run before any mouse coordinate is converted, because drawing and hit
 * tests both work in local coordinates.
 */
package com.galtalin.vault.fabricator;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import org.lwjgl.glfw.GLFW;

public class FabricatorScreen extends AbstractContainerScreen<FabricatorMenu> {
    /**
     * Every X/Y constant below is in this fixed local space; updateUiTransform shrinks it to fit
     * smaller screens but never enlarges it.
     */
    private static final int GUI_W = 560, GUI_H = 344;

    private static final int CAT_X = 8, CAT_W = 184;
    /**
     * The search field sits at y 14 and the mod filter button 24 below it at y 38; the dropdown
     * list opens 19 below that, at y 57, and so overlaps the catalog rows.
     */
    private static final int SEARCH_X = CAT_X + 6, SEARCH_Y = 14, SEARCH_W = CAT_W - 12;
    private static final int FILTER_Y = SEARCH_Y + 24;
    /**
     * Catalog rows are 20 high, with 17 drawn and a 3-unit gap; 13 rows span 260 units from y 62,
     * ending at 322 inside the 344-high panel.
     */
    private static final int LIST_X = CAT_X + 6, LIST_Y = 62, LIST_W = CAT_W - 12, ROW_H = 20, ROWS = 13;

    private static final int PREVIEW_X = 198, PREVIEW_Y = 8, PREVIEW_W = 152, PREVIEW_H = 176;
    private static final int REQ_X = 356, REQ_Y = 8, REQ_W = 196, REQ_H = 176;
    /**
     * Six requirement rows of 24 fit under the 21-unit header of the 176-high requirements panel:
     * 21 + 6 * 24 = 165.
     */
    private static final int REQ_VISIBLE = 6, REQ_ROW_H = 24;

    private static final int STORAGE_PANEL_X = 198, STORAGE_PANEL_Y = 190, STORAGE_PANEL_W = 152, STORAGE_PANEL_H = 146;
    /**
     * Top-left of the 6 by 3 storage grid drawn in drawStorageBackings; its 18 slots match the 18
     * stacks countMatching reads.
     */
    private static final int INPUT_X = 220, INPUT_Y = 218;
    private static final int PLAYER_PANEL_X = 356, PLAYER_PANEL_Y = 190, PLAYER_PANEL_W = 196, PLAYER_PANEL_H = 146;
    /**
     * The player grid is 9 by 3 at an 18-unit pitch from y 218, ending at 272; the hotbar row sits
     * apart at 290.
     */
    private static final int PLAYER_X = 373, PLAYER_Y = 218, HOTBAR_Y = 290;

    private static final int OUTPUT_X = 318, OUTPUT_Y = 151;
    /**
     * Minus button, field and plus button share row y 134: minus spans 272 to 287, the field 290
     * to 324 and plus 327 to 342, with buttons 15 square.
     */
    private static final int QTY_MINUS_X = 272, QTY_FIELD_X = 290, QTY_FIELD_W = 34, QTY_PLUS_X = 327, QTY_Y = 134, QTY_BUTTON = 15;
    /**
     * Cap on a typed total: onQuantityTyped clamps to it and maxCraftBatches divides it by the
     * result's stack count.
     */
    private static final int MAX_TYPED_QUANTITY = 9999;

    /**
     * Written by updateUiTransform and read by render and by every mouse handler to map screen
     * coordinates to local ones.
     */
    private float uiScale = 1.0F;
    private double uiOffsetX = 0.0D;
    private double uiOffsetY = 0.0D;

    private EditBox searchBox;
    private EditBox quantityBox;
    /**
     * Set while the screen itself writes into quantityBox, so the onQuantityTyped responder
     * ignores those writes and does not send them back as requests.
     */
    private boolean syncingQuantityBox = false;
    /**
     * Last total written by syncQuantityBox; -1 forces the next sync to rewrite the field, and
     * typing resets it so the field is refreshed once typing stops.
     */
    private int lastSyncedQuantity = -1;
    private String query = "";
    /**
     * Either "all" or a namespace id; choices() keeps only entries whose namespace equals it.
     */
    private String modFilter = "all";
    private int scroll = 0;
    private int reqScroll = 0;
    private boolean modDropdownOpen = false;
    private int modDropdownScroll = 0;
    /**
     * Holds only the "all" entry until widget setup replaces it with the result of
     * discoverInstalledMods.
     */
    private List<ModChoice> modChoices = List.of(new ModChoice("all", "All Mods"));

    private static final int C_BG = 0xFF15191B;
    private static final int C_BG_ALT = 0xFF1B2023;
    private static final int C_FRAME = 0xFFD8D9D6;
    private static final int C_FRAME_DARK = 0xFF101315;
    private static final int C_SHELL = 0xFFE9EAE6;
    private static final int C_SHELL_HI = 0xFFF7F7F3;
    private static final int C_SHELL_SHADE = 0xFFA7ABAC;
    private static final int C_PANEL = 0xFF252B2E;
    private static final int C_PANEL_ALT = 0xFF191E20;
    private static final int C_PANEL_RAISED = 0xFF323A3D;
    private static final int C_LINE = 0xFF596266;
    private static final int C_LINE_BRIGHT = 0xFF889296;
    private static final int C_ACCENT = 0xFF55D7E3;
    private static final int C_ACCENT_DARK = 0xFF235B61;
    private static final int C_POWER = 0xFFB83A3A;
    private static final int C_POWER_DARK = 0xFF612424;
    private static final int C_TEXT = 0xFFF0F4F4;
    private static final int C_MUTED = 0xFFAAB4B7;
    private static final int C_GOOD = 0xFF70CB8A;
    private static final int C_WARN = 0xFFD8A45B;
    private static final int C_BAD = 0xFFD96761;

    /**
     * One catalog row: every recipe whose result shares an item key, with their positions in
     * FabricatorRecipeUtil.catalog kept in catalog order so clicks can cycle through them.
     */
    private static final class Choice {
        final String key;
        final String name;
        final String namespace;
        final ItemStack icon;
        final ArrayList<Integer> recipeIndices = new ArrayList<>();

        Choice(String key, String name, String namespace, ItemStack icon) {
            this.key = key;
            this.name = name;
            this.namespace = namespace;
            this.icon = icon;
        }
    }

    /**
     * One requirement line; need starts at 1, but requirements() overwrites it with the batch
     * count and adds to it for repeated ingredients.
     */
    private static final class Req {
        Ingredient ing;
        int need;
        String name;
        ItemStack icon;

        Req(Ingredient ing, String name, ItemStack icon) {
            this.ing = ing;
            this.name = name;
            this.icon = icon;
            this.need = 1;
        }
    }

    /**
     * A mod dropdown entry: id is compared with modFilter and label is the drawn text.
     */
    private static final class ModChoice {
        final String id;
        final String label;

        ModChoice(String id, String label) {
            this.id = id;
            this.label = label;
        }
    }

    /**
     * Query, filter and the three scroll positions are restored from the static
     * FabricatorScreenState fields, so a new screen instance starts where the previous one
     * stopped.
     */
    public FabricatorScreen(FabricatorMenu menu, Inventory inv, Component title) {
        super(menu, inv, Component.m_237113_(""));
        this.f_97726_ = GUI_W;
        this.f_97727_ = GUI_H;
        this.f_97731_ = 999;
        this.query = FabricatorScreenState.query;
        this.modFilter = FabricatorScreenState.modFilter;
        this.scroll = FabricatorScreenState.scroll;
        this.reqScroll = FabricatorScreenState.reqScroll;
        this.modDropdownScroll = FabricatorScreenState.modDropdownScroll;
        FabricatorTabs.initialize(this, menu);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // The two inherited position fields are forced to 0 because the pose transform in render
        // places the UI, so widgets and hit tests all use plain local coordinates.
        this.f_97735_ = 0;
        this.f_97736_ = 0;
        // The transform must be current before any coordinate conversion, which is why each input
        // handler also calls it first.
        this.updateUiTransform();

        // The dropdown list is rebuilt, and a remembered filter that matches no entry falls back
        // to "all" and is stored back.
        this.modChoices = this.discoverInstalledMods();
        if (!this.containsMod(this.modFilter)) {
            this.modFilter = "all";
            FabricatorScreenState.modFilter = this.modFilter;
        }

        // The responder stores the text, resets the catalog scroll to the top and closes the
        // dropdown, mirroring query and scroll into FabricatorScreenState.
        this.searchBox = new EditBox(this.f_96547_, this.f_97735_ + SEARCH_X, this.f_97736_ + SEARCH_Y, SEARCH_W, 18,
            Component.m_237113_("Search craftable items"));
        this.searchBox.m_94199_(120);
        this.searchBox.m_94144_(this.query);
        this.searchBox.m_94151_(s -> {
            this.query = s == null ? "" : s;
            FabricatorScreenState.query = this.query;
            this.scroll = 0;
            FabricatorScreenState.scroll = this.scroll;
            this.modDropdownOpen = false;
        });
        this.m_142416_(this.searchBox);

        // The 4-character limit matches the 9999 cap; the field starts at "1", and the -1 cache
        // makes the first sync overwrite it with the real total.
        this.quantityBox = new EditBox(this.f_96547_, this.f_97735_ + QTY_FIELD_X, this.f_97736_ + QTY_Y,
            QTY_FIELD_W, QTY_BUTTON, Component.m_237113_("Quantity"));
        this.quantityBox.m_94199_(4);
        this.quantityBox.m_94144_("1");
        this.lastSyncedQuantity = -1;
        this.quantityBox.m_94151_(this::onQuantityTyped);
        this.m_142416_(this.quantityBox);
    }

    /**
     * Returns the level of the client's player, or null when mc.f_91074_ is null; callers then
     * treat the catalog as empty or the selection as missing.
     */
    private Level level() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ == null ? null : mc.f_91074_.m_9236_();
    }

    /**
     * Groups the whole recipe catalog by result item key, filters by mod and search text, sorts,
     * and passes the list to FabricatorTabs.filter. It is rebuilt on every call, so render and
     * click handling see the same order for the same state.
     */
    private java.util.List<Choice> choices() {
        Level level = this.level();
        if (level == null) {
            return FabricatorTabs.filter(Collections.emptyList(), this);
        }
        List<FabricatorRecipeUtil.Entry> recipes = FabricatorRecipeUtil.catalog(level);
        LinkedHashMap<String, Choice> grouped = new LinkedHashMap<>();
        // Looping by index keeps i equal to the recipe's position in catalog(level), which is the
        // number later sent to select it.
        for (int i = 0; i < recipes.size(); i++) {
            FabricatorRecipeUtil.Entry entry = recipes.get(i);
            Choice choice = grouped.get(entry.itemKey);
            if (choice == null) {
                choice = new Choice(entry.itemKey, entry.name, entry.itemNamespace, entry.result.m_41777_());
                grouped.put(entry.itemKey, choice);
            }
            choice.recipeIndices.add(i);
        }

        // A blank query skips text matching; otherwise it may hit the display name, item key,
        // namespace or mod label, all lower-cased with the root locale, so "Iron" matches a name
        // "Iron Ingot".
        String q = this.query.trim().toLowerCase(Locale.ROOT);
        ArrayList<Choice> out = new ArrayList<>();
        for (Choice choice : grouped.values()) {
            if (!"all".equals(this.modFilter) && !this.modFilter.equals(choice.namespace)) continue;
            if (!q.isEmpty()) {
                boolean match = choice.name.toLowerCase(Locale.ROOT).contains(q)
                    || choice.key.toLowerCase(Locale.ROOT).contains(q)
                    || choice.namespace.toLowerCase(Locale.ROOT).contains(q)
                    || this.modLabel(choice.namespace).toLowerCase(Locale.ROOT).contains(q);
                if (!match) continue;
            }
            out.add(choice);
        }

        // Case-insensitive name order, with the item key breaking ties so two items sharing a
        // display name keep a fixed order between frames.
        out.sort(Comparator.comparing((Choice choice) -> choice.name, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(choice -> choice.key));
        return FabricatorTabs.filter(out, this);
    }

    /**
     * Collects id-to-label pairs from a fixed minecraft entry, the Forge mod list reached by
     * reflection and every namespace in the recipe catalog. It then sorts them by label with "all"
     * pinned first and passes the list through FabricatorModFilter.filter.
     */
    private java.util.List<ModChoice> discoverInstalledMods() {
        LinkedHashMap<String, String> mods = new LinkedHashMap<>();

        // Put first so a display name from the mod list replaces this label while the entry keeps
        // its place in the map.
        mods.put("minecraft", "Minecraft");

        try {
            // Any failure while reflecting is caught, which leaves the minecraft entry plus
            // whatever the catalog namespaces add below.
            Class<?> modListClass = Class.forName("net.minecraftforge.fml.ModList");
            Object modListInstance = modListClass.getMethod("get").invoke(null);
            Object modsObject = modListClass.getMethod("getMods").invoke(modListInstance);
            if (modsObject instanceof Iterable<?> iterable) {
                for (Object modInfo : iterable) {
                    if (modInfo == null) continue;
                    try {
                        String id = String.valueOf(modInfo.getClass().getMethod("getModId").invoke(modInfo));
                        String name = String.valueOf(modInfo.getClass().getMethod("getDisplayName").invoke(modInfo));
                        if (id != null && !id.isBlank()) {
                            // A blank display name falls back to the id as the label.
                            mods.put(id, name == null || name.isBlank() ? id : name);
                        }
                    } catch (Throwable ignored) {
                        // Keep the dropdown usable even if one installed-mod entry cannot be inspected.
                    }
                }
            }
        } catch (Throwable ignored) {
            // Fallback below still exposes recipe producer namespaces.
        }

        Level level = this.level();
        if (level != null) {
            for (FabricatorRecipeUtil.Entry entry : FabricatorRecipeUtil.catalog(level)) {
                // putIfAbsent keeps labels already taken from the mod list; namespaces seen only
                // in recipes get a prettified label, so "some_mod" shows as "Some Mod".
                mods.putIfAbsent(entry.itemNamespace, this.prettyNamespace(entry.itemNamespace));
            }
        }

        ArrayList<ModChoice> out = new ArrayList<>();
        out.add(new ModChoice("all", "All Mods"));

        ArrayList<ModChoice> sorted = new ArrayList<>();
        for (Map.Entry<String, String> entry : mods.entrySet()) {
            sorted.add(new ModChoice(entry.getKey(), entry.getValue()));
        }
        // Sorted by label ignoring case, then by id, so two mods with the same label keep a stable
        // order.
        sorted.sort(Comparator.comparing((ModChoice choice) -> choice.label, String.CASE_INSENSITIVE_ORDER)
            .thenComparing(choice -> choice.id));
        out.addAll(sorted);
        // The list is made unmodifiable before FabricatorModFilter.filter receives it.
        return FabricatorModFilter.filter(Collections.unmodifiableList(out));
    }

    private boolean containsMod(String id) {
        // arctanias_vault counts as present even when modChoices lacks it, so that remembered
        // filter survives the reset check during setup.
        if ("arctanias_vault".equals(id)) return true;
        for (ModChoice choice : this.modChoices) {
            if (choice.id.equals(id)) return true;
        }
        return false;
    }

    /**
     * Checks the fixed labels first, then the dropdown entries, and prettifies the namespace as a
     * last resort. Search matching also uses it, so typing a mod's display name finds that mod's
     * items.
     */
    private String modLabel(String namespace) {
        if ("arctanias_vault".equals(namespace)) return "Galtalin's Vault";
        if ("all".equals(namespace)) return "All Mods";
        for (ModChoice choice : this.modChoices) {
            if (choice.id.equals(namespace)) return choice.label;
        }
        return this.prettyNamespace(namespace);
    }

    /**
     * Dashes become underscores and each part gets an upper-case first letter, so "my-cool_mod"
     * becomes "My Cool Mod". Empty parts from doubled separators are skipped, and a namespace of
     * only separators is returned unchanged.
     */
    private String prettyNamespace(String namespace) {
        if (namespace == null || namespace.isEmpty()) return "Unknown";
        String[] parts = namespace.replace('-', '_').split("_");
        StringBuilder out = new StringBuilder();
        for (String part : parts) {
            if (part.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(part.charAt(0)));
            if (part.length() > 1) out.append(part.substring(1));
        }
        return out.length() == 0 ? namespace : out.toString();
    }

    /**
     * Forwards the menu's f_38840_ and the id through mc.f_91072_, and does nothing when that is
     * null.
     */
    private void sendButton(int id) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91072_ != null) mc.f_91072_.m_105208_(this.f_97732_.f_38840_, id);
    }

    /**
     * Scrollbar and tab helpers get raw screen coordinates and run first; everything after uses
     * local coordinates. Left-click checks run in order: quantity buttons, filter toggle, dropdown
     * rows, then catalog rows, and the first hit consumes the click.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (FabricatorScrollbars.click(this, mouseX, mouseY, button)) return true;
        if (FabricatorTabs.click(this, mouseX, mouseY, button)) return true;
        this.updateUiTransform();
        double sx = this.toLocalX(mouseX);
        double sy = this.toLocalY(mouseY);
        if (button == 0) {
            // Local coordinates: the pose transform in render places the whole UI.
            int px = 0, py = 0;
            FabricatorMenu activeMenu = this.f_97732_;
            FabricatorRecipeUtil.Entry selected = FabricatorRecipeUtil.byIndex(this.level(), activeMenu.getSelectedRecipe());
            // The +/- buttons react only when a recipe is selected, nothing is building and more
            // than one batch is allowed; a result of 64 items allows 9999 / 64 = 156 batches.
            if (selected != null && !activeMenu.isBuilding() && this.maxCraftBatches(selected) > 1) {
                if (inside(sx, sy, px + QTY_MINUS_X, py + QTY_Y, QTY_BUTTON, QTY_BUTTON)) {
                    this.sendButton(2000);
                    return true;
                }
                if (inside(sx, sy, px + QTY_PLUS_X, py + QTY_Y, QTY_BUTTON, QTY_BUTTON)) {
                    this.sendButton(2001);
                    return true;
                }
            }
            // The filter button toggles the dropdown; opening it scrolls so the current filter is
            // in view.
            if (inside(sx, sy, px + SEARCH_X, py + FILTER_Y, SEARCH_W, 18)) {
                this.modDropdownOpen = !this.modDropdownOpen;
                if (this.modDropdownOpen) this.ensureCurrentModVisible();
                return true;
            }
            // While the dropdown is open, a click inside its list picks a row; a click elsewhere
            // only closes it and then falls through, so that same click can still select a catalog
            // row.
            if (this.modDropdownOpen) {
                int visible = Math.min(12, this.modChoices.size());
                int listX = px + LIST_X, listY = py + FILTER_Y + 19;
                if (inside(sx, sy, listX, listY, LIST_W, visible * 14 + 2)) {
                    // Rows are 14 high, starting one unit below the list top; sy = listY + 30
                    // gives row (30 - 1) / 14 = 2, which with dropdown scroll 5 picks entry 7.
                    int row = ((int) sy - listY - 1) / 14;
                    int index = this.modDropdownScroll + row;
                    if (row >= 0 && row < visible && index >= 0 && index < this.modChoices.size()) {
                        this.modFilter = this.modChoices.get(index).id;
                        FabricatorTabs.remember(this);
                        FabricatorScreenState.modFilter = this.modFilter;
                        // Changing the filter resets both the catalog and requirement scroll,
                        // because old positions may point past the new, shorter lists.
                        this.scroll = 0;
                        FabricatorScreenState.scroll = this.scroll;
                        this.reqScroll = 0;
                        FabricatorScreenState.reqScroll = this.reqScroll;
                        this.modDropdownOpen = false;
                        return true;
                    }
                } else {
                    this.modDropdownOpen = false;
                }
            }
            List<Choice> catalog = this.choices();
            // Same clamp as renderCatalog, so the row under the cursor is the row drawn there; 20
            // choices with scroll 10 give start min(10, 20 - 13) = 7.
            int start = Math.max(0, Math.min(this.scroll, Math.max(0, catalog.size() - ROWS)));
            for (int row = 0; row < ROWS; row++) {
                int index = start + row;
                if (index >= catalog.size()) break;
                if (inside(sx, sy, px + LIST_X, py + LIST_Y + row * ROW_H, LIST_W, ROW_H - 3)) {
                    Choice choice = catalog.get(index);
                    // Picks the group's first recipe, or the next one after the currently selected
                    // recipe, wrapping around; recipes [4, 9, 12] with 12 selected pick 4.
                    int recipe = choice.recipeIndices.get(0);
                    int current = this.f_97732_.getSelectedRecipe();
                    int currentIndex = choice.recipeIndices.indexOf(current);
                    if (currentIndex >= 0) recipe = choice.recipeIndices.get((currentIndex + 1) % choice.recipeIndices.size());
                    this.reqScroll = 0;
                    FabricatorScreenState.reqScroll = this.reqScroll;
                    // The recipe index is added to a fixed base, so one id carries both the action
                    // and the index; recipe 42 is sent as 10000042.
                    this.sendButton(10000000 + recipe);
                    return true;
                }
            }
        }
        // Unhandled clicks reach the parent in local coordinates, so slot hit tests line up with
        // the scaled drawing.
        return super.m_6375_(sx, sy, button);
    }

    /**
     * The wheel moves the dropdown, the requirements list or the catalog by one row per event,
     * with a negative delta moving down, clamped to 0 through size minus visible rows. The
     * dropdown is checked first because it lies over the catalog, and other positions fall to the
     * parent in local coordinates.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        this.updateUiTransform();
        double sx = this.toLocalX(mouseX);
        double sy = this.toLocalY(mouseY);
        int px = 0, py = 0;
        if (this.modDropdownOpen) {
            int visible = Math.min(12, this.modChoices.size());
            if (inside(sx, sy, px + LIST_X, py + FILTER_Y + 19, LIST_W, visible * 14 + 2)) {
                if (delta < 0.0D) {
                    this.modDropdownScroll++;
                    FabricatorScreenState.modDropdownScroll = this.modDropdownScroll;
                } else if (delta > 0.0D) {
                    this.modDropdownScroll--;
                    FabricatorScreenState.modDropdownScroll = this.modDropdownScroll;
                }
                this.modDropdownScroll = Math.max(0, Math.min(this.modDropdownScroll, Math.max(0, this.modChoices.size() - visible)));
                FabricatorScreenState.modDropdownScroll = this.modDropdownScroll;
                return true;
            }
        }
        if (inside(sx, sy, px + REQ_X, py + REQ_Y, REQ_W, REQ_H)) {
            FabricatorRecipeUtil.Entry selected = FabricatorRecipeUtil.byIndex(this.level(), this.f_97732_.getSelectedRecipe());
            // The bound is recomputed for the current batch count on every event; 9 requirements
            // allow scroll 0 to 3.
            int max = selected == null ? 0 : Math.max(0, this.requirements(selected, this.f_97732_.getCraftBatches()).size() - REQ_VISIBLE);
            if (delta < 0.0D) {
                this.reqScroll++;
                FabricatorScreenState.reqScroll = this.reqScroll;
            } else if (delta > 0.0D) {
                this.reqScroll--;
                FabricatorScreenState.reqScroll = this.reqScroll;
            }
            this.reqScroll = Math.max(0, Math.min(this.reqScroll, Math.max(0, max)));
            FabricatorScreenState.reqScroll = this.reqScroll;
            return true;
        }
        if (inside(sx, sy, px + LIST_X, py + LIST_Y, LIST_W, ROWS * ROW_H)) {
            List<Choice> catalog = this.choices();
            if (delta < 0.0D) {
                this.scroll++;
                FabricatorScreenState.scroll = this.scroll;
            } else if (delta > 0.0D) {
                this.scroll--;
                FabricatorScreenState.scroll = this.scroll;
            }
            this.scroll = Math.max(0, Math.min(this.scroll, Math.max(0, catalog.size() - ROWS)));
            FabricatorScreenState.scroll = this.scroll;
            return true;
        }
        return super.m_6050_(sx, sy, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape first closes an open dropdown and leaves the screen open.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && this.modDropdownOpen) {
            this.modDropdownOpen = false;
            return true;
        }
        // A focused field gets the key first; any key except Escape is then consumed even if the
        // field ignored it, so typing never reaches the parent's key handling.
        if (this.quantityBox != null && this.quantityBox.m_93696_()) {
            if (this.quantityBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) return true;
        }
        if (this.searchBox != null && this.searchBox.m_93696_()) {
            if (this.searchBox.m_7933_(keyCode, scanCode, modifiers)) return true;
            if (keyCode != GLFW.GLFW_KEY_ESCAPE) return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_5534_(char character, int modifiers) {
        // Typed characters go to whichever field reports m_93696_, with the quantity field checked
        // first.
        if (this.quantityBox != null && this.quantityBox.m_93696_()) return this.quantityBox.m_5534_(character, modifiers);
        if (this.searchBox != null && this.searchBox.m_93696_()) return this.searchBox.m_5534_(character, modifiers);
        return super.m_5534_(character, modifiers);
    }

    /**
     * The background is drawn before the push so it covers the whole screen unscaled. The pose is
     * then translated and scaled, and the parent render, the overlay and the last inherited call
     * all get local mouse coordinates; the final pop pairs with this push.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        // Draw the vanilla background in screen coordinates before applying the scale transform.
        this.updateUiTransform();
        this.m_280273_(graphics);

        int localMouseX = (int) this.toLocalX(mouseX);
        int localMouseY = (int) this.toLocalY(mouseY);

        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_85837_(this.uiOffsetX, this.uiOffsetY, 0.0D);
        pose.m_85841_(this.uiScale, this.uiScale, 1.0F);
        super.m_88315_(graphics, localMouseX, localMouseY, partialTicks);
        this.renderOverlay(graphics, localMouseX, localMouseY);
        this.m_280072_(graphics, localMouseX, localMouseY);
        pose.m_85849_();
    }

    /**
     * Draws at local origin 0,0 because the pose set up in render positions everything. The slot
     * backings come last so they sit on top of the panels.
     */
    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int x = 0, y = 0;
        drawIndustrialShell(graphics, x, y);
        panel(graphics, x + CAT_X, y + SEARCH_Y - 9, x + CAT_X + CAT_W, y + GUI_H - 5, true);
        panel(graphics, x + PREVIEW_X, y + PREVIEW_Y, x + PREVIEW_X + PREVIEW_W, y + PREVIEW_Y + PREVIEW_H, false);
        panel(graphics, x + REQ_X, y + REQ_Y, x + REQ_X + REQ_W, y + REQ_Y + REQ_H, false);
        panel(graphics, x + STORAGE_PANEL_X, y + STORAGE_PANEL_Y, x + STORAGE_PANEL_X + STORAGE_PANEL_W, y + STORAGE_PANEL_Y + STORAGE_PANEL_H, false);
        panel(graphics, x + PLAYER_PANEL_X, y + PLAYER_PANEL_Y, x + PLAYER_PANEL_X + PLAYER_PANEL_W, y + PLAYER_PANEL_Y + PLAYER_PANEL_H, false);
        raisedInset(graphics, x + SEARCH_X - 2, y + SEARCH_Y - 2, x + SEARCH_X + SEARCH_W + 2, y + SEARCH_Y + 20);
        drawStorageBackings(graphics, x, y);
    }

    /**
     * Nested fills run from a 1-unit dark frame inward, followed by a checkerboard of 54 by 34
     * tiles with 2-unit gaps. Rails mark the column splits at x 193 to 198 and 351 to 356 and the
     * row split at y 185 to 190, along the panel edges.
     */
    private void drawIndustrialShell(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x, y, x + GUI_W, y + GUI_H, C_FRAME_DARK);
        graphics.m_280509_(x + 1, y + 1, x + GUI_W - 1, y + GUI_H - 1, C_SHELL_SHADE);
        graphics.m_280509_(x + 3, y + 3, x + GUI_W - 3, y + GUI_H - 3, C_SHELL);
        graphics.m_280509_(x + 5, y + 5, x + GUI_W - 5, y + 8, C_SHELL_HI);

        int inner = 8;
        graphics.m_280509_(x + 7, y + inner, x + GUI_W - 7, y + GUI_H - 7, C_BG);
        int tile = 54, h = 34;
        for (int ty = y + inner + 1; ty < y + GUI_H - inner; ty += h) {
            for (int tx = x + inner; tx < x + GUI_W - inner; tx += tile) {
                // Column plus row parity picks the colour: the tile at column 1, row 2 gives 3,
                // which is odd, so it gets plain C_BG.
                boolean alt = ((((tx - x) / tile) + ((ty - y) / h)) % 2) == 0;
                // Each tile is clipped at the inner border, so the last column and row may come
                // out narrower.
                int w = Math.min(x + GUI_W - inner, tx + tile - 2);
                int bh = Math.min(y + GUI_H - inner, ty + h - 2);
                graphics.m_280509_(tx, ty, w, bh, alt ? C_BG_ALT : C_BG);
                graphics.m_280509_(tx, ty, w, ty + 1, alt ? 0xFF2B3235 : C_PANEL);
            }
        }

        machineRail(graphics, x + 193, y + 8, x + 198, y + GUI_H - 8, true);
        machineRail(graphics, x + 351, y + 8, x + 356, y + GUI_H - 8, true);
        machineRail(graphics, x + 198, y + 185, x + GUI_W - inner, y + 190, false);
        graphics.m_280509_(x + GUI_W - inner, y + 72, x + GUI_W - inner + 2, y + GUI_H - 44, C_POWER_DARK);
        graphics.m_280509_(x + GUI_W - 7, y + 80, x + GUI_W - inner + 2, y + GUI_H - 52, C_POWER);
        cornerPlate(graphics, x + 3, y + 3);
        cornerPlate(graphics, x + GUI_W - 13, y + 3);
        cornerPlate(graphics, x + 3, y + GUI_H - 13);
        cornerPlate(graphics, x + GUI_W - 13, y + GUI_H - 13);
    }

    private void machineRail(GuiGraphics graphics, int x1, int y1, int x2, int y2, boolean vertical) {
        graphics.m_280509_(x1, y1, x2, y2, C_SHELL_SHADE);
        if (vertical) {
            graphics.m_280509_(x1 + 1, y1, x2 - 1, y2, C_SHELL);
            graphics.m_280509_(x1 + 1, y1, x1 + 2, y2, C_SHELL_HI);
        } else {
            graphics.m_280509_(x1, y1 + 1, x2, y2 - 1, C_SHELL);
            graphics.m_280509_(x1, y1 + 1, x2, y1 + 2, C_SHELL_HI);
        }
    }

    private void cornerPlate(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x, y, x + 10, y + 10, C_SHELL_SHADE);
        graphics.m_280509_(x + 1, y + 1, x + 9, y + 9, C_SHELL);
        graphics.m_280509_(x + 3, y + 3, x + 6, y + 6, C_LINE);
    }

    /**
     * Frames a 16-unit slot whose top-left is x,y: a shade border one unit outside, a dark edge,
     * an inner fill and a highlight line along the top.
     */
    private void slotBack(GuiGraphics graphics, int x, int y) {
        graphics.m_280509_(x - 1, y - 1, x + 18, y + 18, C_SHELL_SHADE);
        graphics.m_280509_(x, y, x + 17, y + 17, C_FRAME_DARK);
        graphics.m_280509_(x + 1, y + 1, x + 16, y + 16, 0xFF111516);
        graphics.m_280509_(x + 1, y + 1, x + 16, y + 2, C_LINE);
    }

    private void drawStorageBackings(GuiGraphics graphics, int x, int y) {
        graphics.m_280056_(this.f_96547_, "Fabricator Storage", x + STORAGE_PANEL_X + 8, y + STORAGE_PANEL_Y + 9, C_TEXT, false);
        // Six columns by three rows at an 18-unit pitch, one backing for each of the 18 machine
        // stacks.
        for (int r = 0; r < 3; r++) for (int c = 0; c < 6; c++) slotBack(graphics, x + INPUT_X + c * 18, y + INPUT_Y + r * 18);

        graphics.m_280056_(this.f_96547_, "Inventory", x + PLAYER_PANEL_X + 8, y + PLAYER_PANEL_Y + 9, C_TEXT, false);
        for (int r = 0; r < 3; r++) for (int c = 0; c < 9; c++) slotBack(graphics, x + PLAYER_X + c * 18, y + PLAYER_Y + r * 18);
        for (int c = 0; c < 9; c++) slotBack(graphics, x + PLAYER_X + c * 18, y + HOTBAR_Y);

        // Drawn far off-screen, so nothing of it is visible.
        slotBack(graphics, x - 1000, y - 1000);
    }

    private void raisedInset(GuiGraphics graphics, int x1, int y1, int x2, int y2) {
        graphics.m_280509_(x1, y1, x2, y2, C_SHELL_SHADE);
        graphics.m_280509_(x1 + 1, y1 + 1, x2 - 1, y2 - 1, C_FRAME_DARK);
        graphics.m_280509_(x1 + 2, y1 + 2, x2 - 2, y2 - 2, C_PANEL_ALT);
    }

    /**
     * Concentric frames: an outer line that is brighter when industrial is true, a shell band, a
     * dark line and the panel fill, plus a raised strip along the top and four small corner marks
     * inset 5 units.
     */
    private void panel(GuiGraphics graphics, int x1, int y1, int x2, int y2, boolean industrial) {
        graphics.m_280509_(x1, y1, x2, y2, industrial ? C_SHELL_HI : C_SHELL_SHADE);
        graphics.m_280509_(x1 + 1, y1 + 1, x2 - 1, y2 - 1, C_SHELL);
        graphics.m_280509_(x1 + 3, y1 + 3, x2 - 3, y2 - 3, C_FRAME_DARK);
        graphics.m_280509_(x1 + 4, y1 + 4, x2 - 4, y2 - 4, C_PANEL);
        graphics.m_280509_(x1 + 5, y1 + 5, x2 - 5, y1 + 7, C_PANEL_RAISED);
        graphics.m_280509_(x1 + 5, y1 + 5, x1 + 7, y1 + 7, C_LINE);
        graphics.m_280509_(x2 - 7, y1 + 5, x2 - 5, y1 + 7, C_LINE);
        graphics.m_280509_(x1 + 5, y2 - 7, x1 + 7, y2 - 5, C_LINE);
        graphics.m_280509_(x2 - 7, y2 - 7, x2 - 5, y2 - 5, C_LINE);
    }

    private void renderOverlay(GuiGraphics graphics, int mouseX, int mouseY) {
        int px = 0, py = 0;
        // The quantity field is refreshed from the menu every frame. The dropdown is drawn last so
        // it lies over the catalog rows.
        this.syncQuantityBox();
        this.renderCatalog(graphics, mouseX, mouseY, px, py);
        this.renderSelected(graphics, px, py);
        this.renderRequirements(graphics, mouseX, mouseY, px, py);
        if (this.modDropdownOpen) this.renderModDropdown(graphics, mouseX, mouseY, px, py);
    }

    /**
     * Rows past the end keep the alternating stripe so the list holds its height. A row counts as
     * active when any recipe in its group is the selected one.
     */
    private void renderCatalog(GuiGraphics graphics, int mouseX, int mouseY, int px, int py) {
        List<Choice> catalog = this.choices();
        int start = Math.max(0, Math.min(this.scroll, Math.max(0, catalog.size() - ROWS)));
        int selected = this.f_97732_.getSelectedRecipe();
        for (int row = 0; row < ROWS; row++) {
            int index = start + row;
            int y = py + LIST_Y + row * ROW_H;
            if (index >= catalog.size()) {
                graphics.m_280509_(px + LIST_X, y, px + LIST_X + LIST_W, y + ROW_H - 3, (row & 1) == 0 ? C_PANEL_ALT : 0xFF1B1D1B);
                continue;
            }
            Choice choice = catalog.get(index);
            boolean active = choice.recipeIndices.contains(selected);
            boolean hover = inside(mouseX, mouseY, px + LIST_X, y, LIST_W, ROW_H - 3);
            graphics.m_280509_(px + LIST_X, y, px + LIST_X + LIST_W, y + ROW_H - 3, active ? 0xFF26383A : hover ? C_PANEL_RAISED : (row & 1) == 0 ? C_PANEL_ALT : 0xFF1B1D1B);
            if (active) graphics.m_280509_(px + LIST_X, y, px + LIST_X + 3, y + ROW_H - 3, C_ACCENT);
            else graphics.m_280509_(px + LIST_X, y, px + LIST_X + 2, y + ROW_H - 3, C_LINE);
            graphics.m_280480_(choice.icon, px + LIST_X + 4, y);
            graphics.m_280056_(this.f_96547_, fitText(choice.name, LIST_W - 28), px + LIST_X + 23, y + 1, C_TEXT, false);
            String sub = modLabel(choice.namespace);
            // Groups with several recipes show which one is selected, as in "Minecraft  2/3"; when
            // none of them is selected the count reads 1.
            if (choice.recipeIndices.size() > 1) {
                int rv = choice.recipeIndices.indexOf(selected);
                sub += "  " + (rv < 0 ? 1 : rv + 1) + "/" + choice.recipeIndices.size();
            }
            graphics.m_280056_(this.f_96547_, fitText(sub, LIST_W - 28), px + LIST_X + 23, y + 9, C_MUTED, false);
        }
        if (catalog.isEmpty()) this.drawCentered(graphics, "No matching items", px + CAT_X + CAT_W / 2, py + 84, C_MUTED);
        if (catalog.size() > ROWS) {
            int trackX = px + LIST_X + LIST_W - 2, trackY = py + LIST_Y;
            int trackH = ROWS * ROW_H - 1;
            graphics.m_280509_(trackX, trackY, trackX + 2, trackY + trackH, C_FRAME_DARK);
            int maxScroll = catalog.size() - ROWS;
            // The thumb length follows the visible share with a 16-unit minimum: a track of 259
            // and 13 of 26 rows give 259 * 13 / 26 = 129, and at scroll 13 of max 13 its top sits
            // 130 below the track top.
            int thumb = Math.max(16, trackH * ROWS / catalog.size());
            int thumbY = trackY + (trackH - thumb) * this.scroll / Math.max(1, maxScroll);
            graphics.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumb, C_ACCENT);
        }
        FabricatorTabs.render(this, graphics, mouseX, mouseY);
    }

    /**
     * Pushed 400 forward in depth so it lands in front of what the catalog drew beneath it; at
     * most 12 rows of 14 units show at once.
     */
    private void renderModDropdown(GuiGraphics graphics, int mouseX, int mouseY, int px, int py) {
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85837_(0.0D, 0.0D, 400.0D);
        int visible = Math.min(12, this.modChoices.size());
        int x = px + LIST_X, y = py + FILTER_Y + 19;
        int h = visible * 14 + 2;
        graphics.m_280509_(x - 1, y - 1, x + LIST_W + 1, y + h + 1, C_FRAME_DARK);
        graphics.m_280509_(x, y, x + LIST_W, y + h, C_LINE);
        graphics.m_280509_(x + 1, y + 1, x + LIST_W - 1, y + h - 1, C_PANEL_ALT);
        for (int row = 0; row < visible; row++) {
            int index = this.modDropdownScroll + row;
            if (index >= this.modChoices.size()) break;
            ModChoice choice = this.modChoices.get(index);
            int rowY = y + 1 + row * 14;
            boolean hover = inside(mouseX, mouseY, x + 1, rowY, LIST_W - 2, 14);
            boolean selected = choice.id.equals(this.modFilter);
            if (hover || selected) graphics.m_280509_(x + 2, rowY, x + LIST_W - 2, rowY + 13, selected ? 0xFF26383A : C_PANEL_RAISED);
            if (selected) graphics.m_280509_(x + 2, rowY, x + 4, rowY + 13, C_ACCENT);
            graphics.m_280056_(this.f_96547_, fitText(choice.label, LIST_W - 24), x + 7, rowY + 3, selected ? C_TEXT : C_MUTED, false);
        }
        if (this.modChoices.size() > visible) {
            int trackX = x + LIST_W - 4, trackY = y + 2, trackH = visible * 14 - 2;
            int maxScroll = this.modChoices.size() - visible;
            // With 20 mods and 12 visible, the track is 12 * 14 - 2 = 166 and the thumb is max(12,
            // 166 * 12 / 20) = 99.
            int thumb = Math.max(12, trackH * visible / this.modChoices.size());
            int thumbY = trackY + (trackH - thumb) * this.modDropdownScroll / Math.max(1, maxScroll);
            graphics.m_280509_(trackX, trackY, trackX + 2, trackY + trackH, C_FRAME_DARK);
            graphics.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumb, C_SHELL_SHADE);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * With no selection only prompt text is drawn. Otherwise the name wraps to at most two lines,
     * and a second line pushes the mod label down 10 units. Then come the enlarged item, the
     * recipe option line and the +/- buttons, which look disabled at their limits or while
     * building.
     */
    private void renderSelected(GuiGraphics graphics, int px, int py) {
        FabricatorMenu activeMenu = this.f_97732_;
        FabricatorRecipeUtil.Entry selected = FabricatorRecipeUtil.byIndex(this.level(), activeMenu.getSelectedRecipe());
        int x = px + PREVIEW_X;
        if (selected == null) {
            drawCentered(graphics, "Select Item", x + PREVIEW_W / 2, py + 15, C_TEXT);
            drawCentered(graphics, "Choose a recipe", x + PREVIEW_W / 2, py + 54, C_MUTED);
            drawCentered(graphics, "from the catalog", x + PREVIEW_W / 2, py + 65, C_MUTED);
            graphics.m_280056_(this.f_96547_, "", x + 8, py + 157, C_MUTED, false);
            return;
        }
        String[] nameLines = wrapTwoLines(selected.name, PREVIEW_W - 16);
        drawCentered(graphics, nameLines[0], x + PREVIEW_W / 2, py + 16, C_TEXT);
        int modY = py + 27;
        if (!nameLines[1].isEmpty()) {
            drawCentered(graphics, nameLines[1], x + PREVIEW_W / 2, py + 26, C_TEXT);
            modY = py + 37;
        }
        drawCentered(graphics, fitText(modLabel(selected.itemNamespace), PREVIEW_W - 16), x + PREVIEW_W / 2, modY, C_ACCENT);
        int insetLeft = x + 13, insetTop = py + 47, insetRight = x + PREVIEW_W - 13, insetBottom = py + 118;
        raisedInset(graphics, insetLeft, insetTop, insetRight, insetBottom);
        graphics.m_280509_(insetLeft + 6, insetBottom - 8, insetRight - 6, insetBottom - 6, C_SHELL_SHADE);
        graphics.m_280509_(insetLeft + 17, insetBottom - 5, insetRight - 17, insetBottom - 4, C_ACCENT_DARK);
        drawLargeItem(graphics, selected.result, x + PREVIEW_W / 2 - 24, py + 55, 3.0f);

        Choice optionGroup = this.choiceForRecipe(activeMenu.getSelectedRecipe());
        String option = "Crafting recipe";
        if (optionGroup != null && optionGroup.recipeIndices.size() > 1) {
            // The selected recipe's position within its group, as in "Recipe 2 of 3"; it is shown
            // only when the group has more than one recipe.
            option = "Recipe " + (optionGroup.recipeIndices.indexOf(activeMenu.getSelectedRecipe()) + 1) + " of " + optionGroup.recipeIndices.size();
        }
        drawCentered(graphics, option, x + PREVIEW_W / 2, py + 121, C_MUTED);
        int batches = Math.max(1, activeMenu.getCraftBatches());
        int produce = Math.max(1, selected.result.m_41613_()) * batches;
        int maxBatches = this.maxCraftBatches(selected);

        graphics.m_280056_(this.f_96547_, "Quantity", x + 8, py + QTY_Y + 4, C_TEXT, false);
        smallButton(graphics, px + QTY_MINUS_X, py + QTY_Y, "-", batches > 1 && !activeMenu.isBuilding());
        smallButton(graphics, px + QTY_PLUS_X, py + QTY_Y, "+", batches < maxBatches && !activeMenu.isBuilding());
        graphics.m_280056_(this.f_96547_, "", x + 8, py + 157, C_TEXT, false);

        if (activeMenu.isBuilding()) {
            int by = py + 176, bx = x + 8, width = PREVIEW_W - 16;
            // Progress is clamped to 0 through 120 and scaled to the bar width, so progress 60
            // fills 136 * 60 / 120 = 68 units.
            int filled = (int) (width * Math.max(0, Math.min(120, activeMenu.getProgress())) / 120.0D);
            graphics.m_280509_(bx, by, bx + width, by + 4, C_FRAME_DARK);
            graphics.m_280509_(bx, by, bx + filled, by + 4, C_ACCENT);
        }
    }

    private void renderRequirements(GuiGraphics graphics, int mouseX, int mouseY, int px, int py) {
        FabricatorMenu activeMenu = this.f_97732_;
        FabricatorRecipeUtil.Entry selected = FabricatorRecipeUtil.byIndex(this.level(), activeMenu.getSelectedRecipe());
        int x = px + REQ_X;
        graphics.m_280056_(this.f_96547_, "Required Materials", x + 12, py + REQ_Y + 6, C_TEXT, false);
        graphics.m_280509_(x + 12, py + REQ_Y + 17, x + REQ_W - 12, py + REQ_Y + 18, C_LINE);

        if (selected == null) {
            graphics.m_280056_(this.f_96547_, "Select an item to view", x + 8, py + REQ_Y + 28, C_MUTED, false);
            graphics.m_280056_(this.f_96547_, "its crafting ingredients.", x + 8, py + REQ_Y + 39, C_MUTED, false);
            return;
        }

        // Requirements are rebuilt for the current batch count every frame, and reqScroll is
        // clamped here because the list can shrink when the selection changes.
        ArrayList<Req> reqs = new ArrayList<>(this.requirements(selected, activeMenu.getCraftBatches()).values());
        int max = Math.max(0, reqs.size() - REQ_VISIBLE);
        this.reqScroll = Math.max(0, Math.min(this.reqScroll, max));
        FabricatorScreenState.reqScroll = this.reqScroll;
        for (int row = 0; row < REQ_VISIBLE; row++) {
            int index = this.reqScroll + row;
            if (index >= reqs.size()) break;
            Req req = reqs.get(index);
            int y = py + REQ_Y + 21 + row * REQ_ROW_H;
            // Only the stacks from getMachineStack 0 to 17 are counted; a row turns green once
            // that count reaches its need.
            int have = this.countMatching(req.ing);
            boolean ok = have >= req.need;
            int color = ok ? C_GOOD : C_WARN;
            graphics.m_280509_(x + 5, y, x + REQ_W - 5, y + REQ_ROW_H - 1, inside(mouseX, mouseY, x + 5, y, REQ_W - 10, REQ_ROW_H - 1) ? C_PANEL_RAISED : ok ? 0xFF1B261F : C_PANEL_ALT);
            graphics.m_280509_(x + 5, y, x + 8, y + REQ_ROW_H - 1, color);
            if (req.icon != null && !req.icon.m_41619_()) graphics.m_280480_(req.icon, x + 10, y + 1);
            graphics.m_280056_(this.f_96547_, fitText(req.name, REQ_W - 42), x + 29, y + 1, C_TEXT, false);
            String stock = "Stored " + have + " / Needed " + req.need;
            graphics.m_280056_(this.f_96547_, stock, x + 29, y + 12, ok ? C_GOOD : C_MUTED, false);
            graphics.m_280056_(this.f_96547_, ok ? "+" : "!", x + REQ_W - 15, y + 8, color, false);
        }
        if (reqs.isEmpty()) graphics.m_280056_(this.f_96547_, "No material requirements.", x + 8, py + REQ_Y + 28, C_MUTED, false);
        // The scroll thumb follows the same proportional rule as the catalog one, here with a
        // 14-unit minimum and a 141-unit track.
        if (reqs.size() > REQ_VISIBLE) {
            int trackX = x + REQ_W - 4, trackY = py + REQ_Y + 22, trackH = REQ_VISIBLE * REQ_ROW_H - 3;
            int thumb = Math.max(14, trackH * REQ_VISIBLE / reqs.size());
            int thumbY = trackY + (trackH - thumb) * this.reqScroll / Math.max(1, max);
            graphics.m_280509_(trackX, trackY, trackX + 2, trackY + trackH, C_FRAME_DARK);
            graphics.m_280509_(trackX, thumbY, trackX + 2, thumbY + thumb, C_SHELL_SHADE);
        }
    }

    /**
     * Enabled buttons get a lighter border, raised fill and bright text; disabled ones use line,
     * dark fill and muted text.
     */
    private void smallButton(GuiGraphics graphics, int x, int y, String text, boolean enabled) {
        int border = enabled ? C_SHELL_SHADE : C_LINE;
        int fill = enabled ? C_PANEL_RAISED : C_PANEL_ALT;
        int textColor = enabled ? C_TEXT : C_MUTED;
        graphics.m_280509_(x, y, x + QTY_BUTTON, y + QTY_BUTTON, border);
        graphics.m_280509_(x + 1, y + 1, x + QTY_BUTTON - 1, y + QTY_BUTTON - 1, C_FRAME_DARK);
        graphics.m_280509_(x + 2, y + 2, x + QTY_BUTTON - 2, y + QTY_BUTTON - 2, fill);
        drawCentered(graphics, text, x + QTY_BUTTON / 2, y + 4, textColor);
    }

    /**
     * Divides 9999 by the result's stack count with a minimum of 1, so a result of 4 allows 2499
     * batches, and a missing or empty result allows just 1.
     */
    private int maxCraftBatches(FabricatorRecipeUtil.Entry selected) {
        if (selected == null || selected.result == null || selected.result.m_41619_()) return 1;
        return Math.max(1, MAX_TYPED_QUANTITY / Math.max(1, selected.result.m_41613_()));
    }

    /**
     * Strips every non-digit and writes the cleaned text back under the guard so this responder is
     * not re-entered. Empty text sends nothing, which lets the field be cleared while typing;
     * "12a" becomes "12" and is sent as 20000012.
     */
    private void onQuantityTyped(String raw) {
        if (this.syncingQuantityBox || this.quantityBox == null) return;
        // Resetting the cache makes syncQuantityBox rewrite the field once it is no longer
        // focused, replacing the typed text with the total the menu then reports.
        this.lastSyncedQuantity = -1;
        String value = raw == null ? "" : raw;
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c >= '0' && c <= '9') digits.append(c);
        }
        String cleaned = digits.toString();
        if (!cleaned.equals(value)) {
            this.syncingQuantityBox = true;
            this.quantityBox.m_94144_(cleaned);
            this.syncingQuantityBox = false;
        }
        if (cleaned.isEmpty()) return;
        try {
            // Clamped to 1 through 9999, so a typed "0" is sent as 1. Nothing is sent without a
            // selection or while building.
            int requested = Math.max(1, Math.min(MAX_TYPED_QUANTITY, Integer.parseInt(cleaned)));
            FabricatorMenu activeMenu = this.f_97732_;
            FabricatorRecipeUtil.Entry selected = FabricatorRecipeUtil.byIndex(this.level(), activeMenu.getSelectedRecipe());
            if (selected == null || activeMenu.isBuilding()) return;
            this.sendButton(20000000 + requested);
        } catch (NumberFormatException ignored) {
        }
    }

    /**
     * Skipped while m_93696_ holds for the field, the same test that routes keys to it, so typed
     * text is never overwritten. It shows the result count times the batch count (4 per craft at 3
     * batches shows 12) and writes only when that total changes.
     */
    private void syncQuantityBox() {
        if (this.quantityBox == null || this.quantityBox.m_93696_()) return;
        FabricatorMenu activeMenu = this.f_97732_;
        FabricatorRecipeUtil.Entry selected = FabricatorRecipeUtil.byIndex(this.level(), activeMenu.getSelectedRecipe());
        int shown = 1;
        if (selected != null) shown = Math.max(1, selected.result.m_41613_()) * Math.max(1, activeMenu.getCraftBatches());
        if (shown == this.lastSyncedQuantity) return;
        this.lastSyncedQuantity = shown;
        this.syncingQuantityBox = true;
        this.quantityBox.m_94144_(Integer.toString(shown));
        this.syncingQuantityBox = false;
    }

    /**
     * Pushed 200 forward and scaled about its top-left, so at scale 3 the 16-unit icon covers 48
     * units; the caller subtracts 24 to center it.
     */
    private void drawLargeItem(GuiGraphics graphics, ItemStack stack, int x, int y, float scale) {
        if (stack == null || stack.m_41619_()) return;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_85837_(x, y, 200.0D);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280480_(stack, 0, 0);
        pose.m_85849_();
    }

    /**
     * Repeats the grouping of choices() without search or mod filtering, so the preview still
     * finds the group of a selected recipe that is currently filtered out; a negative index or
     * missing level gives null.
     */
    private Choice choiceForRecipe(int recipeIndex) {
        if (recipeIndex < 0) return null;
        Level level = this.level();
        if (level == null) return null;
        LinkedHashMap<String, Choice> grouped = new LinkedHashMap<>();
        List<FabricatorRecipeUtil.Entry> recipes = FabricatorRecipeUtil.catalog(level);
        for (int i = 0; i < recipes.size(); i++) {
            FabricatorRecipeUtil.Entry entry = recipes.get(i);
            Choice choice = grouped.get(entry.itemKey);
            if (choice == null) {
                choice = new Choice(entry.itemKey, entry.name, entry.itemNamespace, entry.result.m_41777_());
                grouped.put(entry.itemKey, choice);
            }
            choice.recipeIndices.add(i);
        }
        for (Choice choice : grouped.values()) if (choice.recipeIndices.contains(recipeIndex)) return choice;
        return null;
    }

    /**
     * Builds one entry per ingredient, keyed by the registry id of its first matching item, or by
     * the ingredient's text when nothing matches, and each occurrence adds the batch count. Three
     * plank slots at 2 batches give one planks entry needing 6, and insertion order follows the
     * recipe.
     */
    private LinkedHashMap<String, Req> requirements(FabricatorRecipeUtil.Entry entry, int craftBatches) {
        LinkedHashMap<String, Req> reqs = new LinkedHashMap<>();
        if (entry == null) return reqs;
        int batches = Math.max(1, craftBatches);
        for (Ingredient ingredient : entry.ingredients) {
            ItemStack[] choices = ingredient.m_43908_();
            ItemStack icon = choices.length == 0 ? ItemStack.f_41583_ : choices[0];
            String key = icon.m_41619_() ? String.valueOf(ingredient) : String.valueOf(ForgeRegistries.ITEMS.getKey(icon.m_41720_()));
            Req req = reqs.get(key);
            if (req == null) {
                String name = icon.m_41619_() ? "Ingredient" : icon.m_41786_().getString();
                req = new Req(ingredient, name, icon.m_41619_() ? ItemStack.f_41583_ : icon.m_41777_());
                req.need = batches;
                reqs.put(key, req);
            } else {
                req.need += batches;
            }
        }
        return reqs;
    }

    /**
     * Sums the counts of non-empty machine stacks that pass the ingredient test, across all 18
     * indices.
     */
    private int countMatching(Ingredient ingredient) {
        int count = 0;
        FabricatorMenu activeMenu = this.f_97732_;
        for (int i = 0; i < 18; i++) {
            ItemStack stack = activeMenu.getMachineStack(i);
            if (!stack.m_41619_() && ingredient.test(stack)) count += stack.m_41613_();
        }
        return count;
    }

    /**
     * Scrolls as little as possible to show the current filter, using index 0 when it is not
     * found. With 20 entries, 12 visible, current 15 and scroll 0, the new scroll is 15 - 12 + 1 =
     * 4; the final clamp keeps it in 0 through 8.
     */
    private void ensureCurrentModVisible() {
        int current = 0;
        for (int i = 0; i < this.modChoices.size(); i++) {
            if (this.modChoices.get(i).id.equals(this.modFilter)) {
                current = i;
                break;
            }
        }
        int visible = Math.min(12, this.modChoices.size());
        if (current < this.modDropdownScroll) {
            this.modDropdownScroll = current;
            FabricatorScreenState.modDropdownScroll = this.modDropdownScroll;
        }
        if (current >= this.modDropdownScroll + visible) {
            this.modDropdownScroll = current - visible + 1;
            FabricatorScreenState.modDropdownScroll = this.modDropdownScroll;
        }
        this.modDropdownScroll = Math.max(0, Math.min(this.modDropdownScroll, Math.max(0, this.modChoices.size() - visible)));
        FabricatorScreenState.modDropdownScroll = this.modDropdownScroll;
    }

    /**
     * Fits the layout with an 8-unit margin per side, never above scale 1 or below 0.10, and
     * centers it with floored offsets; when the inherited dimension fields are 0 the layout's own
     * size is used. A 480 by 300 area gives scale min(464 / 560, 284 / 344) ≈ 0.826 and offsets 8
     * and 8.
     */
    private void updateUiTransform() {
        int guiWidth = this.f_96543_ > 0 ? this.f_96543_ : GUI_W;
        int guiHeight = this.f_96544_ > 0 ? this.f_96544_ : GUI_H;
        float scaleX = Math.max(0.10F, (guiWidth - 16.0F) / GUI_W);
        float scaleY = Math.max(0.10F, (guiHeight - 16.0F) / GUI_H);
        this.uiScale = Math.min(1.0F, Math.min(scaleX, scaleY));
        this.uiOffsetX = Math.floor((guiWidth - GUI_W * this.uiScale) * 0.5D);
        this.uiOffsetY = Math.floor((guiHeight - GUI_H * this.uiScale) * 0.5D);
    }

    private double toLocalX(double mouseX) {
        // Inverse of the translate-then-scale in render; the 0.001 floor guards against dividing
        // by zero.
        return (mouseX - this.uiOffsetX) / Math.max(0.001F, this.uiScale);
    }

    private double toLocalY(double mouseY) {
        return (mouseY - this.uiOffsetY) / Math.max(0.001F, this.uiScale);
    }

    /**
     * Half-open test: the left and top edges count as inside, the right and bottom edges do not.
     */
    private boolean inside(double mx, double my, int x, int y, int w, int h) {
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }

    private void drawCentered(GuiGraphics graphics, String text, int center, int y, int color) {
        graphics.m_280056_(this.f_96547_, text, center - this.f_96547_.m_92895_(text) / 2, y, color, false);
    }

    /**
     * Removes characters from the end until the text plus an ellipsis fits, always keeping at
     * least one character, so very narrow widths can still overflow.
     */
    private String fitText(String text, int width) {
        if (text == null) return "";
        if (this.f_96547_.m_92895_(text) <= width) return text;
        String suffix = "…";
        int end = text.length();
        while (end > 1 && this.f_96547_.m_92895_(text.substring(0, end) + suffix) > width) end--;
        return text.substring(0, Math.max(1, end)) + suffix;
    }

    /**
     * Fills the first line with whole words that fit and puts the rest on the second, truncated
     * with an ellipsis. When even the first word is too wide, a single truncated line is returned
     * instead.
     */
    private String[] wrapTwoLines(String text, int width) {
        if (text == null || text.isEmpty()) return new String[] { "", "" };
        if (this.f_96547_.m_92895_(text) <= width) return new String[] { text, "" };
        String[] words = text.split(" ");
        StringBuilder first = new StringBuilder();
        int usedWords = 0;
        for (String word : words) {
            String candidate = first.length() == 0 ? word : first + " " + word;
            if (this.f_96547_.m_92895_(candidate) <= width) {
                if (first.length() > 0) first.append(' ');
                first.append(word);
                usedWords++;
            } else {
                break;
            }
        }
        if (usedWords == 0) return new String[] { fitText(text, width), "" };
        StringBuilder second = new StringBuilder();
        for (int i = usedWords; i < words.length; i++) {
            if (second.length() > 0) second.append(' ');
            second.append(words[i]);
        }
        return new String[] { first.toString(), fitText(second.toString(), width) };
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // The scrollbar helper sees raw coordinates while the parent gets local ones.
        FabricatorScrollbars.release(this, button);
        this.updateUiTransform();
        return super.m_6348_(this.toLocalX(mouseX), this.toLocalY(mouseY), button);
    }

    @Override
    public boolean m_6370_(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        if (FabricatorScrollbars.drag(this, mouseX, mouseY, button)) return true;
        this.updateUiTransform();
        // The drag deltas are divided by the scale too, since moving d screen units moves d /
        // scale local units.
        return super.m_6370_(this.toLocalX(mouseX), this.toLocalY(mouseY), button, deltaX / this.uiScale, deltaY / this.uiScale);
    }
}
