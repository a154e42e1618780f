// Stand-in for the host's org.bukkit.Bukkit: only the server's logger, which prints to the console.
package org.bukkit;

import java.util.logging.Logger;

public final class Bukkit {
    private static final Logger logger = Logger.getLogger("Server");

    private Bukkit() {
    }

    public static Logger getLogger() {
        return logger;
    }
}
