package org.bukkit;

/**
 * Stand-in for a Bukkit world: a name, and particles printed where they are spawned.
 */
public final class World {

    private final String name;

    public World(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    /** Prints the particles that the world shows at the location. */
    public void spawnParticle(Particle particle, Location location, int count,
                              double offsetX, double offsetY, double offsetZ, double speed) {
        // Only prints; Bukkit shows them to players.
        Bukkit.getServer().print(name + " particle: " + particle + " at " + location.getX() + " " + location.getY() + " "
            + location.getZ() + ", count " + count + ", offset " + offsetX + " " + offsetY + " " + offsetZ + ", speed " + speed);
    }
}
