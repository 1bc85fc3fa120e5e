/*
 * Drives a SuperTime plug-in end to end through StandInServer. Each test gets a fresh server over
 * a new temporary plugins folder, types console lines or slash-prefixed player lines, and checks
 * the printed replies, world times, the daylight-cycle rule and the config.yml the plug-in writes.
 * The type helper follows every command with one tick. Saved settings are read back from disk
 * rather than from the plug-in's own copy.
 */
package org.test.superTime;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

import org.bukkit.Bukkit;
import org.bukkit.GameRule;
import org.bukkit.StandInServer;
import org.bukkit.configuration.file.FileConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SuperTimeTest {

    /**
     * JUnit gives each test a new empty directory, so config.yml is absent at the start and the
     * plug-in has to write its own.
     */
    @TempDir
    File plugins;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private StandInServer server;
    private File config;

    @BeforeEach
    void start() throws Exception {
        // StandInServer uses the plug-in name from plugin.yml as the data folder, so this path
        // assumes that name is SuperTime.
        config = new File(plugins, "SuperTime/config.yml");
        server = new StandInServer(plugins, new PrintStream(out, true, UTF_8));
        server.tick();
    }

    /**
     * Resetting first keeps only this line's output. The tick after the line lets the plug-in's
     * clock run once, and unlockKeepsSpeedAndLockedTime relies on that step.
     */
    private String type(String line) {
        out.reset();
        server.line(line);
        server.tick();
        return out.toString(UTF_8).strip();
    }

    private void reply(String line, String expected) {
        assertTrue(type(line).contains(expected), line);
    }

    private static long time(String world) {
        return Bukkit.getWorld(world).getTime();
    }

    private FileConfiguration saved() {
        // Rereads config.yml from disk, so only what the plug-in has saved shows up.
        return new FileConfiguration(config);
    }

    private void edit(String from, String to) throws IOException {
        // A plain text replace: if from is not in the file, nothing changes, but the reload still
        // runs.
        Files.writeString(config.toPath(), Files.readString(config.toPath()).replace(from, to));
        type("supertime reload");
    }

    @Test
    void enableWritesConfigAndRegistersCommand() {
        assertTrue(config.isFile());
        reply("supertime status world", "mode normal, speed 1,");
    }

    @Test
    void clockAddsSpeedEveryTickWithDaylightCycleOff() {
        type("supertime speed 20 world");
        long before = time("world");
        server.tick();
        assertEquals(before + 20, time("world"));
        assertFalse(Bukkit.getWorld("world").getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE));
    }

    @Test
    void lockHoldsTheTime() {
        reply("supertime lock day world", "day mode");
        assertEquals(1000, time("world"));
        type("supertime lock noon world");
        assertEquals(6000, time("world"));
        type("supertime lock night world");
        assertEquals(13000, time("world"));
        long before = time("world_nether");
        type("supertime lock current world_nether");
        server.tick();
        assertEquals(before, time("world_nether"));
    }

    @Test
    void unlockKeepsSpeedAndLockedTime() {
        type("supertime speed 5 world");
        long locked = time("world");
        type("supertime lock current world");
        reply("supertime unlock world", "unlocked");
        // Unlock's own tick resumes the speed-5 clock from the held time, giving locked + 5, while
        // locked-time stays in the file.
        assertEquals(locked + 5, time("world"));
        assertEquals(locked, saved().getLong("worlds.world.locked-time", -1));
    }

    @Test
    void speedIsSetAndSaved() {
        reply("supertime speed 50 world", "set to 50.");
        assertEquals(50, saved().getInt("worlds.world.speed", 0));
    }

    @Test
    void statusReportsWorldModeSpeedAndTime() {
        type("supertime lock noon world");
        reply("supertime status world", "world: mode noon, speed 1, time 6000");
    }

    @Test
    void reloadRereadsHandEdits() throws IOException {
        type("supertime lock noon world");
        edit("mode: noon", "mode: night");
        assertEquals(13000, time("world"));
        reply("supertime reload", "Configuration reloaded.");
    }

    @Test
    void helpNamesTheLabel() {
        reply("supertime", "Usage: /supertime <lock|");
        reply("supertime help", "Usage: /supertime <lock|");
    }

    @Test
    void withoutPermissionNothingChanges() {
        // A leading slash sends the line as Steve, who is not an operator, so hasPermission is
        // false. Once Steve is op, the same line with no world acts on his world.
        reply("/supertime lock noon", "permission");
        assertNull(saved().getString("worlds.world.mode", null));
        type("op Steve");
        type("/supertime lock noon");
        assertEquals(6000, time("world"));
    }

    @Test
    void worldIsNamedOrThePlayersOwn() {
        type("op Steve");
        reply("/supertime status", "world: mode");
        reply("supertime status nowhere", "Unknown world: nowhere");
        reply("supertime status", "Name a world");
    }

    @Test
    void tabCompletesCommandsModesSpeedsAndWorlds() {
        assertEquals("lock", type("supertime lo\t"));
        // The trailing tab keeps an empty last argument, so every lock mode is offered. On the
        // next line, only speeds starting with 100 remain.
        assertEquals("current day noon night", type("supertime lock \t"));
        assertEquals("100 1000", type("supertime speed 100\t"));
        assertEquals("world_nether", type("supertime speed 5 world_n\t"));
    }

    @Test
    void savedSettingsSurviveRestart() throws Exception {
        type("supertime lock noon world");
        server.stop();
        // start builds a new server over the same temporary folder, so the plug-in loads the
        // config.yml written before stop.
        start();
        assertEquals(6000, time("world"));
    }

    @Test
    void disableStopsClockAndRestoresDaylightCycle() {
        type("supertime lock noon world");
        server.stop();
        server.tick();
        assertEquals(6001, time("world"));
        Bukkit.getWorlds().forEach(world -> assertTrue(world.getGameRuleValue(GameRule.DO_DAYLIGHT_CYCLE)));
    }

    @Test
    void messagesComeFromConfigWithPrefixPlaceholdersAndColours() throws IOException {
        edit("Time speed in {world} set to {speed}.", "&l{speed}@{world}");
        // The edited template gets its placeholders filled and its &l turned into a section-sign
        // code, and the prefix and colour codes from config.yml come before it.
        assertEquals("\u00A76[SuperTime] \u00A7r\u00A7a\u00A7l9@world", type("supertime speed 9 world"));
    }

    @Test
    void speedOutsideOneToThousandOrNotANumberIsRefused() {
        // 0 and 1001 lie just outside 1 to 1000, and fast is not a number.
        for (String speed : new String[] {"0", "1001", "fast"}) {
            reply("supertime speed " + speed + " world", "Speed must be");
        }
        reply("supertime speed 1 world", "set to 1.");
        reply("supertime speed 1000 world", "set to 1000.");
        type("op Steve");
        reply("/supertime speed", "Usage: /supertime speed");
    }

    @Test
    void wrongOrMissingLockModeShowsUsage() {
        reply("supertime lock dusk world", "Usage: /supertime lock");
        type("op Steve");
        reply("/supertime lock", "Usage: /supertime lock");
        assertNull(saved().getString("worlds.world.mode", null));
    }

    @Test
    void defaultModeAndSpeedAreReadAndClampedOnLoad() throws IOException {
        edit("default-mode: normal", "default-mode: night");
        // world_the_end has no settings of its own, so status shows the defaults, with 5000
        // clamped to 1000.
        edit("default-speed: 1", "default-speed: 5000");
        reply("supertime status world_the_end", "mode night, speed 1000,");
    }
}
