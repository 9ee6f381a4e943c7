/*
 * Maps sound names to raw audio resources, loads them into one shared SoundPool from background
 * coroutines, and plays them by name when sound is enabled. initAndLoadSounds must run before
 * playSound can produce audio; a name whose load has not finished is silently skipped.
 * loadedSounds is written and read from Default-dispatcher coroutines, hence the concurrent map.
 * release frees the pool and empties the map.
 */
package app.analytics

import android.content.Context
import android.media.AudioAttributes
import android.media.SoundPool
import com.zalbedex.findthedifference.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SoundManager(
    private val context: Context,
    private val applicationScope: CoroutineScope,
    private val dataSyncManager: DataSyncManager
) {

    /**
     * These constants are the keys of soundResources and what callers pass to playSound; any other
     * key plays nothing.
     */
    object SoundNames {
        const val CHEERING = "cheering"
        const val CLICK = "click"
        const val CORRECT_1_NEW = "correct_1_new"
        const val CORRECT_2_NEW = "correct_2_new"
        const val WRONG = "wrong"
        const val FAIL = "fail"
        const val LOCKED = "locked"
        const val REWARD = "reward"
        const val CLEAR_LETTERS = "clearLetters"
        const val ACHIEVEMENT = "achievement"
        const val HINT = "hint"
        const val DROP = "drop"
        const val LW_ROTATION_ITEM = "lw_rotation_item"
        const val COINS_INCREASE = "coins_increase"
        const val COINS_DECREASE = "coins_decrease"
    }

    /**
     * Every key must be a SoundNames constant; CLICK maps to the tap resource.
     */
    private val soundResources: Map<String, Int> = mapOf(
        SoundNames.CHEERING to R.raw.sound_cheering,
        SoundNames.CLICK to R.raw.sound_tap,
        SoundNames.CORRECT_1_NEW to R.raw.sound_correct_1,
        SoundNames.CORRECT_2_NEW to R.raw.sound_correct_2,
        SoundNames.WRONG to R.raw.sound_wrong,
        SoundNames.FAIL to R.raw.sound_fail,
        SoundNames.LOCKED to R.raw.sound_locked,
        SoundNames.REWARD to R.raw.sound_reward,
        SoundNames.CLEAR_LETTERS to R.raw.sound_clear_letters,
        SoundNames.ACHIEVEMENT to R.raw.sound_achievement,
        SoundNames.HINT to R.raw.sound_hint,
        SoundNames.DROP to R.raw.sound_drop,
        SoundNames.LW_ROTATION_ITEM to R.raw.sound_lw_rotation_item,
        SoundNames.COINS_INCREASE to R.raw.sound_coins_increase,
        SoundNames.COINS_DECREASE to R.raw.sound_coins_decrease
    )

    /**
     * Both values are lazy, so the pool is built on the first load or play rather than at
     * construction.
     */
    private val audioAttributes: Lazy<AudioAttributes> = lazy {
        AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_GAME)
            .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
            .build()
    }
    /**
     * With the limit set to three, a fourth concurrent play makes SoundPool stop an existing
     * stream.
     */
    private val soundPool: Lazy<SoundPool> = lazy {
        SoundPool.Builder()
            .setMaxStreams(3)
            .setAudioAttributes(getAudioAttributes())
            .build()
    }

    private fun getAudioAttributes(): AudioAttributes = audioAttributes.value
    private fun getSoundPool(): SoundPool = soundPool.value

    private var loadedSounds = java.util.concurrent.ConcurrentHashMap<String, Int>()

    /**
     * Returns the pool's sound ID at once while decoding continues asynchronously, so an early
     * play may be silent.
     */
    private fun loadSound(soundRes: Int): Int = soundPool.value.load(context, soundRes, 1)

    fun initAndLoadSounds() {
        soundResources.forEach { (soundName, soundRes) ->
            applicationScope.launch(Dispatchers.Default) {
                // All loads are launched together, each after a 500 ms delay.
                delay(500L)
                loadedSounds[soundName] = loadSound(soundRes)
            }
        }
    }

    fun playSound(soundKey: String) {
        applicationScope.launch(Dispatchers.Default) {
            // Sounds play only while dataSyncManager.isSoundEnabled() returns true.
            if (dataSyncManager.isSoundEnabled()) {
                // Plays at half volume on both channels, priority 0, no loop, normal rate.
                loadedSounds[soundKey]?.let { getSoundPool().play(it, 0.5f, 0.5f, 0, 0, 1f) }
            }
        }
    }

    fun release() {
        getSoundPool().release()
        // With the map cleared, later playSound calls find no ID and do nothing.
        loadedSounds.clear()
    }

}
