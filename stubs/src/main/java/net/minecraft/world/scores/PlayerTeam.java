// Stand-in for the host class net.minecraft.world.scores.PlayerTeam: a plain replacement, not the original.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.network.chat.Component;

/** A named team: its members (by scoreboard name) and its settings. */
public class PlayerTeam extends Team {
    private final Scoreboard scoreboard;
    private final String name;
    final Set<String> players = new LinkedHashSet<>();
    private Visibility nameTagVisibility = Visibility.ALWAYS;
    private boolean allowFriendlyFire = true;
    private boolean seeFriendlyInvisibles = true;
    /**
     * Starts null in this stub, while the game's PlayerTeam starts with an empty component.
     */
    private Component playerPrefix;

    public PlayerTeam(Scoreboard scoreboard, String name) {
        this.scoreboard = scoreboard;
        this.name = name;
    }

    public Scoreboard getScoreboard() { return scoreboard; }

    @Override
    public String getName() { return name; }

    public Collection<String> getPlayers() { return Collections.unmodifiableSet(players); }

    /**
     * These setters only store the value; the game's also tell the scoreboard that the team
     * changed.
     */
    public void m_83346_(Visibility visibility) { this.nameTagVisibility = visibility; } // setNameTagVisibility

    public void m_83355_(boolean allow) { this.allowFriendlyFire = allow; } // setAllowFriendlyFire

    public void m_83362_(boolean see) { this.seeFriendlyInvisibles = see; } // setSeeFriendlyInvisibles

    public void m_83360_(Component prefix) { this.playerPrefix = prefix; } // setPlayerPrefix

    public Component getPlayerPrefix() { return playerPrefix; }
}
