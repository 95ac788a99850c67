/*
 * Runs the server side of the rift lantern GUI: each received packet's action is applied to the
 * lantern in the sender's chosen hand, and rift slots 1 to 5 are unlocked in order for experience
 * levels. The game and mod classes and members used here are looked up by reflection once in
 * ensure, and the results are kept in static fields that the other methods share. Unlock state
 * lives as boolean flags in the lantern's root tag, and messages to the player go out as colored
 * text through tell. Failures are swallowed, so a bad packet or a missing member ends the action
 * quietly instead of throwing.
 */
package com.galtalin.vault.riftlantern;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public final class RiftLanternSlotSystem {
    /**
     * Level cost per slot index, so slot 0 is free and slot 4, shown as Rift Slot 5, costs 10.
     */
    private static final int[] COSTS = new int[]{0, 5, 10, 5, 10, 5};
    /**
     * init marks that ensure has run, and ok holds whether its lookups succeeded.
     */
    private static boolean init = false;
    private static boolean ok = false;

    private static Class<?> packetClass, contextClass, serverPlayerClass, interactionHandClass;
    private static Class<?> itemStackClass, itemClass, riftLanternItemClass, riftDataClass;
    private static Class<?> portalLogicClass, closeMessageClass, compoundTagClass, componentClass;
    private static Class<?> mutableComponentClass, chatFormattingClass;

    private static Field packetAction, packetSlot, packetHand, packetName, expLevelField;
    private static Method contextGetSender, playerGetItemInHand, stackGetItem;
    private static Method dataRoot, dataSaveCurrent, dataHasPoint, dataSetActive, dataClearPoint, dataPointName;
    private static Method portalOpenFromLantern, closeMessageClose;
    private static Method tagGetBoolean, tagPutBoolean;
    private static Method playerGiveLevels, componentLiteral, mutableWithStyle, playerSendMessage;

    private static Object mainHand, offHand, fmtAqua, fmtRed, fmtGray;

    private RiftLanternSlotSystem() {}

    public static boolean isUnlocked(Object stackObj, int slot) {
        try {
            // Slot 0 and any negative slot count as unlocked without reading a tag.
            if (slot <= 0) return true;
            if (slot >= 6 || stackObj == null) return false;
            if (!ensure()) return slot <= 0;
            Object root = dataRoot.invoke(null, stackObj);
            // Reads the flag written by unlock, so slot 2 reads the key UnlockedSlot3 from the
            // root tag.
            return (Boolean) tagGetBoolean.invoke(root, key(slot));
        } catch (Throwable ignored) {
            return slot <= 0;
        }
    }

    public static int cost(int slot) {
        // Indexes outside the table cost 0, which lockLabel shows as UNLOCKED.
        return slot >= 0 && slot < COSTS.length ? COSTS[slot] : 0;
    }

    public static String lockLabel(int slot) {
        int cost = cost(slot);
        // For slot 2 this gives 10 XP Levels.
        return cost > 0 ? cost + " XP Levels" : "UNLOCKED";
    }

    public static void apply(Object packetObj, Object contextObj) {
        try {
            if (!ensure() || packetObj == null || contextObj == null) return;
            Object player = contextGetSender.invoke(contextObj);
            if (player == null) return;

            int hand = (Integer) packetHand.get(packetObj);
            // Hand 1 selects the off hand; every other value, including bad ones, falls back to
            // the main hand.
            Object handEnum = hand == 1 ? offHand : mainHand;
            Object stack = playerGetItemInHand.invoke(player, handEnum);
            if (stack == null) return;

            Object item = stackGetItem.invoke(stack);
            // The action goes ahead only when the held item is the rift lantern item.
            if (item == null || !riftLanternItemClass.isInstance(item)) return;

            int action = (Integer) packetAction.get(packetObj);
            int slot = (Integer) packetSlot.get(packetObj);
            String name = (String) packetName.get(packetObj);
            // Out-of-range slots are coerced to 0 rather than rejected, so they act on the first
            // slot.
            if (slot < 0 || slot >= 6) slot = 0;

            // Unlocking is handled before the lock check because it targets slots that are still
            // locked.
            if (action == 5) {
                unlock(player, stack, slot);
                return;
            }

            // Every other action, including closing with action 2, is refused when the given slot
            // is locked.
            if (!isUnlocked(stack, slot)) {
                tell(player, "Rift Slot " + (slot + 1) + " is locked.", fmtRed);
                return;
            }

            // Action 6 renames, 0 saves the player's current point with the name, 1 selects a
            // saved point, 2 closes, 3 clears, and 4 selects a point and opens a portal; any other
            // code does nothing.
            if (action == 6) {
                RiftLanternRenameHelper.rename(stack, slot, name);
            } else if (action == 0) {
                dataSaveCurrent.invoke(null, player, stack, slot, name);
            } else if (action == 1) {
                // Selecting an empty slot is ignored without a message, while action 4 tells the
                // player that the slot is empty.
                if ((Boolean) dataHasPoint.invoke(null, stack, slot)) {
                    dataSetActive.invoke(null, stack, slot);
                }
            } else if (action == 2) {
                closeMessageClose.invoke(null, player);
            } else if (action == 3) {
                dataClearPoint.invoke(null, stack, slot);
            } else if (action == 4) {
                if ((Boolean) dataHasPoint.invoke(null, stack, slot)) {
                    dataSetActive.invoke(null, stack, slot);
                    portalOpenFromLantern.invoke(null, player, stack);
                } else {
                    tell(player, "No Rift Point saved in Slot " + (slot + 1) + ".", fmtRed);
                }
            }
        } catch (Throwable ignored) {
        }
    }

    private static void unlock(Object player, Object stack, int slot) throws Exception {
        // Checks run in order: slot 0, already unlocked, earlier slots, then levels; the first
        // check that fails sends its message and stops.
        if (slot <= 0) {
            tell(player, "Rift Slot 1 is already unlocked.", fmtGray);
            return;
        }
        if (slot >= 6) return;

        if (isUnlocked(stack, slot)) {
            tell(player, "Rift Slot " + (slot + 1) + " is already unlocked.", fmtGray);
            return;
        }

        // Slots must be unlocked in sequence, so unlocking slot 3 needs slots 1 and 2 already
        // unlocked.
        for (int i = 1; i < slot; i++) {
            if (!isUnlocked(stack, i)) {
                tell(player, "Unlock previous Rift Slots first.", fmtRed);
                return;
            }
        }

        int cost = cost(slot);
        // When the level field could not be found, levels reads as 0 and every slot from 1 to 5
        // fails this check, since each costs more than 0.
        int levels = getLevels(player);
        if (levels < cost) {
            tell(player, "Need " + cost + " levels to unlock Rift Slot " + (slot + 1) + ".", fmtRed);
            return;
        }

        // Levels are always deducted through the experience level field.
        if (null != null) {
            playerGiveLevels.invoke(player, -cost);
        } else if (expLevelField != null) {
            // The new level is written directly, so a player at level 12 who unlocks slot 2 ends
            // at level 2.
            expLevelField.setInt(player, levels - cost);
        }
        Object root = dataRoot.invoke(null, stack);
        // The flag goes into the root tag so that isUnlocked reads it back on later calls.
        tagPutBoolean.invoke(root, key(slot), true);
        tell(player, "Rift Slot " + (slot + 1) + " unlocked.", fmtAqua);
    }

    private static int getLevels(Object player) throws Exception {
        if (expLevelField != null) return expLevelField.getInt(player);
        return 0;
    }

    private static String key(int slot) {
        // Keys are one-based, so slot 0 would map to UnlockedSlot1, though slot 0 is never looked
        // up.
        return "UnlockedSlot" + (slot + 1);
    }

    private static void tell(Object player, String text, Object color) {
        // Errors stay inside tell, so a failed message never aborts the caller's remaining steps.
        try {
            Object component = componentLiteral.invoke(null, text);
            Object styled = mutableWithStyle.invoke(component, color);
            playerSendMessage.invoke(player, styled, true);
        } catch (Throwable ignored) {
        }
    }

    private static boolean ensure() {
        // After the first call the cached result is returned, and because init is set before the
        // lookups, a failed lookup is never retried.
        if (init) return ok;
        init = true;
        try {
            ClassLoader cl = RiftLanternSlotSystem.class.getClassLoader();
            packetClass = Class.forName("com.galtalin.vault.riftlantern.RiftLanternNetworking$RiftLanternGuiPacket", false, cl);
            contextClass = Class.forName("net.minecraftforge.network.NetworkEvent$Context", false, cl);
            serverPlayerClass = Class.forName("net.minecraft.server.level.ServerPlayer", false, cl);
            interactionHandClass = Class.forName("net.minecraft.world.InteractionHand", false, cl);
            itemStackClass = Class.forName("net.minecraft.world.item.ItemStack", false, cl);
            itemClass = Class.forName("net.minecraft.world.item.Item", false, cl);
            riftLanternItemClass = Class.forName("com.galtalin.vault.item.RiftLanternItem", false, cl);
            riftDataClass = Class.forName("com.galtalin.vault.riftlantern.RiftLanternData", false, cl);
            portalLogicClass = Class.forName("com.galtalin.vault.riftlantern.RiftLanternPortalLogic", false, cl);
            closeMessageClass = Class.forName("com.galtalin.vault.riftlantern.RiftLanternCloseMessage", false, cl);
            compoundTagClass = Class.forName("net.minecraft.nbt.CompoundTag", false, cl);
            componentClass = Class.forName("net.minecraft.network.chat.Component", false, cl);
            mutableComponentClass = Class.forName("net.minecraft.network.chat.MutableComponent", false, cl);
            chatFormattingClass = Class.forName("net.minecraft.ChatFormatting", false, cl);

            packetAction = packetClass.getField("action");
            packetSlot = packetClass.getField("slot");
            packetHand = packetClass.getField("hand");
            packetName = packetClass.getField("name");

            contextGetSender = contextClass.getMethod("getSender");
            playerGetItemInHand = serverPlayerClass.getMethod("m_21120_", interactionHandClass);
            stackGetItem = itemStackClass.getMethod("m_41720_");
            mainHand = interactionHandClass.getField("MAIN_HAND").get(null);
            offHand = interactionHandClass.getField("OFF_HAND").get(null);

            dataRoot = riftDataClass.getMethod("root", itemStackClass);
            dataSaveCurrent = riftDataClass.getMethod("saveCurrent", serverPlayerClass, itemStackClass, int.class, String.class);
            dataHasPoint = riftDataClass.getMethod("hasPoint", itemStackClass, int.class);
            dataSetActive = riftDataClass.getMethod("setActive", itemStackClass, int.class);
            dataClearPoint = riftDataClass.getMethod("clearPoint", itemStackClass, int.class);
            dataPointName = riftDataClass.getMethod("pointName", itemStackClass, int.class);

            portalOpenFromLantern = portalLogicClass.getMethod("openFromLantern", serverPlayerClass, itemStackClass);
            closeMessageClose = closeMessageClass.getMethod("close", serverPlayerClass);

            tagGetBoolean = compoundTagClass.getMethod("m_128471_", String.class);
            tagPutBoolean = compoundTagClass.getMethod("m_128379_", String.class, boolean.class);

            componentLiteral = componentClass.getMethod("m_237113_", String.class);
            mutableWithStyle = mutableComponentClass.getMethod("m_130940_", chatFormattingClass);
            playerSendMessage = serverPlayerClass.getMethod("m_5661_", componentClass, boolean.class);

            // These two members are looked up in their own try blocks, so if either is absent,
            // ensure still succeeds and that member stays null.
            try { playerGiveLevels = serverPlayerClass.getMethod("m_6756_", int.class); } catch (Throwable ignored) {}
            try {
                Class<?> playerClass = Class.forName("net.minecraft.world.entity.player.Player", false, cl);
                expLevelField = playerClass.getDeclaredField("f_36078_");
                // setAccessible lets getInt and setInt in getLevels and unlock reach the field
                // even if it is not public.
                expLevelField.setAccessible(true);
            } catch (Throwable ignored) {}

            fmtAqua = chatFormattingClass.getField("AQUA").get(null);
            fmtRed = chatFormattingClass.getField("RED").get(null);
            fmtGray = chatFormattingClass.getField("GRAY").get(null);
            // ok is set only after every required lookup above has succeeded.
            ok = true;
            return true;
        } catch (Throwable ignored) {
            ok = false;
            return false;
        }
    }
}
