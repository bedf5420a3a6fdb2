/*
 * Runs the plugin on the Bukkit Server, PluginManager and scheduler classes. Each test loads it
 * into a fresh temporary plugins folder, records the Minecraft logger's messages, then enables,
 * ticks and disables it. Without a config.yml, enabling must write a sample file and leave the
 * plugin disabled. With one, the plugin must connect to MySQL at localhost:3306 as mdbc, answer
 * table lookups, and ping every PingTimeout seconds until it is disabled.
 */
package me.tabr.mysqldbconnection;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.yaml.snakeyaml.Yaml;

class MDBCMainTest {
    @TempDir
    Path plugins;
    Server server = new Server();
    PluginManager manager = server.getPluginManager();
    List<String> logged = new ArrayList<>();
    MDBCMain mdbc;

    @BeforeEach
    void load() throws Exception {
        // Collects every message sent to the Minecraft logger in logged, where the tests look for
        // the plugin's output.
        Logger.getLogger("Minecraft").addHandler(new StreamHandler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }
        });
        // The data folder becomes plugins/<name from plugin.yml>, so the mdbc/config.yml paths
        // below need that name to be mdbc.
        mdbc = (MDBCMain) manager.loadPlugin(plugins.toFile());
    }

    void startConnected(String ping) throws Exception {
        Files.createDirectories(plugins.resolve("mdbc"));
        // An empty ping argument writes a blank line, so the file has no PingTimeout key.
        Files.write(plugins.resolve("mdbc/config.yml"), Arrays.asList("host: localhost", "port: 3306",
                "database: mdbc", "user: mdbc", "password: mdbc", ping));
        manager.enablePlugin(mdbc);
        assertTrue(manager.isPluginEnabled(mdbc));
    }

    @Test
    void firstStartWritesSampleConfigAndDisables() throws Exception {
        manager.enablePlugin(mdbc);

        Object config = new Yaml().load(Files.newBufferedReader(plugins.resolve("mdbc/config.yml")));
        // The keys keep their written order because SnakeYAML loads mappings into a LinkedHashMap.
        assertEquals("{host=localhost, port=3306, database=database, user=user, password=password, "
                + "PingTimeout=300}", config.toString());
        assertFalse(manager.isPluginEnabled(mdbc));
    }

    @Test
    void connectsAndServesOtherPlugins() throws Exception {
        startConnected(""); // no PingTimeout: 300 s

        mdbc.Test();
        assertTrue(logged.contains("[mdbc] test successfull"));
        try (Statement stmt = mdbc.getStmt()) {
            stmt.executeUpdate("CREATE TABLE IF NOT EXISTS mdbc_found (id INT)");
            assertTrue(mdbc.tableExists("mdbc_found"));
            assertFalse(mdbc.tableExists("mdbc_missing"));
            stmt.executeUpdate("DROP TABLE mdbc_found");
        }

        // 40 ticks are 2 seconds, far short of the default 300-second PingTimeout, so no ping may
        // be logged yet.
        for (int tick = 0; tick < 40; tick++) {
            server.getScheduler().tick();
        }
        assertFalse(logged.contains("ping db connection..."));
        manager.disablePlugin(mdbc);
        assertNull(mdbc.getStmt());
    }

    @Test
    void pingsEveryPingTimeoutUntilDisabled() throws Exception {
        startConnected("PingTimeout: 1");

        // PingTimeout 1 is 20 ticks, so pings come on the 20th and 40th ticks. Disabling right
        // after the 40th tick cancels the plugin's tasks, so the last 40 ticks add none.
        for (int tick = 0; tick < 80; tick++) {
            server.getScheduler().tick();
            if (tick == 39) {
                manager.disablePlugin(mdbc);
            }
        }
        assertEquals(2, logged.stream().filter("ping db connection..."::equals).count());
        assertFalse(logged.stream().anyMatch(line -> line.contains("Ping SQLException")));
    }
}
