/*
 * Tests the plug-in end to end. Each test builds a Server, loads the compiled classes from
 * target/classes into a fresh temporary plugins folder, and lets the given players join and then
 * quit. It then opens the database the plug-in wrote and checks that the Logins and Logouts tables
 * hold one row per player. The run helper also collects the server logger's messages and
 * everything printed to stderr, so tests can check what the plug-in announced or reported. The
 * SQLite tests use the bundled config, while the PostgreSQL tests write their own config.yml
 * before the run.
 */
package cynozo.logtime

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.sql.Connection
import java.sql.DriverManager
import java.time.LocalDateTime
import java.util.UUID
import java.util.logging.Handler
import java.util.logging.LogRecord

import org.bukkit.Bukkit
import org.bukkit.Difficulty
import org.bukkit.Location
import org.bukkit.Server
import org.bukkit.World
import org.bukkit.entity.Player
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

/**
 * Runs the plug-in through the stand-in server, loaded from target/classes as it would be from
 * its jar, and reads what it stored.
 */
class LogTimeTest {
    /**
     * JUnit gives each test a new empty folder, so the config and the SQLite file never carry over
     * between tests.
     */
    @TempDir
    lateinit var pluginsFolder: File

    /**
     * The seed 4242L and HARD must match the values assertStored expects in every row.
     */
    private val world = World("world", UUID.randomUUID(), 4242L, Difficulty.HARD)
    /**
     * Entity ids 1 and 2 fix the row order, because assertStored sorts rows by PlayerEntityId.
     */
    private val alice = player("Alice", 1)
    private val bob = player("Bob", 2)

    // This machine's PostgreSQL, with trust authentication; the settings point elsewhere.
    private val postgresUrl = System.getenv("LOGTIME_PG_URL") ?: "jdbc:postgresql://localhost:5432/test"
    private val postgresUser = System.getenv("LOGTIME_PG_USER") ?: "postgres"

    /**
     * For entityId 1 this gives port 50001 and a location of x 1.5, y 64.0, z -0.25, yaw 90 and
     * pitch 15, so each player's row has distinct values.
     */
    private fun player(
        name: String,
        entityId: Int,
        address: InetSocketAddress? = InetSocketAddress(InetAddress.getLoopbackAddress(), 50000 + entityId)
    ) = Player(name, UUID.randomUUID(), entityId, address, world, Location(entityId + 0.5, 64.0, -0.25, 90f * entityId, 15f))

    /**
     * Writes config.yml first when given, runs the server with the players, and returns what the
     * server's logger and stderr received.
     */
    private fun run(players: List<Player>, config: String? = null): Pair<List<String>, String> {
        val server = Server()
        // The classes must be compiled first. Judging by the paths the tests check, plugin.yml
        // there names the data folder pluginsFolder/LogTime.
        val plugin = server.load(File("target/classes"), pluginsFolder)
        // The file must exist before server.run, because JavaPlugin.saveDefaultConfig leaves an
        // existing config.yml in place rather than copying the bundled one.
        if (config != null) {
            plugin.dataFolder.mkdirs()
            File(plugin.dataFolder, "config.yml").writeText(config)
        }
        val log = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) {
                // Only the raw message is kept, without its level or parameters, so tests compare
                // exact texts.
                log.add(record.message)
            }

            override fun flush() {}
            override fun close() {}
        }
        val err = ByteArrayOutputStream()
        val stderr = System.err
        // The handler goes on the shared static logger and stderr is swapped for the whole JVM, so
        // both are undone in finally even when the run throws.
        Bukkit.getLogger().addHandler(handler)
        System.setErr(PrintStream(err, true))
        try {
            server.run(plugin, players)
        } finally {
            System.setErr(stderr)
            Bukkit.getLogger().removeHandler(handler)
        }
        return log to err.toString()
    }

    /**
     * Both tables hold exactly one row per player, with the values that player had and a time
     * taken during the run.
     */
    private fun assertStored(conn: Connection, players: List<Player>, start: LocalDateTime) {
        // The display name appears twice because the Player class returns the name for both.
        // HostName and HostAddress assume the loopback address reads as localhost and 127.0.0.1.
        val expected = players.map {
            listOf(
                it.name, it.name, it.uniqueId.toString(), it.entityId, "localhost", "127.0.0.1",
                "world", world.uid.toString(), 4242L, "HARD",
                it.location.x, it.location.y, it.location.z, it.location.pitch, it.location.yaw
            )
        }
        for (table in listOf("Logins", "Logouts")) {
            val rows = mutableListOf<List<Any?>>()
            conn.createStatement().executeQuery("SELECT * FROM $table ORDER BY PlayerEntityId").use { rs ->
                while (rs.next()) {
                    rows.add(
                        listOf(
                            rs.getString("PlayerDisplayName"), rs.getString("PlayerName"),
                            rs.getString("PlayerUniqueId"), rs.getInt("PlayerEntityId"),
                            rs.getString("HostName"), rs.getString("HostAddress"),
                            rs.getString("WorldName"), rs.getString("WorldUid"),
                            rs.getLong("WorldSeed"), rs.getString("WorldDifficulty"),
                            rs.getDouble("LocationX"), rs.getDouble("LocationY"), rs.getDouble("LocationZ"),
                            rs.getFloat("LocationPitch"), rs.getFloat("LocationYaw")
                        )
                    )
                    // The stored text has a space between date and time, and the space is swapped
                    // for T so LocalDateTime.parse accepts it.
                    val time = LocalDateTime.parse(rs.getString("DateTimeStamp").replace(' ', 'T'))
                    // The time must fall between the start of the test and now, both bounds
                    // inclusive.
                    assertTrue(!time.isBefore(start) && !time.isAfter(LocalDateTime.now()), "$table: $time")
                }
            }
            // Comparing whole lists also checks the row count, so a missing or duplicated row
            // fails. Values such as 1.5 and 90f are exact in binary, so doubles and floats compare
            // equal.
            assertEquals(expected, rows, table)
        }
    }

    @Test
    fun `enabled with the bundled config, it stores joins and quits in SQLite`() {
        val start = LocalDateTime.now()
        val (log, _) = run(listOf(alice, bob))

        assertTrue(File(pluginsFolder, "LogTime/config.yml").isFile)
        DriverManager.getConnection("jdbc:sqlite:$pluginsFolder/LogTime/logtime.db").use {
            assertStored(it, listOf(alice, bob), start)
        }
        assertEquals(listOf("Player Join is now monitored", "Player Quit is now monitored"), log.take(2))
        assertEquals(listOf("Player Join is not monitored anymore", "Player Quit is not monitored anymore"), log.takeLast(2))
    }

    @Test
    fun `a player with no address is reported and not stored, and the next one is`() {
        val start = LocalDateTime.now()
        // Ghost has no address. PluginManager passes a handler's exception up and would stop
        // server.run before Bob joins, so this test needs the plug-in to print the error itself
        // and carry on.
        val (_, err) = run(listOf(player("Ghost", 0, address = null), bob))

        assertTrue(err.contains("Exception occurred"), err)
        DriverManager.getConnection("jdbc:sqlite:$pluginsFolder/LogTime/logtime.db").use {
            assertStored(it, listOf(bob), start)
        }
    }

    /**
     * Drops the two tables so that the plug-in creates them anew, runs it against PostgreSQL,
     * and checks the rows and that the tables belong to the user the plug-in connected as.
     */
    private fun runOnPostgres(config: String) {
        DriverManager.getConnection(postgresUrl, postgresUser, "").use { conn ->
            conn.createStatement().use { it.executeUpdate("DROP TABLE IF EXISTS Logins, Logouts") }
            val start = LocalDateTime.now()
            run(listOf(alice, bob), config)

            assertStored(conn, listOf(alice, bob), start)
            // PostgreSQL keeps unquoted table names in lower case, so Logins is looked up as
            // logins.
            conn.prepareStatement("SELECT tableowner FROM pg_tables WHERE tablename = ?").use {
                it.setString(1, "logins")
                it.executeQuery().use { rs -> assertTrue(rs.next()); assertEquals(postgresUser, rs.getString(1)) }
            }
        }
    }

    @Test
    fun `with a username and password it stores joins and quits in PostgreSQL`() {
        // With trust authentication the server does not check the password, so any value passes.
        runOnPostgres("dbProvider: postgres\ndbUrl: $postgresUrl\nusername: $postgresUser\npassword: unused\n")
    }

    @Test
    fun `with the login in the URL alone it stores joins and quits in PostgreSQL`() {
        // The user comes only from the URL's query, with no username or password keys in the
        // config.
        runOnPostgres("dbProvider: postgres\ndbUrl: $postgresUrl?user=$postgresUser\n")
    }
}
