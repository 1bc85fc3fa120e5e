/*
 * Runs a Bukkit plugin that takes over the day/night clock of every loaded world. On enable it
 * loads a mode, locked time and speed per world from config, then starts a task that runs every
 * tick, turns off the vanilla daylight cycle and sets each world's time from its mode. The
 * /supertime command changes a world's mode or speed in the shared states map and writes it
 * straight back to config. loadStates must run before startClock, and onDisable turns the vanilla
 * cycle back on.
 */
package org.test.superTime;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameRule;
import org.bukkit.World;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.TabCompleter;
import org.bukkit.entity.Player;
import org.bukkit.generator.WorldInfo;
import org.bukkit.plugin.java.JavaPlugin;

public final class SuperTime extends JavaPlugin implements CommandExecutor, TabCompleter {

    /**
     * Keyed by world name. loadStates fills it, and the tick task and the command handlers read it
     * through stateOf.
     */
    private final Map<String, WorldState> states = new HashMap<>();
    /**
     * A value of -1 means no task has been scheduled, so onDisable has nothing to cancel.
     */
    private int taskId = -1;

    @Override
    public void onEnable() {
        // Writes the bundled config.yml only if none exists yet, so the defaults and message texts
        // below can be read.
        saveDefaultConfig();
        loadStates();
        startClock();

        // getCommand returns null when the command is not declared in plugin.yml, so this guard
        // prevents a NullPointerException.
        if (getCommand("supertime") != null) {
            getCommand("supertime").setExecutor(this);
            getCommand("supertime").setTabCompleter(this);
        }
    }

    @Override
    public void onDisable() {
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
        }
        for (World world : Bukkit.getWorlds()) {
            world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, true);
        }
    }

    private void loadStates() {
        // Rebuilt from config only, so unsaved state is lost; runs again for worlds loaded later.
        states.clear();
        // A missing or unrecognised default-mode falls back to NORMAL through parseMode.
        TimeMode defaultMode = parseMode(getConfig().getString("default-mode", "normal"), TimeMode.NORMAL);
        // Values outside 1..1000 are clamped, so 5000 becomes 1000 and 0 becomes 1.
        int defaultSpeed = clamp(getConfig().getInt("default-speed", 1), 1, 1000);

        for (World world : Bukkit.getWorlds()) {
            String path = "worlds." + world.getName();
            TimeMode mode = parseMode(getConfig().getString(path + ".mode", defaultMode.name()), defaultMode);
            // If no locked-time is saved, the world's current time becomes the locked time.
            long lockedTime = getConfig().getLong(path + ".locked-time", world.getTime());
            int speed = clamp(getConfig().getInt(path + ".speed", defaultSpeed), 1, 1000);
            states.put(world.getName(), new WorldState(mode, lockedTime, speed));
        }
    }

    /**
     * After loadStates runs, every world from Bukkit.getWorlds has an entry, so get returns a
     * state for any loaded world.
     */
    private WorldState stateOf(World world) {
        if (!states.containsKey(world.getName())) {
            loadStates();
        }
        return states.get(world.getName());
    }

    private void startClock() {
        // The vanilla daylight cycle is disabled; time is driven manually every tick.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            for (World world : Bukkit.getWorlds()) {
                // Worlds loaded after enable or reload get their saved or default state here.
                WorldState state = stateOf(world);
                // The gamerule is set again on every tick, so it is turned back off if anything
                // else re-enables it.
                world.setGameRule(GameRule.DO_DAYLIGHT_CYCLE, false);

                switch (state.mode) {
                    // Advances the clock by speed ticks per server tick. Speed 20 runs a
                    // 24000-tick day in 1200 server ticks, which is 60 seconds at 20 TPS.
                    case NORMAL -> world.setTime(world.getTime() + state.speed);
                    case LOCKED -> world.setTime(state.lockedTime);
                    // The fixed modes pin the time again on every tick, using Minecraft's standard
                    // values for day (1000), noon (6000) and night (13000).
                    case DAY -> world.setTime(1000L);
                    case NOON -> world.setTime(6000L);
                    case NIGHT -> world.setTime(13000L);
                    default -> {
                    }
                }
            }
        }, 1L, 1L);
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // This check comes first, so even help and reload require the permission.
        if (!sender.hasPermission("supertime.admin")) {
            send(sender, "no-permission");
            return true;
        }
        if (args.length == 0 || args[0].equalsIgnoreCase("help")) {
            sendHelp(sender, label);
            return true;
        }

        String action = args[0].toLowerCase(Locale.ROOT);
        if (action.equals("reload")) {
            reloadConfig();
            loadStates();
            send(sender, "reloaded");
            return true;
        }

        // lock and speed take a value in args[1], which moves the world name to args[2]. For
        // example, "speed 20 world_nether" reads index 2, while "status world_nether" reads index
        // 1.
        int worldArgIndex = action.equals("lock") || action.equals("speed") ? 2 : 1;
        World world = resolveWorld(sender, args, worldArgIndex);
        if (world == null) {
            return true;
        }

        WorldState state = stateOf(world);

        switch (action) {
            case "lock" -> handleLock(sender, world, state, args);
            case "unlock" -> {
                // Only the mode changes. The stored lockedTime and speed stay, so the clock
                // resumes from the current time at the saved speed.
                state.mode = TimeMode.NORMAL;
                persist(world, state);
                send(sender, "unlocked", "world", world.getName());
            }
            case "speed" -> handleSpeed(sender, world, state, args);
            case "status" -> sendStatus(sender, world, state);
            default -> sendHelp(sender, label);
        }
        return true;
    }

    private void handleLock(CommandSender sender, World world, WorldState state, String[] args) {
        // args[0] is "lock", so a length below 2 means no target was given.
        if (args.length < 2) {
            send(sender, "usage-lock");
            return;
        }

        switch (args[1].toLowerCase(Locale.ROOT)) {
            case "current" -> {
                state.mode = TimeMode.LOCKED;
                // Records the time at the moment of locking, and the tick task then resets the
                // world to it on every tick.
                state.lockedTime = world.getTime();
            }
            case "day" -> state.mode = TimeMode.DAY;
            case "noon" -> state.mode = TimeMode.NOON;
            case "night" -> state.mode = TimeMode.NIGHT;
            // Returns before persist, so an unknown target leaves both the state and the config
            // unchanged.
            default -> {
                send(sender, "usage-lock");
                return;
            }
        }

        persist(world, state);
        send(sender, "locked", "mode", state.mode.name().toLowerCase(Locale.ROOT), "world", world.getName());
    }

    private void handleSpeed(CommandSender sender, World world, WorldState state, String[] args) {
        if (args.length < 2) {
            send(sender, "usage-speed");
            return;
        }

        int speed;
        try {
            // Input such as "abc" or "2.5" throws NumberFormatException and is reported as
            // invalid.
            speed = Integer.parseInt(args[1]);
        } catch (NumberFormatException exception) {
            send(sender, "invalid-speed");
            return;
        }

        // This is the same 1..1000 range that loadStates clamps to, but here values outside it are
        // rejected rather than clamped.
        if (speed < 1 || speed > 1000) {
            send(sender, "invalid-speed");
            return;
        }

        state.speed = speed;
        persist(world, state);
        send(sender, "speed-set", "speed", String.valueOf(speed), "world", world.getName());
    }

    private World resolveWorld(CommandSender sender, String[] args, int worldArgIndex) {
        // An explicit world name takes priority. An unknown name returns null after the message,
        // and onCommand then stops.
        if (args.length > worldArgIndex) {
            World world = Bukkit.getWorld(args[worldArgIndex]);
            if (world == null) {
                send(sender, "unknown-world", "world", args[worldArgIndex]);
            }
            return world;
        }

        // A console sender has no world of its own, so it must name one.
        if (sender instanceof Player player) {
            return player.getWorld();
        }

        send(sender, "world-required");
        return null;
    }

    private void sendStatus(CommandSender sender, World world, WorldState state) {
        send(sender, "status",
                "world", world.getName(),
                "mode", state.mode.name().toLowerCase(Locale.ROOT),
                "speed", String.valueOf(state.speed),
                "time", String.valueOf(world.getTime()));
    }

    private void sendHelp(CommandSender sender, String label) {
        send(sender, "help", "label", label);
    }

    /**
     * Writes all three fields under worlds.<name> and saves to disk immediately, so a later
     * loadStates or reload gets the same values back.
     */
    private void persist(World world, WorldState state) {
        String path = "worlds." + world.getName();
        getConfig().set(path + ".mode", state.mode.name().toLowerCase(Locale.ROOT));
        getConfig().set(path + ".locked-time", state.lockedTime);
        getConfig().set(path + ".speed", state.speed);
        saveConfig();
    }

    /**
     * replacements are read as key/value pairs, and an unpaired last element is ignored. For
     * example, ("world", "lobby") turns {world} into lobby. The prefix is filled in afterwards,
     * and & colour codes are translated last, so codes inside inserted values become colours as
     * well.
     */
    private void send(CommandSender sender, String key, String... replacements) {
        String message = getConfig().getString("messages." + key, "&cMissing message: " + key);
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            message = message.replace("{" + replacements[i] + "}", replacements[i + 1]);
        }
        String prefix = getConfig().getString("messages.prefix", "");
        message = message.replace("{prefix}", prefix);
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
    }

    /**
     * Matching ignores case, so "Day" parses as DAY. A null value from a missing config key, or an
     * unknown name such as "dusk", returns fallback.
     */
    private static TimeMode parseMode(String value, TimeMode fallback) {
        try {
            return TimeMode.valueOf(value.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException | NullPointerException exception) {
            return fallback;
        }
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    public List<String> onTabComplete(CommandSender sender, Command command, String alias, String[] args) {
        if (args.length == 1) {
            return filter(args[0], Arrays.asList("lock", "unlock", "speed", "status", "reload", "help"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("lock")) {
            return filter(args[1], Arrays.asList("current", "day", "noon", "night"));
        }
        if (args.length == 2 && args[0].equalsIgnoreCase("speed")) {
            // Offers all 1000 values filtered by prefix. Typing "2" leaves 111 suggestions: 2,
            // 20–29 and 200–299.
            return filter(args[1], IntStream.rangeClosed(1, 1000)
                    .mapToObj(String::valueOf)
                    .collect(Collectors.toList()));
        }
        // Suggests world names at the argument position that resolveWorld reads, and at any
        // position after it.
        if ((args.length >= 3 && (args[0].equalsIgnoreCase("lock") || args[0].equalsIgnoreCase("speed")))
                || (args.length >= 2 && (args[0].equalsIgnoreCase("unlock") || args[0].equalsIgnoreCase("status")))) {
            return filter(args[args.length - 1], Bukkit.getWorlds().stream()
                    .map(WorldInfo::getName)
                    .collect(Collectors.toList()));
        }
        return Collections.emptyList();
    }

    private static List<String> filter(String input, List<String> values) {
        // Matches prefixes without regard to case. An empty input matches every value.
        String lower = input.toLowerCase(Locale.ROOT);
        return values.stream()
                .filter(value -> value.toLowerCase(Locale.ROOT).startsWith(lower))
                .collect(Collectors.toList());
    }

    /**
     * The lowercased names of these constants are what config, commands and messages use.
     */
    private enum TimeMode {
        NORMAL,
        LOCKED,
        DAY,
        NOON,
        NIGHT
    }

    /**
     * Command handlers change these fields in place on the same instance that the tick task reads,
     * so a change takes effect on the next tick.
     */
    private static final class WorldState {
        private TimeMode mode;
        private long lockedTime;
        private int speed;

        private WorldState(TimeMode mode, long lockedTime, int speed) {
            this.mode = mode;
            this.lockedTime = lockedTime;
            this.speed = speed;
        }
    }
}
