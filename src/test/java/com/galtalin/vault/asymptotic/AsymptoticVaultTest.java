/*
 * Tests the big vault on the server and holds the helpers that the render and minor-vault tests
 * also call. place sets a support block at x, 63, 3, clicks its top with the vault in hand and
 * then empties the hand, so the anchor ends at x, 64, 3. sneakClick wraps click with the shift
 * flag, and frame reads the anchor's door progress. Each test here uses its own x column, so
 * bodies and drop boxes from different tests do not overlap in the shared overworld. The tests
 * cover door timing, the tool rule, generated loot, the lock, id uniqueness and recovery of a
 * record from block-entity data.
 */
package com.galtalin.vault.asymptotic;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import com.galtalin.testkit.Host;
import com.galtalin.vault.menu.AsymptoticVaultMenu;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.PickaxeItem;
import net.minecraft.world.item.SwordItem;
import net.minecraft.world.item.Tiers;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import org.junit.jupiter.api.Test;

/** The big (asymptotic) vault: registration, placement, door, breaking, generated loot, lock, ids. */
class AsymptoticVaultTest {
    /**
     * Every id in these tests lives in the arctanias_vault namespace.
     */
    static ResourceLocation id(String path) {
        return new ResourceLocation("arctanias_vault", path);
    }

    static Item item(String path) {
        return ForgeRegistries.ITEMS.getValue(id(path));
    }

    /**
     * Simulates a main-hand use on the top face of pos, aimed at its center at y+1.
     */
    static void click(ServerPlayer player, BlockPos pos) {
        player.gameMode.useItemOn(player.m_9236_(), InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false));
    }

    /** A player at x, 64, 0.5 (facing +Z) places the item on iron at x, 63, 3: the anchor lands at x, 64, 3 facing north. */
    static ServerPlayer place(int x, String vault) {
        ServerPlayer player = Host.player(x + 0.5, 64, 0.5);
        return place(player, x, new ItemStack(item(vault)));
    }

    /**
     * The support block is set first so the click has a surface. The hand is emptied afterwards so
     * that later clicks by this player carry no item.
     */
    static ServerPlayer place(ServerPlayer player, int x, ItemStack vault) {
        Host.overworld().m_7731_(new BlockPos(x, 63, 3), Blocks.f_50075_.m_49966_(), 3);
        player.m_21008_(InteractionHand.MAIN_HAND, vault);
        click(player, new BlockPos(x, 63, 3));
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        return player;
    }

    /**
     * Shift is released afterwards; otherwise every later click by this player would also count as
     * sneaking.
     */
    static void sneakClick(ServerPlayer player, BlockPos pos) {
        player.setShiftKeyDown(true);
        click(player, pos);
        player.setShiftKeyDown(false);
    }

    /**
     * FRAME counts door progress in ticks, from 0 when closed to 60 when fully open, as the door
     * test shows.
     */
    static int frame(BlockPos anchor) {
        return Host.overworld().m_8055_(anchor).m_61143_(AsymptoticVaultBlock.FRAME);
    }

    /** Both vaults' block, item and block-entity type are registered by id, and both items are in the galtalin tab. */
    @Test
    void registeredAndInTab() {
        Host.server();
        // Three block ids are checked, including the body part block, but only the two vaults are
        // looked up as block-entity types.
        for (String path : List.of("asymptotic_vault", "asymptotic_vault_part", "minor_ashen_age_vault")) {
            assertTrue(ForgeRegistries.BLOCKS.containsKey(id(path)), path);
        }
        assertTrue(ForgeRegistries.BLOCKS.getValue(id("asymptotic_vault")) instanceof AsymptoticVaultBlock);
        assertTrue(ForgeRegistries.BLOCKS.getValue(id("minor_ashen_age_vault")) instanceof MinorAshenAgeVaultBlock);
        BlockEntityType<?> big = ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("asymptotic_vault"));
        BlockEntityType<?> minor = ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id("minor_ashen_age_vault"));
        // isValid against each block's default state ties each block-entity type to its own block.
        assertTrue(big.isValid(ForgeRegistries.BLOCKS.getValue(id("asymptotic_vault")).m_49966_()));
        assertTrue(minor.isValid(ForgeRegistries.BLOCKS.getValue(id("minor_ashen_age_vault")).m_49966_()));
        // The tab is fetched from the creative_mode_tab registry under the galtalin id, and its
        // display stacks are mapped to their items.
        CreativeModeTab tab = (CreativeModeTab) ForgeRegistry.of(new ResourceLocation("minecraft:creative_mode_tab")).getValue(id("galtalin"));
        List<Item> shown = tab.getDisplayItems().stream().map(ItemStack::m_41720_).toList();
        assertTrue(shown.contains(item("asymptotic_vault")));
        assertTrue(shown.contains(item("minor_ashen_age_vault")));
    }

    /** Placing builds the 4x5x5 body; a sneak-click opens the door over 60 ticks, another closes it and the open menus. */
    @Test
    void sneakClickTogglesDoorAndClosingShutsMenus() {
        ServerPlayer player = place(20000, "asymptotic_vault");
        BlockPos anchor = new BlockPos(20000, 64, 3);
        ServerLevel level = Host.overworld();
        assertTrue(AsymptoticVaultBlock.isAnchor(level.m_8055_(anchor)));
        assertEquals(Direction.NORTH, level.m_8055_(anchor).m_61143_(AsymptoticVaultBlock.FACING));
        // This body cell is 2 west, 4 up and 4 south of the anchor, so the body reaches away from
        // the placer. The cell must not itself be an anchor.
        BlockPos corner = new BlockPos(19998, 68, 7);
        assertFalse(AsymptoticVaultBlock.isAnchor(level.m_8055_(corner)));

        // A sneak-click on a body cell reaches the anchor, so 30 ticks later the frame is 30. A
        // second sneak-click in mid-opening does not send the door back: 30 more ticks bring it to
        // 60.
        sneakClick(player, corner);
        Host.tick(30);
        assertEquals(30, frame(anchor));
        sneakClick(player, anchor);
        Host.tick(30);
        assertEquals(60, frame(anchor));

        // A plain click on the open vault opens the vault menu. The closing sneak-click must undo
        // that at once, before any tick, and the door then needs 60 ticks to return to 0.
        click(player, anchor);
        assertTrue(player.f_36096_ instanceof AsymptoticVaultMenu);
        sneakClick(player, anchor);
        assertSame(player.f_36095_, player.f_36096_);
        Host.tick(60);
        assertEquals(0, frame(anchor));
    }

    /**
     * The two pickaxes differ only in tier, so the break test isolates the tier. The sword has the
     * netherite tier but is not a pickaxe.
     */
    static final Item DIAMOND_PICK = new PickaxeItem(Tiers.DIAMOND, 1, -2.8F, new Item.Properties());
    static final Item NETHERITE_PICK = new PickaxeItem(Tiers.NETHERITE, 1, -2.8F, new Item.Properties());
    static final Item NETHERITE_SWORD = new SwordItem(Tiers.NETHERITE, 3, -2.4F, new Item.Properties());

    /** A diamond pickaxe or a netherite sword cannot break the vault; a netherite pickaxe takes the whole body down and drops the item. */
    @Test
    void breakingNeedsNetheritePickaxe() {
        ServerPlayer player = place(20100, "asymptotic_vault");
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(20100, 64, 3);
        // This body cell is 1 west, 2 up and 2 south of the anchor; breaking it must act on the
        // whole body.
        BlockPos cell = new BlockPos(20099, 66, 5);
        for (Item tool : List.of(DIAMOND_PICK, NETHERITE_SWORD)) {
            player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(tool));
            // Each refused tool must leave destroyBlock returning false and the cell still a vault
            // block.
            assertFalse(player.gameMode.destroyBlock(cell));
            assertTrue(level.m_8055_(cell).m_60734_() instanceof AsymptoticVaultBlock);
        }
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(NETHERITE_PICK));
        player.gameMode.destroyBlock(cell);
        assertTrue(level.m_8055_(cell).m_60795_());
        assertTrue(level.m_8055_(anchor).m_60795_());
        assertTrue(level.m_8055_(new BlockPos(20098, 68, 7)).m_60795_());
        // The 10-block box around the body must hold exactly one live drop: the vault item, whose
        // AsymptoticVault tag carries a non-empty VaultId.
        List<ItemEntity> drops = level.m_6443_(ItemEntity.class, new AABB(20095, 60, 0, 20105, 70, 10), ItemEntity::m_6084_);
        assertEquals(1, drops.size());
        assertSame(item("asymptotic_vault"), drops.get(0).m_32055_().m_41720_());
        assertTrue(drops.get(0).m_32055_().m_41783_().m_128469_("AsymptoticVault").m_128461_("VaultId").length() > 0);

        ServerPlayer creative = place(20200, "asymptotic_vault");
        // With f_35937_ set on this second player, breaking the cell one east of its anchor must
        // still remove the anchor.
        creative.m_150110_().f_35937_ = true;
        creative.gameMode.destroyBlock(new BlockPos(20201, 64, 3));
        assertTrue(level.m_8055_(new BlockPos(20200, 64, 3)).m_60795_());
    }

    /** A generated vault is filled once on first use, unowned, with 800 to 1200 items and no vaults. */
    @Test
    void generatedVaultIsFilledOnFirstUse() {
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(20300, 64, 3);
        // The block is set directly rather than placed by a player, and the AshenAgeGeneratedVault
        // flag is loaded into its block entity from a bare tag.
        level.m_7731_(anchor, AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT.get().m_49966_(), 3);
        CompoundTag template = new CompoundTag();
        template.m_128379_("AshenAgeGeneratedVault", true);
        level.m_7702_(anchor).m_142466_(template);

        ServerPlayer player = Host.player(20300.5, 64, 0.5);
        // The first plain click triggers the fill. The total must land between 800 and 1200, and
        // no entry's id may end in vault.
        click(player, anchor);
        AsymptoticVaultStorage.VaultRecord record = AsymptoticVaultStorage.get(level).findActiveAt(level, anchor);
        long total = record.totalCount();
        assertTrue(total >= 800 && total <= 1200, "total " + total);
        assertTrue(record.entries.stream().noneMatch(e -> e.stackTag.m_128461_("id").endsWith("vault")));
        String id = record.id;
        // After 60 ticks a second click opens the menu, and the id and total are unchanged, which
        // shows the fill ran only once.
        Host.tick(60);
        click(player, anchor);
        assertTrue(player.f_36096_ instanceof AsymptoticVaultMenu);
        assertEquals(id, AsymptoticVaultStorage.get(level).findActiveAt(level, anchor).id);
        assertEquals(total, AsymptoticVaultStorage.get(level).findActiveAt(level, anchor).totalCount());
    }

    /** Replacing the anchor itself (a command, an explosion) takes the whole body down without a drop; the new block stays. */
    @Test
    void replacingTheAnchorTearsDownTheBody() {
        place(20900, "asymptotic_vault");
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(20900, 64, 3);
        String id = ((AsymptoticVaultBlockEntity) level.m_7702_(anchor)).getVaultId();
        // Setting another block directly at the anchor also clears the far corner and leaves no
        // drop in the box. The record is marked inactive, and getOrCreate(id) fetches it by id to
        // check this.
        level.m_7731_(anchor, Blocks.f_50075_.m_49966_(), 3);
        assertSame(Blocks.f_50075_, level.m_8055_(anchor).m_60734_());
        assertTrue(level.m_8055_(new BlockPos(20898, 68, 7)).m_60795_());
        assertTrue(level.m_6443_(ItemEntity.class, new AABB(20895, 60, 0, 20905, 70, 10), ItemEntity::m_6084_).isEmpty());
        assertFalse(AsymptoticVaultStorage.get(level).getOrCreate(id).active);
    }

    /** A locked vault (from its item) lets only its owner in: others get the notice and no menu. */
    @Test
    void lockedVaultOpensOnlyForItsOwner() {
        ServerPlayer owner = Host.player(20400.5, 64, 0.5);
        ItemStack stack = new ItemStack(item("asymptotic_vault"));
        CompoundTag tag = new CompoundTag();
        // The item's tag holds Locked and the owner's UUID string, so the vault belongs to that
        // player even though a stranger places it.
        tag.m_128379_("Locked", true);
        tag.m_128359_("Owner", owner.m_20148_().toString());
        stack.m_41784_().m_128365_("AsymptoticVault", tag);
        ServerPlayer stranger = place(Host.player(20400.5, 64, 1.5), 20400, stack);
        BlockPos anchor = new BlockPos(20400, 64, 3);
        // The stranger opens the door and waits the full 60 ticks, so the refusal that follows
        // comes from the lock and not from a closed door.
        sneakClick(stranger, anchor);
        Host.tick(60);
        click(stranger, anchor);
        // The stranger gets no menu, and the first action-bar message is the lock notice. The
        // owner's click then opens the menu.
        assertSame(stranger.f_36095_, stranger.f_36096_);
        assertEquals("This vault is locked.", stranger.getActionBarMessages().get(0).getString());
        click(owner, anchor);
        assertTrue(owner.f_36096_ instanceof AsymptoticVaultMenu);
    }

    /** The item of a vault that still stands elsewhere gets a fresh id when placed, so contents are never duplicated; a blocked body refuses placement. */
    @Test
    void copiedItemOfALiveVaultGetsFreshId() {
        place(20500, "asymptotic_vault");
        ServerLevel level = Host.overworld();
        AsymptoticVaultBlockEntity first = (AsymptoticVaultBlockEntity) level.m_7702_(new BlockPos(20500, 64, 3));
        AsymptoticVaultStorage.get(level).deposit(first.getRecord(), new ItemStack(Items.f_42517_, 7));
        // writeToItem puts the first vault's id into a new stack while the first vault still
        // stands.
        ItemStack copy = new ItemStack(item("asymptotic_vault"));
        first.writeToItem(copy);

        // At 20600 the copy's id is already in use, so the second vault gets a fresh id and an
        // empty record. The first vault keeps its 7 items.
        place(Host.player(20600.5, 64, 0.5), 20600, copy);
        AsymptoticVaultBlockEntity second = (AsymptoticVaultBlockEntity) level.m_7702_(new BlockPos(20600, 64, 3));
        assertFalse(second.getVaultId().equals(first.getVaultId()));
        assertEquals(0L, second.getRecord().totalCount());
        assertEquals(7L, first.getRecord().totalCount());

        // A block at 20699, 68, 7 lies inside the body a vault at 20700 would need (1 west, 4 up,
        // 4 south of its anchor). Placement is refused, so the anchor stays empty.
        level.m_7731_(new BlockPos(20699, 68, 7), Blocks.f_50075_.m_49966_(), 3);
        place(20700, "asymptotic_vault");
        assertTrue(level.m_8055_(new BlockPos(20700, 64, 3)).m_60795_());
    }

    /** The block entity's own NBT carries the record: loaded into a world whose saved data lacks it, the vault keeps its id and contents. */
    @Test
    void chunkDataRestoresRecordMissingFromStorage() {
        place(20800, "asymptotic_vault");
        ServerLevel level = Host.overworld();
        BlockPos anchor = new BlockPos(20800, 64, 3);
        AsymptoticVaultBlockEntity vault = (AsymptoticVaultBlockEntity) level.m_7702_(anchor);
        AsymptoticVaultStorage.get(level).deposit(vault.getRecord(), new ItemStack(Items.f_42517_, 9));
        CompoundTag chunk = new CompoundTag();
        // m_183515_ fills the chunk tag, which m_142466_ later reads into a fresh block entity.
        vault.m_183515_(chunk);

        // A new server's level holds no record for this vault. After setBlockEntity, findActiveAt
        // there returns the same id and the 9 deposited items, recovered from the tag alone.
        ServerLevel other = new MinecraftServer().m_129783_();
        AsymptoticVaultBlockEntity loaded = new AsymptoticVaultBlockEntity(anchor, level.m_8055_(anchor));
        loaded.m_142466_(chunk);
        other.m_7731_(anchor, level.m_8055_(anchor), 3);
        other.setBlockEntity(loaded);
        assertEquals(vault.getVaultId(), loaded.getVaultId());
        AsymptoticVaultStorage.VaultRecord restored = AsymptoticVaultStorage.get(other).findActiveAt(other, anchor);
        assertEquals(vault.getVaultId(), restored.id);
        assertEquals(9L, restored.totalCount());
    }
}
