/*
 * Reads MySQL settings from the plugin configuration when the plugin is enabled, writing defaults
 * first if "host" is missing. It then opens one JDBC connection and one shared Statement, and
 * keeps the link alive by running "SELECT 1" on the server thread every PingTimeout seconds.
 * Callers use getStmt for fresh statements and tableExists for metadata lookups; both assume
 * connect has already set the connection. On disable the shared statement is closed, then the
 * connection.
 */
package me.tabr.mysqldbconnection;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public class MDBCMain extends JavaPlugin {
    private static final Logger log = Logger.getLogger("Minecraft"); // Minecraft logging instance
    private static String dbHost = null; // mysql host config
    private String dbPort = null; // mysql port config
    private String dbUser = null; // mysql user config
    private String dbPassword = null; // mysql password config
    private String dbDatabase = null; // mysql database config
    private FileConfiguration config = null; // all our config
    private Connection connection = null; // mysql connection instance
    private Statement ownStmt = null; // own statement, used for the ping

    /**
     * Ping period in seconds, used when the config has no PingTimeout entry.
     */
    private final int DefaultPingTimeout = 300;
    private int PingTimeout = DefaultPingTimeout;

    public void Test() {
        log.log(Level.INFO, "[mdbc] test successfull");
    }

    /**
     * Asks JDBC metadata for tables matching the name with no catalog or schema filter, and treats
     * any returned row as a match. An SQLException is logged and yields false, so false can mean
     * absent or failed. The name is a pattern, so "%" and "_" act as wildcards.
     */
    public boolean tableExists(String table) {
        boolean exists = false;
        ResultSet res = null;

        try {
            DatabaseMetaData data = connection.getMetaData();
            res = data.getTables( null, null, table, null );
            exists = (res.next());
        } catch(SQLException e) {
            log.log(Level.SEVERE, "[mdbc]: Could not load table " + table + " for: mysql: " + e);
        } finally {
            // Runs whether or not the lookup succeeded, so the result set is released either way.
            try {
                if(res != null) res.close();
            } catch(Exception e) {
                log.log(Level.SEVERE, "[mdbc]: Could not close connection to mysql database: " + e);
            }
        }
        return exists;
    }

    /**
     * Each call makes a new Statement on the shared connection, which the caller must close. Null
     * is returned after a logged failure, so callers must check for it.
     */
    public Statement getStmt() {
        Statement lStmt = null;
        try {
            lStmt = connection.createStatement();
        } catch (SQLException e) {
            log.log(Level.INFO, "[mdbc] connection create exception: " + e);
        }
        return lStmt;
    }

    private void createSampleConfig() {
        config.set("host", "localhost");
        config.set("port", "3306");
        config.set("database", "database");
        config.set("user", "user");
        config.set("password", "password");

        config.set("PingTimeout", DefaultPingTimeout); // default ping period 300 second

        // Saving means the next start finds "host" and skips this method.
        saveConfig();

        log.info("[mdbc] New config created");
    }

    @Override
    public void onDisable() {
        disconnect();
    }

    @Override
    public void onEnable() {
        log.info("[mdbc] starting...");

        config = getConfig(); // load configuration file without writing it down to disk

        // Only "host" decides whether defaults are written; the reads below expect the other four
        // keys to exist as well.
        if (config.contains("host") == false) {
            createSampleConfig();
        }

        dbHost = config.get("host").toString();
        dbPort = config.get("port").toString();
        dbDatabase = config.get("database").toString();
        dbUser = config.get("user").toString();
        dbPassword = config.get("password").toString();

        PingTimeout = config.getInt("PingTimeout", DefaultPingTimeout);

        // A missing driver or a failed connection disables the plugin and returns before any ping
        // is scheduled.
        try {
            connect(); // attempt to connect to mysql database
            ownStmt = getStmt();
        } catch (ClassNotFoundException e) {
            log.log(Level.INFO, "[mdbc] ClassNotFoundException");
            getServer().getPluginManager().disablePlugin(this);
            return;
        } catch (SQLException e) {
            log.log(Level.INFO, "[mdbc] SQLException");
            getServer().getPluginManager().disablePlugin(this);
            return;
        }

        // для поддержания соединения с сервером
        pingDBConnection();
    }

    // для пинга БД. вызывается из onEnable и саморекурсивно
    private void pingDBConnection() {
        // The delay is in server ticks at 20 per second, so the default 300 seconds is 6000 ticks.
        // Each run schedules the next one, so only one ping is pending at a time.
        getServer().getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
                public void run() {
                    MDBCMain.log.info("ping db connection...");

                    try {
                        ownStmt.executeQuery("SELECT 1");
                    } catch (SQLException e) {
                        MDBCMain.log.info("[mcdb] Ping SQLException :" + e);
                    }

                    // recursively call
                    MDBCMain.this.pingDBConnection();
                }
        }, 20 * PingTimeout); // проверяем связь каждые PingTimeout секунд
    }

    // disconnect from database
    private void disconnect() {
        // The statement is closed before its connection. Every exception is caught, including null
        // fields after a failed enable, so both closes are always attempted.
        try {
            ownStmt.close();
        } catch (Exception e) {
            log.log(Level.INFO, "[mdbc] mysql statement connection close error!" + e);
        }

        try {
            connection.close();
        } catch (Exception e) {
            log.log(Level.INFO, "[mdbc] mysql connection close error!" + e);
        }
    }

    // connect to database
    private void connect() throws ClassNotFoundException, SQLException {
        // Loading the driver class lets DriverManager find it; a missing driver becomes the
        // ClassNotFoundException handled in onEnable.
        Class.forName( "com.mysql.jdbc.Driver" ); //extension class
        String url = "jdbc:mysql://"+ dbHost +":"+ dbPort +"/"+ dbDatabase;

        connection = DriverManager.getConnection(url, dbUser, dbPassword);
    }
}
