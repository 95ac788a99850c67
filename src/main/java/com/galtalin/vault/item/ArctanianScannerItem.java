/*
 * Spends a per-player wall-clock cooldown, then counts nearby living entities and ore blocks,
 * marks each with particles and reports both counts on the action bar. The use method checks the
 * side and the config switch, then the deadline in the player's persistent data, writes the new
 * deadline and runs scanEntities followed by scanOres. Both scans read their radius and particle
 * count from ArctaniasVaultConfig on every use, get their particle from particle() and return
 * their count even when no particle is spawned.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;

import java.util.List;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Right-click scans around the user on the server: living entities within the entity radius get
 * end_rod particles, ore blocks within the ore radius get glow particles. The client draws its
 * own sonar and entity mode from the held item (client/effect), and ScannerModeItemMixin hooks
 * the end of this use.
 */
public class ArctanianScannerItem extends Item {
    /**
     * Wall-clock ms of the next allowed scan, in the player's persistent data.
     */
    private static final String NEXT_SCAN_TAG = "galtalinScannerNextScan";
    /**
     * Either ore tag is enough, so ores tagged only under the forge namespace or only under the c
     * namespace are both found.
     */
    private static final TagKey<Block> FORGE_ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("forge", "ores"));
    private static final TagKey<Block> C_ORES = TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("c", "ores"));
    /**
     * Kept as ids and resolved through particle() on each scan, not held as particle types.
     */
    private static final ResourceLocation ENTITY_PARTICLE = new ResourceLocation("minecraft", "end_rod");
    private static final ResourceLocation ORE_PARTICLE = new ResourceLocation("minecraft", "glow");

    public ArctanianScannerItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // On the client, or for a player that is not a ServerPlayer, nothing is scanned; the sided
        // result reports success on the client and consume on the server.
        if (!(player instanceof ServerPlayer serverPlayer) || !(level instanceof ServerLevel serverLevel)) {
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        // With the scanner off in config the use fails before the cooldown is read or spent.
        if (!ArctaniasVaultConfig.SCANNER_ENABLED.get()) {
            return InteractionResultHolder.m_19100_(stack);
        }

        long now = System.currentTimeMillis();
        // A missing tag reads as 0, so a player who has never scanned always passes the check
        // below.
        long next = serverPlayer.getPersistentData().m_128454_(NEXT_SCAN_TAG);
        if (now < next) {
            // Remaining time in seconds to one decimal: 1530 ms left shows as "1.5s".
            scannerMessage(serverPlayer, "Scanner recharging for " + String.format(Locale.ROOT, "%.1f", (next - now) / 1000.0D) + "s.", ChatFormatting.RED);
            return InteractionResultHolder.m_19100_(stack);
        }
        // The deadline is written before scanning, so a scan that finds nothing still costs the
        // full cooldown; it counts real milliseconds, not server ticks.
        serverPlayer.getPersistentData().m_128356_(NEXT_SCAN_TAG, now + ArctaniasVaultConfig.SCANNER_COOLDOWN_MS.get());

        int entities = scanEntities(serverLevel, serverPlayer);
        int ores = scanOres(serverLevel, serverPlayer);
        scannerMessage(serverPlayer, "Scan complete: " + entities + " entities, " + ores + " ores.", ChatFormatting.AQUA);
        return InteractionResultHolder.m_19096_(stack);
    }

    private static int scanEntities(ServerLevel level, ServerPlayer player) {
        int radius = ArctaniasVaultConfig.SCANNER_ENTITY_RADIUS_BLOCKS.get();
        int count = ArctaniasVaultConfig.SCANNER_ENTITY_PARTICLE_COUNT.get();
        ParticleOptions particle = particle(ENTITY_PARTICLE);
        // The player's bounding box grown by the radius on every side, so the search area is a
        // box, not a sphere; the user and dead entities are left out.
        List<LivingEntity> found = level.m_6443_(
                LivingEntity.class,
                player.m_20191_().m_82400_(radius),
                entity -> entity != player && entity.m_6084_()
        );
        for (LivingEntity entity : found) {
            if (particle != null && count > 0) {
                // Particles sit at half the entity's height, spread 0.25 sideways and 0.4
                // vertically, with zero speed.
                level.m_8767_(particle, entity.m_20185_(), entity.m_20186_() + entity.m_20206_() * 0.5D, entity.m_20189_(), count, 0.25D, 0.4D, 0.25D, 0.0D);
            }
        }
        return found.size();
    }

    /**
     * Every block in the cube around the player is tested, the same ore rule as the client
     * sonar: the ore tags, ancient debris, or an id path ending in "_ore", containing "_ore_" or
     * equal to "ore".
     */
    private static int scanOres(ServerLevel level, ServerPlayer player) {
        int radius = ArctaniasVaultConfig.SCANNER_ORE_RADIUS_BLOCKS.get();
        int count = ArctaniasVaultConfig.SCANNER_ORE_PARTICLE_COUNT.get();
        ParticleOptions particle = particle(ORE_PARTICLE);
        BlockPos center = player.m_20183_();
        int found = 0;
        // A cube of side 2r+1 around the player's block: a radius of 8 tests 17 * 17 * 17 = 4913
        // positions, and a negative radius tests none.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = new BlockPos(center.m_123341_() + dx, center.m_123342_() + dy, center.m_123343_() + dz);
                    if (!isOre(level.m_8055_(pos))) {
                        continue;
                    }
                    found++;
                    if (particle != null && count > 0) {
                        // The 0.5 offsets centre each burst in its block.
                        level.m_8767_(particle, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, count, 0.3D, 0.3D, 0.3D, 0.0D);
                    }
                }
            }
        }
        return found;
    }

    private static boolean isOre(BlockState state) {
        // Air is rejected before any tag or registry lookup.
        if (state.m_60795_()) {
            return false;
        }
        if (state.m_204336_(FORGE_ORES) || state.m_204336_(C_ORES)) {
            return true;
        }
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        if (id == null) {
            return false;
        }
        // Compared as the full id, so ancient debris only matches in the minecraft namespace.
        if ("minecraft:ancient_debris".equals(id.toString())) {
            return true;
        }
        String path = id.m_135815_();
        // deepslate_gold_ore passes by its ending, while a path such as ore_block fails all three
        // tests.
        return path.endsWith("_ore") || path.contains("_ore_") || path.equals("ore");
    }

    /**
     * Looked up by id, so a type the registry lacks just spawns nothing.
     */
    private static ParticleOptions particle(ResourceLocation id) {
        // A registered type only passes if it is itself ParticleOptions, as a type with no extra
        // data is; anything else gives null and the scans skip spawning.
        return ForgeRegistries.PARTICLE_TYPES.getValue(id) instanceof ParticleOptions options ? options : null;
    }

    private static void scannerMessage(ServerPlayer player, String text, ChatFormatting color) {
        // The true flag sends the text to the action bar rather than to chat.
        player.m_5661_(Component.m_237113_(text).m_130940_(color), true);
    }
}
