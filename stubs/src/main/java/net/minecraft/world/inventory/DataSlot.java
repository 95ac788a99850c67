// Stand-in for the host class net.minecraft.world.inventory.DataSlot: a plain replacement, not the original.
package net.minecraft.world.inventory;

/** One synced int of a menu; remembers the last value it reported so changes can be detected. */
public abstract class DataSlot {
    private int prevValue;

    // get
    public abstract int m_6501_();

    // set
    public abstract void m_6422_(int value);

    // checkAndClearUpdateFlag: true when the value changed since the last check
    public boolean m_39409_() {
        int value = m_6501_();
        boolean changed = value != prevValue;
        prevValue = value;
        return changed;
    }

    /** Stand-in helper: a value the slot holds itself, starting at initial. */
    static DataSlot holding(int initial) {
        return new DataSlot() {
            private int value = initial;

            @Override
            public int m_6501_() {
                return value;
            }

            @Override
            public void m_6422_(int value) {
                this.value = value;
            }
        };
    }

    // forContainer: the index-th value of a ContainerData
    public static DataSlot m_39401_(ContainerData data, int index) {
        return new DataSlot() {
            @Override
            public int m_6501_() {
                return data.m_6413_(index);
            }

            @Override
            public void m_6422_(int value) {
                data.m_8050_(index, value);
            }
        };
    }
}
