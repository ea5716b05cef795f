// Stand-in for Paper's OfflinePlayer: whom a placeholder is filled for.
package org.bukkit;

public interface OfflinePlayer {}
