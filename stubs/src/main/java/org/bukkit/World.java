/*
 * Times wrap into 0 to 23999, and every world starts at 0 with the daylight cycle on.
 */
package org.bukkit;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.generator.WorldInfo;

/** Stand-in of a loaded world: its name, time of day and game rules. */
public class World implements WorldInfo {

    private final String name;
    private final Map<GameRule<?>, Object> rules = new HashMap<>();
    private long time;

    public World(String name) {
        this.name = name;
        rules.put(GameRule.DO_DAYLIGHT_CYCLE, true);
    }

    @Override
    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = Math.floorMod(time, 24000L);
    }

    public <T> void setGameRule(GameRule<T> rule, T value) {
        rules.put(rule, value);
    }

    @SuppressWarnings("unchecked")
    public <T> T getGameRuleValue(GameRule<T> rule) {
        return (T) rules.get(rule);
    }
}
