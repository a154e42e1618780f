/*
 * Stores player join and quit events in PostgreSQL over one JDBC connection that the object keeps.
 * The constructor connects first and then creates the Logins and Logouts tables, which have the
 * same columns. Each insert method then writes one row through a prepared statement. Every
 * database call goes through the nullable dbConn with safe calls. No exception is caught here, so
 * every failure reaches the caller.
 */
package cynozo.logtime

import java.sql.Connection
import java.sql.DriverManager
import java.time.LocalDateTime
import java.util.UUID

import org.bukkit.Difficulty

class DatabasePostgres(connString: String?, userName: String? = null, password: String? = null) :
    IDatabase {

    /**
     * All methods use this one connection. Each establishConnection call replaces it, and the ?.
     * calls elsewhere skip their work while it is null.
     */
    private var dbConn: Connection? = null

    init {
        // The order matters because createTableIfNotExists needs dbConn to be set. A failure in
        // either call is not caught, so the constructor throws.
        establishConnection(connString, userName, password)
        createTableIfNotExists()
    }

    override fun establishConnection(
        connString: String?,
        userName: String?,
        password: String?
    ) {
        // Loads the PostgreSQL JDBC driver class so DriverManager can find it. It throws
        // ClassNotFoundException if the driver is not on the classpath.
        Class.forName("org.postgresql.Driver")
        // The old connection is closed only after the new one opens. If getConnection throws,
        // dbConn keeps its previous value and that connection stays open.
        val previousConn = dbConn
        // The user name and password are passed only when both are non-null. If either is null,
        // only connString is used for authentication.
        dbConn = if (userName != null && password != null) {
            DriverManager.getConnection(connString, userName, password)
        } else {
            DriverManager.getConnection(connString)
        }
        previousConn?.close()
    }

    override fun createTableIfNotExists() {
        // use closes each statement after its block, even when an exception is thrown. Each table
        // gets its own statement.
        dbConn?.createStatement().use { statement ->
            val createSql = "CREATE TABLE IF NOT EXISTS Logins " +
                    "(id bigserial PRIMARY KEY, " +
                    "PlayerDisplayName text NOT NULL, " +
                    "PlayerName text NOT NULL, " +
                    "PlayerUniqueId uuid NOT NULL, " +
                    "PlayerEntityId integer NOT NULL, " +
                    "HostName text NOT NULL, " +
                    "HostAddress text NOT NULL, " +
                    "WorldName text NOT NULL, " +
                    "WorldUid uuid NOT NULL, " +
                    "WorldSeed bigint NOT NULL, " +
                    "WorldDifficulty text NOT NULL, " +
                    "LocationX double precision NOT NULL, " +
                    "LocationY double precision NOT NULL, " +
                    "LocationZ double precision NOT NULL, " +
                    "LocationPitch real NOT NULL, " +
                    "LocationYaw real NOT NULL, " +
                    "DateTimeStamp timestamp NOT NULL);"
            // IF NOT EXISTS leaves an existing table untouched, but the message below still
            // prints. Unquoted names fold to lower case in PostgreSQL, so the table is stored as
            // logins.
            statement?.executeUpdate(createSql)
            println("Created table 'Logins' in database")
        }
        // Logouts has exactly the same layout as Logins, so a column change must be made in both
        // CREATE statements and both inserts.
        dbConn?.createStatement().use { statement ->
            val createSql = "CREATE TABLE IF NOT EXISTS Logouts " +
                    "(id bigserial PRIMARY KEY, " +
                    "PlayerDisplayName text NOT NULL, " +
                    "PlayerName text NOT NULL, " +
                    "PlayerUniqueId uuid NOT NULL, " +
                    "PlayerEntityId integer NOT NULL, " +
                    "HostName text NOT NULL, " +
                    "HostAddress text NOT NULL, " +
                    "WorldName text NOT NULL, " +
                    "WorldUid uuid NOT NULL, " +
                    "WorldSeed bigint NOT NULL, " +
                    "WorldDifficulty text NOT NULL, " +
                    "LocationX double precision NOT NULL, " +
                    "LocationY double precision NOT NULL, " +
                    "LocationZ double precision NOT NULL, " +
                    "LocationPitch real NOT NULL, " +
                    "LocationYaw real NOT NULL, " +
                    "DateTimeStamp timestamp NOT NULL);"
            statement?.executeUpdate(createSql)
            println("Created table 'Logouts' in database")
        }
    }

    override fun insertPlayerJoinedEvent(
        playerDisplayName: String,
        playerName: String,
        playerUniqueId: UUID,
        playerEntityId: Int,
        hostName: String?,
        hostAddress: String?,
        worldName: String?,
        worldUid: UUID,
        worldSeed: Long,
        worldDifficulty: Difficulty,
        locationX: Double,
        locationY: Double,
        locationZ: Double,
        locationPitch: Float,
        locationYaw: Float,
        dateTimeOfLogin: LocalDateTime
    ) {
        // The id column is left out so that bigserial assigns it. The 16 placeholders follow these
        // columns in order, and the setObject indexes 1 to 16 below use the same order.
        val sql =
            "INSERT INTO Logins " +
                    "(PlayerDisplayName, " +
                    "PlayerName, " +
                    "PlayerUniqueId, " +
                    "PlayerEntityId, " +
                    "HostName, " +
                    "HostAddress, " +
                    "WorldName, " +
                    "WorldUid, " +
                    "WorldSeed, " +
                    "WorldDifficulty, " +
                    "LocationX, " +
                    "LocationY , " +
                    "LocationZ, " +
                    "LocationPitch, " +
                    "LocationYaw, " +
                    "DateTimeStamp) VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
        // use closes the prepared statement after the update, also when the update throws.
        dbConn?.prepareStatement(sql).use { preparedStatement ->
            preparedStatement?.setObject(1, playerDisplayName)
            preparedStatement?.setObject(2, playerName)
            // The PostgreSQL driver binds a java.util.UUID directly to the uuid column.
            preparedStatement?.setObject(3, playerUniqueId)
            preparedStatement?.setObject(4, playerEntityId)
            // HostName, HostAddress and WorldName are NOT NULL, so a null value here makes
            // executeUpdate throw an SQLException.
            preparedStatement?.setObject(5, hostName)
            preparedStatement?.setObject(6, hostAddress)
            preparedStatement?.setObject(7, worldName)
            preparedStatement?.setObject(8, worldUid)
            preparedStatement?.setObject(9, worldSeed)
            // The enum is stored as its toString() text in the text column.
            preparedStatement?.setObject(10, worldDifficulty.toString())
            preparedStatement?.setObject(11, locationX)
            preparedStatement?.setObject(12, locationY)
            preparedStatement?.setObject(13, locationZ)
            preparedStatement?.setObject(14, locationPitch)
            preparedStatement?.setObject(15, locationYaw)
            // A LocalDateTime binds to the timestamp column with no time zone attached.
            preparedStatement?.setObject(16, dateTimeOfLogin)
            // The returned row count is ignored.
            preparedStatement?.executeUpdate()
        }
    }

    override fun insertPlayerQuitEvent(
        playerDisplayName: String,
        playerName: String,
        playerUniqueId: UUID,
        playerEntityId: Int,
        hostName: String?,
        hostAddress: String?,
        worldName: String?,
        worldUid: UUID,
        worldSeed: Long,
        worldDifficulty: Difficulty,
        locationX: Double,
        locationY: Double,
        locationZ: Double,
        locationPitch: Float,
        locationYaw: Float,
        dateTimeOfLogout: LocalDateTime
    ) {
        // Uses the same column list and placeholder order as the Logins insert, but writes to
        // Logouts.
        val sql =
            "INSERT INTO Logouts " +
                    "(PlayerDisplayName, " +
                    "PlayerName, " +
                    "PlayerUniqueId, " +
                    "PlayerEntityId, " +
                    "HostName, " +
                    "HostAddress, " +
                    "WorldName, " +
                    "WorldUid, " +
                    "WorldSeed, " +
                    "WorldDifficulty, " +
                    "LocationX, " +
                    "LocationY , " +
                    "LocationZ, " +
                    "LocationPitch, " +
                    "LocationYaw, " +
                    "DateTimeStamp) VALUES " +
                    "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);"
        // The bindings match the join insert exactly, with the logout time in position 16.
        dbConn?.prepareStatement(sql).use { preparedStatement ->
            preparedStatement?.setObject(1, playerDisplayName)
            preparedStatement?.setObject(2, playerName)
            preparedStatement?.setObject(3, playerUniqueId)
            preparedStatement?.setObject(4, playerEntityId)
            preparedStatement?.setObject(5, hostName)
            preparedStatement?.setObject(6, hostAddress)
            preparedStatement?.setObject(7, worldName)
            preparedStatement?.setObject(8, worldUid)
            preparedStatement?.setObject(9, worldSeed)
            preparedStatement?.setObject(10, worldDifficulty.toString())
            preparedStatement?.setObject(11, locationX)
            preparedStatement?.setObject(12, locationY)
            preparedStatement?.setObject(13, locationZ)
            preparedStatement?.setObject(14, locationPitch)
            preparedStatement?.setObject(15, locationYaw)
            preparedStatement?.setObject(16, dateTimeOfLogout)
            // As with logins, the update count is discarded and any SQLException reaches the
            // caller.
            preparedStatement?.executeUpdate()
        }
    }

}
