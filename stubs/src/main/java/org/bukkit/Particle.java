// Stand-in for the Paper server API: only the particles the plugin names.
package org.bukkit;

public enum Particle {
    PORTAL
}
