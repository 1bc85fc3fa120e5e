/*
 * A repeating task runs on ticks first, first + period and so on, with tasks taken in the order
 * they were scheduled.
 */
package org.bukkit.scheduler;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.plugin.java.JavaPlugin;

/** Stand-in of the server's task scheduler: repeating tasks, run when the server ticks. */
public class BukkitScheduler {

    private final Map<Integer, Task> tasks = new LinkedHashMap<>();
    private long currentTick;
    private int nextId = 1;

    public int scheduleSyncRepeatingTask(JavaPlugin plugin, Runnable task, long delay, long period) {
        tasks.put(nextId, new Task(task, currentTick + delay, period));
        return nextId++;
    }

    public void cancelTask(int taskId) {
        tasks.remove(taskId);
    }

    public void tick() {
        currentTick++;
        for (Task task : List.copyOf(tasks.values())) {
            if (currentTick >= task.first && (currentTick - task.first) % task.period == 0) {
                task.run.run();
            }
        }
    }

    private record Task(Runnable run, long first, long period) {
    }
}
