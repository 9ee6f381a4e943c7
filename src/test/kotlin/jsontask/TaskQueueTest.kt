/*
 * A Robolectric test that runs broadcast, validated and plain JSON tasks through a TaskQueue and
 * checks, in order, which activators' handlers hear which JSON and what ends up in the shared
 * source. Every task reads and writes the same source, whose state is the stored field, and
 * handlers append lines to heard. An Engine is built with activators for the keys x and y before
 * the tasks are queued.
 */
package jsontask

import activator.DataActivator
import android.os.Looper
import engine.Engine
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TaskQueueTest {

    /**
     * Each handler call appends "key loaded|stored json time", so the list records who was told
     * what and in what order.
     */
    private val heard = mutableListOf<String>()
    private var stored: JSONObject? = JSONObject("""{"a":1}""")
    /**
     * Both task input and output go through stored: produce returns it, consume replaces it.
     */
    private val source = object : JsonAsyncTask.JsonSource {
        override fun produce() = stored
        override fun consume(json: JSONObject?) { stored = json }
    }

    private fun activator(key: String) = object : DataActivator {
        override fun getKey() = key
        override fun getDataHandler() = object : DataActivator.DataHandler {
            override fun onDataLoaded(json: String, timeMillis: Long) { heard += "$key loaded $json $timeMillis" }
            override fun onDataStored(json: String, timeMillis: Long) { heard += "$key stored $json $timeMillis" }
        }
    }

    private fun runQueue(vararg tasks: JsonAsyncTask) {
        val queue = TaskQueue()
        tasks.forEach { queue.enqueue(it) }
        // Fifty rounds of 20 ms sleep, about one second in all, each followed by idling the main
        // looper, so work finished in the background can post its results there.
        repeat(50) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    @Test
    fun tasksDeliverTheirJsonInOrderToTheActivatorsOfTheirKeys() {
        // The Engine instance is not kept; only what its construction does with the two activators
        // matters here.
        Engine(listOf(activator("x"), activator("y")))
        runQueue(
            BroadcastTask(source, hashSetOf("x"), JSONObject("""{"n":1}"""), 10),
            // same data as the source: nothing stored, nobody told
            ValidatedTask(source, hashSetOf("x", "y"), JSONObject("""{"a":1.0}"""), 20),
            ValidatedTask(source, hashSetOf("y"), JSONObject("""{"a":2}"""), 30),
            BroadcastTask(source, hashSetOf("y"), JSONObject("""{"n":3}"""), 40),
            PlainJsonTask(source)
        )
        // The validated task whose {"a":1.0} equals the stored {"a":1} gives no line, and each
        // task's time value shows up in its line.
        assertEquals(listOf("""x loaded {"n":1} 10""", """y stored {"a":2} 30""", """y loaded {"n":3} 40"""), heard)
        // The plain task at the end leaves the source holding null.
        assertEquals(null, stored)
    }
}
