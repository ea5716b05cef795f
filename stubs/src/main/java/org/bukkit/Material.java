// Stand-in for Paper's Material: the items that the plugin and its config name.
package org.bukkit;

import java.util.Locale;

public enum Material {
    COMPASS, WHITE_BED, RED_BED, BLUE_BED;

    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException e) { return null; }
    }
}
