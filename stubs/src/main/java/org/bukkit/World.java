// Stand-in for the Paper server API: a world, one instance per name.
package org.bukkit;

public class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double extra) {
        System.out.println("~ " + count + " " + particle + " particles at " + location);
    }
}
