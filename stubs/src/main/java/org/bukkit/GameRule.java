package org.bukkit;

/** Stand-in of the game rules: the one SuperTime sets. */
public final class GameRule<T> {

    public static final GameRule<Boolean> DO_DAYLIGHT_CYCLE = new GameRule<>();
}
