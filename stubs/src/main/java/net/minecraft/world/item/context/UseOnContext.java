// Stand-in for the host class net.minecraft.world.item.context.UseOnContext: a plain replacement, not the original.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/** A right-click of an item on a block: who, with which hand and stack, where it hit. */
public class UseOnContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack itemStack;
    private final BlockHitResult hitResult;

    public UseOnContext(Level level, Player player, InteractionHand hand, ItemStack itemStack, BlockHitResult hitResult) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.itemStack = itemStack;
        this.hitResult = hitResult;
    }

    protected final BlockHitResult getHitResult() {
        return hitResult;
    }

    // getClickedPos
    public BlockPos m_8083_() {
        return hitResult.m_82425_();
    }

    // getClickLocation
    public Vec3 m_43720_() {
        return hitResult.m_82450_();
    }

    // getItemInHand
    public ItemStack m_43722_() {
        return itemStack;
    }

    // getPlayer (may be null)
    public Player m_43723_() {
        return player;
    }

    // getHand
    public InteractionHand m_43724_() {
        return hand;
    }

    // getLevel
    public Level m_43725_() {
        return level;
    }
}
