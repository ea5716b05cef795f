/*
 * Answers PlaceholderAPI requests of the form mode_<mode>_<stat> with counts for one of the
 * plugin's modes: its player total, how many games it lists, or how many of those are waiting. An
 * unknown mode yields 0; an unknown stat or prefix yields null.
 */
package tech.quavonex.bedwars;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;
import org.screamingsandals.bedwars.api.game.Game;
import org.screamingsandals.bedwars.api.game.GameStatus;

/** {@code %shottybw_mode_<mode>_players|games|waiting%}. */
final class Placeholders extends PlaceholderExpansion {

    private final QuavonexBedwars plugin;

    Placeholders(QuavonexBedwars plugin) {
        this.plugin = plugin;
    }

    @Override
    public String getIdentifier() {
        return "shottybw";
    }

    @Override
    public String getAuthor() {
        return "Example Studio";
    }

    @Override
    public String getVersion() {
        return plugin.getPluginMeta().getVersion();
    }

    @Override
    public boolean persist() {
        // Keeps the expansion registered when PlaceholderAPI reloads.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        if (!params.startsWith("mode_")) return null;
        String rest = params.substring("mode_".length());
        // Splitting at the last underscore lets mode names hold underscores: solo_v2_games gives
        // mode solo_v2 and stat games.
        int i = rest.lastIndexOf('_');
        if (i < 0) return null;
        QuavonexBedwars.Mode m = plugin.modes().get(rest.substring(0, i).toLowerCase());
        if (m == null) return "0";
        return switch (rest.substring(i + 1)) {
            case "players" -> String.valueOf(plugin.modePlayers(m));
            case "games" -> String.valueOf(m.games().size());
            case "waiting" -> {
                int c = 0;
                for (String g : m.games()) {
                    // Listed games that can't be found are not counted.
                    Game game = plugin.findGame(g);
                    if (game != null && game.getStatus() == GameStatus.WAITING) c++;
                }
                yield String.valueOf(c);
            }
            default -> null;
        };
    }
}
