// Stand-in for the host class net.minecraft.world.entity.player.Abilities: a plain replacement, not the original.
package net.minecraft.world.entity.player;

/** What a player's game mode allows. */
public class Abilities {
    public boolean invulnerable;
    public boolean flying;
    public boolean mayfly;
    public boolean f_35937_; // instabuild: creative building, items are not used up
    public boolean mayBuild = true;
}
