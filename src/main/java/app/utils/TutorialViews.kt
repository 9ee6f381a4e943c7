/*
 * Helpers for the tutorial overlay, plus small screen and time queries. They place an animated
 * finger image over a list item, using layout coordinates summed up the view tree. They also tint
 * the parts of a star drawable chosen by part count, and read the screen size and elapsed time.
 * createFingerView and moveFingerToItem both start the same finger animation, but only once the
 * view is laid out or about to draw.
 */
package app.utils

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.doOnPreDraw
import androidx.recyclerview.widget.RecyclerView
import app.extensions.AnimationUtils
import vectorparts.PartsDrawable
import com.zalbedex.dataClasses.Point
import com.zalbedex.findthedifference.R
import android.content.res.Resources
import java.util.Date

object TutorialViews {

    /**
     * Get the position of a view in its parent's coordinate system
     * @param parent The top-level parent view
     * @param view The target view to get position for
     * @return Point containing x,y coordinates relative to parent
     */
    fun getPositionInParent(parent: ViewGroup, view: View): Point {
        // Initialize coordinates with the view's own position
        val coordinates = intArrayOf(view.left, view.top)
        // parent must be an ancestor of view; otherwise the walk reaches a parent that is not a
        // ViewGroup and the cast throws. Only left and top are summed, so translation and scroll
        // offsets are left out: a view at (10, 20) inside a container at (100, 200) directly under
        // parent gives (110, 220).
        var currentParent = view.parent as ViewGroup

        // Traverse up the view hierarchy until reaching the target parent
        while (currentParent != parent) {
            // Add each parent's position to the coordinates
            coordinates[0] += currentParent.left
            coordinates[1] += currentParent.top
            currentParent = currentParent.parent as ViewGroup
        }

        return Point(coordinates[0], coordinates[1])
    }

    /**
     * Create the tutorial finger view
     */
    fun createFingerView(context: Context): ImageView {
        val imageView = ImageView(context)
        val width = context.resources.getDimensionPixelSize(R.dimen.tutorial_finger_width)
        val height = context.resources.getDimensionPixelSize(R.dimen.tutorial_finger_height)
        val layoutParams = RelativeLayout.LayoutParams(width, height)
        imageView.layoutParams = layoutParams
        imageView.id = R.id.original_tutorial_finger_iv
        imageView.setImageResource(R.drawable.ic_finger)
        imageView.rotation = imageView.resources.getInteger(R.integer.tutorial_finger_rotation).toFloat()
        // A freshly created view is normally not laid out yet, so the listener branch is the usual
        // one. The listener removes itself, so the animation starts once, on the first layout.
        if (ViewCompat.isLaidOut(imageView) && !imageView.isLayoutRequested) {
            AnimationUtils.playAnimation(imageView, R.anim.tutorial_finger_mc_animation)
        } else {
            imageView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    AnimationUtils.playAnimation(imageView, R.anim.tutorial_finger_mc_animation)
                }
            })
        }
        return imageView
    }

    /**
     * Move the finger to the first item
     */
    fun moveFingerToItem(parent: ViewGroup, fingerIv: ImageView, firstItemViewHolder: RecyclerView.ViewHolder?) {
        // Clearing first stops any running finger animation before the finger is hidden or moved.
        fingerIv.clearAnimation()
        if (firstItemViewHolder == null) {
            fingerIv.visibility = View.GONE
        } else {
            fingerIv.visibility = View.VISIBLE
            fingerIv.doOnPreDraw {
                AnimationUtils.playAnimation(fingerIv, R.anim.tutorial_finger_mc_animation)
            }
            val position = getPositionInParent(parent, firstItemViewHolder.itemView)
            // The finger's top-left corner goes to the item's centre: an item at (40, 300)
            // measuring 200 by 100 puts the finger at (140, 350).
            val originalTutorialFingerX = position.x + firstItemViewHolder.itemView.measuredWidth.times(0.5f)
            val originalTutorialFingerY = position.y + firstItemViewHolder.itemView.measuredHeight.times(0.5f)
            fingerIv.x = originalTutorialFingerX
            fingerIv.y = originalTutorialFingerY
        }
    }

    fun fillStarParts(context: Context, imageView: ImageView, totalFillAmount: Int, currentFilledAmount: Int) {
        // The drawable is looked up by a name built from the part count. An id of 0 means no such
        // drawable exists, and nothing is changed.
        val drawableId = context.resources.getIdentifier("ic_ftd_star_$totalFillAmount", "drawable", context.packageName)
        if (drawableId != 0) {
            val partsDrawable = PartsDrawable(context, drawableId, imageView)
            for (i in 1..totalFillAmount) {
                val part = partsDrawable.getPart("part_$i")
                if (part != null) {
                    // Parts part_1 to part_N are tinted in order. With totalFillAmount 3 and
                    // currentFilledAmount 2, parts 1 and 2 get the star colour and part 3 turns
                    // black; a missing part is skipped.
                    if (i <= currentFilledAmount) {
                        part.setFillColor(ContextCompat.getColor(context, R.color.ftd_star_color))
                    } else {
                        part.setFillColor(Color.BLACK)
                    }
                }
            }
        }
    }

    fun getScreenHeight(): Int {
        // System resources give the display metrics without needing a Context.
        return Resources.getSystem().displayMetrics.heightPixels
    }

    fun getScreenWidth(): Int {
        return Resources.getSystem().displayMetrics.widthPixels
    }

    fun isWithinHours(loadTime: Long, numHours: Long): Boolean {
        val dateNow = Date()
        val dif: Long = dateNow.time - loadTime
        // loadTime is in epoch milliseconds, so hours are converted to milliseconds: numHours 2
        // allows a difference under 7,200,000. A loadTime in the future gives a negative
        // difference and counts as within.
        return dif < numHours * 1000 * 60 * 60
    }
}
