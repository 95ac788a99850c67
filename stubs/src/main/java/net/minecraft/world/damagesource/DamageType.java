// Stand-in for the host class net.minecraft.world.damagesource.DamageType: a plain replacement, not the original.
package net.minecraft.world.damagesource;

/** A kind of damage; its message id names it in death messages ("fall", "inWall", "player"...). */
public class DamageType {
    private final String msgId;

    public DamageType(String msgId) {
        this.msgId = msgId;
    }

    public String m_269073_() { return msgId; } // msgId

    @Override
    public String toString() { return "DamageType[" + msgId + "]"; }
}
