/*
 * Keeps one /back location for each player UUID.
 */
package com.zenrimex.thundertpa.manager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;

/**
 * Each player's /back target, in memory only.
 */
public class BackManager {

    private final Map<UUID, Location> locations = new HashMap<>();

    public void setLocation(UUID uuid, Location location) {
        // put replaces any earlier location, so only the latest one for a player is kept.
        locations.put(uuid, location);
    }

    public Location getLocation(UUID uuid) {
        // Gives null for a player with no stored location.
        return locations.get(uuid);
    }
}
