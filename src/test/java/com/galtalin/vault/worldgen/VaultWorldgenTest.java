/*
 * Drives the vault's worldgen helpers directly with small fakes. structure and start build a
 * placeholder structure and a one-piece start around a chosen box. A ChunkGenerator subclass
 * records what the protection check answers during decoration, while real templates and armour
 * stands go through the entity and first-tick code. The protection answers are scoped: the tests
 * ask VaultWorldgenProtection.blocks inside and after the decorate and run calls, and see the
 * guard lifted once each call returns.
 */
package com.galtalin.vault.worldgen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.galtalin.testkit.Host;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.StructureType;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/**
 * The worldgen code the vault's mixins hand on to (no mixin environment runs here, so each test makes the call the
 * mixin's handler makes): VaultDecorationScopeMixin → VaultWorldgenProtection.decorate, the write guards →
 * VaultWorldgenProtection.blocks, VaultTemplateEntityMixin → VaultTemplateEntities.placeProcessed, and
 * VaultArmorAnimationMixin → VaultArmorAnimation.onFirstTick.
 */
class VaultWorldgenTest {
    /**
     * A structure with an empty biome set that yields no stub and no type; the tests need it only
     * as a registry entry with its own id.
     */
    private static Structure structure() {
        return new Structure(new Structure.StructureSettings(new HolderSet<>(List.of()))) {
            @Override
            protected Optional<GenerationStub> m_214086_(GenerationContext context) {
                return Optional.empty();
            }

            @Override
            public StructureType<?> m_213658_() {
                return null;
            }
        };
    }

    /**
     * Wraps one piece with the given box whose save and placement do nothing, so the start covers
     * exactly that box.
     */
    private static StructureStart start(Structure structure, BoundingBox box) {
        StructurePiecesBuilder builder = new StructurePiecesBuilder();
        builder.m_142679_(new StructurePiece(null, 0, box) {
            @Override
            protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
            }

            @Override
            public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                                  BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
            }
        });
        return new StructureStart(structure, builder);
    }

    @Test
    void decorationIsGuardedInsideVaultRuinBoundsOnly() {
        ServerLevel level = Host.overworld();
        // the ruin's data is not shipped: this test's own ruin and another go in the running server's structure registry
        MappedRegistry<Structure> structures = (MappedRegistry<Structure>) level.m_9598_().<Structure>m_175515_(Registries.f_256944_);
        // The registry lasts as long as the test server, so the two ids are added only while the
        // ruin id is missing.
        if (structures.m_7745_(VaultWorldgenProtection.ID) == null) {
            structures.register(VaultWorldgenProtection.ID, structure());
            structures.register(new ResourceLocation("arctanias_vault", "test_other_ruin"), structure());
        }
        StructureManager manager = new StructureManager();
        // Both starts sit in chunk (0, 0): the ruin's box spans 10..20 in x and z at y 60..70, and
        // the other structure's box spans 22..30.
        manager.addStart(new ChunkPos(0, 0), start(structures.m_7745_(VaultWorldgenProtection.ID), new BoundingBox(10, 60, 10, 20, 70, 20)));
        manager.addStart(new ChunkPos(0, 0), start(structures.m_7745_(new ResourceLocation("arctanias_vault", "test_other_ruin")),
                new BoundingBox(22, 60, 22, 30, 70, 30)));
        List<Boolean> seen = new ArrayList<>();
        // This generator's decoration step only records what blocks answers for three positions,
        // so the test sees the guard as decorate has set it up.
        ChunkGenerator generator = new ChunkGenerator(new BiomeSource(null), 63) {
            @Override
            public void m_213609_(WorldGenLevel region, ChunkAccess chunk, StructureManager structureManager) {
                // what the write guards ask for each block a feature writes
                seen.add(VaultWorldgenProtection.blocks(new BlockPos(15, 65, 15)));
                seen.add(VaultWorldgenProtection.blocks(new BlockPos(25, 65, 25)));
                seen.add(VaultWorldgenProtection.blocks(new BlockPos(15, 75, 15)));
            }
        };

        // the features step of chunk (1, 1), whose 3×3 neighbourhood holds the ruin's start at (0, 0)
        VaultWorldgenProtection.decorate(generator, new WorldGenRegion(level), level.m_6325_(1, 1), manager);

        // (15, 65, 15) lies inside the ruin's box and is blocked. (25, 65, 25) lies only in the
        // other structure's box, and (15, 75, 15) is above the ruin's top at y 70, so neither is
        // blocked. After decorate returns, even the inside position is free.
        assertEquals(List.of(true, false, false), seen);
        assertFalse(VaultWorldgenProtection.blocks(new BlockPos(15, 65, 15)));
    }

    @Test
    void reservationsBlockOtherOwnersAndScopesNest() {
        Object ruin = new Object();
        BlockPos inside = new BlockPos(-5, 40, -5);
        List<Boolean> seen = new ArrayList<>();
        // The box -8..-1 in x and z by 30..50 in y holds (-5, 40, -5). Inside run it is blocked
        // with no owner, free with the ruin as owner, blocked for another owner, and free in a
        // nested run with no reservations. Once that nested run returns, it is blocked again.
        VaultWorldgenProtection.run(List.of(new VaultWorldgenProtection.Reservation(ruin, new BoundingBox(-8, 30, -8, -1, 50, -1))), () -> {
            seen.add(VaultWorldgenProtection.blocks(inside));
            VaultWorldgenProtection.withOwner(ruin, () -> seen.add(VaultWorldgenProtection.blocks(inside)));
            VaultWorldgenProtection.withOwner(new Object(), () -> seen.add(VaultWorldgenProtection.blocks(inside)));
            VaultWorldgenProtection.run(List.of(), () -> seen.add(VaultWorldgenProtection.blocks(inside)));
            seen.add(VaultWorldgenProtection.blocks(inside));
        });
        assertEquals(List.of(true, false, true, false, true), seen);
    }

    @Test
    void vaultTemplateEntitiesArePlacedTurnedWithTheirSuitCase() {
        ServerLevel level = Host.overworld();
        CompoundTag nbt = new CompoundTag();
        nbt.m_128359_("id", "minecraft:armor_stand");
        nbt.m_128379_(VaultTemplateEntities.MARKER, true);
        ListTag tags = new ListTag();
        tags.add(StringTag.valueOf("galtalin_minor_ruin_armor"));
        nbt.m_128365_("Tags", tags);
        CompoundTag data = new CompoundTag();
        data.m_128405_("galtalinSuitCaseX", 2);
        data.m_128405_("galtalinSuitCaseY", 0);
        data.m_128405_("galtalinSuitCaseZ", 1);
        data.m_128359_("galtalinSuitCaseFacing", "north");
        nbt.m_128365_("ForgeData", data);
        List<StructureTemplate.StructureEntityInfo> infos = List.of(
                new StructureTemplate.StructureEntityInfo(new Vec3(2.5D, 0.0D, 3.5D), new BlockPos(2, 0, 3), nbt));
        // A clockwise quarter turn about the template's zero point takes an entity position (x, z)
        // to (1 - z, x) and a block position to (-z, x), before the origin (100, 64, 200) is
        // added.
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74379_(Rotation.CLOCKWISE_90);
        BlockPos origin = new BlockPos(100, 64, 200);
        int before = level.getAllEntities().size();

        // what VaultTemplateEntityMixin does at the head of the template's entity step, twice (two placements)
        for (int i = 0; i < 2; i++) {
            // processEntityInfos turns the template-relative infos into world positions under the
            // settings, and placeProcessed then spawns them with the settings' remaining values.
            VaultTemplateEntities.placeProcessed(StructureTemplate.processEntityInfos(new StructureTemplate(), level, origin, settings, infos),
                    level, origin, settings.m_74401_(), settings.m_74404_(), settings.m_74407_(), settings.m_74409_(), settings.m_74414_());
        }

        List<ArmorStand> stands = level.getAllEntities().subList(before, level.getAllEntities().size()).stream()
                .map(ArmorStand.class::cast).toList();
        // Two placements give two stands with different m_20148_ values.
        assertEquals(2, stands.size());
        assertNotEquals(stands.get(0).m_20148_(), stands.get(1).m_20148_());
        ArmorStand stand = stands.get(0);
        // The entity at (2.5, 0, 3.5) turns to (-2.5, 0, 2.5) and lands at (97.5, 64, 202.5). The
        // suit-case block (2, 0, 1) turns to (-1, 0, 2) and becomes (99, 64, 202), and north
        // becomes east.
        assertEquals(new Vec3(97.5D, 64.0D, 202.5D), stand.m_20182_());
        CompoundTag placed = stand.getPersistentData();
        assertEquals(List.of(99, 64, 202), List.of(placed.m_128451_("galtalinSuitCaseX"), placed.m_128451_("galtalinSuitCaseY"),
                placed.m_128451_("galtalinSuitCaseZ")));
        assertEquals("east", placed.m_128461_("galtalinSuitCaseFacing"));
        // The template's own tag still holds the unturned 2, so the turned values went only into
        // the placed stand's data.
        assertEquals(2, infos.get(0).f_74685_.m_128469_("ForgeData").m_128451_("galtalinSuitCaseX"));
        stands.forEach(ArmorStand::m_146870_);
    }

    @Test
    void ruinArmourStandIsTakenUpOnItsFirstTick() {
        ServerLevel level = Host.overworld();
        ArmorStand stand = new ArmorStand(EntityType.ARMOR_STAND, level);
        stand.m_6034_(40.5D, 64.0D, 40.5D);
        level.m_7967_(stand);
        stand.m_20049_("galtalin_suit_case");
        Host.tick(1);
        // With only galtalin_suit_case passed to m_20049_, onFirstTick answers false and the stand
        // keeps gravity.
        assertFalse(VaultArmorAnimation.onFirstTick(stand));
        assertFalse(stand.isNoGravity());

        // Once galtalin_minor_ruin_armor is passed as well, onFirstTick answers true, and one more
        // tick turns on no-gravity and silence.
        stand.m_20049_("galtalin_minor_ruin_armor");
        // what VaultArmorAnimationMixin does at the head of the stand's first tick
        assertTrue(VaultArmorAnimation.onFirstTick(stand));
        Host.tick(1);

        // now tracked by the suit-case handler, which re-applies the stand flags each server tick
        assertTrue(stand.isNoGravity());
        assertTrue(stand.isSilent());
        stand.m_146870_();
    }
}
