// Stand-in for the Bukkit server's PluginManager.
package org.bukkit.plugin;

import java.io.File;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.bukkit.Server;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class PluginManager {
    private final Server server;
    private final Set<JavaPlugin> enabled = new HashSet<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    // the main class of plugin.yml on the class path, with its data folder <folder>/<name>
    public JavaPlugin loadPlugin(File folder) throws ReflectiveOperationException {
        // Bukkit reads plugin.yml from the jar file passed in; this stub reads it from the class
        // path.
        Map<String, Object> yml = new Yaml().load(PluginManager.class.getResourceAsStream("/plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName((String) yml.get("main")).newInstance();
        plugin.init(server, new File(folder, (String) yml.get("name")));
        return plugin;
    }

    public void enablePlugin(JavaPlugin plugin) {
        if (enabled.add(plugin)) {
            plugin.onEnable();
        }
    }

    // once only, also when called from onEnable
    public void disablePlugin(JavaPlugin plugin) {
        if (enabled.remove(plugin)) {
            plugin.onDisable();
            server.getScheduler().cancelTasks(plugin);
        }
    }

    public boolean isPluginEnabled(JavaPlugin plugin) {
        return enabled.contains(plugin);
    }
}
