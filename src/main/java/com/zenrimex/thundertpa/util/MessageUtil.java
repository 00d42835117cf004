/*
 * Builds chat components from the configured texts: message looks up a text by key, puts the
 * prefix in front, swaps in placeholders and parses the result.
 */
package com.zenrimex.thundertpa.util;

import com.zenrimex.thundertpa.ThunderTPA;
import com.zenrimex.thundertpa.config.ConfigManager;

import java.util.Map;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.minimessage.MiniMessage;

/**
 * Messages come from config.yml as MiniMessage markup. Placeholder values are put in before
 * parsing.
 */
public final class MessageUtil {

    private MessageUtil() {
    }

    public static Component parse(String markup) {
        return MiniMessage.miniMessage().deserialize(markup);
    }

    public static Component message(String key) {
        // The placeholder map is empty, so only the prefix and the text are parsed.
        return message(key, Map.of());
    }

    public static Component message(String key, Map<String, String> placeholders) {
        // The config is read through the static plugin instance on every call, so a reload takes
        // effect from the next message on, and no message can be built before onEnable.
        ConfigManager config = ThunderTPA.getInstance().getConfigManager();
        String text = config.getPrefix() + config.getMessage(key);
        for (Map.Entry<String, String> placeholder : placeholders.entrySet()) {
            // Each key is swapped by plain string replacement, for example %player% becomes Bob;
            // because this happens before parsing, any markup inside a value is parsed too.
            text = text.replace(placeholder.getKey(), placeholder.getValue());
        }
        return parse(text);
    }
}
