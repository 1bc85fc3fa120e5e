package org.bukkit.command;

/** Stand-in of whoever types a command: the console or a player. */
public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String name);
}
