/*
 * Tests the 2x2 minor vault, reusing the placement, click and frame helpers of
 * AsymptoticVaultTest. Records are read through stored, which looks up the active record at an
 * anchor in the overworld's storage. A placed vault gets a record seeded with one mod item; the
 * record is trimmed to kind limits, released on a break or teardown, and carried in the dropped
 * item. Some tests tick once after changing a record, because the trimmed or synced copy reaches
 * storage on the tick.
 */
package com.galtalin.vault.asymptotic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.menu.AsymptoticVaultMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import org.junit.jupiter.api.Test;

/** The minor Ashen Age vault: placement, break and replace, limits, storage. */
class MinorAshenAgeVaultTest {
    /**
     * Returns null once the record has been released, as the break test asserts.
     */
    private static AsymptoticVaultStorage.VaultRecord stored(BlockPos anchor) {
        ServerLevel level = Host.overworld();
        return AsymptoticVaultStorage.get(level).findActiveAt(level, anchor);
    }

    /**
     * A fresh minor vault stack with no tag, so placing it creates a new record.
     */
    private static ItemStack minorItem() {
        return new ItemStack(AsymptoticVaultTest.item("minor_ashen_age_vault"));
    }

    /** A 2x2 footprint facing the placer, cells filled, the placer owns it; an occupied footprint refuses placement. */
    @Test
    void placesOnFreeFootprint() {
        ServerPlayer player = Host.player(22000.5, 64, 0.5);
        AsymptoticVaultTest.place(player, 22000, minorItem());
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(22000, 64, 3);
        assertTrue(AsymptoticVaultBlock.isAnchor(level.m_8055_(anchor)));
        assertEquals(Direction.NORTH, level.m_8055_(anchor).m_61143_(AsymptoticVaultBlock.FACING));
        // The three other cells lie one north, one east and one north-east of the anchor, each
        // with CELL 1, so the footprint reaches toward the placer at z 0.5.
        for (BlockPos cell : List.of(new BlockPos(22000, 64, 2), new BlockPos(22001, 64, 3), new BlockPos(22001, 64, 2))) {
            assertEquals(1, level.m_8055_(cell).m_61143_(AsymptoticVaultBlock.CELL), cell.toString());
        }
        assertTrue(level.m_7702_(anchor) instanceof MinorAshenAgeVaultBlockEntity);
        // A player-placed vault records the placer's UUID string as its owner.
        assertEquals(player.m_20148_().toString(), stored(anchor).owner);

        ServerPlayer other = Host.player(22100.5, 64, 0.5);
        // A block at 22101, 64, 2 fills the north-east cell of a vault anchored at 22100, 64, 3,
        // so placement is refused.
        level.m_7731_(new BlockPos(22101, 64, 2), Blocks.f_50075_.m_49966_(), 3);
        AsymptoticVaultTest.place(other, 22100, minorItem());
        assertTrue(level.m_8055_(new BlockPos(22100, 64, 3)).m_60795_());
    }

    /** A player's break drops the item with id, lock, owner and counts; placing it again brings the same contents back. */
    @Test
    void breakDropsItemThatRestoresContents() {
        ServerPlayer player = Host.player(22200.5, 64, 0.5);
        AsymptoticVaultTest.place(player, 22200, minorItem());
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(22200, 64, 3);
        AsymptoticVaultBlockEntity vault = (AsymptoticVaultBlockEntity) level.m_7702_(anchor);
        AsymptoticVaultStorage.get(level).deposit(vault.getRecord(), new ItemStack(Items.f_42517_, 40));
        String id = vault.getVaultId();

        // Breaking a non-anchor cell takes down the anchor and that cell together.
        player.gameMode.destroyBlock(new BlockPos(22201, 64, 2));
        assertTrue(level.m_8055_(anchor).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(22201, 64, 2)).m_60795_());
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(22195, 60, 0, 22205, 70, 6), ItemEntity::m_6084_);
        assertEquals(1, drops.size());
        CompoundTag tag = drops.get(0).m_32055_().m_41783_().m_128469_("AsymptoticVault");
        assertEquals(id, tag.m_128461_("VaultId"));
        assertEquals(player.m_20148_().toString(), tag.m_128461_("Owner"));
        // CachedStored 41 is the 40 deposited items plus the one seeded item, which make 2 kinds.
        assertEquals(41L, tag.m_128454_("CachedStored"), "40 books and the seeded ingot");
        assertEquals(2, tag.m_128451_("CachedUniqueTypes"));
        assertTrue(tag.m_128471_("MinorAshenAgeSeeded"));
        assertTrue(tag.m_128441_("Locked"));
        // The release removes the active record, so the lookup at the anchor now returns null.
        assertNull(stored(anchor), "released");

        ServerPlayer second = Host.player(22300.5, 64, 0.5);
        // Placing the dropped stack elsewhere restores the id, the count of 41 and the owner from
        // its tag rather than from the new placer.
        AsymptoticVaultTest.place(second, 22300, drops.get(0).m_32055_().m_41777_());
        AsymptoticVaultBlockEntity again = (AsymptoticVaultBlockEntity) level.m_7702_(new BlockPos(22300, 64, 3));
        assertEquals(id, again.getVaultId());
        assertEquals(41L, again.getRecord().totalCount());
        assertEquals(player.m_20148_().toString(), again.getRecord().owner, "the item's owner, not the new placer");
        // The MinorAshenAgeSeeded flag stops a second seed: after a tick the total is still 41,
        // not 42.
        Host.tick(1);
        assertEquals(41L, again.getRecord().totalCount(), "not seeded a second time");
    }

    /** Replacing a cell with another block takes the vault down without a drop and releases its record. */
    @Test
    void replacingACellTearsDownWithoutDrop() {
        ServerPlayer player = Host.player(22400.5, 64, 0.5);
        AsymptoticVaultTest.place(player, 22400, minorItem());
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(22400, 64, 3);
        String id = ((AsymptoticVaultBlockEntity) level.m_7702_(anchor)).getVaultId();
        // Replacing one cell directly removes the anchor and the other cells but keeps the new
        // block. Nothing drops, and the record is marked inactive.
        level.m_7731_(new BlockPos(22400, 64, 2), Blocks.f_50075_.m_49966_(), 3);
        assertTrue(level.m_8055_(anchor).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(22401, 64, 3)).m_60795_());
        assertSame(Blocks.f_50075_, level.m_8055_(new BlockPos(22400, 64, 2)).m_60734_());
        assertTrue(level.m_6443_(ItemEntity.class, new AABB(22395, 60, 0, 22405, 70, 6), ItemEntity::m_6084_).isEmpty());
        assertFalse(AsymptoticVaultStorage.get(level).getOrCreate(id).active);
    }

    /** Replacing the anchor itself (a command, an explosion) takes the cells down too; the new block stays. */
    @Test
    void replacingTheAnchorTearsDownTheCells() {
        ServerPlayer player = Host.player(22900.5, 64, 0.5);
        AsymptoticVaultTest.place(player, 22900, minorItem());
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(22900, 64, 3);
        String id = ((AsymptoticVaultBlockEntity) level.m_7702_(anchor)).getVaultId();
        // The same teardown starting from the anchor: every cell goes and the new block stays.
        level.m_7731_(anchor, Blocks.f_50075_.m_49966_(), 3);
        assertSame(Blocks.f_50075_, level.m_8055_(anchor).m_60734_());
        for (BlockPos cell : List.of(new BlockPos(22900, 64, 2), new BlockPos(22901, 64, 3), new BlockPos(22901, 64, 2))) {
            assertTrue(level.m_8055_(cell).m_60795_(), cell.toString());
        }
        assertFalse(AsymptoticVaultStorage.get(level).getOrCreate(id).active);
    }

    /** At most 3 kinds of the mod's items and 180 kinds in all, enforced when the vault is read (here by the tick's sync). */
    @Test
    void keepsAtMostThreeModKindsAnd180InAll() {
        ServerPlayer player = Host.player(22500.5, 64, 0.5);
        AsymptoticVaultTest.place(player, 22500, minorItem());
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(22500, 64, 3);
        AsymptoticVaultBlockEntity vault = (AsymptoticVaultBlockEntity) level.m_7702_(anchor);
        AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
        AsymptoticVaultStorage.VaultRecord record = vault.getRecord();
        // Entry 0 is the seeded ingot, the oldest mod kind.
        assertEquals("arctanias_vault:arctanium_ingot", record.entries.get(0).stackTag.m_128461_("id"), "seeded once");
        // The four mod items raise the mod kinds to 5, and 200 uniquely named stacks add 200 more,
        // giving 205 kinds.
        for (String path : List.of("deadman_switch", "hennis_blade", "scrap", "wad_of_cash")) {
            storage.deposit(record, new ItemStack(AsymptoticVaultTest.item(path)));
        }
        for (int i = 0; i < 200; i++) {
            ItemStack book = new ItemStack(Items.f_42517_);
            book.m_41714_(Component.m_237113_("Book " + i));
            storage.deposit(record, book);
        }
        // The limits apply on the tick's sync. The 2 latest mod kinds go, taking mod kinds from 5
        // to 3 and leaving 203 kinds. The first 180 then stay: 3 mod kinds plus stacks Book 0 to
        // Book 176, so entry 179 is Book 176.
        Host.tick(1);
        List<AsymptoticVaultStorage.Entry> entries = vault.getRecord().entries;
        assertEquals(180, entries.size());
        assertEquals(3, entries.stream().filter(e -> e.modId().equals("arctanias_vault")).count());
        assertEquals("arctanias_vault:arctanium_ingot", entries.get(0).stackTag.m_128461_("id"), "the earliest mod kinds stay");
        assertEquals("Book 176", entries.get(179).itemName());
        // Storage holds the trimmed record as well, not only the vault's own copy.
        assertEquals(180, stored(anchor).entries.size());
    }

    /** The records live in the overworld's saved data and come back, with long counts, after a save and a fresh load. */
    @Test
    void storageSurvivesSaveAndLoad() {
        ServerPlayer player = Host.player(22600.5, 64, 0.5);
        AsymptoticVaultTest.place(player, 22600, minorItem());
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(22600, 64, 3);
        AsymptoticVaultBlockEntity vault = (AsymptoticVaultBlockEntity) level.m_7702_(anchor);
        AsymptoticVaultStorage.VaultRecord record = vault.getRecord();
        AsymptoticVaultStorage.get(level).deposit(record, new ItemStack(Items.f_42412_, 10));
        // 5,000,000,000 is beyond the int range, so the count must stay a long through save and
        // load.
        record.entries.get(1).count = 5_000_000_000L;
        vault.syncVisuals();
        Host.server().saveAll();

        // A new server built on the same saved-data store gives a distinct storage object, so the
        // record below is read back from saved data.
        MinecraftServer reloaded = new MinecraftServer(Host.server().getSavedDataStore());
        ServerLevel overworld = reloaded.m_129783_();
        AsymptoticVaultStorage fresh = AsymptoticVaultStorage.get(overworld);
        assertNotEquals(AsymptoticVaultStorage.get(level), fresh);
        AsymptoticVaultStorage.VaultRecord loaded = fresh.findActiveAt(overworld, anchor);
        assertEquals(vault.getVaultId(), loaded.id);
        assertEquals(player.m_20148_().toString(), loaded.owner);
        // 5,000,000,001 is the count set above plus the seeded item, and entry 1 is still the
        // arrow stack.
        assertEquals(5_000_000_001L, loaded.totalCount());
        assertEquals("minecraft:arrow", loaded.entries.get(1).stackTag.m_128461_("id"));
    }

    /** A generated minor vault is filled once, on first use, with at most 50 kinds in capped stacks and 3 mod kinds. */
    @Test
    void generatedVaultIsFilledOnceOnFirstUse() {
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(22700, 64, 3);
        level.m_7731_(anchor, MinorAshenAgeVaultBootstrap.MINOR_ASHEN_AGE_VAULT.get().m_49966_(), 3);
        CompoundTag template = new CompoundTag();
        template.m_128379_("AshenAgeGeneratedVault", true);
        level.m_7702_(anchor).m_142466_(template);
        // A generated vault has no record until its first use.
        assertNull(stored(anchor));

        ServerPlayer player = Host.player(22700.5, 64, 0.5);
        // The sneak-click counts as the first use and runs the fill.
        AsymptoticVaultTest.sneakClick(player, anchor);
        // The mod trims the vault's own copy after it has pushed it to storage; the tick's sync brings the trimmed one over.
        Host.tick(1);
        AsymptoticVaultStorage.VaultRecord record = stored(anchor);
        // The fill must give more than 3 and at most 50 kinds, each count between 1 and 64, at
        // most 3 mod kinds, no vault items and no owner.
        assertTrue(record.entries.size() > 3 && record.entries.size() <= 50, "kinds: " + record.entries.size());
        assertTrue(record.entries.stream().allMatch(e -> e.count >= 1 && e.count <= 64));
        assertTrue(record.entries.stream().filter(e -> e.modId().equals("arctanias_vault")).count() <= 3);
        assertTrue(record.entries.stream().noneMatch(e -> e.stackTag.m_128461_("id").endsWith("vault")));
        assertEquals("", record.owner);

        String id = record.id;
        long total = record.totalCount();
        // The chunk is saved and loaded again: the block entity reads back what it wrote.
        MinorAshenAgeVaultBlockEntity vault = (MinorAshenAgeVaultBlockEntity) level.m_7702_(anchor);
        CompoundTag saved = new CompoundTag();
        // The saved tag must carry AshenAgeLootFilled. Reading it back and sneak-clicking again
        // keeps the same id and total.
        vault.m_183515_(saved);
        assertTrue(saved.m_128471_("AshenAgeLootFilled"));
        vault.m_142466_(saved);
        AsymptoticVaultTest.sneakClick(player, anchor);
        assertEquals(id, stored(anchor).id, "filled once");
        assertEquals(total, stored(anchor).totalCount());
    }

    /** The minor vault: a sneak-click with an item in hand still toggles the door; a click on any cell opens the anchor's menu. */
    @Test
    void cellsToggleDoorAndOpenTheAnchorsMenu() {
        ServerPlayer player = Host.player(22800.5, 64, 0.5);
        AsymptoticVaultTest.place(player, 22800, minorItem());
        BlockPos anchor = new BlockPos(22800, 64, 3);
        BlockPos cell = new BlockPos(22801, 64, 2);
        // An item in hand does not stop a sneak-click on a cell from toggling the door.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42517_));
        AsymptoticVaultTest.sneakClick(player, cell);
        Host.tick(60);
        assertEquals(60, AsymptoticVaultTest.frame(anchor));
        // A plain click on a cell opens the menu of the anchor's vault, checked with isVault and
        // the anchor's id. Another sneak-click then closes it.
        AsymptoticVaultTest.click(player, cell);
        String id = ((AsymptoticVaultBlockEntity) Host.overworld().m_7702_(anchor)).getVaultId();
        assertTrue(player.f_36096_ instanceof AsymptoticVaultMenu menu && menu.isVault(id));
        AsymptoticVaultTest.sneakClick(player, cell);
        assertSame(player.f_36095_, player.f_36096_);
    }
}
