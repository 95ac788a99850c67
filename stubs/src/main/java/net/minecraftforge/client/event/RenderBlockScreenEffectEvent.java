// Stand-in for the host class net.minecraftforge.client.event.RenderBlockScreenEffectEvent: a plain replacement, not the original.
package net.minecraftforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

/** Posted before the screen overlay of the block the camera is inside is drawn; cancelling skips it. */
@Cancelable
public class RenderBlockScreenEffectEvent extends Event {
    private final BlockState blockState;

    public RenderBlockScreenEffectEvent(Player player, PoseStack poseStack, BlockState blockState) {
        this.blockState = blockState;
    }

    public BlockState getBlockState() {
        return blockState;
    }
}
