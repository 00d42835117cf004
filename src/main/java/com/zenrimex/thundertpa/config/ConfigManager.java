/*
 * Wraps the plugin's config file behind typed getters, each reading one key with a built-in
 * fallback when the key is absent. The constructor loads at once, so getters work right after
 * construction, and reload repeats the same load. Timing values are whole seconds that callers
 * convert themselves; for example, the request manager turns request-timeout-seconds into
 * scheduler ticks.
 */
package com.zenrimex.thundertpa.config;

import com.zenrimex.thundertpa.ThunderTPA;

import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {

    private final ThunderTPA plugin;
    private FileConfiguration config;

    public ConfigManager(ThunderTPA plugin) {
        this.plugin = plugin;
        load();
    }

    public void load() {
        // saveDefaultConfig writes the bundled default file only when none exists, and
        // reloadConfig rereads the file from disk. The field is reassigned afterwards because
        // reloadConfig replaces the configuration object that getConfig returns; keeping the old
        // reference would leave getters reading stale values.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        this.config = plugin.getConfig();
    }

    public void reload() {
        load();
    }

    public String getPrefix() {
        return config.getString("prefix", "");
    }

    public String getMessage(String path) {
        // A missing message yields red text naming the missing path instead of an empty line, so
        // gaps in the messages section show up in game.
        return config.getString("messages." + path, "<red>Missing message: " + path + "</red>");
    }

    public String getButton(String path) {
        // Buttons and sounds fall back to empty strings; playSound in the request manager treats
        // an empty sound name as no sound.
        return config.getString("buttons." + path, "");
    }

    public int getRequestTimeout() {
        return config.getInt("settings.request-timeout-seconds", 60);
    }

    public int getTeleportDelay() {
        return config.getInt("settings.teleport-delay-seconds", 3);
    }

    public boolean isCancelOnMove() {
        return config.getBoolean("settings.cancel-teleport-on-move", true);
    }

    public int getCooldown() {
        return config.getInt("settings.cooldown-seconds", 10);
    }

    public boolean isBackOnDeath() {
        return config.getBoolean("settings.back-on-death", true);
    }

    public boolean isBackAfterTeleport() {
        return config.getBoolean("settings.back-after-teleport", true);
    }

    public boolean isCrossWorldTeleport() {
        return config.getBoolean("settings.cross-world-teleport", true);
    }

    public int getMaxRequestsReceived() {
        return config.getInt("settings.max-requests-received", 5);
    }

    public boolean isSoundEnabled() {
        return config.getBoolean("settings.sound-effects", true);
    }

    public boolean isParticlesEnabled() {
        return config.getBoolean("settings.particle-effects", true);
    }

    public String getSound(String path) {
        return config.getString("sounds." + path, "");
    }
}
