// Stand-in for Paper's Attribute and AttributeInstance.
package org.bukkit.attribute;

public enum Attribute {
    MAX_HEALTH;

    public record Instance(double value) {
        public double getValue() { return value; }
    }
}
