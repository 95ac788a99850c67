/*
 * Decides, during post-processing, whether and where a rotated cottage template fits inside one
 * chunk, then places it and records the outcome. The constructors only set a starting rotation and
 * a centred origin. m_213694_ reads one surface height per column through a CottageTerrain.View
 * and searches rotations and offsets for a flat, unobstructed spot; only then does it move the
 * origin and call the template placement. The flags decided and placed are saved to NBT and
 * restored from it, so a reloaded piece neither searches again nor forgets a placement.
 * physicalLocation and physicallyPresent report nothing until placed is set.
 */
package com.galtalin.vault.worldgen;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.BarrelBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.HugeMushroomBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.TemplateStructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.BlockIgnoreProcessor;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ScrapysCottagePiece extends TemplateStructurePiece
{
    private static final Logger LOGGER = LoggerFactory.getLogger("ArctaniasVault.CottagePlacement");
    /**
     * The same id is also passed to super as the template name, in string form.
     */
    private static final ResourceLocation TEMPLATE = new ResourceLocation("arctanias_vault", "scrapys_cottage");
    /**
     * Biome keys accepted by snowyLand, compared as full namespace:path strings; a biome with no
     * key never matches.
     */
    private static final Set<String> BIOMES = Set.of(
            "minecraft:snowy_plains",
            "minecraft:snowy_beach",
            "minecraft:snowy_taiga",
            "minecraft:grove",
            "minecraft:snowy_slopes",
            "minecraft:jagged_peaks",
            "minecraft:frozen_peaks",
            "minecraft:ice_spikes");

    /**
     * The rotation the search tries first and, once the cottage is placed, the rotation actually
     * used; it is saved under CottageRotation.
     */
    private Rotation rotation;
    /**
     * Set once the search has ended in any outcome, rejection included, so later calls to
     * m_213694_ return at once.
     */
    private boolean decided;
    /**
     * Set only after the template placement call returns; until then the two query methods return
     * null or false.
     */
    private boolean placed;

    /**
     * The x and z are midpoints of f_73383_ values computed with floorDiv, which rounds toward
     * negative infinity; e.g. -7 and 0 give -4, where plain division would give -3.
     */
    public BlockPos physicalLocation()
    {
        if (!placed) return null;
        return new BlockPos(
                Math.floorDiv(f_73383_.m_162395_() + f_73383_.m_162399_(), 2),
                f_73383_.m_162400_() + 2,
                Math.floorDiv(f_73383_.m_162398_() + f_73383_.m_162401_(), 2));
    }

    /**
     * Checks one cell of the placed cottage: the offset (11, 4) is turned by
     * CottageTerrain.rotated for the stored rotation and added to the f_73383_ corner, three above
     * the value from m_162396_, and the block there must be a BarrelBlock; a missing or replaced
     * barrel reads as absent.
     */
    public boolean physicallyPresent(ChunkAccess level)
    {
        if (!placed) return false;

        int[] barrel = CottageTerrain.rotated(11, 4, rotation.ordinal());
        return level.m_8055_(new BlockPos(f_73383_.m_162395_() + barrel[0], f_73383_.m_162396_() + 3,
                f_73383_.m_162398_() + barrel[1])).m_60734_() instanceof BarrelBlock;
    }

    /**
     * Builds a fresh piece from the structure's random rotation and a chunk-centred origin;
     * decided and placed start false, so the real position is chosen later.
     */
    public ScrapysCottagePiece(StructureTemplateManager templates, ChunkPos chunk, int y, Rotation rotation)
    {
        super(ScrapysCottageRegistration.PIECE, 0, templates, TEMPLATE, TEMPLATE.toString(),
                settings(rotation), origin(chunk, y, rotation));
        this.rotation = rotation;
    }

    /**
     * Restores a saved piece; CottageRotation is read twice, once for the settings given to super
     * and once for the field, so both match what m_183620_ wrote.
     */
    public ScrapysCottagePiece(StructureTemplateManager templates, CompoundTag tag)
    {
        super(ScrapysCottageRegistration.PIECE, tag, templates,
                name -> settings(Rotation.valueOf(tag.m_128461_("CottageRotation"))));
        this.rotation = Rotation.valueOf(tag.m_128461_("CottageRotation"));
        this.decided = tag.m_128471_("CottageDecided");
        this.placed = tag.m_128471_("CottagePlaced");
    }

    /**
     * Settings shared by both constructors; when the search picks another rotation, only the
     * rotation is changed again through m_74379_.
     */
    private static StructurePlaceSettings settings(Rotation rotation)
    {
        return new StructurePlaceSettings().m_74379_(rotation).m_74383_(BlockIgnoreProcessor.f_74048_)
                .m_74392_(false).m_74402_(true);
    }

    /**
     * Odd-ordinal rotations swap the footprint to 12 by 14; e.g. CLOCKWISE_90 in a chunk starting
     * at x 32, z 48 gives xSize 12 and zSize 14, so the footprint starts at (34, 49).
     */
    private static BlockPos origin(ChunkPos chunk, int y, Rotation rotation)
    {
        int xSize = rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90 ? 12 : 14;
        int zSize = xSize == 12 ? 14 : 12;

        // Center the rotated footprint within the chunk.
        return origin(chunk.m_45604_() + (16 - xSize) / 2, y, chunk.m_45605_() + (16 - zSize) / 2, rotation);
    }

    /**
     * Turns the footprint's minimum corner (x, z) into the template origin by adding 11 or 13
     * along each axis the rotation reverses; e.g. CLOCKWISE_180 at (10, y, 20) gives the origin
     * (23, y, 31).
     */
    private static BlockPos origin(int x, int y, int z, Rotation rotation)
    {
        return switch (rotation)
        {
            case CLOCKWISE_90 -> new BlockPos(x + 11, y, z);
            case CLOCKWISE_180 -> new BlockPos(x + 13, y, z + 11);
            case COUNTERCLOCKWISE_90 -> new BlockPos(x, y, z + 13);
            default -> new BlockPos(x, y, z);
        };
    }

    /**
     * Writes the three fields under the keys the tag constructor reads; renaming a key here breaks
     * loading of saved pieces.
     */
    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag)
    {
        super.m_183620_(context, tag);
        tag.m_128359_("CottageRotation", rotation.name());
        tag.m_128379_("CottageDecided", decided);
        tag.m_128379_("CottagePlaced", placed);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot)
    {
        // Runs the search at most once per piece; every exit after the owning-chunk test sets
        // decided.
        if (decided) return;

        BoundingBox footprint = f_73656_.m_74633_(f_73657_, f_73658_);
        int originX = footprint.m_162395_(), originZ = footprint.m_162398_();
        // Only the chunk holding the default footprint's minimum corner acts; calls for
        // neighbouring chunks return without setting decided, so the owning chunk can still
        // decide.
        if (originX >> 4 != chunkPos.f_45578_ || originZ >> 4 != chunkPos.f_45579_) return;
        // A footprint spanning more than one chunk is rejected rather than partially placed.
        if (footprint.m_162399_() >> 4 != chunkPos.f_45578_ || footprint.m_162401_() >> 4 != chunkPos.f_45579_)
        {
            decided = true;
            return;
        }
        // Any value other than 9 read from f_73656_ is rejected outright, which agrees with the
        // floorY + 9 headroom test below.
        if (f_73656_.m_163801_().m_123342_() != 9)
        {
            decided = true;
            return;
        }

        ChunkAccess chunk = level.m_6325_(chunkPos.f_45578_, chunkPos.f_45579_);
        // Adapter that lets CottageTerrain read this one chunk's block and biome data.
        CottageTerrain.View terrain = new CottageTerrain.View()
        {
            @Override
            public int minY()
            {
                return chunk.m_141937_();
            }

            @Override
            public int maxY()
            {
                return chunk.m_151558_();
            }

            // Returns codes tested in order, so precedence matters: m_60795_ gives 0, then any
            // non-empty fluid 3, then f_50125_ 2, then leaves, pillar and huge-mushroom blocks 3;
            // anything left is 1 or 3 by m_60838_.
            @Override
            public int kind(int x, int y, int z)
            {
                BlockPos position = new BlockPos(x, y, z);
                BlockState state = chunk.m_8055_(position);
                if (state.m_60795_()) return 0;
                if (!state.m_60819_().m_76178_()) return 3;
                if (state.m_60713_(Blocks.f_50125_)) return 2;
                if (state.m_60734_() instanceof LeavesBlock || state.m_60734_() instanceof RotatedPillarBlock
                        || state.m_60734_() instanceof HugeMushroomBlock)
                    return 3;
                return state.m_60838_(chunk, position) ? 1 : 3;
            }

            @Override
            public boolean snowyLand(int x, int y, int z)
            {
                // Biome lookups use coordinates shifted right by 2, so one sample covers a 4-block
                // cell; e.g. x 37 and x 39 both read cell 9.
                return chunk.m_203495_(x >> 2, y >> 2, z >> 2).m_203543_()
                        .map(b -> BIOMES.contains(b.m_135782_().toString())).orElse(false);
            }
        };

        int chunkMinX = chunkPos.m_45604_(), chunkMinZ = chunkPos.m_45605_();
        // One surface height per chunk column, indexed lx + lz * 16; the search skips any column
        // whose height is Integer.MIN_VALUE.
        int[] columns = new int[256];
        for (int lx = 0; lx < 16; lx++)
            for (int lz = 0; lz < 16; lz++)
                columns[lx + lz * 16] = CottageTerrain.surfaceY(terrain, chunkMinX + lx, chunkMinZ + lz);

        // Tries the stored rotation first, then the following ordinals, wrapping modulo 4; e.g. a
        // first ordinal of 2 tries 2, 3, 0, 1.
        Rotation[] rotations = Rotation.values();
        int first = rotation.ordinal();
        for (int rotationOffset = 0; rotationOffset < 4; rotationOffset++)
        {
            Rotation candidateRotation = rotations[(first + rotationOffset) % 4];
            int rotationIndex = candidateRotation.ordinal();
            int candidateXSize = rotationIndex == 1 || rotationIndex == 3 ? 12 : 14;
            int candidateZSize = candidateXSize == 12 ? 14 : 12;

            // Prefer the centered position, then search outward ring by ring.
            int centerX = (16 - candidateXSize) / 2, centerZ = (16 - candidateZSize) / 2;
            // Each position is visited on the pass whose distance equals its Manhattan distance
            // from the centre; e.g. with a 14 by 12 footprint localX runs 0..2 around centre 1 and
            // localZ runs 0..4 around centre 2, so corner (0, 0) comes at distance 3.
            for (int distance = 0; distance <= 4; distance++)
            {
                for (int localX = 0; localX <= 16 - candidateXSize; localX++)
                {
                    for (int localZ = 0; localZ <= 16 - candidateZSize; localZ++)
                    {
                        if (Math.abs(localX - centerX) + Math.abs(localZ - centerZ) != distance) continue;
                        // floorY comes from the footprint's minimum-corner column; the planar
                        // check then requires every other column under the footprint to match it.
                        int floorY = columns[localX + localZ * 16];
                        // Skips columns with no surface and spots where nine layers above floorY
                        // would pass the value from m_151558_.
                        if (floorY == Integer.MIN_VALUE || floorY + 9 > chunk.m_151558_()) continue;

                        boolean footprintPlanar = true;
                        // The inner break leaves only the z loop; footprintPlanar in the outer
                        // loop's condition then ends the x loop too.
                        for (int x = 0; x < candidateXSize && footprintPlanar; x++)
                            for (int z = 0; z < candidateZSize; z++)
                                if (columns[(localX + x) + (localZ + z) * 16] != floorY)
                                {
                                    footprintPlanar = false;
                                    break;
                                }
                        if (!footprintPlanar) continue;

                        boolean obstructed = false;
                        // Walks the string one character per cell; a '1' at index i names x = i %
                        // 14, z = i / 14 % 12 in layer i / 168, with 168 = 14 * 12; e.g. index 200
                        // is x 4, z 2, layer 1.
                        for (int index = 0; index < "000000000000000000110111011000001000000010000000000000000000000000000000000000000000000010000000101000110111011000000000001100000000000011000000000000110010001000100000000000000000000000111111111000001111111110000011111111100000111111111000001111111110000011111111101111111111111011111111110000111111111100001111111111000011111111100000000000000000000000111111111000001111111110000010001001100000100011111000001100111110000011001111101111111111111000001000000000000000000000000000000000000011111111100000000000001000100000111111111000011000100010000010001000100000100010011100001000110010000110001100100000111111111000000100000010000000000000000000000000000010000000100000000111111111110001111111111000011000111110000110001001110000110111111100011000110011000110001100100001111111111100011111111111000001000000100000000000000000000000000000000111100000000001111111111100011111111111000010001001100000110111111000001000110011000111111111110001111111111100010001011100000000000000000000000000000000000000000000000000000000000000100010001000001111111111000111111111110001111111111100011111111111000011111111100000100010001000000000000000000000000000000000000000000000000000000000000000000000000000100010001000000000000000000000000000000001111111111000000000000000000000000000000000100010001000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".length(); index++)
                        {
                            if ("000000000000000000110111011000001000000010000000000000000000000000000000000000000000000010000000101000110111011000000000001100000000000011000000000000110010001000100000000000000000000000111111111000001111111110000011111111100000111111111000001111111110000011111111101111111111111011111111110000111111111100001111111111000011111111100000000000000000000000111111111000001111111110000010001001100000100011111000001100111110000011001111101111111111111000001000000000000000000000000000000000000011111111100000000000001000100000111111111000011000100010000010001000100000100010011100001000110010000110001100100000111111111000000100000010000000000000000000000000000010000000100000000111111111110001111111111000011000111110000110001001110000110111111100011000110011000110001100100001111111111100011111111111000001000000100000000000000000000000000000000111100000000001111111111100011111111111000010001001100000110111111000001000110011000111111111110001111111111100010001011100000000000000000000000000000000000000000000000000000000000000100010001000001111111111000111111111110001111111111100011111111111000011111111100000100010001000000000000000000000000000000000000000000000000000000000000000000000000000100010001000000000000000000000000000000001111111111000000000000000000000000000000000100010001000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000010000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000".charAt(index) != '1') continue;
                            // The unrotated cell offset is turned for the candidate rotation and
                            // added to the candidate corner, and the layer is added to floorY.
                            int[] rotated = CottageTerrain.rotated(index % 14, index / 14 % 12, rotationIndex);
                            BlockPos column = new BlockPos(chunkMinX + localX + rotated[0], floorY + index / 168,
                                    chunkMinZ + localZ + rotated[1]);
                            // A marked cell outside chunkBox, or one whose block state fails
                            // m_60795_, rejects this spot and the search moves on.
                            if (!chunkBox.m_71051_(column) || !chunk.m_8055_(column).m_60795_())
                            {
                                obstructed = true;
                                break;
                            }
                        }
                        if (obstructed) continue;

                        // Commits the spot: the rotation in the settings, the origin and f_73383_
                        // are rewritten, so the super placement call and later queries use the new
                        // position instead of the centred default.
                        rotation = candidateRotation;
                        f_73657_.m_74379_(rotation);
                        f_73658_ = origin(chunkMinX + localX, floorY, chunkMinZ + localZ, rotation);
                        f_73383_ = f_73656_.m_74633_(f_73657_, f_73658_);
                        // decided is set before placement and placed only after it returns, so if
                        // placement throws, the piece stays decided but unplaced.
                        decided = true;
                        super.m_213694_(level, manager, generator, random, chunkBox, chunkPos, pivot);
                        placed = true;
                        LOGGER.info("Scrapy's Cottage placed at {}, {}, {} with rotation {}",
                                chunkMinX + localX, floorY, chunkMinZ + localZ, rotation);
                        return;
                    }
                }
            }
        }

        // No rotation or offset fitted; setting decided stops the whole search from running again
        // for this piece.
        decided = true;
        LOGGER.info("Scrapy's Cottage candidate rejected in chunk {}, {}: no flat, unobstructed "
                + "168-column snowy land footprint", chunkPos.f_45578_, chunkPos.f_45579_);
    }

    @Override
    protected void m_213704_(String data, BlockPos pos, ServerLevelAccessor level, RandomSource random, BoundingBox box)
    {
    }
}
