// Stand-in for the Paper server API: marks a class that holds @EventHandler methods.
package org.bukkit.event;

public interface Listener {
}
