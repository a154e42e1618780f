// Stand-in for the host's org.bukkit.entity.Player: what the server knows of a connected player.
package org.bukkit.entity;

import java.net.InetSocketAddress;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.World;

public class Player {
    private final String name;
    private final UUID uniqueId;
    private final int entityId;
    private final InetSocketAddress address;
    private final World world;
    private final Location location;

    public Player(String name, UUID uniqueId, int entityId, InetSocketAddress address, World world, Location location) {
        this.name = name;
        this.uniqueId = uniqueId;
        this.entityId = entityId;
        this.address = address;
        this.world = world;
        this.location = location;
    }

    /**
     * No plug-in here sets another display name, so it is the player's name.
     */
    public String getDisplayName() {
        return name;
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public int getEntityId() {
        return entityId;
    }

    public InetSocketAddress getAddress() {
        return address;
    }

    public World getWorld() {
        return world;
    }

    public Location getLocation() {
        return location;
    }
}
