/*
 * Keeps a brewing stand's slot stacks and two counters for each block position in BrewingData,
 * which the level saves. The public constructor fetches or creates the container and DataHolder
 * for the position. It then hands the superclass that container and a ContainerData proxy backed
 * by the holder's int array. Each m_38946_ call advances brewing at most one step per game tick
 * through tickBrewing, which refuels, starts, counts down and finishes a brew. Brew results come
 * from PotionBrewing and PotionUtils methods found by reflection in mix and readPotion, and
 * BrewingData writes every position to a list tag in m_7176_ and rebuilds it in load.
 */
package com.galtalin.vault.primeworkbench;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.BrewingStandMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Brewing stand menu whose five slots and two counters live in the level's saved data, keyed by
 * position. Every menu opened at the same spot shares them, and they outlive any one menu.
 */
public final class PrimeWorkbenchBrewingMenu extends BrewingStandMenu {
   /**
    * Slots 0 to 2 hold the potions that mix converts, slot 3 the ingredient that finishBrew uses,
    * and slot 4 the fuel that isBlazePowder checks.
    */
   private static final int SLOT_POTION_0 = 0;
   private static final int SLOT_POTION_1 = 1;
   private static final int SLOT_POTION_2 = 2;
   private static final int SLOT_INGREDIENT = 3;
   private static final int SLOT_FUEL = 4;
   /**
    * Indices into the two-int counter array: remaining brew ticks and remaining fuel charges.
    */
   private static final int DATA_BREW_TIME = 0;
   private static final int DATA_FUEL = 1;
   /**
    * A brew starts at 400 and tickBrewing lowers it once per call, including the call that starts
    * it (400 to 399 at once), so it finishes on the 400th call that can still brew.
    */
   private static final int BREW_TOTAL = 400;
   // Name of the level's saved data (BrewingData) that holds the state of every position.
   private static final String DATA_NAME = "prime_workbench_brewing";
   private final SimpleContainer container;
   /**
    * Same array the ContainerData proxy reads and writes, so tickBrewing's changes reach the
    * superclass without any copy step.
    */
   private final int[] data;
   private final PrimeWorkbenchBrewingMenu.DataHolder dataHolder;
   private final Level level;

   public PrimeWorkbenchBrewingMenu(int id, Inventory playerInv, Level level, BlockPos pos) {
      // getContainer and getData both go through saved, so level must be a ServerLevel; on the
      // first open at pos both create entries for that position.
      this(id, playerInv, getContainer(level, pos), getData(level, pos), level);
   }

   private PrimeWorkbenchBrewingMenu(
      int id, Inventory playerInv, SimpleContainer container, PrimeWorkbenchBrewingMenu.DataHolder dataHolder, Level level
   ) {
      super(id, playerInv, container, dataHolder.containerData);
      this.container = container;
      this.data = dataHolder.values;
      this.dataHolder = dataHolder;
      this.level = level;
   }

   /**
    * Returns true for every player, so this check never closes the menu.
    */
   public boolean m_6875_(Player player) {
      return true;
   }

   /**
    * Brewing advances only through this call, at most once per game tick per position, however
    * many menus are open (a click's broadcast in the same tick brews nothing). tickBrewing runs
    * first, so the superclass call that follows sees this round's counter changes.
    */
   public void m_38946_() {
      if (this.dataHolder.lastTick != this.level.m_46467_()) {
         // Only equal ticks are skipped; after a gap of several ticks, one call still brews a
         // single step, with no catching up.
         this.dataHolder.lastTick = this.level.m_46467_();
         this.tickBrewing();
         // This round's counter changes are saved with the level.
         saved(this.level).m_77762_();
      }

      super.m_38946_();
   }

   private void tickBrewing() {
      ItemStack ingredient = this.container.m_8020_(SLOT_INGREDIENT);
      boolean canBrew = this.canBrew(ingredient);
      // Refueling waits until charges run out, so slot 4 is not touched while charges remain; one
      // refill gives 20 charges, enough for 20 brew starts.
      if (canBrew && this.data[DATA_FUEL] <= 0 && isBlazePowder(this.container.m_8020_(SLOT_FUEL))) {
         this.container.m_8020_(SLOT_FUEL).m_41774_(1);
         this.data[DATA_FUEL] = 20;
         this.container.m_6596_();
      }

      // Each start costs one charge and can run in the same call as a refill, e.g. fuel 0 with
      // powder present becomes 20 and then 19 as the brew time is set to BREW_TOTAL.
      if (this.data[DATA_BREW_TIME] <= 0 && canBrew && this.data[DATA_FUEL] > 0) {
         this.data[DATA_FUEL] = this.data[DATA_FUEL] - 1;
         this.data[DATA_BREW_TIME] = BREW_TOTAL;
         this.container.m_6596_();
      }

      if (this.data[DATA_BREW_TIME] > 0) {
         // If the stacks changed so nothing would brew, the countdown drops to 0 and the charge
         // spent at the start is not given back.
         if (!canBrew) {
            this.data[DATA_BREW_TIME] = 0;
            this.container.m_6596_();
            return;
         }

         this.data[DATA_BREW_TIME] = this.data[DATA_BREW_TIME] - 1;
         if (this.data[DATA_BREW_TIME] <= 0) {
            this.finishBrew(ingredient);
            this.container.m_6596_();
         }
      }
   }

   /**
    * True as soon as one of slots 0 to 2 would become a different item or potion under mix; an
    * empty ingredient, empty potion slots, or results equal to their inputs give false.
    */
   private boolean canBrew(ItemStack ingredient) {
      if (isEmpty(ingredient)) {
         return false;
      }

      for (int i = SLOT_POTION_0; i <= SLOT_POTION_2; i++) {
         ItemStack input = this.container.m_8020_(i);
         ItemStack result = mix(ingredient, input);
         if (!isEmpty(result) && hasChanged(input, result)) {
            return true;
         }
      }

      return false;
   }

   /**
    * Applies the same per-slot test as canBrew and replaces only the slots whose result differs,
    * then calls m_41774_(1) on the ingredient once, however many slots changed.
    */
   private void finishBrew(ItemStack ingredient) {
      if (isEmpty(ingredient)) {
         return;
      }

      for (int i = SLOT_POTION_0; i <= SLOT_POTION_2; i++) {
         ItemStack input = this.container.m_8020_(i);
         ItemStack result = mix(ingredient, input);
         if (!isEmpty(result) && hasChanged(input, result)) {
            this.container.m_6836_(i, result);
         }
      }

      ingredient.m_41774_(1);
   }

   // Looks up the static two-stack mixing method of PotionBrewing by signature and tries both argument orders.
   private static ItemStack mix(ItemStack ingredient, ItemStack input) {
      // Returns null, not an empty stack, when either side is empty, no matching method gives a
      // non-empty result, or reflection throws; callers test with isEmpty, which counts null as
      // empty.
      if (!isEmpty(ingredient) && !isEmpty(input)) {
         try {
            Class<?> brewing = Class.forName("net.minecraft.world.item.alchemy.PotionBrewing");

            // Every static method returning ItemStack whose two parameters accept these stacks is
            // tried in turn, and the first non-empty result is returned.
            for (Method method : brewing.getMethods()) {
               if (Modifier.isStatic(method.getModifiers())
                  && method.getReturnType().getName().equals("net.minecraft.world.item.ItemStack")) {
                  Class<?>[] params = method.getParameterTypes();
                  if (params.length == 2 && params[0].isInstance(ingredient) && params[1].isInstance(input)) {
                     method.setAccessible(true);
                     Object result = method.invoke(null, ingredient, input);
                     if (result instanceof ItemStack stack && !isEmpty(stack)) {
                        return stack.m_41777_();
                     }

                     // The reversed order covers a matching method that takes the input first,
                     // since both stacks can pass the isInstance checks.
                     result = method.invoke(null, input, ingredient);
                     if (result instanceof ItemStack stack && !isEmpty(stack)) {
                        return stack.m_41777_();
                     }
                  }
               }
            }
         } catch (Throwable e) {
            return null;
         }

         return null;
      } else {
         return null;
      }
   }

   /**
    * Different items always count as a change; with the same item, the potions are compared by
    * reference. For example, before null and after a potion gives true, and both null gives false.
    */
   private static boolean hasChanged(ItemStack before, ItemStack after) {
      if (!isEmpty(before) && !isEmpty(after)) {
         if (before.m_41720_() != after.m_41720_()) {
            return true;
         } else {
            Object beforePotion = readPotion(before);
            Object afterPotion = readPotion(after);
            if (beforePotion == null && afterPotion == null) {
               return false;
            } else {
               return beforePotion != afterPotion;
            }
         }
      } else {
         return false;
      }
   }

   // Finds the static PotionUtils getter that returns the Potion of a stack.
   private static Object readPotion(ItemStack stack) {
      // No matching method or any reflection failure gives null, which hasChanged reads as no
      // potion; if several methods match, the first in getMethods order is used.
      try {
         Class<?> potionClass = Class.forName("net.minecraft.world.item.alchemy.Potion");

         for (Method method : Class.forName("net.minecraft.world.item.alchemy.PotionUtils").getMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && potionClass.isAssignableFrom(method.getReturnType())) {
               Class<?>[] params = method.getParameterTypes();
               if (params.length == 1 && params[0].isInstance(stack)) {
                  method.setAccessible(true);
                  return method.invoke(null, stack);
               }
            }
         }

         return null;
      } catch (Throwable e) {
         return null;
      }
   }

   private static boolean isEmpty(ItemStack stack) {
      return stack == null || stack.m_41619_();
   }

   private static boolean isBlazePowder(ItemStack stack) {
      if (isEmpty(stack)) {
         return false;
      } else {
         // Matches on the lowercased string form of the item rather than comparing item objects,
         // so any item whose string contains either text counts as fuel.
         String key = String.valueOf(stack.m_41720_()).toLowerCase();
         return key.contains("blaze_powder") || key.contains("blazepowder");
      }
   }

   /**
    * Each level has its own BrewingData, so only the position is in the key. For example,
    * coordinates 10, 64, -3 give "10,64,-3".
    */
   private static String key(BlockPos pos) {
      return pos.m_123341_() + "," + pos.m_123342_() + "," + pos.m_123343_();
   }

   // The level is the server level the opener was given; the state is saved and dropped with it.
   private static PrimeWorkbenchBrewingMenu.BrewingData saved(Level level) {
      return ((ServerLevel)level).m_8895_()
         .m_164861_(PrimeWorkbenchBrewingMenu.BrewingData::load, PrimeWorkbenchBrewingMenu.BrewingData::new, DATA_NAME);
   }

   private static SimpleContainer getContainer(Level level, BlockPos pos) {
      // computeIfAbsent makes simultaneous first opens share one container.
      PrimeWorkbenchBrewingMenu.BrewingData saved = saved(level);
      return saved.containers.computeIfAbsent(key(pos), __ -> saved.newContainer());
   }

   private static PrimeWorkbenchBrewingMenu.DataHolder getData(Level level, BlockPos pos) {
      // The holder is created once per key and reused, so lastTick and the counters are shared by
      // every menu opened at that position.
      return saved(level).data.computeIfAbsent(key(pos), __ -> new PrimeWorkbenchBrewingMenu.DataHolder());
   }

   /**
    * The brewing state of one level, saved with it: for each position, the five stacks and the two
    * counters.
    */
   private static final class BrewingData extends SavedData {
      private final Map<String, SimpleContainer> containers = new ConcurrentHashMap<>();
      private final Map<String, PrimeWorkbenchBrewingMenu.DataHolder> data = new ConcurrentHashMap<>();

      /**
       * Rebuilds each saved position: stacks go back by their list position, counters are copied
       * from the Data int array, and the Key string indexes both maps.
       */
      private static PrimeWorkbenchBrewingMenu.BrewingData load(CompoundTag tag) {
         PrimeWorkbenchBrewingMenu.BrewingData saved = new PrimeWorkbenchBrewingMenu.BrewingData();
         // 10 = compound tag type
         ListTag list = tag.m_128437_("Positions", 10);

         for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            SimpleContainer container = saved.newContainer();
            ListTag items = entry.m_128437_("Items", 10);

            for (int slot = 0; slot < items.size(); slot++) {
               container.m_6836_(slot, ItemStack.m_41712_(items.m_128728_(slot)));
            }

            PrimeWorkbenchBrewingMenu.DataHolder holder = new PrimeWorkbenchBrewingMenu.DataHolder();
            // Copies exactly holder.values.length ints, which is two, from the saved array into
            // the new holder.
            System.arraycopy(entry.m_128465_("Data"), 0, holder.values, 0, holder.values.length);
            saved.containers.put(entry.m_128461_("Key"), container);
            saved.data.put(entry.m_128461_("Key"), holder);
         }

         return saved;
      }

      public CompoundTag m_7176_(CompoundTag tag) {
         ListTag list = new ListTag();

         for (Map.Entry<String, SimpleContainer> entry : this.containers.entrySet()) {
            CompoundTag entryTag = new CompoundTag();
            entryTag.m_128359_("Key", entry.getKey());
            ListTag items = new ListTag();

            for (int slot = 0; slot < entry.getValue().m_6643_(); slot++) {
               // Empty slots are written too, so load can use the list position as the slot index.
               items.add(entry.getValue().m_8020_(slot).m_41739_(new CompoundTag()));
            }

            entryTag.m_128365_("Items", items);
            // Every open runs getContainer and getData together, so each container has its data.
            entryTag.m_128385_("Data", this.data.get(entry.getKey()).values);
            list.add(entryTag);
         }

         tag.m_128365_("Positions", list);
         return tag;
      }

      // Five slots, matching indices 0 to 4 used in tickBrewing. A change to a slot (a click, or
      // the m_6596_() calls in tickBrewing) marks this data dirty.
      private SimpleContainer newContainer() {
         return new SimpleContainer(5) {
            public void m_6596_() {
               super.m_6596_();
               BrewingData.this.m_77762_();
            }
         };
      }
   }

   // Backs a ContainerData proxy with a plain int array, dispatching on method shape.
   private static final class DataHandler implements InvocationHandler {
      /**
       * The same array object as DataHolder.values, so writes through the proxy land in the saved
       * counters.
       */
      private final int[] values;

      private DataHandler(int[] values) {
         this.values = values;
      }

      @Override
      public Object invoke(Object proxy, Method method, Object[] args) {
         Class<?> returnType = method.getReturnType();
         Class<?>[] params = method.getParameterTypes();
         // Dispatch is by method shape: (int) returning int reads, (int, int) returning void
         // writes, and no arguments returning int gives the count. Out-of-range indices read as 0
         // and writes to them are dropped, e.g. index 5 on two values.
         if (returnType == int.class && params.length == 1 && params[0] == int.class) {
            int index = (Integer)args[0];
            return index >= 0 && index < this.values.length ? this.values[index] : 0;
         } else if (returnType == void.class && params.length == 2 && params[0] == int.class && params[1] == int.class) {
            int index = (Integer)args[0];
            int value = (Integer)args[1];
            if (index >= 0 && index < this.values.length) {
               this.values[index] = value;
            }

            return null;
         } else if (returnType == int.class && params.length == 0) {
            return this.values.length;
         } else if (method.getName().equals("toString")) {
            return "PrimeWorkbenchBrewingData";
         } else if (method.getName().equals("hashCode")) {
            return System.identityHashCode(proxy);
         } else if (method.getName().equals("equals")) {
            return proxy == args[0];
         } else {
            return returnType == boolean.class ? Boolean.FALSE : null;
         }
      }
   }

   /**
    * One per position: the two counters, the game time they last advanced, and a ContainerData
    * proxy over the same array.
    */
   private static final class DataHolder {
      private final int[] values = new int[2];
      /**
       * Long.MIN_VALUE marks that no tick has run yet, so the first m_38946_ at a new position
       * brews.
       */
      private long lastTick = Long.MIN_VALUE;
      private final ContainerData containerData = (ContainerData)Proxy.newProxyInstance(
         ContainerData.class.getClassLoader(),
         new Class[]{ContainerData.class},
         new PrimeWorkbenchBrewingMenu.DataHandler(this.values)
      );
   }
}
