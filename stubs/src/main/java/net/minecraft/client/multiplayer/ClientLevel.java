// Stand-in for the host class net.minecraft.client.multiplayer.ClientLevel: the client's copy of a level (isClientSide true); its particles go to the particle engine, its sounds to the sound manager.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    public ClientLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    private final RecipeManager recipeManager = new RecipeManager();

    // getRecipeManager: the client's own copy, filled with the server's recipes when the client joins
    @Override
    public RecipeManager m_7465_() {
        return recipeManager;
    }

    /** One client tick of the level: time advances, then its players, its other entities and its block entities tick. */
    public void tick() {
        advanceTime();
        for (AbstractClientPlayer player : m_6907_()) player.m_8119_();
        tickEntities();
        tickBlockEntities();
    }

    // players
    @Override
    public List<AbstractClientPlayer> m_6907_() {
        List<AbstractClientPlayer> players = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity instanceof AbstractClientPlayer player) players.add(player);
        }
        return players;
    }

    // entitiesForRendering
    public Iterable<Entity> m_104735_() {
        return getAllEntities();
    }

    // addParticle: also spawned in the particle engine
    @Override
    public void m_7106_(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super.m_7106_(options, x, y, z, xSpeed, ySpeed, zSpeed);
        Minecraft.m_91087_().particleEngine.m_107347_(options, x, y, z, xSpeed, ySpeed, zSpeed);
    }

    // playSound: the client plays the sounds of its own player (or of no one)
    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume,
            float pitch) {
        super.m_6263_(except, x, y, z, sound, source, volume, pitch);
        Minecraft minecraft = Minecraft.m_91087_();
        if (except == null || except == minecraft.f_91074_) {
            minecraft.getSoundManager().play(sound.getLocation(), source, x, y, z, volume, pitch);
        }
    }
}
