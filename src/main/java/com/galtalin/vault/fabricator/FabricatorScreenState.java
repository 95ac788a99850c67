/*
 * Static copy of the fabricator screen's search query, mod filter and three scroll offsets, kept
 * between screen instances.
 */
package com.galtalin.vault.fabricator;

final class FabricatorScreenState {
    static String query = "";
    static String modFilter = FabricatorTabs.VAULT;
    static int scroll = 0;
    static int reqScroll = 0;
    static int modDropdownScroll = 0;
    private FabricatorScreenState() {}
}
