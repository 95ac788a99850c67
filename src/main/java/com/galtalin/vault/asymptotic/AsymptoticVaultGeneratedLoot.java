package com.galtalin.vault.asymptotic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Contents of a world-generated vault, made once on its first access. A draw from the item
 * registry, seeded by the vault's position, gives the raw pile; AsymptoticVaultLootLimiter trims
 * it to 800..1200 items, and a minor Ashen Age vault is then cut down further by
 * MinorRuinGeneratedLootBalancer.
 */
final class AsymptoticVaultGeneratedLoot
{
    private static final int RAW_TYPES = 160;

    private AsymptoticVaultGeneratedLoot()
    {
    }

    /**
     * The record is expected empty. Each drawn item goes in once with 1..max stack size items.
     */
    static void fill(ServerLevel level, BlockPos pos, AsymptoticVaultStorage.VaultRecord record, AsymptoticVaultStorage storage)
    {
        Random random = new Random(0x3c6ef372fe94f82bL
                ^ (long) pos.m_123341_() * 341873128712L
                ^ (long) pos.m_123342_() * 132897987541L
                ^ (long) pos.m_123343_() * 42317861L);

        // Ids are sorted first, so the same position draws the same items on every run.
        List<ResourceLocation> ids = new ArrayList<>(ForgeRegistries.ITEMS.getKeys());
        ids.sort(Comparator.comparing(ResourceLocation::toString));
        Collections.shuffle(ids, random);

        int types = 0;
        for (ResourceLocation id : ids)
        {
            if (types >= RAW_TYPES)
            {
                break;
            }
            if (!isAllowed(id))
            {
                continue;
            }
            Item item = ForgeRegistries.ITEMS.getValue(id);
            if (item == null)
            {
                continue;
            }
            ItemStack stack = new ItemStack(item);
            if (stack.m_41619_())
            {
                continue;
            }
            stack.m_41764_(1 + random.nextInt(Math.max(1, stack.m_41741_())));
            storage.deposit(record, stack);
            types++;
        }

        AsymptoticVaultLootLimiter.normalize(record, random);
        MinorRuinGeneratedLootBalancer.balance(level, pos, record, storage);
    }

    /**
     * Vaults never hold vaults, and technical items are left out. Matching is on substrings of
     * the path.
     */
    private static boolean isAllowed(ResourceLocation id)
    {
        String path = id.m_135815_().toLowerCase(Locale.ROOT);
        if ("arctanias_vault".equals(id.m_135827_())
                && (path.equals("asymptotic_vault") || path.equals("minor_ashen_age_vault")))
        {
            return false;
        }
        return !(path.equals("air")
                || path.contains("spawn_egg")
                || path.contains("command")
                || path.contains("structure")
                || path.contains("jigsaw")
                || path.contains("barrier")
                || path.contains("debug")
                || path.contains("deprecated"));
    }
}
