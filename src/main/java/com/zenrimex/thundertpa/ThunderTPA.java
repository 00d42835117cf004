/*
 * Plugin entry point: on enable it builds the config, request, teleport and back managers,
 * registers the player listener and binds each command name to an executor. Executors and the
 * listener get the plugin and reach the managers through its getters. MessageUtil instead reaches
 * the config through the static instance, so both paths need onEnable to have run first.
 */
package com.zenrimex.thundertpa;

import com.zenrimex.thundertpa.commands.BackCommand;
import com.zenrimex.thundertpa.commands.TpAdminCommand;
import com.zenrimex.thundertpa.commands.TpReplyCommand;
import com.zenrimex.thundertpa.commands.TpaAllCommand;
import com.zenrimex.thundertpa.commands.TpaCancelCommand;
import com.zenrimex.thundertpa.commands.TpaCommand;
import com.zenrimex.thundertpa.commands.TpaHelpCommand;
import com.zenrimex.thundertpa.commands.TpaToggleCommand;
import com.zenrimex.thundertpa.config.ConfigManager;
import com.zenrimex.thundertpa.data.RequestType;
import com.zenrimex.thundertpa.listeners.PlayerListener;
import com.zenrimex.thundertpa.manager.BackManager;
import com.zenrimex.thundertpa.manager.RequestManager;
import com.zenrimex.thundertpa.manager.TeleportManager;

import org.bukkit.Bukkit;
import org.bukkit.plugin.java.JavaPlugin;

public class ThunderTPA extends JavaPlugin {

    private static ThunderTPA instance;

    private ConfigManager configManager;
    private RequestManager requestManager;
    private TeleportManager teleportManager;
    private BackManager backManager;

    @Override
    public void onEnable() {
        // This is set before anything else is built, so any code that later sends a message
        // through MessageUtil finds the plugin; getInstance returns null until this line runs.
        instance = this;
        // MessageUtil calls getConfigManager for every message, so the config manager is built
        // before the other managers and before every executor.
        configManager = new ConfigManager(this);
        requestManager = new RequestManager(this);
        teleportManager = new TeleportManager(this);
        backManager = new BackManager();

        Bukkit.getPluginManager().registerEvents(new PlayerListener(this), this);

        // Each name must be declared in plugin.yml, otherwise getCommand returns null and this
        // line throws, which leaves the later commands unbound.
        getCommand("tpa").setExecutor(new TpaCommand(this, RequestType.TPA));
        getCommand("tpahere").setExecutor(new TpaCommand(this, RequestType.TPAHERE));
        getCommand("tpaccept").setExecutor(new TpReplyCommand(this, true));
        getCommand("tpdeny").setExecutor(new TpReplyCommand(this, false));
        getCommand("tpacancel").setExecutor(new TpaCancelCommand(this));
        getCommand("tpatoggle").setExecutor(new TpaToggleCommand(this));
        getCommand("tpaall").setExecutor(new TpaAllCommand(this));
        getCommand("back").setExecutor(new BackCommand(this));
        getCommand("tpadmin").setExecutor(new TpAdminCommand(this));
        getCommand("tpahelp").setExecutor(new TpaHelpCommand(this));
    }

    /** MessageUtil reads the config through this. */
    public static ThunderTPA getInstance() {
        return instance;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public TeleportManager getTeleportManager() {
        return teleportManager;
    }

    public BackManager getBackManager() {
        return backManager;
    }
}
