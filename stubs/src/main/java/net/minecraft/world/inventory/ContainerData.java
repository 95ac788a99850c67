// Stand-in for the host class net.minecraft.world.inventory.ContainerData: a plain replacement, not the original.
package net.minecraft.world.inventory;

/** A fixed number of int values a menu syncs to the client (progress bars, modes). */
public interface ContainerData {
    // get
    int m_6413_(int index);

    // set
    void m_8050_(int index, int value);

    // getCount
    int m_6499_();
}
