/*
 * View helpers: attach and detach children without duplicates, add up offsets inside a group,
 * toggle visibility, and throttle clicks and touches. Every view shares one timestamp,
 * ClickTracker.lastClickTime, so a click on one view blocks clicks on any other view until
 * delayMills has passed.
 */
package app.extensions

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import app.tracking.ClickTracker
import app.utils.Logger

/**
 * A null view is ignored. An existing child is only made visible, never added twice.
 */
fun ViewGroup.attachView(view: View?) {
    if (view != null) {
        view.visibility = View.VISIBLE
        if (indexOfChild(view) == -1)
            addView(view)
    }
}

/**
 * The view must be a descendant of this group. For example, left 10 inside a child at left 20
 * gives an x offset of 30.
 */
fun ViewGroup.getOffsetInGroup(view: View): IntArray {
    val group = this
    var offset = intArrayOf(view.left, view.top)
    var parent = view.parent as ViewGroup
    while (parent !== group) {
        offset[0] += parent.left
        offset[1] += parent.top
        parent = parent.parent as ViewGroup
    }
    return offset
}

fun ViewGroup.detachView(view: View) {
    if (indexOfChild(view) != -1)
        removeView(view)
}

fun View.redrawView() {
    // Going to GONE and back to VISIBLE triggers a new layout and redraw.
    this.visibility = View.GONE
    this.visibility = View.VISIBLE
}

fun View.hideView() {
    this.visibility = View.GONE
}

fun View.setOnSafeClickListener(delayMills: Long = 150L, action: () -> Unit) {
    setOnClickListener {
        // With the last click at 1000 ms and a delay of 150, a click at 1100 is ignored and a
        // click at 1150 runs. The time is stored after action, so time spent inside action also
        // counts.
        if (SystemClock.elapsedRealtime() - ClickTracker.lastClickTime >= delayMills) {
            action()
            ClickTracker.lastClickTime = SystemClock.elapsedRealtime()
        }
    }
}

fun View.setOnSafeTouchListener(delayMills: Long = 150L, action: (v: View, event: MotionEvent?) -> Unit) {
    setOnTouchListener(object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent?): Boolean {
            Logger.logDebug("Touch -> Action: ${event?.action}")
            when (event?.action) {
                MotionEvent.ACTION_UP -> {
                    // Only ACTION_UP is throttled and only ACTION_UP resets lastClickTime; every
                    // other event reaches action.
                    if (SystemClock.elapsedRealtime() - ClickTracker.lastClickTime < delayMills) {
                        // click is too fast
                        return true
                    }
                }
            }

            action.invoke(v, event)

            if (event?.action == MotionEvent.ACTION_UP) ClickTracker.lastClickTime = SystemClock.elapsedRealtime()

            // Returning true consumes every event, including a throttled up event. The view's own
            // touch and click handling therefore never runs.
            return true
        }
    })
}
