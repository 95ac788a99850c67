// Stand-in for the host class net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings: how a template is placed.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class StructurePlaceSettings {
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    private BlockPos pivot = new BlockPos(0, 0, 0);
    private BoundingBox boundingBox;
    private boolean ignoreEntities;
    private boolean keepLiquids = true;
    private boolean finalizeEntities;

    public StructurePlaceSettings m_74379_(Rotation rotation) { this.rotation = rotation; return this; } // setRotation
    public StructurePlaceSettings m_74381_(BoundingBox box) { this.boundingBox = box; return this; } // setBoundingBox
    /**
     * The processor is dropped, so later placements carry none; the game keeps it in a list that
     * placement applies to each block.
     */
    public StructurePlaceSettings m_74383_(Object processor) { return this; } // addProcessor: templates hold no blocks here, so there is nothing to process
    public StructurePlaceSettings m_74392_(boolean ignore) { this.ignoreEntities = ignore; return this; } // setIgnoreEntities
    public StructurePlaceSettings m_74402_(boolean finalize) { this.finalizeEntities = finalize; return this; } // setFinalizeEntities

    public Mirror m_74401_() { return mirror; } // getMirror
    public Rotation m_74404_() { return rotation; } // getRotation
    public BlockPos m_74407_() { return pivot; } // getRotationPivot
    public BoundingBox m_74409_() { return boundingBox; } // getBoundingBox
    public boolean m_74414_() { return finalizeEntities; } // shouldFinalizeEntities
    public boolean ignoreEntities() { return ignoreEntities; }
}
