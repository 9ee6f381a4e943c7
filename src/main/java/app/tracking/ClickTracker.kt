package app.tracking

/** Time of the last safe click, shared by every view so two quick taps fire once. */
object ClickTracker {
    var lastClickTime: Long = 0L
}
