/*
 * Rebuilds the event dialog's single required argument from a navigation Bundle.
 */
package navigation

import android.os.Bundle
import androidx.navigation.NavArgs
import com.zalbedex.dataClasses.EventDialogData

/** The event dialog's argument, put by MainActivity under the key "eventDialogData". */
data class EventDialogArgs(
  val eventDialogData: EventDialogData
) : NavArgs {
  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): EventDialogArgs {
      // Lets the bundle resolve the serialized EventDialogData's class when reading it.
      bundle.classLoader = EventDialogArgs::class.java.classLoader
      // An absent or null value throws IllegalArgumentException.
      @Suppress("DEPRECATION")
      val eventDialogData = bundle.getSerializable("eventDialogData") as EventDialogData?
        ?: throw IllegalArgumentException("Required argument \"eventDialogData\" is missing")
      return EventDialogArgs(eventDialogData)
    }
  }
}
