package com.obmerix.commonutils.view

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** A WebView that reports its scrolling (l, t = scrollY, oldl, oldt) to one listener. */
class MyWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs) {
    private var scrollListener: ((Int, Int, Int, Int) -> Unit)? = null

    fun setOnCustomScrollChangeListener(listener: (l: Int, t: Int, oldl: Int, oldt: Int) -> Unit) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.invoke(l, t, oldl, oldt)
    }
}
