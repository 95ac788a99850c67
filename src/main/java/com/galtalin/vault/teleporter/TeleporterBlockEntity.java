/*
 * Drives a linked pair of teleporter pads through a server-side state machine that squeezes a
 * player on one pad and moves them to the other. The static tick method runs one pad per call. An
 * idle pad whose partner links back and is also idle starts CHARGING when a player stands inside
 * it. CLOSING then mirrors each step onto the partner, and finishDeparture moves the player and
 * hands them to the partner as its arrivalTraveler. Both pads end up passing through
 * CLOSED_COOLDOWN and OPENING back to IDLE, and every change calls sync so the client can read the
 * compression flag and traveler id.
 */
package com.galtalin.vault.teleporter;

import com.galtalin.vault.registry.KubeJsSounds;
import com.galtalin.vault.starter.StarterRuntime;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class TeleporterBlockEntity extends BlockEntity {
    /**
     * Values 0 to 7 (CHARGING is declared further down) are the states tick branches on; any other
     * stored value reaches the idle path, where isPairReady rejects it.
     */
    public static final int IDLE = 0;
    public static final int CLOSING = 1;
    public static final int OPENING = 2;
    public static final int CLOSED_COOLDOWN = 3;
    public static final int ARRIVAL_WAIT = 4;
    public static final int ARRIVAL_CLOSING = 5;
    public static final int PRE_ARRIVAL_CLOSING = 6;
    /**
     * Number of ticks a full close or open takes; in the closing and opening states animationTick
     * runs from 0 (open) to this value (shut).
     */
    public static final int ANIMATION_TICKS = 5;

    /**
     * Ticks a pad stays shut after a departure, or after closing behind an arrival, counted down
     * once per tick in CLOSED_COOLDOWN.
     */
    private static final int COOLDOWN_TICKS = 100;
    /**
     * Added to the partner's block Y, so the target point sits slightly above its base.
     */
    private static final double DESTINATION_Y_OFFSET = 0.1D;

    /**
     * The partner position below is only used while linked is true, and a pair only runs when the
     * partner links back to this pad.
     */
    private boolean linked;
    private int linkX;
    private int linkY;
    private int linkZ;
    private int animationState;
    /**
     * Counts up while closing, down while opening, and also counts the CHARGING delay up to 7.
     */
    private int animationTick;
    private int cooldown;
    private boolean compressionActive;
    /**
     * Entity id of the player the client should squash at this pad; -1 means none.
     */
    private int compressionTravelerId = -1;

    /**
     * The player references and the hold counter are not written to the tag. A freshly loaded pad
     * therefore starts with both references null, which sends CHARGING and CLOSING to their
     * traveler == null branches and ends ARRIVAL_WAIT on its next tick.
     */
    private transient ServerPlayer traveler;
    private transient ServerPlayer arrivalTraveler;
    /**
     * Ticks since the partner last refreshed this pad's PRE_ARRIVAL_CLOSING step;
     * prepareIncomingStep zeroes it.
     */
    private transient int preArrivalHoldTicks;

    public TeleporterBlockEntity(BlockPos pos, BlockState state) {
        super(TeleporterBootstrap.TELEPORTER_BLOCK_ENTITY.get(), pos, state);
    }

    public static final int CHARGING = 7;

    /**
     * Each call handles at most one state and returns, so a pad never moves through two states in
     * one tick; only the final idle path looks for a new traveler.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, TeleporterBlockEntity teleporter) {
        if (level == null || level.f_46443_) {
            return;
        }
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }

        // CHARGING waits 7 ticks before closing starts; a missing traveler cancels it into OPENING
        // through resetAnimation.
        if (teleporter.animationState == CHARGING) {
            if (teleporter.traveler == null) {
                teleporter.resetAnimation();
                return;
            }
            teleporter.animationTick++;
            if (teleporter.animationTick >= 7) {
                teleporter.animationState = CLOSING;
                teleporter.animationTick = 0;
                teleporter.compressionActive = true;
                teleporter.sync();
                // Progress 0 already puts the partner into PRE_ARRIVAL_CLOSING, so both pads shut
                // in step.
                teleporter.syncPreparedDestination(serverLevel, 0);
            }
            return;
        }

        if (teleporter.animationState == CLOSING) {
            if (teleporter.traveler == null) {
                // The half-closed partner is reopened first, then this pad reopens from fully
                // shut.
                teleporter.releasePreparedDestination(serverLevel);
                teleporter.resetAnimation();
                return;
            }
            teleporter.animationTick++;
            teleporter.sync();
            // Each call also zeroes the partner's hold counter, which keeps the partner from
            // timing out while closing continues.
            teleporter.syncPreparedDestination(serverLevel, teleporter.animationTick);
            // Example: the first CLOSING tick gives step 1, and the fifth reaches 5 and departs.
            if (teleporter.animationTick >= ANIMATION_TICKS) {
                teleporter.finishDeparture(serverLevel);
            }
            return;
        }

        if (teleporter.animationState == PRE_ARRIVAL_CLOSING) {
            // With no refresh from the partner, the eleventh tick (more than 10) reopens the pad
            // from whatever step it had reached.
            teleporter.preArrivalHoldTicks++;
            if (teleporter.preArrivalHoldTicks > 10) {
                teleporter.animationState = OPENING;
                teleporter.compressionActive = false;
                teleporter.preArrivalHoldTicks = 0;
                teleporter.sync();
            }
            return;
        }

        if (teleporter.animationState == OPENING) {
            // At 0, a pad still holding an arrival waits for it to leave, and any other pad goes
            // idle.
            teleporter.animationTick--;
            if (teleporter.animationTick <= 0) {
                teleporter.animationTick = 0;
                teleporter.animationState = teleporter.arrivalTraveler != null ? ARRIVAL_WAIT : IDLE;
                teleporter.compressionActive = false;
            }
            teleporter.sync();
            return;
        }

        if (teleporter.animationState == CLOSED_COOLDOWN) {
            // Starting from COOLDOWN_TICKS, the hundredth decrement reaches 0, and that same tick
            // switches to OPENING from fully shut.
            if (teleporter.cooldown > 0) {
                teleporter.cooldown--;
                teleporter.m_6596_();
            }
            if (teleporter.cooldown <= 0) {
                teleporter.cooldown = 0;
                teleporter.animationState = OPENING;
                teleporter.animationTick = ANIMATION_TICKS;
                teleporter.compressionActive = false;
                teleporter.sync();
            }
            return;
        }

        if (teleporter.animationState == ARRIVAL_WAIT) {
            // The wait ends when the reference is null, fails the m_6084_ check or is outside the
            // pad volume; the pad then closes behind the player.
            if (teleporter.arrivalTraveler == null || !teleporter.arrivalTraveler.m_6084_()
                || !isInside(teleporter.arrivalTraveler, pos)) {
                teleporter.arrivalTraveler = null;
                teleporter.animationState = ARRIVAL_CLOSING;
                teleporter.animationTick = 0;
                teleporter.compressionActive = false;
                teleporter.sync();
            }
            return;
        }

        if (teleporter.animationState == ARRIVAL_CLOSING) {
            teleporter.animationTick++;
            teleporter.sync();
            // After closing behind an arrival, the pad also serves a full cooldown before
            // reopening.
            if (teleporter.animationTick >= ANIMATION_TICKS) {
                teleporter.animationTick = ANIMATION_TICKS;
                teleporter.animationState = CLOSED_COOLDOWN;
                teleporter.cooldown = COOLDOWN_TICKS;
                teleporter.sync();
            }
            return;
        }

        // Only pads in IDLE or an unknown state get here; both the link check and isPairReady must
        // pass before any player is scanned.
        if (!teleporter.linked) {
            return;
        }
        if (!teleporter.isPairReady(serverLevel)) {
            return;
        }

        List<ServerPlayer> players = serverLevel.m_6907_();
        if (players == null || players.isEmpty()) {
            return;
        }
        // The first player in the level's list who is inside the volume becomes the traveler; the
        // rest are ignored this tick.
        for (ServerPlayer inside : players) {
            if (inside != null && isInside(inside, pos)) {
                teleporter.traveler = inside;
                // Kept as an entity id so the client can match the rendered player.
                teleporter.compressionTravelerId = inside.m_19879_();
                teleporter.animationState = CHARGING;
                teleporter.animationTick = 0;
                teleporter.cooldown = 0;
                teleporter.compressionActive = false;
                teleporter.sync();
                teleporter.playPairSound(serverLevel);
                return;
            }
        }
    }

    /**
     * True only when both pads are idle with no cooldown, the block at the link position is a
     * teleporter linked back here, and the partner holds no traveler or arrival. A missing or
     * mislinked partner just returns false here and does not unlink.
     */
    private boolean isPairReady(ServerLevel serverLevel) {
        if (!linked || animationState != IDLE || cooldown > 0) {
            return false;
        }
        BlockEntity linkedBlockEntity = serverLevel.m_7702_(new BlockPos(linkX, linkY, linkZ));
        if (!(linkedBlockEntity instanceof TeleporterBlockEntity linkedTeleporter) || !linkedTeleporter.isLinkedBackTo(f_58858_)) {
            return false;
        }
        return linkedTeleporter.animationState == IDLE
            && linkedTeleporter.cooldown <= 0
            && linkedTeleporter.traveler == null
            && linkedTeleporter.arrivalTraveler == null;
    }

    /**
     * Checks the player against a box around the block centre. The values compared with the X and
     * Z centres must each be within 0.62, and the one compared with base Y must lie from 0.35
     * below to 2.5 above it. Example: for a pad at (10, 64, 20), X may range from 9.88 to 11.12
     * and Y from 63.65 to 66.5.
     */
    private static boolean isInside(ServerPlayer player, BlockPos pos) {
        double minX = pos.m_123341_() + 0.5D;
        double minY = pos.m_123342_();
        double minZ = pos.m_123343_() + 0.5D;
        return Math.abs(player.m_20185_() - minX) <= 0.62D
            && Math.abs(player.m_20189_() - minZ) <= 0.62D
            && player.m_20186_() >= minY - 0.35D
            && player.m_20186_() <= minY + 2.5D;
    }

    /**
     * Acts only when the partner links back to this pad; it passes on the traveler's entity id (or
     * -1) so the partner squashes the same player.
     */
    private void syncPreparedDestination(ServerLevel serverLevel, int progress) {
        if (!linked || serverLevel == null) {
            return;
        }
        BlockEntity linkedBlockEntity = serverLevel.m_7702_(new BlockPos(linkX, linkY, linkZ));
        if (linkedBlockEntity instanceof TeleporterBlockEntity linkedTeleporter && linkedTeleporter.isLinkedBackTo(f_58858_)) {
            if (traveler != null) {
                linkedTeleporter.compressionTravelerId = traveler.m_19879_();
            } else {
                linkedTeleporter.compressionTravelerId = -1;
            }
            linkedTeleporter.prepareIncomingStep(progress);
        }
    }

    /**
     * The step is clamped to 0..ANIMATION_TICKS, and compression is flagged only when fully shut:
     * 7 becomes 5 and sets the flag, while 3 leaves it false. Zeroing preArrivalHoldTicks is what
     * stops the hold timeout while refreshes keep coming.
     */
    private void prepareIncomingStep(int progress) {
        int clamped = progress;
        if (clamped < 0) {
            clamped = 0;
        }
        if (clamped > ANIMATION_TICKS) {
            clamped = ANIMATION_TICKS;
        }
        animationState = PRE_ARRIVAL_CLOSING;
        animationTick = clamped;
        cooldown = 0;
        compressionActive = clamped >= ANIMATION_TICKS;
        preArrivalHoldTicks = 0;
        sync();
    }

    /**
     * Only a partner still in PRE_ARRIVAL_CLOSING is reopened; animationTick is kept, so OPENING
     * runs back from the step it had reached.
     */
    private void releasePreparedDestination(ServerLevel serverLevel) {
        if (!linked || serverLevel == null) {
            return;
        }
        BlockEntity linkedBlockEntity = serverLevel.m_7702_(new BlockPos(linkX, linkY, linkZ));
        if (linkedBlockEntity instanceof TeleporterBlockEntity linkedTeleporter && linkedTeleporter.isLinkedBackTo(f_58858_)) {
            if (linkedTeleporter.animationState != PRE_ARRIVAL_CLOSING) {
                return;
            }
            linkedTeleporter.animationState = OPENING;
            linkedTeleporter.cooldown = 0;
            linkedTeleporter.compressionActive = false;
            linkedTeleporter.preArrivalHoldTicks = 0;
            linkedTeleporter.sync();
        }
    }

    /**
     * traveler is cleared first, so every exit from here leaves the pad without one. A gone or
     * mislinked partner makes this pad unlink and leaves the player where they are.
     */
    private void finishDeparture(ServerLevel serverLevel) {
        ServerPlayer departingPlayer = traveler;
        traveler = null;
        if (departingPlayer == null || !linked) {
            resetAnimation();
            return;
        }

        BlockEntity linkedBlockEntity = serverLevel.m_7702_(new BlockPos(linkX, linkY, linkZ));
        if (!(linkedBlockEntity instanceof TeleporterBlockEntity linkedTeleporter) || !linkedTeleporter.isLinkedBackTo(f_58858_)) {
            unlink();
            return;
        }

        // The partner then goes straight to OPENING from fully shut with compression still on, so
        // its client unsquashes the arriving player as it opens; arrivalTraveler makes it stop in
        // ARRIVAL_WAIT.
        linkedTeleporter.prepareIncomingStep(ANIMATION_TICKS);
        linkedTeleporter.arrivalTraveler = departingPlayer;
        linkedTeleporter.animationState = OPENING;
        linkedTeleporter.animationTick = ANIMATION_TICKS;
        linkedTeleporter.cooldown = 0;
        linkedTeleporter.compressionActive = true;
        linkedTeleporter.preArrivalHoldTicks = 0;
        linkedTeleporter.sync();

        // The partner's state is set before the move; the target is the partner block's X and Z
        // centre at DESTINATION_Y_OFFSET above its base.
        StarterRuntime.teleport(departingPlayer, linkX + 0.5D, linkY + DESTINATION_Y_OFFSET, linkZ + 0.5D);
        serverLevel.m_5594_(null, f_58858_, KubeJsSounds.TELEPORTER_CLOSE_TAIL.get(), SoundSource.BLOCKS, 0.85F, 1.0F);
        serverLevel.m_5594_(null, new BlockPos(linkX, linkY, linkZ), KubeJsSounds.TELEPORTER_CLOSE_TAIL.get(), SoundSource.BLOCKS, 0.85F, 1.0F);
        StarterRuntime.velocity(departingPlayer, 0.0D, 0.0D, 0.0D);
        StarterRuntime.resetFallDistance(departingPlayer);

        // This pad shuts for the full cooldown, then returns through OPENING to IDLE because it
        // holds no arrival.
        animationState = CLOSED_COOLDOWN;
        animationTick = ANIMATION_TICKS;
        cooldown = COOLDOWN_TICKS;
        compressionActive = false;
        sync();
    }

    /**
     * Drops both player references and reopens from fully shut, so the shape animates open rather
     * than jumping; the link is kept.
     */
    private void resetAnimation() {
        traveler = null;
        arrivalTraveler = null;
        animationState = OPENING;
        animationTick = ANIMATION_TICKS;
        cooldown = 0;
        compressionActive = false;
        preArrivalHoldTicks = 0;
        sync();
    }

    /**
     * Sets only this pad's side; the pair works once the other pad is linked back here too.
     */
    public void linkTo(BlockPos pos) {
        linked = true;
        linkX = pos.m_123341_();
        linkY = pos.m_123342_();
        linkZ = pos.m_123343_();
        sync();
    }

    /**
     * Returns straight to IDLE at step 0 with no animation; the partner is left as it is.
     */
    public void unlink() {
        linked = false;
        animationState = IDLE;
        animationTick = 0;
        cooldown = 0;
        traveler = null;
        arrivalTraveler = null;
        compressionActive = false;
        preArrivalHoldTicks = 0;
        sync();
    }

    public boolean isLinked() {
        return linked;
    }

    public int getLinkX() {
        return linkX;
    }

    public int getLinkY() {
        return linkY;
    }

    public int getLinkZ() {
        return linkZ;
    }

    public int getAnimationState() {
        return animationState;
    }

    public int getAnimationTick() {
        return animationTick;
    }

    public boolean isCompressionActive() {
        return compressionActive;
    }

    /**
     * Returns 5 while shut in cooldown, the clamped animationTick in the four moving states, and 0
     * otherwise (IDLE, CHARGING, ARRIVAL_WAIT).
     */
    public int getShapeStep() {
        if (this.animationState == CLOSED_COOLDOWN) {
            return ANIMATION_TICKS;
        }
        if (this.animationState == CLOSING || this.animationState == OPENING
            || this.animationState == ARRIVAL_CLOSING || this.animationState == PRE_ARRIVAL_CLOSING) {
            int step = this.animationTick;
            if (step < 0) {
                step = 0;
            }
            if (step > ANIMATION_TICKS) {
                step = ANIMATION_TICKS;
            }
            return step;
        }
        return 0;
    }

    public boolean isLinkedBackTo(BlockPos pos) {
        return linked && pos != null && linkX == pos.m_123341_() && linkY == pos.m_123342_() && linkZ == pos.m_123343_();
    }

    /**
     * Gives a 0..1 closing amount between ticks: closing states add partialTick and OPENING
     * subtracts it. Example: tick 2 with 0.5 gives 0.5 while closing, and tick 3 with 0.5 gives
     * 0.5 while opening.
     */
    public float animationProgress(float partialTick) {
        if (animationState == CLOSING || animationState == ARRIVAL_CLOSING || animationState == PRE_ARRIVAL_CLOSING) {
            return Math.min(1.0F, (animationTick + partialTick) / ANIMATION_TICKS);
        }
        if (animationState == OPENING) {
            return Math.max(0.0F, (animationTick - partialTick) / ANIMATION_TICKS);
        }
        if (animationState == CLOSED_COOLDOWN) {
            return 1.0F;
        }
        return 0.0F;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        // These keys must match the reader below one for one.
        super.m_183515_(tag);
        tag.m_128379_("Linked", linked);
        tag.m_128405_("LinkX", linkX);
        tag.m_128405_("LinkY", linkY);
        tag.m_128405_("LinkZ", linkZ);
        tag.m_128405_("AnimState", animationState);
        tag.m_128405_("AnimTick", animationTick);
        tag.m_128405_("Cooldown", cooldown);
        tag.m_128379_("CompressionActive", compressionActive);
        tag.m_128405_("CompressionTravelerId", compressionTravelerId);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        linked = tag.m_128471_("Linked");
        linkX = tag.m_128451_("LinkX");
        linkY = tag.m_128451_("LinkY");
        linkZ = tag.m_128451_("LinkZ");
        animationState = tag.m_128451_("AnimState");
        animationTick = tag.m_128451_("AnimTick");
        cooldown = tag.m_128451_("Cooldown");
        compressionActive = tag.m_128471_("CompressionActive");
        compressionTravelerId = tag.m_128451_("CompressionTravelerId");
    }

    /**
     * The update tag is the parent tag filled by the same writer, so the client gets every
     * persisted field, including the compression flag and traveler id.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag);
        return tag;
    }

    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        // Returns getUpdatePacket through a raw cast to fit the overridden return type.
        return (Packet) getUpdatePacket();
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // A received tag goes through the same reader used for loading.
        m_142466_(tag);
    }

    /**
     * Every state change in this class ends here; the block-update call with flag 3 runs only when
     * the level is set and its f_46443_ flag is false.
     */
    public void sync() {
        m_6596_();
        if (f_58857_ != null && !f_58857_.f_46443_) {
            BlockState state = f_58857_.m_8055_(f_58858_);
            f_58857_.m_7260_(f_58858_, state, state, 3);
        }
    }

    public int getCompressionTravelerId() {
        return compressionTravelerId;
    }

    /**
     * Plays the close sound at this pad and, while linked, at the partner position too.
     */
    private void playPairSound(ServerLevel serverLevel) {
        if (serverLevel == null) {
            return;
        }
        serverLevel.m_5594_(null, f_58858_, KubeJsSounds.TELEPORTER_CLOSE.get(), SoundSource.BLOCKS, 0.85F, 1.0F);
        if (linked) {
            serverLevel.m_5594_(null, new BlockPos(linkX, linkY, linkZ), KubeJsSounds.TELEPORTER_CLOSE.get(), SoundSource.BLOCKS, 0.85F, 1.0F);
        }
    }
}
