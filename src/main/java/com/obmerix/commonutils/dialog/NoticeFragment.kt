/*
 * Shows one notice's title, time, cover image and subtitle from an InfosBean passed in the
 * fragment arguments. newInstance stores the bean in a Bundle under "page", onCreate reads it
 * back, and onCreateView fills the layout from it. Passing it through arguments lets the framework
 * recreate the fragment with the same notice. Without a bean, every view keeps its layout default.
 */
package com.obmerix.commonutils.dialog

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.bumptech.glide.Glide
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.InfosBean
import com.obmerix.commonutils.utils.CalendarUtils

/**
 * 最新资讯
 */
class NoticeFragment : Fragment() {

    private var page: InfosBean? = null

    companion object {
        fun newInstance(page: InfosBean): NoticeFragment {
            val fragment = NoticeFragment()
            val args = Bundle()
            args.putSerializable("page", page)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // The key must match the one newInstance writes.
            page = arguments!!.getSerializable("page") as InfosBean
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_my_notice, container, false)
        page?.run {
            view.findViewById<TextView>(R.id.fragment_my_notice_title).text = page!!.newsTitle
            val timeTv = view.findViewById<TextView>(R.id.fragment_my_notice_time)
            page!!.createTime?.let {
                // createTime is narrowed with toInt before it is formatted as yyyy-MM-dd HH:mm; a
                // null time leaves the time view as laid out.
                timeTv.text = CalendarUtils.s2Date(it.toInt(), "yyyy-MM-dd HH:mm")
            }
            val img = view.findViewById<ImageView>(R.id.fragment_my_notice_iv)
            // A null or empty titlePage skips loading, so the image view keeps its layout default.
            if (!TextUtils.isEmpty(page!!.titlePage)){
                Glide.with(this@NoticeFragment).asBitmap().load(page!!.titlePage).into(img)
            }

            view.findViewById<TextView>(R.id.fragment_my_notice_tv).text = page!!.newsSubtitle
        }
        return view
    }
}
