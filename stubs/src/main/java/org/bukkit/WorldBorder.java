// Stand-in for Paper's WorldBorder, starting at Minecraft's defaults.
package org.bukkit;

public final class WorldBorder {
    public double centerX, centerZ, size = 5.999997E7, damageAmount = 0.2;
    public int warningDistance = 5;

    public void setCenter(double x, double z) { centerX = x; centerZ = z; }

    /**
     * No range check here, unlike Paper.
     */
    public void setSize(double size) { this.size = size; }

    public void setWarningDistance(int distance) { warningDistance = distance; }

    public void setDamageAmount(double amount) { damageAmount = amount; }
}
