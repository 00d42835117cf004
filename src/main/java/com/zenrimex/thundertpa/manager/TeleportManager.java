/*
 * Runs delayed player-to-player teleports on the server scheduler, with one countdown per player
 * keyed by UUID. startTeleport records where the player stood, then either teleports at once or
 * starts a repeating task that counts down and then calls executeTeleport. onMove compares the
 * player's current block with that recorded spot and cancels through cancelCountdown, which clears
 * both maps for the UUID.
 */
package com.zenrimex.thundertpa.manager;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.util.MessageUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

public class TeleportManager {

    private final ThunderTPA plugin;
    /**
     * Holds the scheduled countdown task for each player; an entry here is what marks a teleport
     * as pending.
     */
    private final Map<UUID, BukkitTask> countdowns = new HashMap<>();
    /**
     * Holds where each player stood when the teleport started, which onMove uses as its reference
     * block.
     */
    private final Map<UUID, Location> preTeleportLocation = new HashMap<>();

    public TeleportManager(ThunderTPA plugin) {
        this.plugin = plugin;
    }

    public boolean hasPendingTeleport(UUID uuid) {
        return countdowns.containsKey(uuid);
    }

    public void startTeleport(Player toTeleport, Player destination) {
        int delay = plugin.getConfigManager().getTeleportDelay();
        // Cancelling first makes a new request replace an earlier countdown rather than run a
        // second timer for the same player.
        cancelCountdown(toTeleport.getUniqueId());
        preTeleportLocation.put(toTeleport.getUniqueId(), toTeleport.getLocation());

        if (delay <= 0) {
            executeTeleport(toTeleport, destination);
            return;
        }

        // A one-element array lets the lambda decrement a counter captured from this method. For
        // example, a delay of 3 shows 3, 2 and 1 at ticks 0, 20 and 40, then teleports at tick 60.
        int[] remaining = new int[]{delay};
        BukkitTask task = Bukkit.getScheduler().runTaskTimer(plugin, () -> {
            // If either player goes offline, the countdown stops without a message or teleport.
            if (!toTeleport.isOnline() || !destination.isOnline()) {
                cancelCountdown(toTeleport.getUniqueId());
                return;
            }
            if (remaining[0] <= 0) {
                // Cancels the repeating task and clears both maps before the teleport itself runs.
                cancelCountdown(toTeleport.getUniqueId());
                executeTeleport(toTeleport, destination);
                return;
            }
            toTeleport.sendMessage(MessageUtil.message("teleporting-countdown",
                    Map.of("%seconds%", String.valueOf(remaining[0]))));
            if (plugin.getConfigManager().isSoundEnabled()) {
                playSafe(toTeleport, "countdown-tick");
            }
            remaining[0]--;
        }, 0L, 20L);
        countdowns.put(toTeleport.getUniqueId(), task);
    }

    public void cancelCountdown(UUID uuid) {
        BukkitTask task = countdowns.remove(uuid);
        if (task != null && !task.isCancelled()) {
            task.cancel();
        }
        preTeleportLocation.remove(uuid);
    }

    public void onMove(Player player) {
        if (!plugin.getConfigManager().isCancelOnMove()) {
            return;
        }
        UUID uuid = player.getUniqueId();
        if (!countdowns.containsKey(uuid)) {
            return;
        }

        Location before = preTeleportLocation.get(uuid);
        Location now = player.getLocation();
        if (before == null) {
            return;
        }

        // Only a change of whole block counts, so turning or shifting within the same block keeps
        // the countdown alive.
        if (before.getBlockX() != now.getBlockX()
                || before.getBlockY() != now.getBlockY()
                || before.getBlockZ() != now.getBlockZ()) {
            cancelCountdown(uuid);
            player.sendMessage(MessageUtil.message("teleport-cancelled-move"));
        }
    }

    private void executeTeleport(Player toTeleport, Player destination) {
        if (plugin.getConfigManager().isBackAfterTeleport()) {
            // Saves the pre-teleport position so the back manager can later return the player
            // there.
            plugin.getBackManager().setLocation(toTeleport.getUniqueId(), toTeleport.getLocation());
        }

        // The clone keeps the particle spot at the position captured now, even if the destination
        // player moves while the asynchronous teleport completes.
        Location destLocation = destination.getLocation().clone();
        toTeleport.teleportAsync(destLocation).thenAccept(success -> {
            // A failed teleport gives no message, sound or particles.
            if (!Boolean.TRUE.equals(success)) {
                return;
            }
            toTeleport.sendMessage(MessageUtil.message("teleport-success"));
            if (plugin.getConfigManager().isSoundEnabled()) {
                playSafe(toTeleport, "teleport-success");
                playSafe(destination, "teleport-success");
            }
            if (plugin.getConfigManager().isParticlesEnabled()) {
                toTeleport.getWorld().spawnParticle(Particle.PORTAL, toTeleport.getLocation(), 40, 0.5, 1.0, 0.5, 0.05);
                destLocation.getWorld().spawnParticle(Particle.PORTAL, destLocation, 40, 0.5, 1.0, 0.5, 0.05);
            }
        });
    }

    private void playSafe(Player player, String key) {
        try {
            String name = plugin.getConfigManager().getSound(key);
            if (name == null || name.isEmpty()) {
                return;
            }
            // valueOf throws IllegalArgumentException for a name that is not a Sound constant, and
            // the catch below ignores it.
            Sound sound = Sound.valueOf(name);
            player.playSound(player.getLocation(), sound, 1.0f, 1.0f);
        } catch (IllegalArgumentException e) {
            // Invalid sound name in config; ignore.
        }
    }
}
