/*
 * Server-side helpers that load vault records with a large test filling: one gives the player a
 * new filled vault item, the other fills the nearest placed vault. Both call fillRecord, which
 * spreads a fixed item total over 280 stacks built by testTemplates and then calls the storage's
 * m_77762_. The class annotation subscribes the command-registration hook to the Forge bus.
 */
package com.galtalin.vault.asymptotic;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = AsymptoticVaultBootstrap.MODID, bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class AsymptoticVaultDebugCommands
{
    private static final int TEST_TOTAL_ITEMS = 200_000;
    private static final int TEST_UNIQUE_ENTRIES = 280;
    /**
     * The nearest-vault scan covers x and z within 24 and y within 10 of the player, a 49 by 21 by
     * 49 box of 50,421 positions.
     */
    private static final int SEARCH_XZ_RADIUS = 24;
    private static final int SEARCH_Y_RADIUS = 10;

    private AsymptoticVaultDebugCommands()
    {
    }

    @SubscribeEvent
    public static void register(RegisterCommandsEvent event)
    {
        // No commands are registered.
    }

    private static int giveFilledVault(CommandContext<CommandSourceStack> context) throws CommandSyntaxException
    {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(source.m_81372_());
        // The record is created under a fresh id, filled, and released before any item exists;
        // only its id and cached counts go onto the stack.
        AsymptoticVaultStorage.VaultRecord record = storage.getOrCreate(storage.newVaultId());
        int entryCount = fillRecord(storage, record);
        storage.release(record);

        ItemStack stack = new ItemStack((ItemLike) AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_ITEM.get());
        writeVaultIdToItem(stack, record, player);
        // If m_36054_ reports failure, the command returns 0 and the filled record stays in
        // storage with no item carrying its id.
        if (!player.m_150109_().m_36054_(stack))
        {
            source.m_288197_(() -> Component.m_237113_("No inventory space for the filled Ashen Age Vault."), false);
            return 0;
        }
        player.m_150109_().m_6596_();
        source.m_288197_(() -> Component.m_237113_("Gave Ashen Age Vault with " + TEST_TOTAL_ITEMS + " items across " + entryCount + " visual entries."), true);
        // The command result is the number of distinct entries, not the item total.
        return entryCount;
    }

    private static int fillNearestVault(CommandContext<CommandSourceStack> context) throws CommandSyntaxException
    {
        CommandSourceStack source = context.getSource();
        ServerPlayer player = source.m_81375_();
        ServerLevel level = source.m_81372_();
        // The search origin comes from m_20183_; null means no vault block entity lay inside the
        // scanned box.
        AsymptoticVaultBlockEntity blockEntity = findNearestVault(level, player.m_20183_());
        if (blockEntity == null)
        {
            source.m_288197_(() -> Component.m_237113_("No placed Ashen Age Vault found nearby."), false);
            return 0;
        }

        AsymptoticVaultStorage storage = AsymptoticVaultStorage.get(level);
        AsymptoticVaultStorage.VaultRecord record = blockEntity.getRecord();
        // The record is filled first, then claimed at the block entity's position, then backed up
        // and synced, so the backup and the visuals both see the new contents.
        int entryCount = fillRecord(storage, record);
        storage.claim(record, level, blockEntity.m_58899_());
        blockEntity.snapshotRecordBackup();
        blockEntity.syncVisuals();
        source.m_288197_(() -> Component.m_237113_("Filled nearest Ashen Age Vault with " + TEST_TOTAL_ITEMS + " items across " + entryCount + " visual entries."), true);
        return entryCount;
    }

    private static AsymptoticVaultBlockEntity findNearestVault(ServerLevel level, BlockPos origin)
    {
        AsymptoticVaultBlockEntity nearest = null;
        // Squared distances are compared, so no square root is needed, and longs keep the squares
        // from overflowing int.
        long bestDistanceSq = Long.MAX_VALUE;
        int minX = origin.m_123341_() - SEARCH_XZ_RADIUS;
        int maxX = origin.m_123341_() + SEARCH_XZ_RADIUS;
        int minY = origin.m_123342_() - SEARCH_Y_RADIUS;
        int maxY = origin.m_123342_() + SEARCH_Y_RADIUS;
        int minZ = origin.m_123343_() - SEARCH_XZ_RADIUS;
        int maxZ = origin.m_123343_() + SEARCH_XZ_RADIUS;

        for (int x = minX; x <= maxX; x++)
        {
            for (int y = minY; y <= maxY; y++)
            {
                for (int z = minZ; z <= maxZ; z++)
                {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!(level.m_7702_(pos) instanceof AsymptoticVaultBlockEntity blockEntity))
                    {
                        continue;
                    }

                    long dx = x - origin.m_123341_();
                    long dy = y - origin.m_123342_();
                    long dz = z - origin.m_123343_();
                    long distanceSq = dx * dx + dy * dy + dz * dz;
                    // A strict less-than keeps the first vault found at an equal distance: the one
                    // with the lowest x, then y, then z.
                    if (distanceSq < bestDistanceSq)
                    {
                        nearest = blockEntity;
                        bestDistanceSq = distanceSq;
                    }
                }
            }
        }
        return nearest;
    }

    private static int fillRecord(AsymptoticVaultStorage storage, AsymptoticVaultStorage.VaultRecord record)
    {
        // Old entries are discarded, so a fill replaces the contents rather than adding to them.
        record.entries.clear();
        List<ItemStack> templates = testTemplates();
        int entries = Math.min(TEST_UNIQUE_ENTRIES, templates.size());
        // Example: 200,000 / 280 gives a base of 714 and a remainder of 80, so entries 0 to 79 get
        // 715 and the other 200 get 714, exactly 200,000 in all.
        int base = TEST_TOTAL_ITEMS / entries;
        int remainder = TEST_TOTAL_ITEMS % entries;
        for (int i = 0; i < entries; i++)
        {
            ItemStack stack = templates.get(i).m_41777_();
            stack.m_41764_(base + (i < remainder ? 1 : 0));
            storage.deposit(record, stack);
        }
        storage.m_77762_();
        return entries;
    }

    private static List<ItemStack> testTemplates()
    {
        // Ids are sorted by their string form, so the same registry contents always give the same
        // templates in the same order.
        List<ResourceLocation> ids = new ArrayList<>(ForgeRegistries.ITEMS.getKeys());
        ids.sort(Comparator.comparing(ResourceLocation::toString));

        List<ItemStack> templates = new ArrayList<>();
        for (ResourceLocation id : ids)
        {
            if (templates.size() >= TEST_UNIQUE_ENTRIES)
            {
                break;
            }
            if (!isAllowedTestItem(id))
            {
                continue;
            }
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // The vault's own item is excluded, so a test vault never holds a vault.
            if (item == null || item == AsymptoticVaultBootstrap.ASYMPTOTIC_VAULT_ITEM.get())
            {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            if (!stack.m_41619_())
            {
                templates.add(stack);
            }
        }

        int diamond = 0;
        // If fewer than 280 items pass the filter, diamonds fill the remaining slots, each passed
        // a different numbered text through m_41714_.
        while (templates.size() < TEST_UNIQUE_ENTRIES)
        {
            ItemStack stack = create("minecraft:diamond");
            stack.m_41714_(Component.m_237113_("Mound Test Diamond " + diamond));
            templates.add(stack);
            diamond++;
        }
        return templates;
    }

    private static boolean isAllowedTestItem(ResourceLocation id)
    {
        // Only the minecraft namespace qualifies. Paths are lower-cased with the root locale
        // before the substring checks, so matching does not depend on the server's default locale.
        if (!"minecraft".equals(id.m_135827_()))
        {
            return false;
        }
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if (path.equals("air")
                || path.contains("spawn_egg")
                || path.contains("command")
                || path.contains("structure")
                || path.contains("jigsaw")
                || path.contains("barrier")
                || path.contains("debug")
                || path.contains("deprecated"))
        {
            return false;
        }
        return true;
    }

    private static ItemStack create(String id)
    {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        // An unknown id yields the constant ItemStack.f_41583_ instead of null.
        return item == null ? ItemStack.f_41583_ : new ItemStack(item);
    }

    private static void writeVaultIdToItem(ItemStack stack, AsymptoticVaultStorage.VaultRecord record, ServerPlayer player)
    {
        // The data goes into a compound named AsymptoticVault inside the tag from m_41784_. It
        // holds the vault id, the lock flag, the player's m_20148_ value as text, and the cached
        // total and entry counts.
        CompoundTag tag = stack.m_41784_();
        CompoundTag vaultTag = new CompoundTag();
        vaultTag.m_128359_("VaultId", record.id);
        vaultTag.m_128379_("Locked", record.locked);
        vaultTag.m_128359_("Owner", player.m_20148_().toString());
        vaultTag.m_128356_("CachedStored", record.totalCount());
        vaultTag.m_128356_("CachedUniqueTypes", record.entries.size());
        tag.m_128365_("AsymptoticVault", vaultTag);
    }
}
