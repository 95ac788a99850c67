// Stand-in for the host class net.minecraft.world.scores.Team: a plain replacement, not the original.
package net.minecraft.world.scores;

public class Team {
}
