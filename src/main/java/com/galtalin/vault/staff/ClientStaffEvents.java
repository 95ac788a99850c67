/*
 * Client-side handling of the rift-step state kept in ClientRiftState. While that state is active
 * the tick handlers keep a movement flag on the local player set to true, and rendering of the
 * held item and the local player model is cancelled. appliedRiftNoPhysics remembers that this
 * class set the flag, so the flag is reset only once the rift ends. The private helpers build a
 * yaw-relative movement vector from the movement keys and test boxes against block collision
 * shapes and against Blocks.f_50752_.
 */
package com.galtalin.vault.staff;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class ClientStaffEvents {
    /**
     * Guards the reset in clientTick so the flag is cleared only once, on the first tick after the
     * rift ends, and only if this class had set it.
     */
    private static boolean appliedRiftNoPhysics;

    private ClientStaffEvents() {}

    @SubscribeEvent
    public static void clientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Nothing is done until both a local player and a client level exist, such as on the title
        // screen.
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            return;
        }

        if (ClientRiftState.isActive()) {
            mc.f_91074_.f_19794_ = true;
            appliedRiftNoPhysics = true;
        } else if (appliedRiftNoPhysics) {
            mc.f_91074_.f_19794_ = false;
            appliedRiftNoPhysics = false;
        }
    }

    @SubscribeEvent
    public static void keepRiftNoPhysics(LivingEvent.LivingTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Runs after the player's tick resets the flag and before it moves.
        if (ClientRiftState.isActive() && mc.f_91074_ != null && event.getEntity() == mc.f_91074_) {
            mc.f_91074_.f_19794_ = true;
            appliedRiftNoPhysics = true;
        }
    }

    /**
     * Forward, strafe and vertical come from opposing key pairs, so holding both keys of a pair
     * cancels to zero.
     */
    private static void phaseClientMovement(Minecraft mc) {
        int forward = 0;
        int strafe = 0;
        double vertical = 0.0D;
        if (mc.f_91066_.f_92085_.m_90857_()) forward++;
        if (mc.f_91066_.f_92087_.m_90857_()) forward--;
        if (mc.f_91066_.f_92086_.m_90857_()) strafe++;
        if (mc.f_91066_.f_92088_.m_90857_()) strafe--;
        if (mc.f_91066_.f_92089_.m_90857_()) vertical += 0.24D;
        if (mc.f_91066_.f_92090_.m_90857_()) vertical -= 0.24D;
        // With no input the horizontal velocity is zeroed and the vertical part kept, which stops
        // sideways drift.
        if (forward == 0 && strafe == 0 && vertical == 0.0D) {
            Vec3 delta = mc.f_91074_.m_20184_();
            mc.f_91074_.m_20334_(0.0D, delta.f_82480_, 0.0D);
            return;
        }

        double yawRadians = Math.toRadians(mc.f_91074_.m_146908_());
        // Turns the yaw angle into a flat forward unit vector; side is that vector rotated a
        // quarter turn in the horizontal plane.
        Vec3 look = new Vec3(-Mth.m_14031_((float) yawRadians), 0.0D, Mth.m_14089_((float) yawRadians));
        Vec3 side = new Vec3(look.f_82481_, 0.0D, -look.f_82479_);
        Vec3 horizontal = look.m_82490_(forward).m_82549_(side.m_82490_(strafe));
        // Normalising before scaling keeps diagonals from being faster: forward plus strafe has
        // length √2, but both a single key and the diagonal end at length 0.34.
        if (horizontal.m_82556_() > 1.0E-4D) {
            horizontal = horizontal.m_82541_().m_82490_(0.34D);
        }
        Vec3 move = horizontal.m_82520_(0.0D, vertical, 0.0D);
        if (move.m_82556_() <= 1.0E-4D) {
            return;
        }

        AABB currentBox = mc.f_91074_.m_20191_();
        AABB nextBox = currentBox.m_82383_(move);
        // Any overlap with Blocks.f_50752_ at the target box cancels the whole move, vertical part
        // included.
        if (intersectsClientBedrock(mc, nextBox)) {
            return;
        }

        boolean currentlyInsideSolid = intersectsClientSolidNonBedrock(mc, currentBox);
        boolean nextInsideSolid = intersectsClientSolidNonBedrock(mc, nextBox);
        // The move is applied directly only in the listed collision or inside-solid cases;
        // otherwise the player's normal movement is left as it is.
        if (mc.f_91074_.f_19862_ || currentlyInsideSolid || nextInsideSolid) {
            Vec3 next = mc.f_91074_.m_20182_().m_82549_(move);
            mc.f_91074_.m_20256_(move);
            mc.f_91074_.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        }
    }

    private static boolean intersectsClientSolidNonBedrock(Minecraft mc, AABB box) {
        // The scan covers every block cell from the box's minimum corner to its maximum corner,
        // both inclusive.
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);
                    BlockState state = mc.f_91073_.m_8055_(pos);
                    // Cells rejected by the first check and Blocks.f_50752_ cells are skipped; the
                    // latter are handled by intersectsClientBedrock.
                    if (state.m_60795_() || state.m_60713_(Blocks.f_50752_)) {
                        continue;
                    }
                    if (collisionShapeIntersects(mc.f_91073_, pos, state, box)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * The shape's boxes are in block-local coordinates, so each one is offset by the block
     * position before it is compared with the world-space box.
     */
    private static boolean collisionShapeIntersects(Level level, BlockPos pos, BlockState state, AABB box) {
        VoxelShape shape = state.m_60812_(level, pos);
        if (shape.m_83281_()) {
            return false;
        }
        for (AABB localBox : shape.m_83299_()) {
            AABB worldBox = localBox.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            if (worldBox.m_82381_(box)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Unlike the solid check, this matches on block identity alone and never looks at collision
     * shapes.
     */
    private static boolean intersectsClientBedrock(Minecraft mc, AABB box) {
        BlockPos min = BlockPos.m_274561_(box.f_82288_, box.f_82289_, box.f_82290_);
        BlockPos max = BlockPos.m_274561_(box.f_82291_, box.f_82292_, box.f_82293_);
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = min.m_123341_(); x <= max.m_123341_(); x++) {
            for (int y = min.m_123342_(); y <= max.m_123342_(); y++) {
                for (int z = min.m_123343_(); z <= max.m_123343_(); z++) {
                    pos.m_122178_(x, y, z);
                    if (mc.f_91073_.m_8055_(pos).m_60713_(Blocks.f_50752_)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @SubscribeEvent
    public static void renderRiftOverlay(RenderGuiOverlayEvent.Post event) {
    }

    @SubscribeEvent
    public static void hideHeldItemWhileRifting(RenderHandEvent event) {
        if (ClientRiftState.isActive()) {
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void hideLocalPlayerModelWhileRifting(RenderPlayerEvent.Pre event) {
        Minecraft mc = Minecraft.m_91087_();
        if (ClientRiftState.isActive() && mc.f_91074_ != null && event.getEntity() == mc.f_91074_) {
            event.setCanceled(true);
        }
    }
}
