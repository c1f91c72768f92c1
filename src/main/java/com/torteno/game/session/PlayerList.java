package com.torteno.game.session;

import java.util.ArrayList;
import java.util.Collection;

/**
 * List of players, extending an array list and adding helper methods.
 */
@SuppressWarnings("serial")
public final class PlayerList extends ArrayList
{
    /**
     * Initializes new instance of PlayerList class.
     */
    public PlayerList() {}

    /**
     * Initializes a new instance of PlayerList class.
     *
     * @param collection Collection to initialize the list from.
     */
    public PlayerList(Collection collection) {
        super(collection);
    }

    /**
     * Returns the count of active players in the list.
     *
     * @return Number of active players in the list.
     */
    public final int countActive() {
        int count = 0;

        for (int i = 0; i < size(); i++) {
            if (((Player)get(i)).isActive()) {
                count++;
            }
        }

        return count;
    }

    /**
     * Indicates if the first player in the list has an assigned team.
     *
     * @return True if the list is not empty and its first player has an
     *         assigned team, false otherwise.
     */
    public final boolean hasTeams() {
        // Only the first player is inspected, and countScore relies on it to decide for the whole
        // list. An empty list gives false.
        return (size() > 0) ? (((Player)get(0)).getTeam() != null) : false;
    }

    /**
     * Gets the number of unique teams used by active players.
     *
     * @return Number of unique teams used by active players.
     */
    public final int countTeams() {
        // Fill unique teams mask with zeros.
        int teamMask = 0;

        // Aggregate teams of active players.
        for (int i = 0; i < size(); i++) {
            if (((Player)get(i)).isActive()) {
                TeamId team = ((Player)get(i)).getTeam();

                if (team != null) {
                    // Each TeamId ordinal sets one bit, so a team counts once however many
                    // players share it. This needs fewer than 32 TeamId constants, since int
                    // shifts wrap past bit 31.
                    teamMask |= 1 << team.ordinal();
                }
            }
        }

        // Count unique teams in the mask.
        int teamCount = 0;

        // Only as many bits as there are TeamId constants are tested. For ordinals 0 and 2, the
        // mask is 0b101 and the count is 2.
        for (int i = 0; i < TeamId.values().length; i++) {
            if ((teamMask & 0x01) != 0) {
                teamCount++;
            }

            teamMask >>= 1;
        }

        return teamCount;
    }

    /**
     * Gets the count of active teams if the list uses teams,
     * otherwise the count of active players.
     *
     * @return Count of active teams or active players.
     */
    public final int countScore() {
        // An empty list counts zero active players and gives zero.
        return hasTeams() ? countTeams() : countActive();
    }

    /**
     * Finds a player with specified index.
     *
     * @param index Index of the player to find.
     * @return Found player, otherwise null.
     */
    public Player findByIndex(int index) {
        for (int i = 0; i < size(); i++) {
            // Matches the player's own index field, not its position in this list. The first match
            // is returned.
            if (((Player)get(i)).getIndex() == index) {
                return ((Player)get(i));
            }
        }

        return null;
    }
}
