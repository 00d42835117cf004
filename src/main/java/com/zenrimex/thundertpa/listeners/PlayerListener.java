/*
 * Routes three player events to the managers. Quitting drops every request involving the player
 * and stops any running teleport countdown. Moving is passed to the teleport manager. Dying stores
 * the death spot as the /back location when back-on-death is enabled.
 */
package com.zenrimex.thundertpa.listeners;

import com.zenrimex.thundertpa.ThunderTPA;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public class PlayerListener implements Listener {

    private final ThunderTPA plugin;

    public PlayerListener(ThunderTPA plugin) {
        this.plugin = plugin;
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        plugin.getRequestManager().clearPlayer(player.getUniqueId());
        plugin.getTeleportManager().cancelCountdown(player.getUniqueId());
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event) {
        if (event.getTo() == null) return;
        // Every move with a destination reaches the teleport manager, which decides whether a
        // countdown is affected.
        plugin.getTeleportManager().onMove(event.getPlayer());
    }

    @EventHandler
    public void onDeath(PlayerDeathEvent event) {
        if (!plugin.getConfigManager().isBackOnDeath()) return;
        Player player = event.getEntity();
        // This replaces whatever /back location was stored before.
        plugin.getBackManager().setLocation(player.getUniqueId(), player.getLocation());
    }
}
