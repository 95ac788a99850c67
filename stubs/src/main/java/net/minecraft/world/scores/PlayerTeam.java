// Stand-in for the host class net.minecraft.world.scores.PlayerTeam: a plain replacement, not the original.
package net.minecraft.world.scores;

public class PlayerTeam {
}
