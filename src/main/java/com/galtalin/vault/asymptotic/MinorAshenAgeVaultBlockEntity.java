/*
 * Block entity for the minor vault that caps the shared vault record it reads. Whenever the record
 * is fetched on a server level, it keeps at most three entries from the arctanias_vault namespace.
 * If none exist, it deposits one such item once. It then cuts the other entries so the total stays
 * within 180. A minorSeeded flag, kept in block saves and in the placed item's "AsymptoticVault"
 * tag, limits seeding to once per vault, while saves and update tags also carry a VisualStacks
 * list built from the record.
 */
package com.galtalin.vault.asymptotic;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

public final class MinorAshenAgeVaultBlockEntity extends AsymptoticVaultBlockEntity {
    /**
     * Cap on total entries, counting the kept arctanias_vault entries: with 3 of those, 177 others
     * may stay.
     */
    private static final int MINOR_MAX_UNIQUE_TYPES = 180;
    private static final int MINOR_MAX_ARCTANIAS_TYPES = 3;
    /**
     * Same key in the block tag and inside the item's "AsymptoticVault" subtag, so the flag
     * survives breaking and re-placing.
     */
    private static final String SEEDED_KEY = "MinorAshenAgeSeeded";

    /**
     * Starts false and becomes true after the first enforcement pass, even when no seed item could
     * be found, so a seed is attempted at most once.
     */
    private boolean minorSeeded;

    public MinorAshenAgeVaultBlockEntity(BlockPos pos, BlockState state) {
        super(pos, state);
    }

    @Override
    public BlockEntityType<?> m_58903_() {
        return MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT_BLOCK_ENTITY.get();
    }

    @Override
    public AsymptoticVaultStorage.VaultRecord getRecord() {
        // Enforcement runs on every fetch, including the one made while writing VisualStacks, so
        // saved and synced data always reflect the trimmed record; on a non-server level the
        // record is returned untouched.
        AsymptoticVaultStorage.VaultRecord record = super.getRecord();
        Level level = m_58904_();
        if (level instanceof ServerLevel serverLevel && record != null) {
            enforceMinorContents(serverLevel, record);
        }
        return record;
    }

    @Override
    public void initializeFromPlacement(LivingEntity placer, ItemStack stack) {
        super.initializeFromPlacement(placer, stack);
        // The flag is read only when the item carries the "AsymptoticVault" subtag; otherwise it
        // keeps its default of false and the vault seeds on first use.
        CompoundTag itemTag = stack.m_41783_();
        if (itemTag != null && itemTag.m_128441_("AsymptoticVault")) {
            minorSeeded = itemTag.m_128469_("AsymptoticVault").m_128471_(SEEDED_KEY);
        }
    }

    @Override
    public void writeToItem(ItemStack stack) {
        super.writeToItem(stack);
        CompoundTag itemTag = stack.m_41783_();
        // Writes the flag only if the super call left the subtag in place, alongside the data it
        // stores there.
        if (itemTag != null && itemTag.m_128441_("AsymptoticVault")) {
            itemTag.m_128469_("AsymptoticVault").m_128379_(SEEDED_KEY, minorSeeded);
        }
    }

    /**
     * The box spans the origin, one block forward, one block clockwise of each of those, and
     * two blocks forward, over two block rows. For example, an origin at y=64 gives a box from y
     * 64 to 66.
     */
    @Override
    public AABB getRenderBoundingBox() {
        BlockPos origin = m_58899_();
        Direction facing = m_58900_().m_61143_(AsymptoticVaultBlock.FACING);
        Direction forward = facing;
        Direction side = facing.m_122427_();
        BlockPos lowerBack = origin;
        BlockPos lowerFront = origin.m_121945_(forward);
        BlockPos upperBack = origin.m_121945_(side);
        BlockPos upperFront = lowerFront.m_121945_(side);
        // Two blocks forward at the origin's height; vertical extent comes only from minY and
        // maxY.
        BlockPos topBack = origin.m_121945_(facing).m_121945_(facing);

        int minX = Math.min(Math.min(lowerBack.m_123341_(), lowerFront.m_123341_()), Math.min(Math.min(upperBack.m_123341_(), upperFront.m_123341_()), topBack.m_123341_()));
        int minY = origin.m_123342_();
        int minZ = Math.min(Math.min(lowerBack.m_123343_(), lowerFront.m_123343_()), Math.min(Math.min(upperBack.m_123343_(), upperFront.m_123343_()), topBack.m_123343_()));
        int maxX = Math.max(Math.max(lowerBack.m_123341_(), lowerFront.m_123341_()), Math.max(Math.max(upperBack.m_123341_(), upperFront.m_123341_()), topBack.m_123341_()));
        int maxY = origin.m_123342_() + 1;
        int maxZ = Math.max(Math.max(lowerBack.m_123343_(), lowerFront.m_123343_()), Math.max(Math.max(upperBack.m_123343_(), upperFront.m_123343_()), topBack.m_123343_()));
        // Adds 1 to each max because block coordinates name a cell's lower corner; if forward
        // steps +X, a vault at x=10 reaches topBack at x=12 and the box spans x 10 to 13.
        return new AABB(minX, minY, minZ, maxX + 1.0D, maxY + 1.0D, maxZ + 1.0D);
    }

    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Adds VisualStacks on top of whatever the super tag holds.
        writeVisualStacksFromRecord(tag);
        return tag;
    }

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128379_(SEEDED_KEY, minorSeeded);
        // VisualStacks is written here too, but the load override below reads only the seeded
        // flag.
        writeVisualStacksFromRecord(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        minorSeeded = tag.m_128471_(SEEDED_KEY);
    }

    /**
     * Builds VisualStacks with one single-item stack per entry, holding the real amount separately
     * in ArctaniasVaultVisualCount; an entry of 5000 items becomes one stack tag with that value
     * 5000.
     */
    private void writeVisualStacksFromRecord(CompoundTag tag) {
        AsymptoticVaultStorage.VaultRecord record = getRecord();
        ListTag visual = new ListTag();
        if (record != null) {
            for (AsymptoticVaultStorage.Entry entry : record.entries) {
                // Stops after 280 tags, so later entries get no visual stack.
                if (visual.size() >= 280) {
                    break;
                }
                // Entries with zero or negative counts, and those whose stack comes out empty, are
                // skipped rather than shown.
                if (entry.count <= 0L) {
                    continue;
                }

                ItemStack stack = entry.createStack(1);
                if (stack.m_41619_()) {
                    continue;
                }

                CompoundTag stackTag = stack.m_41739_(new CompoundTag());
                stackTag.m_128356_("ArctaniasVaultVisualCount", Math.max(1L, entry.count));
                visual.add(visual.size(), stackTag);
            }
        }
        tag.m_128365_("VisualStacks", visual);
    }

    /**
     * Splits the record by mod id, trims, optionally seeds, then rewrites the record with
     * arctanias_vault entries first and the others after, only when something changed.
     */
    private void enforceMinorContents(ServerLevel level, AsymptoticVaultStorage.VaultRecord record) {
        List<AsymptoticVaultStorage.Entry> galtalinEntries = new ArrayList<>();
        List<AsymptoticVaultStorage.Entry> nonGaltalinEntries = new ArrayList<>();
        for (AsymptoticVaultStorage.Entry entry : record.entries) {
            if ("arctanias_vault".equals(entry.modId())) {
                galtalinEntries.add(entry);
            } else {
                nonGaltalinEntries.add(entry);
            }
        }

        boolean changed = false;
        // Drops the later entries in record order, keeping the first three.
        while (galtalinEntries.size() > MINOR_MAX_ARCTANIAS_TYPES) {
            galtalinEntries.remove(galtalinEntries.size() - 1);
            changed = true;
        }

        // Seeding happens only when no arctanias_vault entry remains and this vault has never run
        // a pass.
        if (galtalinEntries.isEmpty() && !minorSeeded) {
            // Falls back to the first other item of this mod when the ingot is missing.
            Item seedItem = ForgeRegistries.ITEMS.getValue(new ResourceLocation("arctanias_vault", "arctanium_ingot"));
            if (seedItem == null || seedItem == MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT_ITEM.get()) {
                // Takes the first registry item in the arctanias_vault namespace that is neither
                // vault item.
                for (Item item : ForgeRegistries.ITEMS.getValues()) {
                    ResourceLocation key = ForgeRegistries.ITEMS.getKey(item);
                    if (key == null || !"arctanias_vault".equals(key.m_135827_())) {
                        continue;
                    }
                    if ("minor_ashen_age_vault".equals(key.m_135815_()) || "asymptotic_vault".equals(key.m_135815_())) {
                        continue;
                    }
                    seedItem = item;
                    break;
                }
            }

            if (seedItem != null) {
                AsymptoticVaultStorage.get(level).deposit(record, new ItemStack(seedItem));

                // The deposit may add or change entries, so both lists are rebuilt from the record
                // and the arctanias_vault list is trimmed again.
                galtalinEntries.clear();
                nonGaltalinEntries.clear();
                for (AsymptoticVaultStorage.Entry entry : record.entries) {
                    if ("arctanias_vault".equals(entry.modId())) {
                        galtalinEntries.add(entry);
                    } else {
                        nonGaltalinEntries.add(entry);
                    }
                }
                while (galtalinEntries.size() > MINOR_MAX_ARCTANIAS_TYPES) {
                    galtalinEntries.remove(galtalinEntries.size() - 1);
                }
                changed = true;
            }
        }

        // Captured before the flag flips so m_6596_ is called only on the first pass.
        boolean needsBlockEntityUpdate = !minorSeeded;
        minorSeeded = true;

        // Clamped at zero so the subList below never gets a negative end.
        int remainingTypeSlots = MINOR_MAX_UNIQUE_TYPES - galtalinEntries.size();
        if (remainingTypeSlots < 0) {
            remainingTypeSlots = 0;
        }

        if (nonGaltalinEntries.size() > remainingTypeSlots) {
            // The copy keeps only the first remainingTypeSlots entries; with 3 mod entries and 200
            // others, 177 others stay.
            nonGaltalinEntries = new ArrayList<>(nonGaltalinEntries.subList(0, remainingTypeSlots));
            changed = true;
        }

        if (changed) {
            // When nothing changed the record keeps its original order; when something did, the
            // kept mod entries move to the front.
            record.entries.clear();
            record.entries.addAll(galtalinEntries);
            record.entries.addAll(nonGaltalinEntries);
            // Notifies the storage via m_77762_ after its record list was rewritten.
            AsymptoticVaultStorage.get(level).m_77762_();
        }

        if (needsBlockEntityUpdate) {
            m_6596_();
        }
    }
}
