// Stand-in for the Paper server API: an online player; what it hears is printed and kept.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.World;
import org.bukkit.command.CommandSender;

/**
 * Keeps each message it receives and prints it as plain text. A permission is granted when the
 * player is op or the node is in the given set. Unlike Paper, teleportAsync moves the player at
 * once and always completes with true, and playSound only prints, ignoring location, volume and
 * pitch.
 */
public class Player implements CommandSender {

    private final String name;
    private final UUID uniqueId;
    private final Set<String> defaultPermissions;
    private final List<Component> received = new ArrayList<>();
    private Location location;
    private boolean op;

    public Player(String name, Location location, Set<String> defaultPermissions) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
        this.location = location;
        this.defaultPermissions = defaultPermissions;
    }

    @Override
    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uniqueId;
    }

    public boolean isOnline() {
        return Bukkit.getPlayer(uniqueId) == this;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    @Override
    public boolean hasPermission(String node) {
        return op || defaultPermissions.contains(node);
    }

    public Location getLocation() {
        return location.clone();
    }

    public World getWorld() {
        return location.getWorld();
    }

    public CompletableFuture<Boolean> teleportAsync(Location destination) {
        location = destination.clone();
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public void sendMessage(Component message) {
        received.add(message);
        System.out.println("[" + name + "] " + PlainTextComponentSerializer.plainText().serialize(message));
    }

    /** Every message this player received, for tests. */
    public List<Component> getReceived() {
        return received;
    }

    public void playSound(Location location, Sound sound, float volume, float pitch) {
        System.out.println("~ " + name + " hears " + sound);
    }
}
