package com.zalbedex.customViews

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.ViewCompat
import com.zalbedex.db.models.QuestionModel
import com.zalbedex.enums.EQuestionImagePlace
import com.zalbedex.enums.EQuestionImageType
import com.zalbedex.enums.ETopicType
import com.zalbedex.findthedifference.R
import com.skydoves.balloon.ArrowOrientation
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import app.extensions.AnimationUtils
import helpers.ZoomHelper
import app.analytics.DataSyncManager
import utils.ImageProcessor
import helpers.QuestionImageOpener

class QuestionImageLayout(context: Context, attrs: AttributeSet?) : QuestionImageLayoutBase(context, attrs) {
    private var imageView: ImageView? = null
    private var maskView: QuestionView? = null
    private var tapView: MaskOverlayView? = null
    private var zoomImageView: ZoomLayout? = null
    private var progressBar: ProgressBar? = null
    private var copyRightsIcon: ImageView? = null
    private var balloon: Balloon? = null
    private var questionModel: QuestionModel? = null
    /**
     * Stays QUESTION until `bind` runs; it decides whether the tap overlay takes touches and is
     * passed to the mask view's setup.
     */
    private var place = EQuestionImagePlace.QUESTION
    /**
     * Stays 0 until the zoom layout reports a layout, and is reused by `refreshZoom` and
     * `fadeOut`.
     */
    private var zoomWidth = 0
    private var progressBarColor = 0

    /**
     * Must be assigned before `bind`, or reading it throws `UninitializedPropertyAccessException`.
     */
    lateinit var dataSyncManager: DataSyncManager

    fun bind(
        questionModel: QuestionModel,
        place: EQuestionImagePlace,
        progressBarColor: Int,
        topicType: ETopicType,
        pointListener: MaskOverlayView.PointListener? = null
    ) {
        // Kept so that `fadeOut` and `refreshZoom` can later branch on the image type and reread
        // the zoom scale.
        this.questionModel = questionModel
        this.place = place
        // Set before any branch calls `createProgressBar`, which reads this field to tint the
        // spinner.
        this.progressBarColor = progressBarColor
        // Clears the children of an earlier bind so a rebind replaces views instead of stacking
        // them.
        removeAllViews()

        // A badge gets gentler corners (10) than the main question card (25), and the large view
        // is square (0).
        val radius = when (place) {
            EQuestionImagePlace.QUESTION -> 25.0f
            EQuestionImagePlace.BADGE -> 10.0f
            EQuestionImagePlace.LARGE -> 0.0f
        }

        setCardBackgroundColor(ContextCompat.getColor(context, R.color.default_color))
        cardElevation = 0.0f
        this.radius = radius

        when (questionModel.questionImageType) {
            EQuestionImageType.TYPE_NORMAL -> {
                progressBar = createProgressBar()
                val imageUrl = dataSyncManager.getQuestionImageUrl(questionModel.folder, questionModel.image)
                imageView = createImageView(progressBar, imageUrl, topicType)
                addView(imageView)
                // The spinner is added after the image, so it draws on top of it.
                addView(progressBar)
            }

            EQuestionImageType.TYPE_ZOOM -> {
                progressBar = createProgressBar()
                val imageUrl = dataSyncManager.getQuestionImageUrl(questionModel.folder, questionModel.image)
                imageView = createImageView(progressBar, imageUrl, topicType)
                zoomImageView = createZoomView(questionModel)
                zoomImageView?.addView(imageView)
                addView(zoomImageView)
                addView(progressBar)
            }

            EQuestionImageType.TYPE_TAP -> {
                val imageUrl = dataSyncManager.getQuestionImageUrl(questionModel.folder, questionModel.image)
                // Tap and mask images are loaded with no spinner.
                imageView = createImageView(null, imageUrl, topicType)
                addView(imageView)
                // The tap overlay is added only when the status is anything but 2.
                if (questionModel.status != 2) {
                    tapView = createTapView(questionModel, pointListener)
                    addView(tapView)
                }
            }

            EQuestionImageType.TYPE_MASK -> {
                val imageUrl = dataSyncManager.getQuestionImageUrl(questionModel.folder, questionModel.image)
                imageView = createImageView(null, imageUrl, topicType)
                addView(imageView)
                if (questionModel.status != 2) {
                    imageView?.visibility = INVISIBLE
                    maskView = createMaskView(questionModel)
                    addView(maskView)
                    // The image is shown again only once the mask view has been laid out
                    val mask = maskView
                    if (mask != null) {
                        // If the mask already has a finished layout, the image is shown at once;
                        // otherwise a one-shot listener shows it after the mask's first layout.
                        if (ViewCompat.isLaidOut(mask) && !mask.isLayoutRequested) {
                            imageView?.visibility = VISIBLE
                        } else {
                            mask.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                                override fun onLayoutChange(
                                    v: View?,
                                    left: Int,
                                    top: Int,
                                    right: Int,
                                    bottom: Int,
                                    oldLeft: Int,
                                    oldTop: Int,
                                    oldRight: Int,
                                    oldBottom: Int
                                ) {
                                    // The listener removes itself, so the image is made visible
                                    // only once; `v` is the mask view it was registered on.
                                    v!!.removeOnLayoutChangeListener(this)
                                    imageView?.visibility = VISIBLE
                                }
                            })
                        }
                    }
                }
            }

            else -> {}
        }

        if (!questionModel.copyRightsTxt.isBlank() && place == EQuestionImagePlace.QUESTION) {
            copyRightsIcon = createCopyRightsIcon(questionModel)
            addView(copyRightsIcon)
        }
    }

    private fun createProgressBar(): ProgressBar {
        val size = resources.getDimensionPixelSize(R.dimen.question_image_layout_progress_bar_size)
        val progressBar = ProgressBar(context)
        val layoutParams = FrameLayout.LayoutParams(size, size)
        layoutParams.gravity = Gravity.CENTER
        progressBar.layoutParams = layoutParams
        // SRC_ATOP tints the spinner's drawn pixels with the colour that `bind` stored.
        progressBar.indeterminateDrawable.setColorFilter(
            BlendModeColorFilterCompat.createBlendModeColorFilterCompat(progressBarColor, BlendModeCompat.SRC_ATOP)
        )
        return progressBar
    }

    private fun createImageView(
        progressBar: ProgressBar?,
        imageUrl: String,
        topicType: ETopicType
    ): ImageView {
        val imageView = ImageView(context)
        // MATCH_PARENT both ways, so the image fills the card.
        imageView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // Find-the-difference images are cropped to fill the card; other topics fit the whole
        // image inside it, over the default background colour.
        if (topicType == ETopicType.TYPE_FTD) {
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
        } else {
            imageView.scaleType = ImageView.ScaleType.FIT_CENTER
        }
        imageView.setBackgroundColor(ContextCompat.getColor(context, R.color.default_color))
        // The application context is passed to the loader rather than this view's context.
        ImageProcessor.loadImage(context.applicationContext, imageView, progressBar, imageUrl)
        return imageView
    }

    private fun createZoomView(questionModel: QuestionModel): ZoomLayout {
        val zoomView = ZoomLayout(context)
        zoomView.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        // The zoom needs the laid-out width of the view
        if (ViewCompat.isLaidOut(zoomView) && !zoomView.isLayoutRequested) {
            zoomWidth = zoomView.width
            ZoomHelper.applyZoom(zoomView, questionModel, questionModel.zoomScale, zoomWidth, false)
        } else {
            zoomView.addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View?,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself, so the zoom is applied only once, with the
                    // first measured width.
                    v!!.removeOnLayoutChangeListener(this)
                    // The width is stored in a field so that later `refreshZoom` and `fadeOut`
                    // calls zoom against the same width.
                    zoomWidth = zoomView.width
                    ZoomHelper.applyZoom(zoomView, questionModel, questionModel.zoomScale, zoomWidth, false)
                }
            })
        }
        return zoomView
    }

    private fun createTapView(questionModel: QuestionModel, pointListener: MaskOverlayView.PointListener?): MaskOverlayView {
        val tapView = MaskOverlayView(context)
        tapView.setPoints(questionModel.tapPoints, pointListener)
        // Only the main question card accepts taps; the badge and large placements just display
        // the points.
        tapView.touchable = place == EQuestionImagePlace.QUESTION
        return tapView
    }

    private fun createMaskView(questionModel: QuestionModel): QuestionView {
        val maskView = QuestionView(context)
        // The mask view gets the visible point, whether the reveal-more hint was used, and the
        // placement.
        maskView.setup(questionModel.visiblePoint, questionModel.isRevealMoreOfMaskHintUsed, place)
        return maskView
    }

    private fun createCopyRightsIcon(questionModel: QuestionModel): ImageView {
        val imageSize = resources.getDimensionPixelSize(R.dimen.question_image_layout_copy_rights_image_size)
        val imageMargin = resources.getDimensionPixelSize(R.dimen.question_image_layout_copy_rights_margin)
        val imageView = ImageView(context)
        val layoutParams = FrameLayout.LayoutParams(imageSize, imageSize)
        // With NO_GRAVITY, a FrameLayout puts the icon at the top-left corner, inset by the
        // margins.
        layoutParams.gravity = Gravity.NO_GRAVITY
        layoutParams.setMargins(imageMargin, imageMargin, imageMargin, imageMargin)
        imageView.layoutParams = layoutParams
        imageView.setImageResource(R.drawable.ic_copy_rights)
        // Each tap builds and shows a fresh balloon anchored to this icon.
        imageView.setOnClickListener(View.OnClickListener { v: View? -> this.showCopyRightsBalloon(imageView, questionModel) })
        return imageView
    }

    private fun showCopyRightsBalloon(v: View, questionModel: QuestionModel) {
        val textPadding = resources.getDimensionPixelOffset(R.dimen.questions_copy_rights_balloon_text_padding)
        val context = context
        // The balloon is stored in a field so its click handlers and `onDetachedFromWindow` can
        // dismiss it; each call replaces the earlier reference.
        this.balloon = Balloon.Builder(context).setArrowSize(10).setArrowOrientation(ArrowOrientation.TOP).setPaddingVertical(textPadding)
            .setPaddingHorizontal(textPadding).setHeight(65).setTextSize(15.0f).setArrowPosition(0.32f).setCornerRadius(4.0f).setAlpha(0.95f).setText(questionModel.copyRightsTxt)
            .setTextColor(ContextCompat.getColor(getContext(), R.color.white))
            .setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black))
            .setOnBalloonClickListener({ _: View ->
                if (questionModel.copyRightsLink.isNotEmpty()) {
                    QuestionImageOpener.openUrl(context, questionModel.copyRightsLink)
                }
                balloon?.dismiss()
            })
            .setBalloonAnimation(BalloonAnimation.FADE)
            .setOnBalloonOutsideTouchListener({ _: View, _: MotionEvent ->
                balloon?.dismiss()
            })
            .setBalloonAnimation(BalloonAnimation.OVERSHOOT)
            .build()
        // The balloon is shown below the icon, and its top arrow points up at it.
        balloon?.showAlignBottom(v)
    }

    /**
     * Does nothing before `bind`. For a zoom image it zooms back to scale 1.0 with the animated
     * flag set; for tap and mask images it fades the overlay from 1 to 0 over `duration` with no
     * delay.
     */
    fun fadeOut(duration: Int) {
        if (this.questionModel == null) {
            return
        }
        when (this.questionModel!!.questionImageType) {
            EQuestionImageType.TYPE_ZOOM -> ZoomHelper.applyZoom(zoomImageView, this.questionModel!!, 1.0f, zoomWidth, true)
            EQuestionImageType.TYPE_TAP -> if (tapView != null) {
                // Touches are turned off before the fade, so the overlay takes no taps while it
                // disappears.
                tapView?.touchable = false
                AnimationUtils.animateAlpha(tapView!!, 1.0f, 0.0f, duration, 0)
            }

            EQuestionImageType.TYPE_MASK -> if (maskView != null) {
                AnimationUtils.animateAlpha(maskView!!, 1.0f, 0.0f, duration, 0)
            }

            else -> {}
        }
    }

    /**
     * Re-applies the model's own zoom scale, animated, using the width stored at layout time;
     * before bind it does nothing.
     */
    fun refreshZoom() {
        if (this.questionModel != null) {
            ZoomHelper.applyZoom(zoomImageView, this.questionModel!!, this.questionModel!!.zoomScale, zoomWidth, true)
        }
    }

    override fun onDetachedFromWindow() {
        // Dismisses an open balloon so its popup does not outlive the card's window.
        if (balloon != null) {
            balloon!!.dismiss()
        }
        super.onDetachedFromWindow()
    }

    fun resetMask() {
        // Does nothing when no mask view was created.
        maskView?.reset()
    }
}
