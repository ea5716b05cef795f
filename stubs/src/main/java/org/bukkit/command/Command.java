// Stand-in for Paper's Command: a command that a plugin.yml declares.
package org.bukkit.command;

public record Command(String name) {
    public String getName() { return name; }
}
