package com.galtalin.vault.riftlantern;

import java.lang.reflect.Field;

public final class RiftLanternRenameCommit {

    private RiftLanternRenameCommit() {
    }

    /**
     * Commits the draft name to the slot only while the screen's name box is focused; otherwise
     * it does nothing. The name is written into the local stack at once and sent to the server as
     * action 6, the rename the screen's own send() never passes on. The screen's "nameFocused"
     * and "hand" fields are read by reflection, and any failure is swallowed.
     */
    public static void commitIfEditing(Object screen, Object stackObject, int slot, String draft) {
        try {
            if (screen == null || !((Boolean) field(screen, "nameFocused"))) {
                return;
            }

            RiftLanternRenameHelper.rename(stackObject, slot, draft);

            // The packet encodes the hand as 1 for the off hand and 0 otherwise.
            int hand = "OFF_HAND".equals(String.valueOf(field(screen, "hand"))) ? 1 : 0;
            RiftLanternNetworking.sendToServer(new RiftLanternNetworking.RiftLanternGuiPacket(6, slot, hand, RiftLanternRenameHelper.clean(draft, slot)));
        } catch (Throwable ignored) {
        }
    }

    private static Object field(Object target, String name) throws Exception {
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }
}
