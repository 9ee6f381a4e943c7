/*
 * Rebuilds the QuestionMc screen's arguments from a navigation Bundle: a required QuestionArgs and
 * an optional shouldShowInterstitial flag. fromBundle validates the QuestionArgs entry the same
 * way as AllQuestionsFragmentArgs, then falls back to a default for the flag.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zalbedex.dataClasses.QuestionArgs
import java.io.Serializable

data class QuestionMcFragmentArgs(
  val questionArgs: QuestionArgs,
  val shouldShowInterstitial: Boolean
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): QuestionMcFragmentArgs {
      bundle.setClassLoader(QuestionMcFragmentArgs::class.java.classLoader)
      val __questionArgs : QuestionArgs?
      if (bundle.containsKey("questionArgs")) {
        if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java) ||
            Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
          // The cast throws ClassCastException if the entry holds some other type. A null value
          // passes the cast and is rejected just below.
          __questionArgs = bundle.get("questionArgs") as QuestionArgs?
        } else {
          throw UnsupportedOperationException(QuestionArgs::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__questionArgs == null) {
          throw IllegalArgumentException("Argument \"questionArgs\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"questionArgs\" is missing and does not have an android:defaultValue")
      }
      val __shouldShowInterstitial : Boolean
      // A missing flag defaults to false, so a Bundle holding only questionArgs yields
      // shouldShowInterstitial = false.
      if (bundle.containsKey("shouldShowInterstitial")) {
        __shouldShowInterstitial = bundle.getBoolean("shouldShowInterstitial")
      } else {
        __shouldShowInterstitial = false
      }
      return QuestionMcFragmentArgs(__questionArgs, __shouldShowInterstitial)
    }
  }
}
