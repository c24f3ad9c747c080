/*
 * Turns gesture callbacks into click, long-click and long-click-release actions. setListener must
 * be called before any gesture, or the lateinit lambdas throw. Confirmed single taps and double
 * taps both trigger onClick. The caller must pass raw touch events to setTouchEvent, which fires
 * onCancelLongClick once when a long press is released or cancelled.
 */
package com.obmerix.commonutils.view

import android.view.GestureDetector
import android.view.MotionEvent

public class MyGestureDetector : GestureDetector.SimpleOnGestureListener() {
    /**
     * True from onLongPress until setTouchEvent sees the next up or cancel event.
     */
    private var isContinAdd = false

    private lateinit var onClick: () -> Unit
    private lateinit var onLongClick: () -> Unit
    private lateinit var onCancelLongClick: () -> Unit

    override fun onLongPress(e: MotionEvent) {
        isContinAdd = true
        onLongClick.invoke()
        super.onLongPress(e)
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        onClick.invoke()
        return super.onSingleTapConfirmed(e)
    }

    override fun onDoubleTap(e: MotionEvent): Boolean {
        onClick.invoke()
        return super.onDoubleTap(e)
    }

    fun setTouchEvent(event: MotionEvent){
        val action = event.action
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (isContinAdd)
                onCancelLongClick.invoke()
            isContinAdd = false
        }
    }

    fun setListener(onClick: () -> Unit, onLongClick: () -> Unit, onCancelLongClick: () -> Unit){
        this.onClick = onClick
        this.onLongClick = onLongClick
        this.onCancelLongClick = onCancelLongClick
    }
}
