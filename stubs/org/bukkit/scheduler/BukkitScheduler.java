// Stand-in for the Bukkit server's scheduler: tick() is one server tick, 20 a second.
package org.bukkit.scheduler;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class BukkitScheduler {
    private static class Task {
        JavaPlugin plugin;
        Runnable run;
        long dueTick;
    }

    private final List<Task> tasks = new ArrayList<>();
    private long currentTick = 0;

    // runs the task once, delay ticks later (0: the next tick)
    public void scheduleSyncDelayedTask(JavaPlugin plugin, Runnable run, long delay) {
        // This stub returns no task id, unlike Bukkit, which returns an int.
        Task task = new Task();
        task.plugin = plugin;
        task.run = run;
        task.dueTick = currentTick + Math.max(delay, 1);
        tasks.add(task);
    }

    public void cancelTasks(JavaPlugin plugin) {
        tasks.removeIf(task -> task.plugin == plugin);
    }

    public void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            // not run where a task before it cancelled it
            if (task.dueTick <= currentTick && tasks.remove(task)) {
                task.run.run();
            }
        }
    }
}
