/*
 * Rebuilds the retry dialog's arguments from a Bundle, reading timeInMills, topicId and levelNum,
 * the keys LevelsMcFragmentDirections writes for its retry action. Every key is required and has
 * no fallback, so a Bundle lacking any one of them throws instead of producing a partly filled
 * object.
 */
package app.navigation

import android.os.Bundle
import androidx.navigation.NavArgs

data class LevelMcRetryDialogFragmentArgs(
  val timeInMills: Long,
  val topicId: Int,
  val levelNum: Int
) : NavArgs {
  companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): LevelMcRetryDialogFragmentArgs {
      // Sets the Bundle's class loader before any read, since a Bundle uses it when unpacking
      // stored values.
      bundle.classLoader = LevelMcRetryDialogFragmentArgs::class.java.classLoader
      val __timeInMills : Long
      // containsKey tells an absent key apart from a stored 0L, which getLong alone would return
      // in both cases.
      if (bundle.containsKey("timeInMills")) {
        __timeInMills = bundle.getLong("timeInMills")
      }
      else {
        throw IllegalArgumentException("Required argument \"timeInMills\" is missing and does not have an android:defaultValue")
      }

      val __topicId : Int
      if (bundle.containsKey("topicId")) {
        __topicId = bundle.getInt("topicId")
      }
      else {
        throw IllegalArgumentException("Required argument \"topicId\" is missing and does not have an android:defaultValue")
      }

      val __levelNum : Int
      if (bundle.containsKey("levelNum")) {
        __levelNum = bundle.getInt("levelNum")
      }
      else {
        throw IllegalArgumentException("Required argument \"levelNum\" is missing and does not have an android:defaultValue")
      }

      return LevelMcRetryDialogFragmentArgs(__timeInMills, __topicId, __levelNum)
    }
  }
}
