/*
 * Holds one screen's last clicked row, or -1 before any click, with its time.
 */
package com.galtalin.vault.riftlantern;

final class RiftLanternScreenEditState {
    int lastClickRow = -1;
    long lastClickAt = 0L;
}
