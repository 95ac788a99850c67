/*
 * Turns template-local entity records into live entities for a vault structure. place maps each
 * record's exact position and block position through the mirror, rotation and pivot, offsets them
 * by the origin, and hands the list to placeProcessed. placeProcessed can also be called directly
 * with records already in world space. It skips records outside the chunk bounds, rewrites each
 * tag through prepared, loads the entity, corrects its yaw and position, and adds it to the level.
 * prepared uses the same transform to turn the facing of hanging entities and the stored case
 * position of marked armor stands.
 */
package com.galtalin.vault.worldgen;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

/** Applies structure-template mirror and rotation transforms to vault template entities and places them. */
public final class VaultTemplateEntities {
    public static final String MARKER = "galtalinVaultEntity";

    /**
     * Mirrors and rotates a template-local position about the pivot, then shifts it by origin;
     * with no mirror or rotation, local (1, 0, 2) at origin (100, 64, 200) becomes (101, 64, 202).
     */
    public static BlockPos transform(BlockPos pos, BlockPos origin, Mirror mirror, Rotation rotation, BlockPos pivot) {
        return StructureTemplate.m_74593_(pos, mirror, rotation, pivot).m_121955_(origin);
    }

    public static CompoundTag prepared(CompoundTag source, BlockPos tileBlockPos, Vec3 target,
            BlockPos origin, Mirror mirror, Rotation rotation, BlockPos pivot) {
        // All edits go to this copy, so the template's own tag stays as it was and can be placed
        // again.
        CompoundTag out = source.m_6426_();
        ListTag pos = new ListTag();
        pos.add(DoubleTag.m_128500_(target.f_82479_));
        pos.add(DoubleTag.m_128500_(target.f_82480_));
        pos.add(DoubleTag.m_128500_(target.f_82481_));
        out.m_128365_("Pos", pos);
        // Without the stored UUID the loaded entity keeps a freshly generated one, so repeated
        // placements of one template do not share an identity.
        out.m_128473_("UUID");
        String id = out.m_128461_("id");
        // Hanging entities need their anchor block in TileX/Y/Z and a turned facing. Paintings
        // keep the facing under the lowercase key with a different number encoding from item
        // frames, so the read and the write both pick the matching pair.
        if (id.equals("minecraft:painting") || id.equals("minecraft:item_frame") || id.equals("minecraft:glow_item_frame")) {
            out.m_128405_("TileX", tileBlockPos.m_123341_());
            out.m_128405_("TileY", tileBlockPos.m_123342_());
            out.m_128405_("TileZ", tileBlockPos.m_123343_());
            String key = id.equals("minecraft:painting") ? "facing" : "Facing";
            Direction facing = id.equals("minecraft:painting")
                    ? Direction.m_122407_(out.m_128445_(key))
                    : Direction.m_122376_(out.m_128445_(key));
            // The mirror supplies a facing-dependent rotation that is applied first, then the
            // placement rotation. The result is written back with the same encoding it was read
            // with.
            Direction transformed = rotation.m_55954_(mirror.m_54846_(facing).m_55954_(facing));
            out.m_128344_(key, (byte) (id.equals("minecraft:painting") ? transformed.m_122416_() : transformed.m_122411_()));
        }
        // Only armor stands whose Tags text contains the ruin-armor marker carry a case position
        // and facing in ForgeData. These are in template coordinates and must follow the
        // structure's transform.
        if (id.equals("minecraft:armor_stand") && out.m_128437_("Tags", 8).toString().contains("galtalin_minor_ruin_armor")) {
            CompoundTag data = out.m_128469_("ForgeData");
            BlockPos localCase = new BlockPos(data.m_128451_("galtalinSuitCaseX"),
                    data.m_128451_("galtalinSuitCaseY"), data.m_128451_("galtalinSuitCaseZ"));
            // The case position goes through the same transform as block positions, so it still
            // points at the case after placement.
            BlockPos worldCase = transform(localCase, origin, mirror, rotation, pivot);
            Direction caseFacing = Direction.m_122402_(data.m_128461_("galtalinSuitCaseFacing"));
            // A facing name that does not resolve to a direction stops placement rather than
            // writing an unknown facing.
            if (caseFacing == null) {
                throw new IllegalStateException("Vault armor reward lacks case facing");
            }
            Direction transformed = rotation.m_55954_(mirror.m_54846_(caseFacing).m_55954_(caseFacing));
            data.m_128405_("galtalinSuitCaseX", worldCase.m_123341_());
            data.m_128405_("galtalinSuitCaseY", worldCase.m_123342_());
            data.m_128405_("galtalinSuitCaseZ", worldCase.m_123343_());
            // Stored by name, the same form that is read above.
            data.m_128359_("galtalinSuitCaseFacing", transformed.m_122433_());
            // Written back so out holds the updated case data.
            out.m_128365_("ForgeData", data);
        }
        return out;
    }

    /**
     * Moves every record from template space to world space: the exact position through the
     * template's vector transform plus the origin's components, the block position through
     * transform. The tag is passed on unchanged.
     */
    public static void place(List<StructureTemplate.StructureEntityInfo> entities, ServerLevelAccessor level, BlockPos origin,
            Mirror mirror, Rotation rotation, BlockPos pivot, BoundingBox chunkBounds, boolean finalizeSpawn) {
        List<StructureTemplate.StructureEntityInfo> transformed = new ArrayList<>();
        for (StructureTemplate.StructureEntityInfo entity : entities)
            transformed.add(new StructureTemplate.StructureEntityInfo(
                    StructureTemplate.m_74578_(entity.f_74683_, mirror, rotation, pivot)
                            .m_82520_(origin.m_123341_(), origin.m_123342_(), origin.m_123343_()),
                    transform(entity.f_74684_, origin, mirror, rotation, pivot), entity.f_74685_));
        placeProcessed(transformed, level, origin, mirror, rotation, pivot, chunkBounds, finalizeSpawn);
    }

    /**
     * Expects records already in world space. When chunkBounds is non-null, only records whose
     * block position lies inside it are placed, so each chunk's pass handles only its own
     * entities.
     */
    public static void placeProcessed(List<StructureTemplate.StructureEntityInfo> entities, ServerLevelAccessor level,
            BlockPos origin, Mirror mirror, Rotation rotation, BlockPos pivot, BoundingBox chunkBounds, boolean finalizeSpawn) {
        for (StructureTemplate.StructureEntityInfo entity : entities) {
            BlockPos worldBlockPos = entity.f_74684_;
            if (chunkBounds != null && !chunkBounds.m_71051_(worldBlockPos)) continue;
            Vec3 target = entity.f_74683_;
            String id = entity.f_74685_.m_128461_("id");
            boolean hanging = id.equals("minecraft:painting") || id.equals("minecraft:item_frame")
                    || id.equals("minecraft:glow_item_frame");
            // Hanging entities are placed at the centre of their block instead of at the stored
            // exact position; for example, block (10, 64, -3) gives (10.5, 64.5, -2.5).
            if (hanging) target = new Vec3(worldBlockPos.m_123341_() + .5D, worldBlockPos.m_123342_() + .5D, worldBlockPos.m_123343_() + .5D);
            CompoundTag compound = prepared(entity.f_74685_, worldBlockPos, target, origin, mirror, rotation, pivot);
            // Fails with the entity id when the tag cannot be turned into an entity.
            Entity loaded = EntityType.m_20642_(compound, level.m_6018_())
                    .orElseThrow(() -> new IllegalStateException("Could not create vault entity " + id));
            float yaw = loaded.m_146908_();
            // Hanging entities keep the loaded yaw because their facing was already turned in the
            // tag. Others get the rotated yaw plus the change in yaw that mirroring makes.
            if (!hanging) yaw = loaded.m_7890_(rotation) + (loaded.m_6961_(mirror) - loaded.m_146908_());
            loaded.m_7678_(target.f_82479_, target.f_82480_, target.f_82481_, yaw, loaded.m_146909_());
            // After the centred position set above, hanging entities are positioned again from
            // their block coordinates.
            if (loaded instanceof HangingEntity hanging_) hanging_.m_6034_(worldBlockPos.m_123341_(), worldBlockPos.m_123342_(), worldBlockPos.m_123343_());
            // Only when requested, mobs run their spawn setup with the local difficulty at their
            // block, the structure spawn reason and the prepared tag.
            if (finalizeSpawn && loaded instanceof Mob mob)
                mob.m_6518_(level, level.m_6436_(worldBlockPos), MobSpawnType.STRUCTURE, null, compound);
            level.m_47205_(loaded);
        }
    }

    private VaultTemplateEntities() {}
}
