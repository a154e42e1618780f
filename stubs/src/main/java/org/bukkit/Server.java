// Stand-in for the host: the org.bukkit.Server a plug-in sees, and a small server program that
// loads one plug-in, lets players join and quit, and disables it again.
package org.bukkit;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final PluginManager pluginManager = new PluginManager();

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /**
     * Loads the main class that plugin.yml in the jar (or class folder) names, through a class
     * loader over it, and gives the plug-in the data folder pluginsFolder/name.
     */
    public JavaPlugin load(File jar, File pluginsFolder) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{jar.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main"))
                .getDeclaredConstructor().newInstance();
        plugin.init(this, new File(pluginsFolder, (String) description.get("name")), loader);
        return plugin;
    }

    /**
     * Enables the plug-in, lets every player join and then every player quit, and disables it.
     */
    public void run(JavaPlugin plugin, List<Player> players) throws ReflectiveOperationException {
        plugin.onEnable();
        for (Player player : players) {
            pluginManager.callEvent(new PlayerJoinEvent(player));
        }
        for (Player player : players) {
            pluginManager.callEvent(new PlayerQuitEvent(player));
        }
        plugin.onDisable();
    }

    /**
     * Arguments: the plug-in's jar, then the names of the players who join from this machine.
     */
    public static void main(String[] args) throws Exception {
        Server server = new Server();
        JavaPlugin plugin = server.load(new File(args[0]), new File("plugins"));
        World world = new World("world", UUID.randomUUID(), new Random().nextLong(), Difficulty.NORMAL);
        List<Player> players = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 50000 + i);
            players.add(new Player(args[i], UUID.randomUUID(), i, address, world, new Location(0.5, 64, 0.5, 0, 0)));
        }
        server.run(plugin, players);
    }
}
