/*
 * Rebuilds the all-questions screen's arguments from a navigation Bundle: fromBundle reads the
 * required "questionArgs" entry back as a typed QuestionArgs and wraps it in this NavArgs data
 * class, throwing IllegalArgumentException when the key is missing or maps to null.
 */
package navigation

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.zalbedex.dataClasses.QuestionArgs
import java.io.Serializable

data class AllQuestionsFragmentArgs(
  val questionArgs: QuestionArgs
) : NavArgs {
  companion object {
    @JvmStatic
    fun fromBundle(bundle: Bundle): AllQuestionsFragmentArgs {
      // The class loader has to be set before get is called, so that the Bundle can unmarshal
      // QuestionArgs using this app's classes.
      bundle.setClassLoader(AllQuestionsFragmentArgs::class.java.classLoader)
      val __questionArgs : QuestionArgs?
      if (bundle.containsKey("questionArgs")) {
        if (Parcelable::class.java.isAssignableFrom(QuestionArgs::class.java) ||
            Serializable::class.java.isAssignableFrom(QuestionArgs::class.java)) {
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
      return AllQuestionsFragmentArgs(__questionArgs)
    }
  }
}
