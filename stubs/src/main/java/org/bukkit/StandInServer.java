/*
 * Each instance resets Bukkit's three worlds and scheduler, loads the plug-in class that
 * plugin.yml names, gives it one PluginCommand per declared command and enables it. tick first
 * adds one to every world whose daylight cycle is on, then ticks the scheduler. line runs or
 * tab-completes a command.
 */
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.yaml.snakeyaml.Yaml;

/** Stand-in of the game server: three worlds, the plug-in that plugin.yml names, ticks and a console. */
public final class StandInServer {

    private final Map<String, PluginCommand> commands = new HashMap<>();
    private final PrintStream out;
    private final JavaPlugin plugin;
    private final CommandSender console = new Console();
    private boolean op;
    private final Player player = new Steve();

    @SuppressWarnings("unchecked")
    public StandInServer(File pluginsFolder, PrintStream out) throws Exception {
        this.out = out;
        Bukkit.worlds.clear();
        for (String name : List.of("world", "world_nether", "world_the_end")) {
            Bukkit.worlds.add(new World(name));
        }
        Bukkit.scheduler = new BukkitScheduler();
        Map<String, Object> description = new Yaml().load(StandInServer.class.getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getDeclaredConstructor().newInstance();
        for (String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            commands.put(name, new PluginCommand());
        }
        plugin.init(new File(pluginsFolder, (String) description.get("name")), commands);
        plugin.onEnable();
    }

    public void tick() {
        for (World world : Bukkit.getWorlds()) {
            if (world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE)) {
                world.setTime(world.getTime() + 1);
            }
        }
        Bukkit.getScheduler().tick();
    }

    public void line(String line) {
        boolean complete = line.endsWith("\t");
        CommandSender sender = line.startsWith("/") ? player : console;
        // A trailing tab means tab completion. split then keeps a trailing empty word, so "lock
        // \t" completes an empty argument.
        String[] words = line.substring(sender == player ? 1 : 0).replace("\t", "").split(" +", complete ? -1 : 0);
        String[] args = Arrays.copyOfRange(words, 1, words.length);
        PluginCommand command = commands.get(words[0]);
        if (line.matches("(de)?op Steve")) {
            op = line.startsWith("op");
            out.println("Steve is " + (op ? "an operator" : "no operator"));
        } else if (command == null) {
            out.println("Unknown command: " + words[0]);
        } else if (complete) {
            out.println(String.join(" ", command.tabComplete(sender, words[0], args)));
        } else {
            command.execute(sender, words[0], args);
        }
    }

    public void stop() {
        plugin.onDisable();
    }

    public static void main(String[] args) throws Exception {
        ScheduledExecutorService thread = Executors.newSingleThreadScheduledExecutor();
        StandInServer server = thread.submit(() -> new StandInServer(new File("plugins"), System.out)).get();
        thread.scheduleAtFixedRate(server::tick, 50, 50, TimeUnit.MILLISECONDS);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.equals("stop"); ) {
            String typed = line;
            thread.submit(() -> server.line(typed)).get();
        }
        thread.submit(server::stop).get();
        thread.shutdown();
    }

    private class Console implements CommandSender {

        @Override
        public void sendMessage(String message) {
            out.println(message);
        }

        @Override
        public boolean hasPermission(String name) {
            return true;
        }
    }

    private final class Steve extends Console implements Player {

        @Override
        public boolean hasPermission(String name) {
            return op;
        }

        @Override
        public World getWorld() {
            return Bukkit.getWorld("world");
        }
    }
}
