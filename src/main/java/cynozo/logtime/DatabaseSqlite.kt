/*
 * Stores player join and quit records in two tables over one JDBC connection. Constructing the
 * class opens the connection and then creates both tables, so the insert methods can run right
 * away. Each insert prepares a statement on the shared connection, binds sixteen values by
 * position and executes it. The connection lives in a single field that establishConnection
 * replaces, and every method skips its SQL when that field is null.
 */
package cynozo.logtime

import org.bukkit.Difficulty
import java.sql.Connection
import java.sql.DriverManager
import java.sql.PreparedStatement
import java.time.LocalDateTime
import java.util.UUID

/**
 * Credentials default to null and are used only when both are given.
 */
class DatabaseSqlite(connString: String?, userName: String? = null, password: String? = null) :
    IDatabase {

    /**
     * Stays null until establishConnection succeeds; when it is null, every statement call below
     * yields null and nothing is run.
     */
    private var dbConn: Connection? = null

    /**
     * The connection must exist before the tables are created, so this order matters.
     */
    init {
        establishConnection(connString, userName, password)
        createTableIfNotExists()
    }

    override fun establishConnection(connString: String?, userName: String?, password: String?) {
        // Kept so the old connection is closed only after the new one opens; if getConnection
        // throws, dbConn still holds the old connection and it stays open.
        val previousConn = dbConn
        // If only one of userName and password is set, both are ignored and the single-argument
        // overload is used.
        if (userName != null && password != null) {
            dbConn = DriverManager.getConnection(connString, userName, password)
        } else {
            dbConn = DriverManager.getConnection(connString)
        }
        previousConn?.close()
    }

    override fun createTableIfNotExists() {
        // IF NOT EXISTS makes this safe to repeat on every start, and an existing table is left
        // unchanged.
        var sql = "CREATE TABLE IF NOT EXISTS Logins (" +
                "id bigserial PRIMARY KEY, " +
                "PlayerDisplayName text NOT NULL, " +
                "PlayerName text NOT NULL, " +
                "PlayerUniqueId text NOT NULL, " +
                "PlayerEntityId integer NOT NULL, " +
                "HostName text NOT NULL, " +
                "HostAddress text NOT NULL, " +
                "WorldName text NOT NULL, " +
                "WorldUid text NOT NULL, " +
                "WorldSeed bigint NOT NULL, " +
                "WorldDifficulty text NOT NULL, " +
                "LocationX double precision NOT NULL, " +
                "LocationY double precision NOT NULL, " +
                "LocationZ double precision NOT NULL, " +
                "LocationPitch real NOT NULL, " +
                "LocationYaw real NOT NULL, " +
                "DateTimeStamp datetime NOT NULL);"
        // use closes the statement even if executeUpdate throws; on a null connection, use
        // receives null and the block runs without SQL.
        dbConn?.createStatement().use { statement ->
            statement?.executeUpdate(sql)
            println("Created table 'Logins' in database")
        }

        // Logouts has the same columns as Logins, so both insert methods can share one column list
        // and one binding order.
        sql = "CREATE TABLE IF NOT EXISTS Logouts (" +
                "id bigserial PRIMARY KEY, " +
                "PlayerDisplayName text NOT NULL, " +
                "PlayerName text NOT NULL, " +
                "PlayerUniqueId text NOT NULL, " +
                "PlayerEntityId integer NOT NULL, " +
                "HostName text NOT NULL, " +
                "HostAddress text NOT NULL, " +
                "WorldName text NOT NULL, " +
                "WorldUid text NOT NULL, " +
                "WorldSeed bigint NOT NULL, " +
                "WorldDifficulty text NOT NULL, " +
                "LocationX double precision NOT NULL, " +
                "LocationY double precision NOT NULL, " +
                "LocationZ double precision NOT NULL, " +
                "LocationPitch real NOT NULL, " +
                "LocationYaw real NOT NULL, " +
                "DateTimeStamp datetime NOT NULL);"
        dbConn?.createStatement().use { statement ->
            statement?.executeUpdate(sql)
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
        // The sixteen placeholders follow the column list, so placeholder n binds the nth column,
        // from 1 for PlayerDisplayName to 16 for DateTimeStamp.
        val sql =
            "INSERT INTO Logins (PlayerDisplayName, PlayerName, PlayerUniqueId, PlayerEntityId, HostName, HostAddress, WorldName, WorldUid, WorldSeed, WorldDifficulty, LocationX, LocationY , LocationZ, LocationPitch, LocationYaw, DateTimeStamp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

        // The prepared statement is closed after executeUpdate, including when the insert throws.
        dbConn?.prepareStatement(sql).use { preparedStatement: PreparedStatement? ->
            preparedStatement?.setObject(1, playerDisplayName)
            preparedStatement?.setObject(2, playerName)
            preparedStatement?.setObject(3, playerUniqueId)
            preparedStatement?.setObject(4, playerEntityId)
            // hostName, hostAddress and worldName may be null here, but their columns are NOT
            // NULL, so a null value makes executeUpdate throw.
            preparedStatement?.setObject(5, hostName)
            preparedStatement?.setObject(6, hostAddress)
            preparedStatement?.setObject(7, worldName)
            preparedStatement?.setObject(8, worldUid)
            preparedStatement?.setObject(9, worldSeed)
            // The difficulty is stored as its enum name string, for example NORMAL, to match the
            // text column.
            preparedStatement?.setObject(10, worldDifficulty.toString())
            preparedStatement?.setObject(11, locationX)
            preparedStatement?.setObject(12, locationY)
            preparedStatement?.setObject(13, locationZ)
            preparedStatement?.setObject(14, locationPitch)
            preparedStatement?.setObject(15, locationYaw)
            // The timestamp carries no zone; it is whatever local time the caller captured.
            preparedStatement?.setObject(16, dateTimeOfLogin)

            // Runs once per call, so each event adds exactly one row.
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
        // Same column list and placeholder order as the Logins insert; only the table differs.
        val sql =
            "INSERT INTO Logouts (PlayerDisplayName, PlayerName, PlayerUniqueId, PlayerEntityId, HostName, HostAddress, WorldName, WorldUid, WorldSeed, WorldDifficulty, LocationX, LocationY , LocationZ, LocationPitch, LocationYaw, DateTimeStamp) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)"

        // A null connection makes this whole block a silent no-op, as in the join insert.
        dbConn?.prepareStatement(sql).use { preparedStatement: PreparedStatement? ->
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
            // Index 16 receives the logout time, matching DateTimeStamp as the last column.
            preparedStatement?.setObject(16, dateTimeOfLogout)

            preparedStatement?.executeUpdate()
        }
    }
}
