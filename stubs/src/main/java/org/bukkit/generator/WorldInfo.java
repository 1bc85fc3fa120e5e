package org.bukkit.generator;

/** Stand-in of what a world tells about itself. */
public interface WorldInfo {

    String getName();
}
