/*
 * Shows a dialog the user cannot cancel, with an optional logo, an optional title, content text
 * and one action button. The close area reports onClose and the button reports onConfirm, and each
 * then dismisses. Unlike the other setters, isShowLogoImg and isShowTitleTv call initData at once,
 * so they take effect even while the dialog is shown. Before onCreate sets the layout, logo_img is
 * not found, so that early call does nothing and onCreate applies the stored values later.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obmerix.commonutils.R

/**
 * 注册成功提醒弹窗
 */
class RegisterSuccessDialog(context: Context?): Dialog(context!!, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    /**
     * Zero keeps the layout's image; any other value is used as a drawable resource id.
     */
    private var resImg = 0
    private var contentTv: String? = null
    private var btnTv: String? = null
    /**
     * By default the logo is shown and the title is hidden.
     */
    private var isShowLogo = true
    private var isShowTitle = false
    private var titleTv: String? = null

    /** 设置确定监听  */
    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }


    /** 设置图片  */
    fun setLogoImg(resId: Int) {
        resImg = resId
    }

    /** 设置提示内容  */
    fun setContentTv(content: String) {
        contentTv = content
    }

    /** 设置按钮文字  */
    fun setBtnTv(btnTv: String) {
        this.btnTv = btnTv
    }

    /** 是否显示logo  */
    fun isShowLogoImg(isShow: Boolean) {
        isShowLogo = isShow
        initData()
    }

    /** 是否显示标题 */
    fun isShowTitleTv(isShow: Boolean, txt: String = context.getString(R.string.personal_center_my_profile_mine_profile_loginout)) {
        isShowTitle = isShow
        titleTv = txt
        initData()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_register_success)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    /** 界面控件功能初始化  */
    private fun initData() {
        try {
            //这里留一个空判断，Dialog非常容易空指针
            if (this.findViewById<View>(R.id.logo_img) != null) {
                if (resImg != 0) this.findViewById<ImageView>(R.id.logo_img).setImageResource(resImg)
                contentTv?.let { this.findViewById<TextView>(R.id.context_tv).text = contentTv }
                btnTv?.let { this.findViewById<TextView>(R.id.log_in_now_btn).text = btnTv }
                this.findViewById<ImageView>(R.id.logo_img).visibility = if (isShowLogo) View.VISIBLE else View.GONE
                this.findViewById<View>(R.id.view_title_margin_bottom).visibility = if (isShowTitle) View.VISIBLE else View.GONE
                this.findViewById<TextView>(R.id.tv_title).visibility = if (isShowTitle) View.VISIBLE else View.GONE
                // The text is set even when the title is hidden, and a null titleTv clears it.
                this.findViewById<TextView>(R.id.tv_title).text = titleTv

                // Each initData call replaces the click listeners, so repeated calls do not stack
                // callbacks.
                this.findViewById<LinearLayout>(R.id.close_btn).setOnClickListener {
                    listener?.onClose()
                    dismiss()
                }
                this.findViewById<TextView>(R.id.log_in_now_btn).setOnClickListener {
                    listener?.onConfirm()
                    dismiss()
                }
            }
        } catch (e: Exception) {
            // Any exception during setup is printed and swallowed, and the views keep whatever was
            // applied before it.
            e.printStackTrace()
        }

    }

    /**
     * 提示弹窗监听接口
     */
    interface OnConfirmListener {
        /**
         * 点击确定
         */
        fun onConfirm()

        /**
         * 点击关闭
         */
        fun onClose()
    }
}
