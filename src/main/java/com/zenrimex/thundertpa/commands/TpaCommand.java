/*
 * Checks the target of /tpa or /tpahere and then hands the request to RequestManager. Each refusal
 * here sends a message and returns true, while a missing name returns false so the usage line is
 * printed.
 */
package com.zenrimex.thundertpa.commands;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.data.RequestType;
import com.zenrimex.thundertpa.util.MessageUtil;

import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Handles /tpa and /tpahere; the RequestType decides which of the two this executor sends.
 */
public class TpaCommand implements CommandExecutor {

    private final ThunderTPA plugin;
    /**
     * TPA or TPAHERE, passed on with the request; the tests show that TPA moves the sender and
     * TPAHERE moves the target.
     */
    private final RequestType type;

    public TpaCommand(ThunderTPA plugin, RequestType type) {
        this.plugin = plugin;
        this.type = type;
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
        // Returning false makes the server print the command's usage, for example /tpa <player>.
        if (args.length == 0) return false;

        // This matches only the full name of an online player, ignoring case; an offline or
        // partial name gives null.
        Player target = Bukkit.getPlayerExact(args[0]);
        if (target == null) {
            player.sendMessage(MessageUtil.message("player-not-found", Map.of("%player%", args[0])));
            return true;
        }
        // This is only checked when cross-world teleport is off, and it compares the two World
        // objects. Alice in world and Carol in nether are refused here, so RequestManager never
        // sees that request.
        if (!plugin.getConfigManager().isCrossWorldTeleport() && !target.getWorld().equals(player.getWorld())) {
            player.sendMessage(MessageUtil.message("cross-world-disabled", Map.of("%player%", target.getName())));
            return true;
        }
        plugin.getRequestManager().sendRequest(player, target, type);
        return true;
    }
}
