// Stand-in for the host class net.minecraft.world.item.context.BlockPlaceContext: a plain replacement, not the original.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * A use that places a block: the block goes on the face next to the clicked block. The clicked
 * block itself is replaced only when replaceClicked is set.
 */
public class BlockPlaceContext extends UseOnContext {
    private BlockPos relativePos;
    private boolean replaceClicked;

    public BlockPlaceContext(UseOnContext context) {
        super(context.m_43725_(), context.m_43723_(), context.m_43724_(), context.m_43722_(), context.getHitResult());
        this.relativePos = getHitResult().m_82425_().m_121945_(getHitResult().getDirection());
        // the clicked block is replaced itself when it allows it (grass, snow layers...)
        this.replaceClicked = m_43725_().m_8055_(getHitResult().m_82425_()).m_60629_(this);
    }

    // getClickedPos: where the block will go
    @Override
    public BlockPos m_8083_() {
        return replaceClicked ? super.m_8083_() : relativePos;
    }

    // canPlace: the target position holds a block that may be replaced
    public boolean m_7059_() {
        return replaceClicked || m_43725_().m_8055_(m_8083_()).m_60629_(this);
    }

    // getHorizontalDirection: the direction the placing player faces, north without a player
    public Direction m_8125_() {
        if (m_43723_() == null) {
            return Direction.NORTH;
        }
        // quarter turns of the player's yaw: 0 south, 1 west, 2 north, 3 east
        return Direction.m_122407_((int) Math.floor(m_43723_().m_146908_() / 90.0D + 0.5D) & 3);
    }
}
