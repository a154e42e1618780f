// Stand-in for the host's org.bukkit.World: what a player's world tells the plug-in.
package org.bukkit;

import java.util.UUID;

/**
 * Bukkit declares World as an interface that the server implements. This stub is a plain class
 * built from four values, and unlike the real world its difficulty cannot be changed.
 */
public class World {
    private final String name;
    private final UUID uid;
    private final long seed;
    private final Difficulty difficulty;

    public World(String name, UUID uid, long seed, Difficulty difficulty) {
        this.name = name;
        this.uid = uid;
        this.seed = seed;
        this.difficulty = difficulty;
    }

    public String getName() {
        return name;
    }

    public UUID getUID() {
        return uid;
    }

    public long getSeed() {
        return seed;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }
}
