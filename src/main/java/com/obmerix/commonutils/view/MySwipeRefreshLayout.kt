/*
 * Tracks each gesture from its ACTION_DOWN. The first move that goes beyond the touch slop and is
 * more horizontal than vertical marks the gesture horizontal, and from then on refresh never
 * intercepts it. Other events go to SwipeRefreshLayout as usual.
 */
package com.obmerix.commonutils.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/** Pull-to-refresh that leaves horizontal drags to the pager inside it. */
class MySwipeRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    SwipeRefreshLayout(context, attrs) {
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var startX = 0f
    private var startY = 0f
    private var horizontal = false

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                startY = ev.y
                horizontal = false
            }
            MotionEvent.ACTION_MOVE -> {
                // Once a gesture counts as horizontal it stays that way until the next
                // ACTION_DOWN.
                if (horizontal) return false
                val dx = Math.abs(ev.x - startX)
                // Example: a slop of 16 and a move of dx 20, dy 5 is horizontal; dx 20, dy 30 is
                // not.
                if (dx > touchSlop && dx > Math.abs(ev.y - startY)) {
                    horizontal = true
                    return false
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }
}
