/*
 * Fronts a backend IDatabase chosen by a provider string, and turns its failures into printed
 * messages instead of exceptions. Construction picks the backend, connects it and makes sure the
 * Logins and Logouts tables exist. After that, the two insert methods pass each event through
 * unchanged. Errors the backend raises during these later calls are caught here, so callers never
 * learn whether a row was written.
 */
package cynozo.logtime

import java.sql.SQLException
import java.time.LocalDateTime
import java.util.UUID

import org.bukkit.Difficulty

class Database(
    dbProvider: String?,
    connString: String?,
    userName: String? = null,
    password: String? = null
) {
    /**
     * "auto" selects SQLite, while "postgres", null and any other string all go to PostgreSQL.
     * This initializer runs before the init block. Anything the backend constructor throws is not
     * caught here, so it escapes the Database constructor.
     */
    private val realDatabase: IDatabase = when (dbProvider) {
        "auto" -> DatabaseSqlite(connString, userName, password)
        "postgres" -> DatabasePostgres(connString, userName, password)
        else -> DatabasePostgres(connString, userName, password)
    }

    init {
        // For PostgreSQL this is a second connect, because its constructor already connected. Its
        // establishConnection opens the new connection and then closes the earlier one.
        establishConnection(connString, userName, password)
        createTableIfNotExists()
    }

    private fun establishConnection(
        connString: String?,
        userName: String? = null,
        password: String? = null
    ) {
        try {
            // A failure here, such as a missing driver class, is only printed, and the backend
            // keeps whatever connection it had before.
            realDatabase.establishConnection(connString, userName, password)
            println("Connection to database has been established.")
        } catch (e: Exception) {
            System.err.println("Exception occurred: ${e.message}")
        }
    }

    private fun createTableIfNotExists() {
        try {
            // An SQLException also prints an extra message. Both branches print the stack trace
            // and let construction finish.
            realDatabase.createTableIfNotExists()
        } catch (e: SQLException) {
            System.err.println("A database error occurred! Cannot create tables for logtime")
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun insertPlayerJoinedEvent(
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
        try {
            // The arguments go through in the order the backend's insert expects. A thrown
            // exception prints only its message, with no stack trace.
            realDatabase.insertPlayerJoinedEvent(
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
        } catch (e: Exception) {
            System.err.println("Exception occurred: ${e.message}")
        }
    }

    fun insertPlayerQuitEvent(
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
        try {
            // Forwarding works as for the join event, with the logout time as the last argument.
            realDatabase.insertPlayerQuitEvent(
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
        } catch (e: Exception) {
            System.err.println("Exception occurred: ${e.message}")
        }
    }

}
