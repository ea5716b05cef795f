// Stand-in for Paper's WorldCreator: describes a world and has the stand-in server create or return it.
package org.bukkit;

import org.bukkit.generator.ChunkGenerator;

public final class WorldCreator {
    final String name;
    World.Environment environment = World.Environment.NORMAL;
    ChunkGenerator generator;
    boolean generateStructures = true;

    public WorldCreator(String name) { this.name = name; }

    public WorldCreator environment(World.Environment environment) { this.environment = environment; return this; }

    public WorldCreator generator(ChunkGenerator generator) { this.generator = generator; return this; }

    /** A generator named as in bukkit.yml, "Plugin[:id]": the server asks that plugin for it. */
    public WorldCreator generator(String spec) {
        String[] p = spec.split(":", 2);
        return generator(Bukkit.getServer().getPlugin(p[0]).getDefaultWorldGenerator(name, p.length > 1 ? p[1] : null));
    }

    public WorldCreator generateStructures(boolean generate) { generateStructures = generate; return this; }

    public World createWorld() { return Bukkit.getServer().createWorld(this); }
}
