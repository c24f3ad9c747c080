/*
 * Draws a full grey circle, then a blue arc that starts at the top and runs clockwise in
 * proportion to value over max. setValues is the only way to change either value, and it redraws
 * the view.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * The firmware upgrade's progress ring: a grey track and a blue arc for value out of max.
 */
class UpgradeProgressView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var max = 100
        private set
    var value = 0
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 12 * resources.displayMetrics.density
    }
    private val oval = RectF()

    fun setValues(max: Int, value: Int) {
        this.max = max
        // Keeps value within 0..max, so the arc never sweeps past a full turn; for example,
        // setValues(100, 150) stores 100.
        this.value = value.coerceIn(0, maxOf(max, 0))
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The oval is inset by half the stroke so the whole stroke stays inside the view.
        val inset = paint.strokeWidth / 2
        oval.set(inset, inset, width - inset, height - inset)
        paint.color = Color.LTGRAY
        canvas.drawArc(oval, 0f, 360f, false, paint)
        paint.color = Color.rgb(0x1E, 0x88, 0xE5)
        // Skipped when max is 0 or less, which avoids a division by zero; a value of 25 out of 100
        // sweeps 90 degrees.
        if (max > 0) canvas.drawArc(oval, -90f, 360f * value / max, false, paint)
    }
}
