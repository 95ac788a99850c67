// Stand-in for the host class net.minecraft.world.scores.Scoreboard: a plain replacement, not the original.
package net.minecraft.world.scores;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/** Teams by name, and which team each player (by scoreboard name) is on. */
public class Scoreboard {
    private final Map<String, PlayerTeam> teams = new LinkedHashMap<>();
    private final Map<String, PlayerTeam> teamsByPlayer = new HashMap<>();

    public PlayerTeam m_83489_(String name) { return teams.get(name); } // getPlayerTeam

    // addPlayerTeam: a name already taken is refused, as the host does
    public PlayerTeam m_83492_(String name) {
        if (teams.containsKey(name)) throw new IllegalArgumentException("A team with the name '" + name + "' already exists!");
        PlayerTeam team = new PlayerTeam(this, name);
        teams.put(name, team);
        return team;
    }

    // removePlayerTeam
    public void m_83475_(PlayerTeam team) {
        teams.remove(team.getName());
        for (String player : team.players) teamsByPlayer.remove(player);
        team.players.clear();
    }

    // addPlayerToTeam: leaves any other team first
    public boolean m_6546_(String player, PlayerTeam team) {
        PlayerTeam current = teamsByPlayer.get(player);
        if (current != null) current.players.remove(player);
        teamsByPlayer.put(player, team);
        return team.players.add(player);
    }

    // removePlayerFromTeam: the player must be on that team
    public void m_6519_(String player, PlayerTeam team) {
        if (teamsByPlayer.get(player) != team) {
            throw new IllegalStateException("Player is either on another team or not on any team. Cannot remove from team '" + team.getName() + "'.");
        }
        teamsByPlayer.remove(player);
        team.players.remove(player);
    }
}
