// Stand-in for PlaceholderAPI's PlaceholderExpansion: a plugin's placeholders, registered under its identifier.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

public abstract class PlaceholderExpansion {
    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    public abstract boolean persist();

    public abstract String onRequest(OfflinePlayer player, String params);

    /**
     * Always stores the expansion and returns true here, whereas PlaceholderAPI's own register can
     * refuse and return false.
     */
    public boolean register() {
        PlaceholderAPI.register(this);
        return true;
    }
}
