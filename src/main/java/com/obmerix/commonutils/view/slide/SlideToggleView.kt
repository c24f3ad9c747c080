/*
 * A square block whose side is the view height is dragged along the track. Its left edge is kept
 * between 0 and width − height. On release, only reaching the far end counts as 1; otherwise the
 * block snaps back to 0. Each move reports its position and each release reports the result.
 */
package com.obmerix.commonutils.view.slide

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A block dragged across a track. Released at the right end it reports leftOrRight 1, anywhere
 * else it springs back and reports 0.
 */
class SlideToggleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface SlideToggleListener {
        fun onSlideListener(view: SlideToggleView, leftOrRight: Int)
        fun onBlockPositionChanged(view: SlideToggleView, left: Int, total: Int, slide: Int)
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var listener: SlideToggleListener? = null
    private var blockLeft = 0
    private var downX = 0f
    private var dragging = false

    fun setSlideToggleListener(listener: SlideToggleListener) {
        this.listener = listener
    }

    /**
     * The block is square, so the travel is the view width minus its height. Example: width 300
     * and height 60 give 240.
     */
    private fun blockWidth() = height
    private fun total() = width - blockWidth()

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Only a touch that starts on the block begins a drag; returning false drops the
                // rest of that gesture.
                dragging = event.x >= blockLeft && event.x <= blockLeft + blockWidth()
                // Stores where on the block the finger landed, so the block does not jump under it
                // during the drag.
                downX = event.x - blockLeft
                return dragging
            }
            MotionEvent.ACTION_MOVE -> if (dragging) {
                // Clamped so the block never leaves the track.
                blockLeft = (event.x - downX).toInt().coerceIn(0, total())
                // blockLeft is passed twice, as both left and slide.
                listener?.onBlockPositionChanged(this, blockLeft, total(), blockLeft)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                // Only an exact end position counts. Example: with a travel of 240, releasing at
                // 239 snaps back and reports 0.
                val right = blockLeft >= total()
                blockLeft = if (right) total() else 0
                invalidate()
                listener?.onSlideListener(this, if (right) 1 else 0)
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        val r = height / 2f
        paint.color = Color.LTGRAY
        canvas.drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), r, r, paint)
        paint.color = Color.rgb(0x1E, 0x88, 0xE5)
        canvas.drawRoundRect(RectF(blockLeft.toFloat(), 0f, (blockLeft + blockWidth()).toFloat(), height.toFloat()), r, r, paint)
    }
}
