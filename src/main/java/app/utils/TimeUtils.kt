package app.utils

import java.util.Locale
import java.util.concurrent.TimeUnit

object TimeUtils {
    /** [durationMs] as minutes and seconds, e.g. 75000 gives "01:15". */
    fun formatDuration(durationMs: Long): String {
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMs)
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
    }
}
