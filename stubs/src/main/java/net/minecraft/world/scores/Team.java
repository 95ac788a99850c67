// Stand-in for the host class net.minecraft.world.scores.Team: a plain replacement, not the original.
package net.minecraft.world.scores;

/** A team of a scoreboard. */
public abstract class Team {
    public abstract String getName();

    /** Who sees the name tags of a team's members. */
    public enum Visibility {
        ALWAYS,
        NEVER,
        HIDE_FOR_OTHER_TEAMS,
        HIDE_FOR_OWN_TEAM
    }
}
