/*
 * Handles /back for players holding tpa.back. It reads the stored last location from the back
 * manager, stores the player's current position in its place, then teleports asynchronously to the
 * read location. The death listener is one writer of that store.
 */
package com.zenrimex.thundertpa.commands;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.util.MessageUtil;

import org.bukkit.Location;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class BackCommand implements CommandExecutor {

    private final ThunderTPA plugin;

    public BackCommand(ThunderTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (!player.hasPermission("tpa.back")) {
            player.sendMessage(MessageUtil.message("no-permission"));
            return true;
        }

        Location loc = plugin.getBackManager().getLocation(player.getUniqueId());
        // A missing entry, or a location whose world is no longer loaded, gets back-no-location
        // and no teleport.
        if (loc == null || loc.getWorld() == null) {
            player.sendMessage(MessageUtil.message("back-no-location"));
            return true;
        }

        // Save current location so /back toggles
        Location current = player.getLocation();
        // The store is overwritten before the teleport result is known.
        plugin.getBackManager().setLocation(player.getUniqueId(), current);

        // teleportAsync completes later and the command returns before then; the success message
        // is sent only when the future finishes with true.
        player.teleportAsync(loc).thenAccept(success -> {
            if (Boolean.TRUE.equals(success)) {
                player.sendMessage(MessageUtil.message("back-success"));
            }
        });
        return true;
    }
}
