// Stand-in for the host class net.minecraft.world.level.levelgen.structure.TemplateStructurePiece: a piece that places a saved template.
package net.minecraft.world.level.levelgen.structure;

import java.util.function.Function;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public abstract class TemplateStructurePiece extends StructurePiece {
    protected final String templateName;
    protected StructureTemplate f_73656_; // template
    protected StructurePlaceSettings f_73657_; // placeSettings
    protected BlockPos f_73658_; // templatePosition

    public TemplateStructurePiece(StructurePieceType type, int genDepth, StructureTemplateManager templates,
                                  ResourceLocation location, String templateName, StructurePlaceSettings settings,
                                  BlockPos position) {
        super(type, genDepth, templates.m_230359_(location).m_74633_(settings, position));
        this.templateName = templateName;
        this.f_73656_ = templates.m_230359_(location);
        this.f_73657_ = settings;
        this.f_73658_ = position;
    }

    public TemplateStructurePiece(StructurePieceType type, CompoundTag tag, StructureTemplateManager templates,
                                  Function<ResourceLocation, StructurePlaceSettings> settings) {
        super(type, tag);
        this.templateName = tag.m_128461_("Template");
        this.f_73658_ = new BlockPos(tag.m_128451_("TPX"), tag.m_128451_("TPY"), tag.m_128451_("TPZ"));
        ResourceLocation location = new ResourceLocation(templateName);
        this.f_73656_ = templates.m_230359_(location);
        this.f_73657_ = settings.apply(location);
        this.f_73383_ = f_73656_.m_74633_(f_73657_, f_73658_);
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
        tag.m_128405_("TPX", f_73658_.m_123341_());
        tag.m_128405_("TPY", f_73658_.m_123342_());
        tag.m_128405_("TPZ", f_73658_.m_123343_());
        tag.m_128359_("Template", templateName);
    }

    @Override
    public void m_213694_(WorldGenLevel level, StructureManager manager, ChunkGenerator generator, RandomSource random,
                          BoundingBox chunkBox, ChunkPos chunkPos, BlockPos pivot) {
        f_73657_.m_74381_(chunkBox);
        // Only the template is placed here. The game also recomputes this piece's box from the
        // clipped settings. After a successful placement, it hands each data-marker structure
        // block to handleDataMarker, which this stub never calls.
        f_73656_.m_230328_(level, f_73658_, pivot, f_73657_, random, 2);
    }

    // handleDataMarker
    protected abstract void m_213704_(String data, BlockPos pos, ServerLevelAccessor level, RandomSource random,
                                      BoundingBox box);
}
