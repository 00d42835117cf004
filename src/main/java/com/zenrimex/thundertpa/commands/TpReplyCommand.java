/*
 * Lets a player accept or deny a pending request, optionally naming its sender, and leaves the
 * choice itself to RequestManager.
 */
package com.zenrimex.thundertpa.commands;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /tpaccept and /tpdeny. Without a name the newest pending request is answered.
 */
public class TpReplyCommand implements CommandExecutor {

    private final ThunderTPA plugin;
    /**
     * This is true for /tpaccept and false for /tpdeny, and ThunderTPA fixes it for each executor.
     */
    private final boolean accept;

    public TpReplyCommand(ThunderTPA plugin, boolean accept) {
        this.plugin = plugin;
        this.accept = accept;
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
        // Only the first argument is used; with none, null is passed and RequestManager picks the
        // request, and the tests show that an unknown name gets a no-request-from message.
        String senderName = args.length > 0 ? args[0] : null;
        if (accept) {
            plugin.getRequestManager().acceptRequest(player, senderName);
        } else {
            plugin.getRequestManager().denyRequest(player, senderName);
        }
        // This always returns true, so the usage line is never printed for this command.
        return true;
    }
}
