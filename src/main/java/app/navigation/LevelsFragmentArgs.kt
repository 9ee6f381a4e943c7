/*
 * Rebuilds LevelsFragment's single argument, a QuestionArgs stored under questionArgs, from a
 * Bundle such as the one LevelsFragmentDirections builds. It throws when the key is absent, when
 * QuestionArgs is neither Parcelable nor Serializable, or when the stored value is null.
 */
package app.navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zalbedex.dataClasses.QuestionArgs
import java.io.Serializable

data class LevelsFragmentArgs(
  val questionArgs: QuestionArgs
) : NavArgs {
  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): LevelsFragmentArgs {
      bundle.classLoader = LevelsFragmentArgs::class.java.classLoader
      val __questionArgs : QuestionArgs?
      if (bundle.containsKey("questionArgs")) {
        // The interface check uses reflection on each call and runs before the null check, so a
        // present but null value still gets UnsupportedOperationException first if QuestionArgs
        // has neither interface.
        if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java) ||
            Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
          __questionArgs = bundle.get("questionArgs") as QuestionArgs?
        }
        else {
          throw UnsupportedOperationException(QuestionArgs::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__questionArgs == null) {
          throw IllegalArgumentException("Argument \"questionArgs\" is marked as non-null but was passed a null value.")  }
      }
      else {
        throw IllegalArgumentException("Required argument \"questionArgs\" is missing and does not have an android:defaultValue")
      }

      return LevelsFragmentArgs(__questionArgs)
    }
  }
}
