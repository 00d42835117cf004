/*
 * Lets a player with tpa.use switch whether they receive TPA requests. It flips the flag held by
 * the request manager and reports the resulting state.
 */
package com.zenrimex.thundertpa.commands;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpaToggleCommand implements CommandExecutor {

    private final ThunderTPA plugin;

    public TpaToggleCommand(ThunderTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        if (!(sender instanceof Player player)) {
            sender.sendMessage("Only players can use this command.");
            return true;
        }
        if (!player.hasPermission("tpa.use")) {
            player.sendMessage(MessageUtil.message("no-permission"));
            return true;
        }
        // toggle returns true when the player accepts requests after the flip. sendRequest and
        // sendRequestToAll skip targets whose flag is off.
        boolean nowAccepting = plugin.getRequestManager().toggle(player.getUniqueId());
        player.sendMessage(MessageUtil.message(nowAccepting ? "toggle-enabled" : "toggle-disabled"));
        return true;
    }
}
