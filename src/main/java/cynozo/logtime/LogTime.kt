/*
 * Bukkit plugin entry point that reads connection settings from config, builds the shared database
 * object and registers join and quit listeners. Each listener copies player, address, world and
 * location details plus the current local time, logs one line and passes the sixteen values, in
 * the interface's order, to App.database. Because the listeners reach storage only through
 * App.database, onEnable assigns it before registering them; if it is null, handlers still log but
 * store nothing.
 */
package cynozo.logtime

import org.bukkit.Bukkit
import org.bukkit.event.EventHandler
import org.bukkit.event.EventPriority
import org.bukkit.event.Listener
import org.bukkit.event.player.PlayerJoinEvent
import org.bukkit.event.player.PlayerQuitEvent
import org.bukkit.plugin.java.JavaPlugin
import java.time.LocalDateTime

class LogTime : JavaPlugin() {
    override fun onEnable() {

        // Writes the bundled config.yml only when none exists yet, so the getString calls below
        // find their keys.
        saveDefaultConfig()

        val dbProvider = config.getString("dbProvider")
        // A missing dbUrl becomes an empty string, while username and password stay null when
        // absent.
        val dbUrl = config.getString("dbUrl") ?: ""
        val username = config.getString("username")
        val password = config.getString("password")
        // "auto" points to a file inside the plugin's data folder, giving
        // jdbc:sqlite:<dataFolder>/logtime.db; any other value, including null, uses dbUrl as
        // given.
        val url = if (dbProvider == "auto") "jdbc:sqlite:$dataFolder/logtime.db" else dbUrl

        App.database = Database(
            dbProvider,
            url,
            username,
            password,
        )

        val pm = this.server.pluginManager

        // Registration follows the database assignment, so no event can reach a handler before
        // App.database is set.
        pm.registerEvents(PlayerJoinEventListener(), this)
        Bukkit.getLogger().info("Player Join is now monitored")

        pm.registerEvents(PlayerQuitEventListener(), this)
        Bukkit.getLogger().info("Player Quit is now monitored")
    }

    /**
     * Only logs messages; the database object is left as it is.
     */
    override fun onDisable() {
        Bukkit.getLogger().info("Player Join is not monitored anymore")
        Bukkit.getLogger().info("Player Quit is not monitored anymore")
    }

    private class PlayerJoinEventListener : Listener {
        /**
         * LOWEST priority makes this handler run first among handlers for the event.
         */
        @EventHandler(priority = EventPriority.LOWEST)
        private fun onPlayerLogin(event: PlayerJoinEvent) {
            val playerDisplayName = event.player.displayName
            val playerName = event.player.name
            val playerUniqueId = event.player.uniqueId
            val playerEntityId = event.player.entityId
            val hostName = event.player.address?.address?.hostName?.removePrefix("[/")?.removeSuffix("]")
            val hostAddress = event.player.address?.address?.hostAddress?.removePrefix("[/")?.removeSuffix("]")
            val worldName = event.player.world.name
            val worldUid = event.player.world.uid
            val worldSeed = event.player.world.seed
            val worldDifficulty = event.player.world.difficulty
            val locationX = event.player.location.x
            val locationY = event.player.location.y
            val locationZ = event.player.location.z
            val locationPitch = event.player.location.pitch
            val locationYaw = event.player.location.yaw
            // Local time with no zone, taken from the server's default clock.
            val dateTimeOfLogin = LocalDateTime.now()
            Bukkit.getLogger()
                .info("Player $playerDisplayName aka $playerName with hostname $hostName and address $hostAddress logged in on world $worldName")
            // Arguments follow the insert's parameter order, which the implementation binds by
            // position, so reordering them would store values in the wrong columns.
            App.database?.insertPlayerJoinedEvent(
                playerDisplayName,
                playerName,
                playerUniqueId,
                playerEntityId,
                hostName,
                hostAddress,
                worldName,
                worldUid,
                worldSeed,
                worldDifficulty,
                locationX,
                locationY,
                locationZ,
                locationPitch,
                locationYaw,
                dateTimeOfLogin
            )
        }
    }

    /**
     * Mirrors the join listener field for field; only the event type and the target table differ.
     */
    private class PlayerQuitEventListener : Listener {
        @EventHandler(priority = EventPriority.LOWEST)
        private fun onPlayerQuit(event: PlayerQuitEvent) {
            val playerDisplayName = event.player.displayName
            val playerName = event.player.name
            val playerUniqueId = event.player.uniqueId
            val playerEntityId = event.player.entityId
            // Same null-safe chain and bracket trimming as in the join handler.
            val hostName = event.player.address?.address?.hostName?.removePrefix("[/")?.removeSuffix("]")
            val hostAddress = event.player.address?.address?.hostAddress?.removePrefix("[/")?.removeSuffix("]")
            val worldName = event.player.world.name
            val worldUid = event.player.world.uid
            val worldSeed = event.player.world.seed
            val worldDifficulty = event.player.world.difficulty
            val locationX = event.player.location.x
            val locationY = event.player.location.y
            val locationZ = event.player.location.z
            val locationPitch = event.player.location.pitch
            val locationYaw = event.player.location.yaw
            // Captured at handling time, after the other player details.
            val dateTimeOfLogout = LocalDateTime.now()
            Bukkit.getLogger()
                .info("Player $playerDisplayName aka $playerName with hostname $hostName and address $hostAddress quit on world $worldName")
            // Skipped when App.database is null; otherwise one Logouts row is written per quit.
            App.database?.insertPlayerQuitEvent(
                playerDisplayName,
                playerName,
                playerUniqueId,
                playerEntityId,
                hostName,
                hostAddress,
                worldName,
                worldUid,
                worldSeed,
                worldDifficulty,
                locationX,
                locationY,
                locationZ,
                locationPitch,
                locationYaw,
                dateTimeOfLogout
            )
        }
    }
}
