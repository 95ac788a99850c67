// Stand-in for the host class net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate: a saved block and entity layout.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

public class StructureTemplate {
    public static class StructureEntityInfo {
        public final Vec3 f_74683_; // pos
        public final BlockPos f_74684_; // blockPos
        public final CompoundTag f_74685_; // nbt

        public StructureEntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
            this.f_74683_ = pos;
            this.f_74684_ = blockPos;
            this.f_74685_ = nbt;
        }
    }

    /**
     * Nothing in this stub fills this list or the size, so a template stays empty at size (0, 0,
     * 0). Minecraft reads both from the template's tag.
     */
    private final List<StructureEntityInfo> f_74483_ = new ArrayList<>(); // entityInfoList
    private Vec3i size = new Vec3i(0, 0, 0);

    // getSize
    public Vec3i m_163801_() { return size; }

    // getBoundingBox
    public BoundingBox m_74633_(StructurePlaceSettings settings, BlockPos origin) {
        BlockPos far = m_74593_(new BlockPos(Math.max(0, size.m_123341_() - 1), Math.max(0, size.m_123342_() - 1),
                Math.max(0, size.m_123343_() - 1)), settings.m_74401_(), settings.m_74404_(), settings.m_74407_());
        BlockPos near = m_74593_(new BlockPos(0, 0, 0), settings.m_74401_(), settings.m_74404_(), settings.m_74407_());
        return new BoundingBox(origin.m_123341_() + near.m_123341_(), origin.m_123342_() + near.m_123342_(),
                origin.m_123343_() + near.m_123343_(), origin.m_123341_() + far.m_123341_(),
                origin.m_123342_() + far.m_123342_(), origin.m_123343_() + far.m_123343_());
    }

    // placeInWorld: a template holds no blocks here (template files are scenes, not shipped), so only its entities
    public boolean m_230328_(ServerLevelAccessor level, BlockPos origin, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (f_74483_.isEmpty()) return false;
        if (!settings.ignoreEntities()) addEntitiesToWorld(level, origin, settings);
        return true;
    }

    // Forge's entity step of placeInWorld, the target of the vault's entity mixin
    private void addEntitiesToWorld(ServerLevelAccessor level, BlockPos origin, StructurePlaceSettings settings) {
        // The entity comes from the saved tag unchanged, unlike Minecraft, which writes the moved
        // position into the tag, drops the UUID, and rotates and mirrors the entity.
        for (StructureEntityInfo info : processEntityInfos(this, level, origin, settings, f_74483_))
            net.minecraft.world.entity.EntityType.m_20642_(info.f_74685_, level.m_6018_()).ifPresent(level::m_47205_);
    }

    // Forge: the entity infos moved to the world
    public static List<StructureEntityInfo> processEntityInfos(StructureTemplate template, ServerLevelAccessor level,
                                                               BlockPos origin, StructurePlaceSettings settings,
                                                               List<StructureEntityInfo> infos) {
        List<StructureEntityInfo> out = new ArrayList<>();
        // Placement processors are not run here, unlike Forge, where each processor may change or
        // drop an info.
        for (StructureEntityInfo info : infos)
            out.add(new StructureEntityInfo(m_74578_(info.f_74683_, settings.m_74401_(), settings.m_74404_(),
                    settings.m_74407_()).m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_()),
                    m_74593_(info.f_74684_, settings.m_74401_(), settings.m_74404_(), settings.m_74407_())
                            .m_121955_(origin), info.f_74685_));
        return out;
    }

    // transform (block position): mirror, then turn about the pivot
    public static BlockPos m_74593_(BlockPos pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new BlockPos(px - pz + z, y, px + pz - x);
            case CLOCKWISE_90 -> new BlockPos(px + pz - z, y, pz - px + x);
            case CLOCKWISE_180 -> new BlockPos(px + px - x, y, pz + pz - z);
            default -> new BlockPos(x, y, z);
        };
    }

    // transform (exact position)
    public static Vec3 m_74578_(Vec3 pos, Mirror mirror, Rotation rotation, BlockPos pivot) {
        double x = pos.f_82479_, y = pos.f_82480_, z = pos.f_82481_;
        if (mirror == Mirror.LEFT_RIGHT) z = 1.0D - z;
        else if (mirror == Mirror.FRONT_BACK) x = 1.0D - x;
        int px = pivot.m_123341_(), pz = pivot.m_123343_();
        return switch (rotation) {
            case COUNTERCLOCKWISE_90 -> new Vec3(px - pz + z, y, px + pz + 1 - x);
            case CLOCKWISE_90 -> new Vec3(px + pz + 1 - z, y, pz - px + x);
            case CLOCKWISE_180 -> new Vec3(px + px + 1 - x, y, pz + pz + 1 - z);
            default -> new Vec3(x, y, z);
        };
    }
}
