// Stand-in for the host class net.minecraftforge.event.entity.player.PlayerInteractEvent: a plain replacement, not the original.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.Cancelable;

/**
 * A player's click, posted before the game acts on it. When a listener cancels it, the game does
 * nothing more and answers with the cancellation result (PASS unless set).
 */
public class PlayerInteractEvent extends PlayerEvent {
    private final InteractionHand hand;
    private final BlockPos pos;
    private InteractionResult cancellationResult = InteractionResult.PASS;

    protected PlayerInteractEvent(Player player, InteractionHand hand, BlockPos pos) {
        super(player);
        this.hand = hand;
        this.pos = pos;
    }

    public InteractionHand getHand() {
        return hand;
    }

    /** The stack in the hand that clicked. */
    public ItemStack getItemStack() {
        return getEntity().m_21120_(hand);
    }

    /** The clicked block's position, or the player's own position for clicks not on a block. */
    public BlockPos getPos() {
        return pos;
    }

    public Level getLevel() {
        return getEntity().m_9236_();
    }

    public InteractionResult getCancellationResult() {
        return cancellationResult;
    }

    public void setCancellationResult(InteractionResult result) {
        this.cancellationResult = result;
    }

    /** Right-click with an item in the air. */
    @Cancelable
    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player, InteractionHand hand) {
            super(player, hand, player.m_20183_());
        }
    }

    /**
     * Right-click on a block. Besides cancelling, a listener may deny only the block's own use
     * (useBlock) or only the item's use on the block (useItem).
     */
    @Cancelable
    public static class RightClickBlock extends PlayerInteractEvent {
        private final BlockHitResult hitVec;
        private Event.Result useBlock = Event.Result.DEFAULT;
        private Event.Result useItem = Event.Result.DEFAULT;

        public RightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
            super(player, hand, pos);
            this.hitVec = hitVec;
        }

        public BlockHitResult getHitVec() {
            return hitVec;
        }

        public Event.Result getUseBlock() {
            return useBlock;
        }

        public void setUseBlock(Event.Result useBlock) {
            this.useBlock = useBlock;
        }

        public Event.Result getUseItem() {
            return useItem;
        }

        public void setUseItem(Event.Result useItem) {
            this.useItem = useItem;
        }
    }

    /** Left-click on a block (the start of breaking it). */
    @Cancelable
    public static class LeftClickBlock extends PlayerInteractEvent {
        private final Action action;

        public LeftClickBlock(Player player, BlockPos pos, Action action) {
            super(player, InteractionHand.MAIN_HAND, pos);
            this.action = action;
        }

        public Action getAction() {
            return action;
        }

        /** Which part of a block break the click is: its start or its end. */
        public enum Action {
            START, STOP
        }
    }

    /** Right-click on an entity, after EntityInteractSpecific. */
    @Cancelable
    public static class EntityInteract extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteract(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.m_20183_());
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }

    /** Right-click on an entity at a point of its box; posted first. */
    @Cancelable
    public static class EntityInteractSpecific extends PlayerInteractEvent {
        private final Entity target;

        public EntityInteractSpecific(Player player, InteractionHand hand, Entity target) {
            super(player, hand, target.m_20183_());
            this.target = target;
        }

        public Entity getTarget() {
            return target;
        }
    }
}
