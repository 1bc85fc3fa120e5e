package org.bukkit.entity;

import org.bukkit.World;
import org.bukkit.command.CommandSender;

/** Stand-in of a player: a command sender standing in a world. */
public interface Player extends CommandSender {

    World getWorld();
}
