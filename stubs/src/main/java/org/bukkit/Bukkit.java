/*
 * Static worlds and scheduler that StandInServer sets before it enables the plug-in.
 */
package org.bukkit;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.scheduler.BukkitScheduler;

/** Stand-in of the game server's static entry point; StandInServer fills it. */
public final class Bukkit {

    static final List<World> worlds = new ArrayList<>();
    static BukkitScheduler scheduler;

    public static List<World> getWorlds() {
        return List.copyOf(worlds);
    }

    public static World getWorld(String name) {
        return worlds.stream().filter(world -> world.getName().equals(name)).findFirst().orElse(null);
    }

    public static BukkitScheduler getScheduler() {
        return scheduler;
    }
}
