/*
 * Prints a help card to any command sender, the console included. It sends a decorative header
 * bar, then one line per command the sender has permission for, then a closing bar. Each entry is
 * built by line(), which wraps the command and description in color and bold tags that
 * MessageUtil.parse turns into a chat component.
 */
package com.zenrimex.thundertpa.commands;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.util.MessageUtil;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public class TpaHelpCommand implements CommandExecutor {

    private final ThunderTPA plugin;

    public TpaHelpCommand(ThunderTPA plugin) {
        this.plugin = plugin;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        sender.sendMessage(MessageUtil.parse("<gradient:#55ffff:#00aaaa><bold>\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac  ThunderTPA - Help  \u25ac\u25ac\u25ac\u25ac\u25ac\u25ac</bold></gradient>"));

        // Entries follow permission nodes. tpa.use unlocks six player commands, and tpa.all,
        // tpa.back and tpa.admin unlock one each. /tpahelp is listed for every sender, so a sender
        // with no permissions still sees the bars and that one line.
        if (sender.hasPermission("tpa.use")) {
            line(sender, "/tpa <player>", "Send a teleport request to a player.");
            line(sender, "/tpahere <player>", "Ask a player to teleport to you.");
            line(sender, "/tpaccept [player]", "Accept a pending teleport request.");
            line(sender, "/tpdeny [player]", "Deny a pending teleport request.");
            line(sender, "/tpacancel", "Cancel your outgoing teleport request(s).");
            line(sender, "/tpatoggle", "Enable or disable receiving TPA requests.");
        }
        if (sender.hasPermission("tpa.all")) {
            line(sender, "/tpaall", "Ask every online player to teleport to you.");
        }
        if (sender.hasPermission("tpa.back")) {
            line(sender, "/back", "Return to your last location.");
        }
        if (sender.hasPermission("tpa.admin")) {
            line(sender, "/tpadmin reload", "Reload the plugin configuration.");
        }
        line(sender, "/tpahelp", "Show this help message.");

        sender.sendMessage(MessageUtil.parse("<gradient:#55ffff:#00aaaa><bold>\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac\u25ac</bold></gradient>"));
        return true;
    }

    /**
     * Formats one entry as a gray bullet, the command in bold white, a dark gray dash, then the
     * description in gray, all sent as a single message.
     */
    private void line(CommandSender sender, String command, String description) {
        sender.sendMessage(MessageUtil.parse("<gray> \u2022 <white><bold>" + command + "</bold></white> <dark_gray>-</dark_gray> <gray>" + description + "</gray>"));
    }
}
