// Stand-in for the Paper server API: only the sounds that config.yml names.
package org.bukkit;

public enum Sound {
    BLOCK_NOTE_BLOCK_HAT,
    ENTITY_ENDERMAN_TELEPORT,
    ENTITY_EXPERIENCE_ORB_PICKUP,
    ENTITY_PLAYER_LEVELUP,
    ENTITY_VILLAGER_NO
}
