package app.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtils {
    /** [durationMs] as minutes and seconds, e.g. 75000 gives "01:15". */
    fun formatDuration(durationMs: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }

    /** The waiting time between two tries of a multiple-choice level, [waitingMins] in ms. */
    fun getWaitingLimit(waitingMins: Long): Long = TimeUnit.MINUTES.toMillis(waitingMins)

    /** The same wait as the levels list counts it down. */
    fun getRetryDelay(waitingMins: Long): Long = getWaitingLimit(waitingMins)
}
