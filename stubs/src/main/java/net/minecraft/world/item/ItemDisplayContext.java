// Stand-in for the host class net.minecraft.world.item.ItemDisplayContext: a plain replacement, not the original.
package net.minecraft.world.item;

/** Where an item is being drawn; each context has a fixed byte id. */
public enum ItemDisplayContext {
    NONE(0),
    THIRD_PERSON_LEFT_HAND(1),
    THIRD_PERSON_RIGHT_HAND(2),
    FIRST_PERSON_LEFT_HAND(3),
    FIRST_PERSON_RIGHT_HAND(4),
    HEAD(5),
    GUI(6),
    GROUND(7),
    FIXED(8);

    private final byte id;

    ItemDisplayContext(int id) {
        this.id = (byte) id;
    }

    // getId
    public byte m_269462_() {
        return id;
    }
}
