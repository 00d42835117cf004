// Stand-in for the Paper server API: static access to the running ConsoleServer.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public final class Bukkit {

    static ConsoleServer server;

    private Bukkit() {
    }

    public static Player getPlayer(UUID id) {
        return server.players.values().stream().filter(p -> p.getUniqueId().equals(id)).findFirst().orElse(null);
    }

    public static Player getPlayerExact(String name) {
        return server.players.get(name.toLowerCase(Locale.ROOT));
    }

    public static Collection<Player> getOnlinePlayers() {
        // Returns a copy that stays fixed as players join or leave, unlike Paper, which returns a
        // live unmodifiable view.
        return List.copyOf(server.players.values());
    }

    public static BukkitScheduler getScheduler() {
        return server.scheduler;
    }

    public static PluginManager getPluginManager() {
        return server.pluginManager;
    }

    public static PluginCommand getPluginCommand(String name) {
        return server.commands.get(name.toLowerCase(Locale.ROOT));
    }
}
