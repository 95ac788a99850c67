// Stand-in for the host class net.minecraft.world.inventory.StonecutterMenu: a plain replacement, not the original.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;

/**
 * The stonecutter: an input (0) lists every stonecutting recipe that accepts it; a button click
 * picks one, whose result shows in slot 1. Taking it uses up one input. Inventory is 2-37.
 */
public class StonecutterMenu extends AbstractContainerMenu {
    private final ContainerLevelAccess access;
    private final Level level;
    private final DataSlot selectedRecipeIndex = DataSlot.holding(-1);
    private List<Recipe<Container>> recipes = new ArrayList<>();
    private ItemStack input = ItemStack.f_41583_;
    private final SimpleContainer container = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            m_6199_(this);
        }
    };
    private final SimpleContainer resultContainer = new SimpleContainer(1);

    public StonecutterMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, ContainerLevelAccess.f_39287_);
    }

    public StonecutterMenu(int containerId, Inventory inventory, ContainerLevelAccess access) {
        super(MenuType.STONECUTTER, containerId);
        this.access = access;
        this.level = inventory.f_35978_.m_9236_();
        m_38897_(new Slot(container, 0, 20, 33));
        m_38897_(new Slot(resultContainer, 0, 143, 33) {
            @Override
            public boolean m_5857_(ItemStack stack) {
                return false;
            }

            @Override
            public void m_142406_(Player player, ItemStack stack) {
                // In this stub, taking the result only uses up one input and refreshes the result.
                // The game's stonecutter also calls onCraftedBy on the taken stack, awards the
                // used recipe and plays the take sound.
                ItemStack used = container.m_7407_(0, 1);
                if (!used.m_41619_()) {
                    setupResultSlot();
                }
                super.m_142406_(player, stack);
            }
        });
        addPlayerSlots(inventory);
        m_38895_(selectedRecipeIndex);
    }

    /** The recipes the current input can be cut by. */
    public List<Recipe<Container>> getRecipes() {
        return recipes;
    }

    // clickMenuButton: picks recipe number id
    @Override
    public boolean m_6366_(Player player, int id) {
        if (id >= 0 && id < recipes.size()) {
            selectedRecipeIndex.m_6422_(id);
            setupResultSlot();
            return true;
        }
        return false;
    }

    // slotsChanged: a new input item lists its recipes again and clears the choice
    @Override
    public void m_6199_(Container changed) {
        ItemStack now = container.m_8020_(0);
        if (!now.m_150930_(input.m_41720_())) {
            input = now.m_41777_();
            recipes = new ArrayList<>();
            selectedRecipeIndex.m_6422_(-1);
            resultContainer.m_6836_(0, ItemStack.f_41583_);
            if (!now.m_41619_()) {
                recipes.addAll(level.m_7465_().m_44056_(stonecutting(), container, level));
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static RecipeType<Recipe<Container>> stonecutting() {
        return (RecipeType) RecipeType.f_44112_;
    }

    private void setupResultSlot() {
        int index = selectedRecipeIndex.m_6501_();
        if (!recipes.isEmpty() && index >= 0 && index < recipes.size() && !container.m_8020_(0).m_41619_()) {
            // This stub only sets the assembled stack, while the game also records the chosen
            // recipe as used on the result container.
            resultContainer.m_6836_(0, recipes.get(index).m_5874_(container, level.m_9598_()));
        } else {
            resultContainer.m_6836_(0, ItemStack.f_41583_);
        }
        m_38946_();
    }

    @Override
    public boolean m_6875_(Player player) {
        return stillValidNear(access, player);
    }

    // removed: the input goes back to the player
    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        resultContainer.m_8016_(0);
        access.m_39292_((level, pos) -> m_150411_(player, container));
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        ItemStack moved = quickMoveWithPlayer(player, index, 2, 1);
        if (!moved.m_41619_()) {
            m_38946_();
        }
        return moved;
    }
}
