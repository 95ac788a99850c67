/*
 * Handles the fabricator screen's two mod tabs and remembers the selected filter for each block
 * position, per client level. It reads and writes the screen's private fields and methods by
 * reflection and mirrors the filter and scroll values into FabricatorScreenState. initialize
 * restores a saved tab or defaults to the vault tab, and click switches tabs or toggles the mod
 * dropdown. filter narrows the recipe list, and render draws the tab strip.
 */
package com.galtalin.vault.fabricator;

import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/**
 * Mod-tab handling for the Fabricator screen, remembering the selected tab per block position.
 */
public final class FabricatorTabs {
    public static final String VAULT = "arctanias_vault";
    /**
     * Weak on the level, so saved selections are dropped along with it.
     */
    private static final Map<Level, Map<BlockPos, String>> SELECTIONS = new WeakHashMap<>();

    public static void initialize(Object screen, FabricatorMenu menu) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;

        // A position with no saved selection starts on the vault tab with the search and scroll
        // offsets cleared; a saved tab keeps them.
        Map<BlockPos, String> selections = SELECTIONS.computeIfAbsent(level, ignored -> new HashMap<>());
        String selected = selections.get(menu.getPos());
        if (selected == null) {
            selected = VAULT;
            FabricatorScreenState.query = "";
            set(screen, "query", "");
            FabricatorScreenState.reqScroll = 0;
            FabricatorScreenState.scroll = 0;
            set(screen, "scroll", 0);
            set(screen, "reqScroll", 0);
        }

        FabricatorScreenState.modFilter = selected;
        set(screen, "modFilter", selected);
        // Saving right away means a later initialize at the same position does not reset the state
        // again.
        selections.put(menu.getPos(), selected);
    }

    public static void remember(Object screen) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        FabricatorMenu menu = (FabricatorMenu) get(screen, "f_97732_");
        SELECTIONS.computeIfAbsent(level, ignored -> new HashMap<>())
                .put(menu.getPos(), (String) get(screen, "modFilter"));
    }

    private static Field field(Object screen, String name) {
        Class<?> type = screen.getClass();
        while (type != null) {
            try {
                var field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException ignored) {
                type = type.getSuperclass();
            }
        }
        throw new IllegalStateException(name);
    }

    private static Object get(Object screen, String name) {
        try { return field(screen, name).get(screen); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    private static void set(Object screen, String name, Object value) {
        try { field(screen, name).set(screen, value); } catch (ReflectiveOperationException e) { throw new IllegalStateException(e); }
    }

    /**
     * Unlike a name-only search, this needs the exact parameter types and looks only in the
     * screen's own class, not its superclasses.
     */
    private static Object call(Object screen, String name, Class<?>[] types, Object... values) {
        try {
            Method method = screen.getClass().getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(screen, values);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Returns 0 outside the strip from y 38 to 55 and x 14 to 185, 1 for the left tab below x 100,
     * and 2 otherwise; for example (120, 40) gives 2.
     */
    public static int button(double localX, double localY) {
        if (localY < 38 || localY >= 56 || localX < 14 || localX >= 186) return 0;
        return localX < 100 ? 1 : 2;
    }

    public static boolean click(Object screen, double mouseX, double mouseY, int mouseButton) {
        if (mouseButton != 0) return false;

        call(screen, "updateUiTransform", new Class<?>[0]);
        int button = button((double) call(screen, "toLocalX", new Class<?>[] {double.class}, mouseX),
                (double) call(screen, "toLocalY", new Class<?>[] {double.class}, mouseY));
        if (button == 0) return false;

        String selected = (String) get(screen, "modFilter");
        // The left tab selects the vault filter and always closes the dropdown.
        if (button == 1) {
            FabricatorScreenState.modFilter = VAULT;
            set(screen, "modFilter", VAULT);
            set(screen, "modDropdownOpen", false);
        } else {
            // Leaving the vault tab switches to all mods, and the dropdown is toggled on every
            // press of the second tab.
            if (VAULT.equals(selected)) {
                FabricatorScreenState.modFilter = "all";
                set(screen, "modFilter", "all");
            }
            set(screen, "modDropdownOpen", !(boolean) get(screen, "modDropdownOpen"));
            if ((boolean) get(screen, "modDropdownOpen")) {
                call(screen, "ensureCurrentModVisible", new Class<?>[0]);
            }
        }
        // Any tab change resets both scroll offsets, on the screen and in the static state.
        FabricatorScreenState.reqScroll = 0;
        FabricatorScreenState.scroll = 0;
        set(screen, "scroll", 0);
        set(screen, "reqScroll", 0);
        remember(screen);
        return true;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static List filter(List choices, Object screen) {
        // With the vault filter the list comes back unchanged; any other filter returns a new list
        // without entries whose namespace is the vault id.
        if (VAULT.equals(get(screen, "modFilter"))) return choices;

        List filtered = new ArrayList<>();
        for (Object choice : choices) {
            if (!VAULT.equals(get(choice, "namespace"))) filtered.add(choice);
        }
        return filtered;
    }

    public static void render(Object screen, GuiGraphics graphics, int mouseX, int mouseY) {
        Font font = (Font) get(screen, "f_96547_");
        String selected = (String) get(screen, "modFilter");
        boolean vaultSelected = VAULT.equals(selected);
        boolean dropdownOpen = (boolean) get(screen, "modDropdownOpen");

        for (int button = 1; button <= 2; button++) {
            int x = button == 1 ? 14 : 100;
            boolean active = button == 1 ? vaultSelected : !vaultSelected;
            // The mouse position goes straight into button, so the hover highlight treats it as
            // local coordinates.
            graphics.m_280509_(x, 38, x + 86, 56, active || button(mouseX, mouseY) == button ? 0xFF323A3D : 0xFF191E20);
            graphics.m_280509_(x, 55, x + 86, 56, 0xFF596266);
            // The second tab shows All Mods while the vault tab is active, and otherwise the
            // screen's label for the chosen filter.
            drawLabel(graphics, font, button == 1 ? "Galtalin's Vault"
                    : vaultSelected ? "All Mods"
                    : (String) call(screen, "modLabel", new Class<?>[] {String.class}, selected),
                    x + 5, 43, button == 1 ? 76 : 63);
            if (button == 2) {
                graphics.m_280056_(font, dropdownOpen ? "^" : "v", 174, 43, 0xFF55D7E3, false);
            }
        }
        graphics.m_280509_(99, 38, 100, 56, 0xFF596266);
    }

    /**
     * Shrinks text that is too wide so it fits the given width, never enlarging it; a 126-pixel
     * label with maxWidth 63 draws at scale 0.5. The Math.max(1, ...) guard keeps an empty label
     * from dividing by zero.
     */
    private static void drawLabel(GuiGraphics graphics, Font font, String text, int x, int y, int maxWidth) {
        float scale = Math.min(1.0F, maxWidth / (float) Math.max(1, font.m_92895_(text)));
        PoseStack pose = graphics.m_280168_();
        // The push and matching pop keep the translate and scale from affecting later drawing.
        pose.m_85836_();
        pose.m_85837_(x, y, 0.0D);
        pose.m_85841_(scale, scale, 1.0F);
        graphics.m_280056_(font, text, 0, 0, 0xFFF0F4F4, false);
        pose.m_85849_();
    }
}
