/*
 * Lets a player withdraw their own outgoing request through RequestManager.
 */
package com.zenrimex.thundertpa.commands;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public class TpaCancelCommand implements CommandExecutor {

    private final ThunderTPA plugin;

    public TpaCancelCommand(ThunderTPA plugin) {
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
        // No name is taken and arguments are ignored; which request is withdrawn, and what happens
        // when there is none, is left to RequestManager.
        plugin.getRequestManager().cancelRequest(player);
        return true;
    }
}
