/*
 * Reloads the plugin's config on /tpadmin reload, for any sender that holds tpa.admin.
 */
package com.zenrimex.thundertpa.commands;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

/**
 * Handles /tpadmin reload. The console may run it too.
 */
public class TpAdminCommand implements CommandExecutor {

    private final ThunderTPA plugin;

    public TpAdminCommand(ThunderTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // The permission is checked before the arguments, so a sender without tpa.admin gets the
        // no-permission message even for a malformed line.
        if (!sender.hasPermission("tpa.admin")) {
            sender.sendMessage(MessageUtil.message("no-permission"));
            return true;
        }
        // The command needs exactly one argument, reload in any case; anything else returns false,
        // so the server prints the usage line.
        if (args.length != 1 || !args[0].equalsIgnoreCase("reload")) return false;

        // The reload runs first, so the confirmation text already comes from the new config.
        plugin.getConfigManager().reload();
        sender.sendMessage(MessageUtil.message("config-reloaded"));
        return true;
    }
}
