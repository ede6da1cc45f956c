package com.belrarel.limevpnfree.view

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.core.content.ContextCompat
import com.belrarel.limevpnfree.R
import com.belrarel.limevpnfree.getPx
import com.belrarel.limevpnfree.screens.interfaces.ProgressListener

/**
 * A background circle with a progress arc (0 to 100) drawn clockwise from the top.
 */
class CircleProgressBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val backgroundPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.parseColor("#9E9E9E")
    }

    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        color = ContextCompat.getColor(context, R.color.yellow)
    }

    private val oval = RectF()

    private var progress = 0

    private var animator: ValueAnimator? = null

    /**
     * The setter keeps both strokes the same width and redraws.
     */
    var progressWidth: Int = 3.getPx()
        set(value) {
            field = value
            backgroundPaint.strokeWidth = value.toFloat()
            progressPaint.strokeWidth = value.toFloat()
            invalidate()
        }

    /**
     * A property's initial value does not run its setter, so the paints get the width here.
     */
    init {
        backgroundPaint.strokeWidth = progressWidth.toFloat()
        progressPaint.strokeWidth = progressWidth.toFloat()
    }

    /**
     * Animates from the current progress up to the given value in 3 s. The listener hears every
     * integer on the way once, the start value included, even when a frame skips some.
     */
    fun setProgress(progress: Int, listener: ProgressListener) {
        // The new animation starts from whatever value the cancelled one had reached.
        animator?.cancel()
        // Starting one below means the start value itself is reported first: going from 40 to 43
        // reports 40, 41, 42 and 43.
        var reported = this.progress - 1
        animator = ValueAnimator.ofInt(this.progress, progress).apply {
            duration = 3000
            interpolator = LinearInterpolator()
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                this@CircleProgressBar.progress = value
                invalidate()
                while (reported < value) {
                    reported++
                    listener.onProgressChange(reported)
                }
            }
            start()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        // The stroke is centred on the oval, so its width is taken off: 100 px of content with a 6
        // px stroke gives a radius of 47.
        val radius = (Math.min(contentWidth, contentHeight) - progressWidth) / 2f
        val cx = paddingLeft + contentWidth / 2f
        val cy = paddingTop + contentHeight / 2f
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        canvas.drawOval(oval, backgroundPaint)
        // An angle of -90 is the top of the circle. The sweep is 360 * progress / 100 in floats,
        // so 25 gives 90 and 33 gives 118.8.
        canvas.drawArc(oval, -90f, 360f * progress / 100, false, progressPaint)
    }

    // The owner's views are gone once the bar leaves the window, so no more steps are reported.
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animator?.cancel()
    }
}
