/*
 * Forge-bus listeners and a helper for the rubber band, which stores a player's death position and
 * later sends them back to it. On death, setBackPoint writes the dimension, coordinates and
 * rotation as a JSON string into the player's persistent data, under a key built from
 * player.m_20148_(). On clone, that string is copied to the new player entity so it survives
 * respawn. PrimeRubberBandItem calls useStoredBackPoint, which parses the string, resolves the
 * dimension, teleports the player, plays particles and sound, and optionally removes the key.
 */
package com.galtalin.vault.item;

import com.galtalin.vault.config.ArctaniasVaultConfig;
import com.galtalin.vault.registry.KubeJsItems;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "arctanias_vault", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class RubberBandEvents {
    private static final Gson GSON = new Gson();

    private RubberBandEvents() {
    }

    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Only server-side players store a point; every other dying entity is ignored.
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        if (!ArctaniasVaultConfig.RUBBER_BAND_ENABLED.get()) {
            return;
        }

        // When the item is required and the inventory count is zero, nothing is written, so any
        // earlier stored point stays in place.
        if (ArctaniasVaultConfig.RUBBER_BAND_REQUIRE_ITEM_ON_DEATH.get() && !hasRubberBand(player)) {
            return;
        }

        setBackPoint(player);
        player.m_213846_(Component.m_237113_("§cPrime Rubber Band stored your death point."));
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Every clone copies the point across to the new player.
        Player original = event.getOriginal();
        Player replacement = event.getEntity();
        String key = rubberBandKey(replacement);
        // The raw JSON string is copied unchanged; the original is looked up with the key built
        // from the replacement player.
        if (original.getPersistentData().m_128441_(key)) {
            replacement.getPersistentData().m_128359_(key, original.getPersistentData().m_128461_(key));
        }
    }

    public static boolean useStoredBackPoint(ServerPlayer player) {
        String key = rubberBandKey(player);
        String raw = player.getPersistentData().m_128461_(key);
        // A missing key and an empty value are both treated as "no point".
        if (raw == null || raw.isEmpty()) {
            return false;
        }

        JsonObject point;
        try {
            // Malformed JSON or a non-object value fails without touching the stored string.
            point = JsonParser.parseString(raw).getAsJsonObject();
        } catch (Exception exception) {
            return false;
        }

        // Only the dimension is required; each coordinate falls back to 0 on its own, so a point
        // stored without "y" teleports to y 0.
        String dim = getString(point, "dim", "");
        if (dim.isEmpty()) {
            return false;
        }

        double x = getDouble(point, "x", 0.0D);
        double y = getDouble(point, "y", 0.0D);
        double z = getDouble(point, "z", 0.0D);
        double yaw = getDouble(point, "yaw", 0.0D);
        double pitch = getDouble(point, "pitch", 0.0D);

        // An invalid dimension string or a level the server doesn't have ends the call with false,
        // before any teleport.
        ServerLevel targetLevel = getTargetLevel(player, dim);
        if (targetLevel == null) {
            return false;
        }

        player.m_8999_(targetLevel, x, y, z, (float) yaw, (float) pitch);

        // Particles are centred one block above the stored point, and the XZ spread value is used
        // for both the x and z axes.
        targetLevel.m_8767_(ParticleTypes.f_123783_, x, y + 1.0D, z,
                ArctaniasVaultConfig.RUBBER_BAND_PARTICLE_COUNT.get(),
                ArctaniasVaultConfig.RUBBER_BAND_PARTICLE_XZ_SPREAD.get(),
                ArctaniasVaultConfig.RUBBER_BAND_PARTICLE_Y_SPREAD.get(),
                ArctaniasVaultConfig.RUBBER_BAND_PARTICLE_XZ_SPREAD.get(),
                ArctaniasVaultConfig.RUBBER_BAND_PARTICLE_SPEED.get());

        // The sound position is read from the player after the teleport call.
        targetLevel.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11757_, SoundSource.MASTER,
                ArctaniasVaultConfig.RUBBER_BAND_SOUND_VOLUME.get().floatValue(),
                ArctaniasVaultConfig.RUBBER_BAND_SOUND_PITCH.get().floatValue());

        player.m_213846_(Component.m_237113_("§6The Rubber Band snapped you back to your last death point."));

        // Without this option the point stays stored and can be used again until the next recorded
        // death overwrites it.
        if (ArctaniasVaultConfig.RUBBER_BAND_CLEAR_AFTER_USE.get()) {
            player.getPersistentData().m_128473_(key);
        }

        return true;
    }

    private static void setBackPoint(ServerPlayer player) {
        JsonObject point = new JsonObject();
        point.addProperty("time", System.currentTimeMillis());
        // The dimension is stored as its resource-location string, which getTargetLevel parses
        // back into a level key.
        point.addProperty("dim", player.m_284548_().m_46472_().m_135782_().toString());
        point.addProperty("x", player.m_20185_());
        point.addProperty("y", player.m_20186_());
        point.addProperty("z", player.m_20189_());
        point.addProperty("yaw", player.m_146908_());
        point.addProperty("pitch", player.m_146909_());
        // Overwrites any previous point, so only the latest death is kept.
        player.getPersistentData().m_128359_(rubberBandKey(player), GSON.toJson(point));
    }

    private static boolean hasRubberBand(ServerPlayer player) {
        return player.m_150109_().m_18947_(KubeJsItems.RUBBER_BAND.get()) > 0;
    }

    private static String rubberBandKey(Player player) {
        return "galtalin_rubber_band_back_" + player.m_20148_();
    }

    private static ServerLevel getTargetLevel(ServerPlayer player, String dim) {
        // m_135820_ may return null for a string it can't parse; that case and a player with no
        // server both yield null.
        ResourceLocation dimensionLocation = ResourceLocation.m_135820_(dim);
        if (dimensionLocation == null) {
            return null;
        }
        ResourceKey<Level> dimensionKey = ResourceKey.m_135785_(Registries.f_256858_, dimensionLocation);
        if (player.m_20194_() == null) {
            return null;
        }
        return player.m_20194_().m_129880_(dimensionKey);
    }

    private static String getString(JsonObject object, String key, String fallback) {
        // A missing key, a JSON null or a value that can't be read as a string all give the
        // fallback.
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return object.get(key).getAsString();
        } catch (Exception exception) {
            return fallback;
        }
    }

    private static double getDouble(JsonObject object, String key, double fallback) {
        // Same rules as getString; for example "x":"abc" makes getAsDouble throw, and 0.0 is
        // returned.
        if (!object.has(key) || object.get(key).isJsonNull()) {
            return fallback;
        }
        try {
            return object.get(key).getAsDouble();
        } catch (Exception exception) {
            return fallback;
        }
    }
}
