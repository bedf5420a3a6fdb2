// The start of the stand-in server, an example. Arguments: seconds to run, tables to look for.
package example;

import java.io.File;
import java.sql.ResultSet;

import me.tabr.mysqldbconnection.MDBCMain;
import org.bukkit.Server;
import org.bukkit.plugin.PluginManager;

public class Start {
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        PluginManager plugins = server.getPluginManager();
        // Bukkit loads a jar here; this stub takes the plugins folder and finds plugin.yml on the
        // class path.
        MDBCMain mdbc = (MDBCMain) plugins.loadPlugin(new File("plugins"));
        plugins.enablePlugin(mdbc);
        if (!plugins.isPluginEnabled(mdbc)) {
            return;
        }

        mdbc.Test();
        for (int i = 1; i < args.length; i++) {
            System.out.println("tableExists " + args[i] + ": " + mdbc.tableExists(args[i]));
        }
        ResultSet res = mdbc.getStmt().executeQuery("SELECT VERSION()");
        res.next();
        System.out.println("SELECT VERSION(): " + res.getString(1));

        for (int tick = 0; tick < 20 * Integer.parseInt(args[0]); tick++) {
            server.getScheduler().tick();
            Thread.sleep(50);
        }
        plugins.disablePlugin(mdbc);
    }
}
