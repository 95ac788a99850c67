// Stand-in for the host class net.minecraft.world.level.Level: a plain replacement, not the original.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

/**
 * A world of one dimension: block states and block entities by position, its entities (players
 * among them), its game time, and the sounds and particles it was asked to play (recorded, so a
 * test can see them). Setting a block calls onRemove / onPlace / neighborChanged and makes or drops
 * the block entity as the game does. The server side is ServerLevel, the client side ClientLevel.
 */
public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = dimensionKey("overworld");
    public static final ResourceKey<Level> NETHER = dimensionKey("the_nether");
    public static final ResourceKey<Level> END = dimensionKey("the_end");

    /** setBlock flag: update neighbours. */
    public static final int UPDATE_NEIGHBORS = 1;
    /** setBlock flag: send the change to clients. */
    public static final int UPDATE_CLIENTS = 2;
    /** setBlock flag: the block is moved by a piston. */
    public static final int UPDATE_MOVE_BY_PISTON = 64;

    // isClientSide
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    private long gameTime;

    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final ChunkSource chunkSource = new ChunkSource(this);
    private final Map<Long, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final List<Entity> entities = new ArrayList<>();

    private final List<SoundRecord> sounds = new ArrayList<>();
    private final List<ParticleRecord> particles = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.f_46443_ = isClientSide;
    }

    private static ResourceKey<Level> dimensionKey(String path) {
        return ResourceKey.m_135785_(ResourceKey.m_135788_(new ResourceLocation("minecraft", "dimension")),
                new ResourceLocation("minecraft", path));
    }

    private static long key(BlockPos pos) {
        return pos.m_121878_();
    }

    /** The positions in the given chunk column that hold a set (non-air) block; for LevelChunk.findBlocks. */
    public List<BlockPos> setBlocksIn(ChunkPos chunk) {
        List<BlockPos> out = new ArrayList<>();
        for (long packed : blocks.keySet()) {
            BlockPos at = BlockPos.m_122022_(packed);
            if (at.m_123341_() >> 4 == chunk.f_45578_ && at.m_123343_() >> 4 == chunk.f_45579_) out.add(at);
        }
        return out;
    }

    // ----- identity and time -----

    // isClientSide
    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    // dimension
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    // getGameTime
    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    /** One tick of time: the game time goes up by one. */
    protected void advanceTime() {
        gameTime++;
    }

    // getServer: null on the client side
    public MinecraftServer m_7654_() {
        return null;
    }

    // getRecipeManager
    public RecipeManager m_7465_() {
        MinecraftServer server = m_7654_();
        return server != null ? server.getRecipeManager() : null;
    }

    // getChunkSource
    public ChunkSource m_7726_() {
        return chunkSource;
    }

    // getBiome(pos): the biome of the chunk column at pos
    public Holder<Biome> m_204166_(BlockPos pos) {
        return m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4)
                .m_203495_(pos.m_123341_() >> 2, pos.m_123342_() >> 2, pos.m_123343_() >> 2);
    }

    // registryAccess
    public RegistryAccess m_9598_() {
        MinecraftServer server = m_7654_();
        return server != null ? server.registryAccess() : null;
    }

    // ----- blocks -----

    // getBlockState: air where nothing was set
    @Override
    public BlockState m_8055_(BlockPos pos) {
        BlockState state = blocks.get(key(pos));
        return state != null ? state : Blocks.f_50016_.m_49966_();
    }

    // getBlockEntity
    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    /** Every block entity of the level, in the order they were set. */
    public List<BlockEntity> getBlockEntities() {
        return List.copyOf(blockEntities.values());
    }

    // setBlock(pos, state, flags): false when the state was already there
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        BlockPos at = pos.m_7949_();
        BlockState old = m_8055_(at);
        if (old == state) {
            return false;
        }
        boolean moving = (flags & UPDATE_MOVE_BY_PISTON) != 0;
        if (state.m_60795_() && state.m_60734_() == Blocks.f_50016_) {
            blocks.remove(key(at));
        } else {
            blocks.put(key(at), state);
        }
        Block oldBlock = old.m_60734_();
        Block newBlock = state.m_60734_();
        if (!f_46443_) {
            old.m_60734_().m_6810_(old, this, at, state, moving);
        } else if (oldBlock != newBlock && oldBlock instanceof EntityBlock) {
            removeBlockEntity(at);
        }
        if (newBlock instanceof EntityBlock entityBlock) {
            BlockEntity existing = m_7702_(at);
            if (existing == null || !existing.m_58903_().isValid(state)) {
                BlockEntity created = entityBlock.m_142194_(at, state);
                if (created != null) {
                    setBlockEntity(created);
                } else if (existing != null) {
                    removeBlockEntity(at);
                }
            } else {
                existing.setBlockState(state);
            }
        }
        if (!f_46443_) {
            newBlock.m_6807_(state, this, at, old, moving);
        }
        if ((flags & UPDATE_CLIENTS) != 0) {
            m_7260_(at, old, state, flags);
        }
        if ((flags & UPDATE_NEIGHBORS) != 0) {
            updateNeighborsAt(at, newBlock);
        }
        return true;
    }

    /** Tells the six neighbours that the block at pos changed (their neighborChanged hooks). */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.m_121945_(direction);
            BlockState state = m_8055_(neighbor);
            state.m_60734_().m_6861_(state, this, neighbor, changed, pos, false);
        }
    }

    // removeBlock(pos, isMoving): air in its place, flags 3
    public boolean m_7471_(BlockPos pos, boolean isMoving) {
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3 | (isMoving ? UPDATE_MOVE_BY_PISTON : 0));
    }

    /** Puts a block entity in at its position, replacing any there; it gets this level. */
    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.m_58899_();
        BlockEntity previous = blockEntities.put(key(pos), blockEntity);
        if (previous != null && previous != blockEntity) {
            previous.setRemoved();
        }
        blockEntity.m_142339_(this);
        blockEntity.setBlockState(m_8055_(pos));
        blockEntity.onLoad();
    }

    /** Takes the block entity at pos out (it is marked removed). */
    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = blockEntities.remove(key(pos));
        if (removed != null) {
            removed.setRemoved();
        }
    }

    // sendBlockUpdated: nothing here; the server side sends it to the client
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    // hasNeighborSignal: a redstone signal comes into pos from any side
    public boolean m_276867_(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos from = pos.m_121945_(direction);
            BlockState state = m_8055_(from);
            if (state.m_60734_().getSignal(state, this, from, direction) > 0) {
                return true;
            }
        }
        return false;
    }

    /** Runs the ticker of every block entity whose block hands one out (getTicker). */
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : new ArrayList<>(blockEntities.values())) {
            if (blockEntity.isRemoved()) {
                continue;
            }
            BlockPos pos = blockEntity.m_58899_();
            if (m_7702_(pos) != blockEntity) {
                continue;
            }
            BlockState state = m_8055_(pos);
            if (state.m_60734_() instanceof EntityBlock entityBlock && blockEntity.m_58903_().isValid(state)) {
                runTicker(entityBlock, state, blockEntity);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void runTicker(EntityBlock block, BlockState state, T blockEntity) {
        BlockEntityTicker<T> ticker = block.m_142354_(this,
                state, (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.m_58903_());
        if (ticker != null) {
            ticker.tick(this, blockEntity.m_58899_(), state, blockEntity);
        }
    }

    // ----- entities -----

    // addFreshEntity: posts EntityJoinLevelEvent; a cancelled event keeps the entity out
    public boolean m_7967_(Entity entity) {
        if (entity.m_213877_()) {
            return false;
        }
        if (entities.contains(entity)) {
            return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    /** Takes an entity out of this level (when it changes dimension or a player logs out). */
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    /** Every entity in the level that is not removed, players included. */
    public List<Entity> getAllEntities() {
        pruneRemoved();
        return List.copyOf(entities);
    }

    private void pruneRemoved() {
        entities.removeIf(Entity::m_213877_);
    }

    // getEntities(except, box, filter): entities whose box meets the area
    public List<Entity> m_6249_(Entity except, AABB area, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity != except && entity.m_20191_().m_82381_(area) && filter.test(entity)) {
                found.add(entity);
            }
        }
        return found;
    }

    // getEntitiesOfClass(type, box, filter)
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB area, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (type.isInstance(entity) && entity.m_20191_().m_82381_(area)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) {
                    found.add(cast);
                }
            }
        }
        return found;
    }

    // getEntity(id)
    public Entity m_6815_(int id) {
        for (Entity entity : getAllEntities()) {
            if (entity.m_19879_() == id) {
                return entity;
            }
        }
        return null;
    }

    /** The entity with this UUID, or null. */
    public Entity getEntityByUuid(UUID uuid) {
        for (Entity entity : getAllEntities()) {
            if (entity.m_20148_().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    // players
    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof Player player) {
                players.add(player);
            }
        }
        return players;
    }

    /** Ticks every entity that is not a player (players tick with their connection). */
    protected void tickEntities() {
        for (Entity entity : getAllEntities()) {
            if (!(entity instanceof Player) && !entity.m_213877_() && entity.m_9236_() == this) {
                entity.m_8119_();
            }
        }
        pruneRemoved();
    }

    // ----- collision -----

    // noCollision(entity, box): no block's collision shape meets the box
    public boolean m_45756_(Entity entity, AABB box) {
        CollisionContext context = entity == null ? CollisionContext.empty() : CollisionContext.of(entity);
        int minX = (int) Math.floor(box.f_82288_) - 1;
        int minY = (int) Math.floor(box.f_82289_) - 1;
        int minZ = (int) Math.floor(box.f_82290_) - 1;
        int maxX = (int) Math.floor(box.f_82291_) + 1;
        int maxY = (int) Math.floor(box.f_82292_) + 1;
        int maxZ = (int) Math.floor(box.f_82293_) + 1;
        for (int x = minX; x <= maxX; x++) {
            for (int y = minY; y <= maxY; y++) {
                for (int z = minZ; z <= maxZ; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = m_8055_(pos);
                    if (state.m_60795_()) {
                        continue;
                    }
                    VoxelShape shape = state.m_60734_().m_5939_(state, this, pos, context);
                    for (AABB part : shape.m_83299_()) {
                        if (part.m_82386_(x, y, z).m_82381_(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    // clip: the first block the ray hits (by the shape the context names), or a miss at its end
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        CollisionContext collision = context.getEntity() == null ? CollisionContext.empty()
                : CollisionContext.of(context.getEntity());
        int steps = Math.max(1, (int) Math.ceil(length / 0.05D));
        BlockPos last = null;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            BlockPos pos = BlockPos.m_274561_(point.f_82479_, point.f_82480_, point.f_82481_);
            if (pos.equals(last)) {
                continue;
            }
            last = pos;
            BlockHitResult hit = clipBlock(context, collision, pos, from, to);
            if (hit != null) {
                return hit;
            }
        }
        Direction missFace = nearestFace(delta.m_82490_(-1.0D));
        return BlockHitResult.miss(to, missFace, BlockPos.m_274561_(to.f_82479_, to.f_82480_, to.f_82481_));
    }

    private BlockHitResult clipBlock(ClipContext context, CollisionContext collision, BlockPos pos, Vec3 from, Vec3 to) {
        BlockState state = m_8055_(pos);
        List<AABB> boxes = new ArrayList<>();
        if (!state.m_60795_()) {
            VoxelShape shape = context.getBlock() == ClipContext.Block.COLLIDER
                    ? state.m_60734_().m_5939_(state, this, pos, collision)
                    : state.m_60734_().m_5940_(state, this, pos, collision);
            boxes.addAll(shape.m_83299_());
        }
        if (context.getFluid() != ClipContext.Fluid.NONE && !state.m_60819_().m_76178_()) {
            boxes.add(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));
        }
        Vec3 best = null;
        AABB bestBox = null;
        for (AABB part : boxes) {
            AABB box = part.m_82386_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
            Optional<Vec3> point = box.m_82390_(from) ? Optional.of(from) : box.m_82371_(from, to);
            if (point.isPresent() && (best == null || point.get().m_82557_(from) < best.m_82557_(from))) {
                best = point.get();
                bestBox = box;
            }
        }
        if (best == null) {
            return null;
        }
        boolean inside = bestBox.m_82390_(from);
        return new BlockHitResult(best, faceOf(bestBox, best, to.m_82546_(from)), pos, inside);
    }

    private static Direction faceOf(AABB box, Vec3 point, Vec3 direction) {
        double eps = 1.0E-7D;
        if (Math.abs(point.f_82479_ - box.f_82288_) < eps && direction.f_82479_ > 0) return Direction.WEST;
        if (Math.abs(point.f_82479_ - box.f_82291_) < eps && direction.f_82479_ < 0) return Direction.EAST;
        if (Math.abs(point.f_82480_ - box.f_82289_) < eps && direction.f_82480_ > 0) return Direction.DOWN;
        if (Math.abs(point.f_82480_ - box.f_82292_) < eps && direction.f_82480_ < 0) return Direction.UP;
        if (Math.abs(point.f_82481_ - box.f_82290_) < eps && direction.f_82481_ > 0) return Direction.NORTH;
        if (Math.abs(point.f_82481_ - box.f_82293_) < eps && direction.f_82481_ < 0) return Direction.SOUTH;
        return nearestFace(direction.m_82490_(-1.0D));
    }

    private static Direction nearestFace(Vec3 v) {
        double ax = Math.abs(v.f_82479_);
        double ay = Math.abs(v.f_82480_);
        double az = Math.abs(v.f_82481_);
        if (ax >= ay && ax >= az) return v.f_82479_ >= 0 ? Direction.EAST : Direction.WEST;
        if (ay >= az) return v.f_82480_ >= 0 ? Direction.UP : Direction.DOWN;
        return v.f_82481_ >= 0 ? Direction.SOUTH : Direction.NORTH;
    }

    // ----- sounds and particles (recorded) -----

    // playSound(except, pos, sound, source, volume, pitch): at the centre of the block
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    // playSound(except, x, y, z, sound, source, volume, pitch)
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        sounds.add(new SoundRecord(except, x, y, z, sound, source, volume, pitch));
    }

    // playSound(except, entity, sound, source, volume, pitch): at the entity
    public void m_6269_(Player except, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), sound, source, volume, pitch);
    }

    // addParticle(options, x, y, z, xSpeed, ySpeed, zSpeed)
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        particles.add(new ParticleRecord(options, x, y, z, 1, xSpeed, ySpeed, zSpeed, 0.0D));
    }

    /** Adds a particle record (the server's sendParticles uses this too). */
    protected void recordParticles(ParticleRecord record) {
        particles.add(record);
    }

    /** The sounds played in this level, in order. */
    public List<SoundRecord> getSounds() {
        return Collections.unmodifiableList(sounds);
    }

    /** The particles added or sent in this level, in order. */
    public List<ParticleRecord> getParticles() {
        return Collections.unmodifiableList(particles);
    }

    /** Forgets the recorded sounds and particles. */
    public void clearRecords() {
        sounds.clear();
        particles.clear();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }

    /** A sound played in the level. */
    public record SoundRecord(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    /** Particles added (count 1) or sent to players (count, spread and speed as given). */
    public record ParticleRecord(ParticleOptions options, double x, double y, double z, int count, double xDist,
            double yDist, double zDist, double speed) {
    }
}
