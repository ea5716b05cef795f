// Stand-in for Paper's World: a loaded world's rules, time, weather, spawn, border, chunks and entities.
package org.bukkit;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.bukkit.entity.Entity;
import org.bukkit.generator.ChunkGenerator;

/**
 * Paper's World has no public setters like these, so the rules, time, weather and entities of this
 * stub are plain fields.
 */
public final class World {
    public enum Environment { NORMAL }

    public record Chunk(World world, int x, int z) {
        /**
         * Loading an already loaded chunk gives false here, unlike Paper, which returns true once
         * the chunk is loaded.
         */
        public boolean load() { return world.loadedChunks.add(this); }
    }

    private final String name;
    public final Environment environment;
    public final ChunkGenerator generator;
    public final boolean generateStructures;
    public final Map<GameRules, Object> gameRules = new EnumMap<>(GameRules.class);
    public final Set<Chunk> loadedChunks = new HashSet<>();
    public final List<Entity> entities = new ArrayList<>();
    public final WorldBorder border = new WorldBorder();
    public Location spawn = new Location(this, 0, 64, 0, 0, 0);
    public long time;
    public boolean storm, thundering, autoSave = true;

    World(WorldCreator creator) {
        name = creator.name;
        environment = creator.environment;
        generator = creator.generator;
        generateStructures = creator.generateStructures;
    }

    public String getName() { return name; }

    public <T> void setGameRule(GameRules rule, T value) { gameRules.put(rule, value); }

    public void setTime(long time) { this.time = time; }

    public void setStorm(boolean storm) { this.storm = storm; }

    public void setThundering(boolean thundering) { this.thundering = thundering; }

    public void setSpawnLocation(Location spawn) { this.spawn = spawn; }

    public void setAutoSave(boolean autoSave) { this.autoSave = autoSave; }

    public WorldBorder getWorldBorder() { return border; }

    public List<Entity> getEntities() { return new ArrayList<>(entities); }

    /** Creates the entity at the location and runs setup on it before it is added to the world. */
    public <T extends Entity> T spawn(Location location, Class<T> type, Consumer<? super T> setup) {
        T entity;
        try {
            entity = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) { throw new IllegalArgumentException("Cannot spawn " + type, e); }
        entity.teleport(location);
        setup.accept(entity);
        // No spawn event is called, so no listener can cancel the spawn as it can on Paper.
        entities.add(entity);
        return entity;
    }
}
