// Stand-in for the host class net.minecraft.world.entity.Entity: a plain replacement, not the original.
package net.minecraft.world.entity;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Anything that lives in a level: position, rotation, motion, box, id and UUID, tags, Forge's
 * persistent data, fire and freeze ticks, and removal. Motion is held, not simulated.
 */
public abstract class Entity {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    private static final DamageSources DAMAGE_SOURCES = new DamageSources();

    private final EntityType<?> type;
    private Level level;
    private final int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;
    private Vec3 deltaMovement = new Vec3(0.0D, 0.0D, 0.0D);
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private boolean removed;
    private boolean onGround;
    private boolean sprinting;
    private boolean shiftKeyDown;
    private boolean silent;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean invisible;
    private boolean glowingTag;
    private int remainingFireTicks;
    private int ticksFrozen;
    private int airSupply = 300;
    private boolean inWater;
    /** The host's operator level of this entity's commands (0: none); set by the host for a test. */
    protected int permissionLevel;

    public boolean f_19794_;   // noPhysics
    public boolean f_19862_;   // horizontalCollision
    public boolean f_19864_;   // hurtMarked
    public boolean f_19812_;   // hasImpulse
    public int f_19797_;       // tickCount
    public float f_19789_;     // fallDistance
    public int f_19802_;       // invulnerableTime

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        m_6034_(0.0D, 0.0D, 0.0D);
    }

    // ----- identity -----

    public EntityType<?> m_6095_() { return type; } // getType

    public int m_19879_() { return id; } // getId

    public UUID m_20148_() { return uuid; } // getUUID

    /** Sets the UUID (loading from NBT does it; the host uses it for a player's account id). */
    public void setUUID(UUID uuid) { this.uuid = uuid; }

    public String m_6302_() { return uuid.toString(); } // getScoreboardName (players give their name)

    public Level m_9236_() { return level; } // level()

    /** Moves the entity into another level (a change of dimension). */
    public void setLevel(Level level) { this.level = level; }

    public MinecraftServer m_20194_() { return level == null ? null : level.m_7654_(); } // getServer

    public DamageSources m_269291_() { return DAMAGE_SOURCES; } // damageSources

    /** Forge: data kept with the entity and saved under "ForgeData". */
    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    public Set<String> m_19880_() { return tags; } // getTags

    public boolean m_20049_(String tag) { return tags.size() < 1024 && tags.add(tag); } // addTag

    public boolean m_20310_(int level) { return permissionLevel >= level; } // hasPermissions

    // ----- position, rotation, box -----

    public double m_20185_() { return x; } // getX
    public double m_20186_() { return y; } // getY
    public double m_20189_() { return z; } // getZ

    public double m_20227_(double scale) { return y + m_20206_() * scale; } // getY(scale)

    public Vec3 m_20182_() { return new Vec3(x, y, z); } // position

    public BlockPos m_20183_() { // blockPosition
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    // setPos: moves the entity and its box
    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        double half = m_20205_() / 2.0D;
        this.bb = new AABB(x - half, y, z - half, x + half, y + m_20206_(), z + half);
    }

    // moveTo(x, y, z, yRot, xRot)
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        m_6034_(x, y, z);
    }

    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); } // teleportTo

    public float m_146908_() { return yRot; } // getYRot
    public float m_146909_() { return xRot; } // getXRot

    public void m_146922_(float yRot) { this.yRot = Float.isFinite(yRot) ? yRot : 0.0F; } // setYRot

    public void m_146926_(float xRot) { // setXRot
        this.xRot = Float.isFinite(xRot) ? Math.max(-90.0F, Math.min(90.0F, xRot)) : 0.0F;
    }

    // rotate: the yaw after turning the entity with a structure
    public float m_7890_(Rotation rotation) {
        float wrapped = yRot % 360.0F;
        switch (rotation.name()) {
            case "CLOCKWISE_90": return wrapped + 90.0F;
            case "CLOCKWISE_180": return wrapped + 180.0F;
            case "COUNTERCLOCKWISE_90": return wrapped + 270.0F;
            default: return wrapped;
        }
    }

    // mirror: the yaw after mirroring the entity with a structure
    public float m_6961_(Mirror mirror) {
        float wrapped = yRot % 360.0F;
        switch (mirror.name()) {
            case "FRONT_BACK": return -wrapped;
            case "LEFT_RIGHT": return 180.0F - wrapped;
            default: return wrapped;
        }
    }

    public float m_20205_() { return type == null ? 0.6F : type.width(); } // getBbWidth
    public float m_20206_() { return type == null ? 1.8F : type.height(); } // getBbHeight

    public float m_20192_() { return m_20206_() * 0.85F; } // getEyeHeight

    public Vec3 m_146892_() { return new Vec3(x, y + m_20192_(), z); } // getEyePosition

    public AABB m_20191_() { return bb; } // getBoundingBox

    // getViewVector(partialTick): the unit vector the entity looks along
    public Vec3 m_20252_(float partialTick) {
        double pitch = Math.toRadians(xRot);
        double yaw = Math.toRadians(-yRot);
        double cosPitch = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cosPitch, -Math.sin(pitch), Math.cos(yaw) * cosPitch);
    }

    public Vec3 m_20154_() { return m_20252_(1.0F); } // getLookAngle

    public double m_20275_(double x, double y, double z) { // distanceToSqr(x, y, z)
        double dx = this.x - x, dy = this.y - y, dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) { return m_20275_(other.x, other.y, other.z); } // distanceToSqr(Entity)

    // ----- motion -----

    public Vec3 m_20184_() { return deltaMovement; } // getDeltaMovement

    public void m_20256_(Vec3 motion) { this.deltaMovement = motion; } // setDeltaMovement

    public void m_20334_(double x, double y, double z) { m_20256_(new Vec3(x, y, z)); } // setDeltaMovement

    // push: adds to the motion
    public void m_5997_(double x, double y, double z) {
        m_20256_(deltaMovement.m_82520_(x, y, z));
        f_19812_ = true;
    }

    public boolean m_20096_() { return onGround; } // onGround

    public void m_183634_() { f_19789_ = 0.0F; } // resetFallDistance

    /** Sets whether the entity stands on the ground (the host's movement does it). */
    public void setOnGround(boolean onGround) { this.onGround = onGround; }

    // ----- flags -----

    public boolean m_20142_() { return sprinting; } // isSprinting

    public boolean m_6144_() { return shiftKeyDown; } // isShiftKeyDown
    /** Host: the player's sneak key. */
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }

    public boolean m_6047_() { return shiftKeyDown; } // isCrouching

    public void m_20225_(boolean silent) { this.silent = silent; } // setSilent

    public void m_20242_(boolean noGravity) { this.noGravity = noGravity; } // setNoGravity

    public void m_20331_(boolean invulnerable) { this.invulnerable = invulnerable; } // setInvulnerable

    public void m_6842_(boolean invisible) { this.invisible = invisible; } // setInvisible

    /** Host-side reads of the flags above, for tests. */
    public boolean isSilent() { return silent; }
    public boolean isNoGravity() { return noGravity; }
    public boolean isInvulnerable() { return invulnerable; }
    public boolean isInvisible() { return invisible; }

    public boolean m_146886_() { return glowingTag; } // hasGlowingTag
    /** The colour of the entity's outline: its team's colour; teams here carry no colour, so white. */
    public int m_19876_() { return 0xFFFFFF; } // getTeamColor
    public void m_146915_(boolean glowing) { this.glowingTag = glowing; } // setGlowingTag

    // ----- fire, freezing, air -----

    public void m_20254_(int seconds) { // setSecondsOnFire
        int ticks = seconds * 20;
        if (remainingFireTicks < ticks) remainingFireTicks = ticks;
    }

    public boolean m_6060_() { return remainingFireTicks > 0; } // isOnFire

    public void m_20095_() { remainingFireTicks = 0; } // clearFire

    public boolean m_6051_() { return m_6060_(); } // displayFireAnimation

    public int m_146888_() { return ticksFrozen; } // getTicksFrozen
    public void m_146917_(int ticks) { this.ticksFrozen = ticks; } // setTicksFrozen

    public boolean m_20069_() { return inWater; } // isInWater: updated each tick from the block at the feet

    public int m_20146_() { return airSupply; } // getAirSupply
    public void m_20301_(int air) { this.airSupply = air; } // setAirSupply
    public int m_6062_() { return 300; } // getMaxAirSupply

    // canSpawnSprintParticle
    public boolean m_20171_() { return sprinting && !f_19794_ && onGround; }

    // spawnSprintParticle: the client's dust under the feet; particles are not simulated here
    protected void m_20153_() {
    }

    // ----- interaction -----

    /** The entity's own answer to a player's right-click (armour stands swap items). */
    public InteractionResult interact(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // getSlot: a handle on one of the entity's item slots; plain entities have none
    public SlotAccess m_141942_(int slot) {
        return SlotAccess.NULL;
    }

    // ----- damage and removal -----

    // hurt: a plain entity takes no damage; living entities override this
    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }

    public boolean m_6084_() { return !removed; } // isAlive

    public boolean m_213877_() { return removed; } // isRemoved

    public void m_146870_() { removed = true; } // discard

    /** Marks the entity removed (a death, or being picked up); the level drops removed entities. */
    protected void setRemoved() { removed = true; }

    // ----- tick -----

    /** One game tick of the entity (tick): its counters and fire; living entities add theirs. */
    public void m_8119_() {
        f_19797_++;
        inWater = level != null && level.m_8055_(m_20183_()).m_60819_() == FluidState.WATER;
        if (remainingFireTicks > 0) remainingFireTicks--;
        if (f_19802_ > 0) f_19802_--;
        if (m_20171_()) m_20153_();
    }

    // ----- saving -----

    /** Writes position, motion, rotation, UUID, tags and the persistent data. */
    public CompoundTag saveWithoutId(CompoundTag tag) {
        tag.m_128365_("Pos", doubles(x, y, z));
        tag.m_128365_("Motion", doubles(deltaMovement.f_82479_, deltaMovement.f_82480_, deltaMovement.f_82481_));
        ListTag rotation = new ListTag();
        rotation.add(FloatTag.valueOf(yRot));
        rotation.add(FloatTag.valueOf(xRot));
        tag.m_128365_("Rotation", rotation);
        tag.m_128362_("UUID", uuid);
        tag.m_128379_("Invulnerable", invulnerable);
        tag.m_128379_("NoGravity", noGravity);
        tag.m_128379_("Silent", silent);
        tag.m_128379_("Glowing", glowingTag);
        tag.m_128379_("OnGround", onGround);
        tag.m_128350_("FallDistance", f_19789_);
        if (!tags.isEmpty()) {
            ListTag list = new ListTag();
            for (String t : tags) list.add(StringTag.valueOf(t));
            tag.m_128365_("Tags", list);
        }
        if (persistentData != null) tag.m_128365_("ForgeData", persistentData.m_6426_());
        addAdditionalSaveData(tag);
        return tag;
    }

    /** Reads what saveWithoutId writes; a missing UUID keeps the entity's own. */
    public void load(CompoundTag tag) {
        ListTag pos = tag.m_128437_("Pos", 6);
        ListTag motion = tag.m_128437_("Motion", 6);
        ListTag rotation = tag.m_128437_("Rotation", 5);
        if (motion.size() == 3) m_20334_(number(motion.get(0)), number(motion.get(1)), number(motion.get(2)));
        if (rotation.size() == 2) {
            m_146922_((float) number(rotation.get(0)));
            m_146926_((float) number(rotation.get(1)));
        }
        if (pos.size() == 3) m_6034_(number(pos.get(0)), number(pos.get(1)), number(pos.get(2)));
        if (tag.m_128403_("UUID")) uuid = tag.m_128342_("UUID");
        invulnerable = tag.m_128471_("Invulnerable");
        noGravity = tag.m_128471_("NoGravity");
        silent = tag.m_128471_("Silent");
        glowingTag = tag.m_128471_("Glowing");
        onGround = tag.m_128471_("OnGround");
        f_19789_ = tag.m_128457_("FallDistance");
        tags.clear();
        ListTag list = tag.m_128437_("Tags", 8);
        for (int i = 0; i < list.size(); i++) if (list.get(i) instanceof StringTag s) tags.add(s.getAsString());
        if (tag.m_128425_("ForgeData", 10)) persistentData = tag.m_128469_("ForgeData").m_6426_();
        readAdditionalSaveData(tag);
    }

    /** The subclass's own saved fields. */
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    private static ListTag doubles(double... values) {
        ListTag list = new ListTag();
        for (double v : values) list.add(DoubleTag.m_128500_(v));
        return list;
    }

    private static double number(Tag tag) {
        return tag instanceof net.minecraft.nbt.NumericTag n ? n.getAsNumber().doubleValue() : 0.0D;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + (type == null ? "?" : type.id()) + " #" + id + " @ " + x + ", " + y + ", " + z + "]";
    }
}
