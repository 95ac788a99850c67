// Stand-in for the host class mezz.jei.standin.JeiStandIn: JEI's own start (finding and calling plugins) and its recipe store; not part of JEI's API.
package mezz.jei.standin;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.loading.StandInLauncher;

/**
 * Does what JEI does at load: finds the classes marked {@link JeiPlugin} on the class path,
 * constructs each, and calls every plugin's registerCategories, then every plugin's
 * registerRecipes, then every plugin's registerRecipeCatalysts. Keeps what they register, to be
 * read back, and lays out or draws a recipe through its category as the recipe screen would.
 */
public final class JeiStandIn {
    private static final String MARKER = "Lmezz/jei/api/JeiPlugin;";

    private final List<IModPlugin> plugins;
    private final Map<RecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();

    private JeiStandIn(List<IModPlugin> plugins) {
        this.plugins = List.copyOf(plugins);
    }

    /** Finds every @JeiPlugin class on the class path and runs the registration. */
    public static JeiStandIn start() {
        List<IModPlugin> found = new ArrayList<>();
        for (String name : findPluginClassNames()) {
            try {
                Class<?> type = Class.forName(name, true, JeiStandIn.class.getClassLoader());
                if (type.isAnnotationPresent(JeiPlugin.class) && IModPlugin.class.isAssignableFrom(type)) {
                    found.add((IModPlugin) type.getDeclaredConstructor().newInstance());
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                throw new IllegalStateException("Failed to load JEI plugin " + name, e);
            }
        }
        return start(found);
    }

    /** Runs the registration for the given plugins, in order. */
    public static JeiStandIn start(List<IModPlugin> plugins) {
        JeiStandIn jei = new JeiStandIn(plugins);
        jei.register();
        return jei;
    }

    private void register() {
        IJeiHelpers helpers = () -> DrawableItemStack::new;
        IRecipeCategoryRegistration categoryRegistration = new IRecipeCategoryRegistration() {
            @Override
            public void addRecipeCategories(IRecipeCategory<?>... added) {
                for (IRecipeCategory<?> category : added) {
                    if (categories.putIfAbsent(category.getRecipeType(), category) != null) {
                        throw new IllegalArgumentException("Duplicate recipe category " + category.getRecipeType());
                    }
                }
            }

            @Override
            public IJeiHelpers getJeiHelpers() {
                return helpers;
            }
        };
        IRecipeRegistration recipeRegistration = new IRecipeRegistration() {
            @Override
            public <T> void addRecipes(RecipeType<T> type, List<T> added) {
                recipes.computeIfAbsent(type, t -> new ArrayList<>()).addAll(added);
            }
        };
        IRecipeCatalystRegistration catalystRegistration = (catalyst, types) -> {
            for (RecipeType<?> type : types) {
                catalysts.computeIfAbsent(type, t -> new ArrayList<>()).add(catalyst);
            }
        };
        for (IModPlugin plugin : plugins) {
            plugin.registerCategories(categoryRegistration);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipes(recipeRegistration);
        }
        for (IModPlugin plugin : plugins) {
            plugin.registerRecipeCatalysts(catalystRegistration);
        }
        for (RecipeType<?> type : recipes.keySet()) {
            if (!categories.containsKey(type)) {
                throw new IllegalStateException("Recipes added for " + type + ", which has no category");
            }
        }
    }

    public List<IModPlugin> getPlugins() {
        return plugins;
    }

    @SuppressWarnings("unchecked")
    public <T> IRecipeCategory<T> getCategory(RecipeType<T> type) {
        return (IRecipeCategory<T>) categories.get(type);
    }

    @SuppressWarnings("unchecked")
    public <T> List<T> getRecipes(RecipeType<T> type) {
        return (List<T>) Collections.unmodifiableList(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return Collections.unmodifiableList(catalysts.getOrDefault(type, List.of()));
    }

    /** Lays the recipe out through its category, as the recipe screen does before showing it. */
    public <T> Layout layout(RecipeType<T> type, T recipe) {
        Layout layout = new Layout();
        getCategory(type).setRecipe(layout, recipe, new IFocusGroup() {
        });
        return layout;
    }

    /**
     * Draws the recipe screen for one recipe on the given graphics: the category's tab icon at
     * (0, 0), then the recipe laid out and drawn by its category.
     */
    public <T> Layout draw(RecipeType<T> type, T recipe, GuiGraphics graphics, double mouseX, double mouseY) {
        IRecipeCategory<T> category = getCategory(type);
        category.getIcon().draw(graphics, 0, 0);
        Layout layout = layout(type, recipe);
        category.draw(recipe, layout, graphics, mouseX, mouseY);
        return layout;
    }

    /** The icon drawable made by IGuiHelper.createDrawableItemStack: draws its stack. */
    public record DrawableItemStack(ItemStack stack) implements IDrawable {
        @Override
        public void draw(GuiGraphics graphics, int x, int y) {
            graphics.m_280480_(stack, x, y);
        }
    }

    /** A recipe's laid-out slots: what a category's setRecipe placed. */
    public static final class Layout implements IRecipeLayoutBuilder, IRecipeSlotsView {
        private final List<Slot> slots = new ArrayList<>();
        private int[] shapelessAt;

        @Override
        public IRecipeSlotBuilder addSlot(RecipeIngredientRole role, int x, int y) {
            Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        @Override
        public void setShapeless(int x, int y) {
            shapelessAt = new int[] {x, y};
        }

        public List<Slot> getSlots() {
            return Collections.unmodifiableList(slots);
        }
    }

    /** One slot: its role, position, background and the stacks it shows in turn. */
    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private String background = "none";

        private Slot(RecipeIngredientRole role, int x, int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        @Override
        public IRecipeSlotBuilder addItemStack(ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            background = "standard";
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = "output";
            return this;
        }

        public int getX() {
            return x;
        }

        public int getY() {
            return y;
        }
    }

    /**
     * Names of the classes in the mods (the class path roots that hold a META-INF/mods.toml, as
     * JEI looks only in mod files) whose class file mentions the @JeiPlugin annotation.
     */
    private static List<String> findPluginClassNames() {
        TreeSet<String> names = new TreeSet<>();
        try {
            Enumeration<URL> modFiles = JeiStandIn.class.getClassLoader().getResources("META-INF/mods.toml");
            while (modFiles.hasMoreElements()) {
                StandInLauncher.walkModRoot(modFiles.nextElement(), path -> path.endsWith(".class"), (path, bytes) -> {
                    if (mentionsMarker(bytes)) {
                        names.add(className(path));
                    }
                });
            }
        } catch (IOException e) {
            throw new IllegalStateException("Failed to scan the mods for JEI plugins", e);
        }
        return new ArrayList<>(names);
    }

    private static String className(String file) {
        return file.substring(0, file.length() - ".class".length()).replace('/', '.');
    }

    private static boolean mentionsMarker(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1).contains(MARKER);
    }
}
