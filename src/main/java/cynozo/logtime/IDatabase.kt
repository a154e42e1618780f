package cynozo.logtime

import org.bukkit.Difficulty
import java.time.LocalDateTime
import java.util.UUID

/**
 * Receives player join and quit records. Both insert methods take the same fields in the same
 * order, and each implementation binds them by position to its table columns.
 */
interface IDatabase {
    /**
     * Credentials default to null. Each implementation uses them only when both are supplied.
     */
    fun establishConnection(connString: String?, userName: String? = null, password: String? = null)
    fun createTableIfNotExists()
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
    )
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
    )
}
