/*
 * Runs json tasks one at a time in enqueue order. enqueue makes this queue the task's callback and
 * starts the task if nothing is running, and each finished task starts the next, so only one task
 * is ever in progress.
 */
package jsontask;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskQueue implements JsonAsyncTask.TaskCallback {

    private final ArrayDeque<JsonAsyncTask> pending = new ArrayDeque<>();
    private final ThreadPoolExecutor executor;
    private final BlockingQueue<Runnable> workQueue;

    private JsonAsyncTask running = null;

    public TaskQueue() {
        this.workQueue = new LinkedBlockingQueue<>();
        // A pool of one thread means background work of two tasks can never overlap.
        this.executor = new ThreadPoolExecutor(1, 1, 1, TimeUnit.SECONDS, workQueue);
    }

    private void runNext() {
        // poll gives null on an empty queue, leaving running null so the next enqueue starts its
        // task at once.
        running = pending.poll();
        if (running != null) {
            running.executeOn(executor);
        }
    }

    @Override
    public void onTaskFinished(JsonAsyncTask task) {
        running = null;
        runNext();
    }

    public void enqueue(JsonAsyncTask task) {
        task.setCallback(this);
        pending.add(task);
        if (running == null) {
            runNext();
        }
    }
}
