/*
 * Checks the shottybw placeholders. With a solo_duo mode holding solo2, A and B in solo1 and C in
 * a running solo2, solo reports 3 players over 2 games with 1 waiting, and solo_duo reports 1. An
 * unknown mode such as ranked gives 0, and an unknown field such as kills leaves the placeholder
 * as written.
 */
package tech.quavonex.bedwars;

import static org.junit.jupiter.api.Assertions.*;

import me.clip.placeholderapi.PlaceholderAPI;

import org.junit.jupiter.api.Test;
import org.screamingsandals.bedwars.api.game.GameStatus;

class PlaceholdersTest extends ServerTest {
    @Test
    void placeholdersGiveAModesPlayersGamesAndWaitingGames() throws Exception {
        edit("  doubles:", "  solo_duo:\n    games: [solo2]\n  doubles:");
        solo1.joinToGame(join("A"));
        solo1.joinToGame(join("B"));
        solo2.joinToGame(join("C"));
        solo2.status = GameStatus.RUNNING;
        assertEquals("3 in 2 games, 1 waiting; 1 in solo_duo; 0 ranked; %shottybw_mode_solo_kills%", PlaceholderAPI.setPlaceholders(null,
                "%shottybw_mode_solo_players% in %shottybw_mode_solo_games% games, %shottybw_mode_solo_waiting% waiting; "
                + "%shottybw_mode_solo_duo_players% in solo_duo; %shottybw_mode_ranked_players% ranked; %shottybw_mode_solo_kills%"));
    }
}
