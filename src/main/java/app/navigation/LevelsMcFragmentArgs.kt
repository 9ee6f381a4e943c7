/*
 * Decodes LevelsMcFragment's argument, a required, non-null QuestionArgs under the key
 * questionArgs, with the same checks and exceptions as the non-Mc levels screen.
 */
package app.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zalbedex.dataClasses.QuestionArgs
import java.io.Serializable

data class LevelsMcFragmentArgs(
  val questionArgs: QuestionArgs
) : NavArgs {
  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): LevelsMcFragmentArgs {
      // The loader is set before get so that a Parcelable QuestionArgs can be unpacked with this
      // app's classes.
      bundle.classLoader = LevelsMcFragmentArgs::class.java.classLoader
      val __questionArgs : QuestionArgs?
      if (bundle.containsKey("questionArgs")) {
        if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java) ||
            Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
          __questionArgs = bundle.get("questionArgs") as QuestionArgs?
        }
        else {
          throw UnsupportedOperationException(QuestionArgs::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        // Reached only when the key exists. A key stored with a null value comes back as null from
        // get, and it is rejected here instead of being passed to the non-null constructor.
        if (__questionArgs == null) {
          throw IllegalArgumentException("Argument \"questionArgs\" is marked as non-null but was passed a null value.")  }
      }
      else {
        throw IllegalArgumentException("Required argument \"questionArgs\" is missing and does not have an android:defaultValue")
      }

      return LevelsMcFragmentArgs(__questionArgs)
    }
  }
}
