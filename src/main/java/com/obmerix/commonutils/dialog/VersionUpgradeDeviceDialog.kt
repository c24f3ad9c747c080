/*
 * Shows a firmware upgrade prompt for one device. Callers store the device bean, versions, texts,
 * cancel flag and listener through the setters. Showing the dialog runs onCreate, which inflates
 * the layout and copies the stored values into the views through initData. Because initData runs
 * only from onCreate, setter calls made after the dialog is first created do not reach the views.
 * The close, cancel and confirm buttons each call the optional listener and then dismiss.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.FirmwareInfoBean
import com.obmerix.commonutils.utils.Configuration

class VersionUpgradeDeviceDialog(context: Context) : Dialog(context, R.style.myDialog) {

    private var tipsVersion: String? = null
    private var curVersion: String? = null
    private var newVersion: String? = null
    /**
     * Holds the whole firmware bean, not just a type code. It supplies the device name, the
     * built-in icon and the type that selects an optional remote icon.
     */
    private var type: FirmwareInfoBean? = null
    private var titleTv: String? = null
    private var contentTv: String? = null
    /**
     * Defaults to false, so the cancel button keeps its layout visibility unless a caller turns
     * the flag on.
     */
    private var isHideCancel = false
    private var listener: OnConfirmListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_version_upgrade_device)

        // Back key and outside touches never dismiss the dialog. Only the close, cancel and
        // confirm buttons do.
        setCancelable(false)
        setCanceledOnTouchOutside(false)

        initData()
    }

    private fun initData() {
        // With no bean, the type label and logo keep whatever the layout defines.
        if (type != null) {
            findViewById<TextView>(R.id.dialog_version_upgrade_device_type).text =
                type!!.getTypeName(context)
            // The built-in icon is set first. It stays when there is no remote icon path and shows
            // until Glide finishes a load.
            findViewById<ImageView>(R.id.dialog_version_upgrade_device_iv_logo).setImageResource(
                type!!.getTypeIcon()
            )
            // Types with no branch keep the built-in icon. RoadBike_Back and MountainBike_Back
            // both read CUR_DEVICE_ICON_BACK, so they show the same remote icon.
            when (type!!.type) {
                FirmwareInfoBean.FirmwareType.RoadBike_Ant -> {//里程表
                    // TextUtils.isEmpty is true for both null and "", so Glide is only started
                    // when a path is present.
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_METER)) {
                        Glide.with(context).load(Configuration.CUR_DEVICE_ICON_METER)
                            .into(findViewById<ImageView>(R.id.dialog_version_upgrade_device_iv_logo))
                    }
                }

                FirmwareInfoBean.FirmwareType.RoadBike_Right -> {//右拨
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_RIGHT)) {
                        Glide.with(context).load(Configuration.CUR_DEVICE_ICON_RIGHT)
                            .into(findViewById<ImageView>(R.id.dialog_version_upgrade_device_iv_logo))
                    }
                }

                FirmwareInfoBean.FirmwareType.RoadBike_Left -> {//左拨
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_LEFT)) {
                        Glide.with(context).load(Configuration.CUR_DEVICE_ICON_LEFT)
                            .into(findViewById<ImageView>(R.id.dialog_version_upgrade_device_iv_logo))
                    }
                }

                FirmwareInfoBean.FirmwareType.RoadBike_Front -> {//头拨
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_FRONT)) {
                        Glide.with(context).load(Configuration.CUR_DEVICE_ICON_FRONT)
                            .into(findViewById<ImageView>(R.id.dialog_version_upgrade_device_iv_logo))

                    }
                }

                FirmwareInfoBean.FirmwareType.RoadBike_Back -> {//后拨
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_BACK)) {
                        Glide.with(context).load(Configuration.CUR_DEVICE_ICON_BACK)
                            .into(findViewById<ImageView>(R.id.dialog_version_upgrade_device_iv_logo))
                    }
                }
                FirmwareInfoBean.FirmwareType.MountainBike_Back -> {//后拨
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_BACK)) {
                        Glide.with(context).load(Configuration.CUR_DEVICE_ICON_BACK)
                            .into(findViewById<ImageView>(R.id.dialog_version_upgrade_device_iv_logo))
                    }
                }

                else -> {}
            }
        }

        // A literal "V" is put before the value. For example, "1.2.0" shows as "<label>: V1.2.0",
        // and a value that already starts with V shows "VV".
        if (curVersion != null) {
            findViewById<TextView>(R.id.dialog_version_upgrade_device_cur_version).text =
                "${context.getString(R.string.transmission_settings_firmware_upgrade_current_v)}: V${
                    curVersion!!
                }"
        }

        if (newVersion != null) {
            findViewById<TextView>(R.id.dialog_version_upgrade_device_new_version).text =
                "${context.getString(R.string.public_module_the_latest_version)}: V${
                    newVersion!!
                }"
        }


        if (titleTv != null) {
            findViewById<TextView>(R.id.title_tv).text = titleTv
        }
        // The content view is made visible only here. When no content is set, its visibility stays
        // as the layout gives it.
        if (contentTv != null) {
            findViewById<TextView>(R.id.content_tv).text = contentTv
            findViewById<TextView>(R.id.content_tv).visibility = View.VISIBLE
        }

        if (isHideCancel) {
            findViewById<TextView>(R.id.cancel_btn).visibility = View.GONE
        }

        // The tip reads as the found-version string, a space, then "V" and the value. For example,
        // "2.0" gives "<text> V2.0".
        if (tipsVersion != null) {
            findViewById<TextView>(R.id.dialog_version_upgrade_tips).text = "${
                context.getString(
                    R.string.public_module_new_version_found
                )
            } V$tipsVersion"
        }

        // Close and cancel both report onClose. The safe call means the dialog still dismisses
        // when no listener is set.
        findViewById<ImageView>(R.id.dialog_version_upgrade_close).setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        findViewById<TextView>(R.id.cancel_btn).setOnClickListener {
            listener?.onClose()
            dismiss()
        }

        // onConfirm runs before dismiss, so the listener is called while the dialog is still
        // showing.
        findViewById<TextView>(R.id.confirm_btn).setOnClickListener {
            listener?.onConfirm()
            dismiss()
        }
    }


    /**
     * Must be set before the user taps a button. A null listener just turns the taps into plain
     * dismissals.
     */
    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    fun setContent(content: String?) {
        contentTv = content
    }

    fun setTitle(title: String?) {
        titleTv = title
    }

    /**
     * Despite its name, this sets the flag and returns nothing. It takes effect only if called
     * before the dialog is created.
     */
    fun isHideCancel(isHide: Boolean) {
        isHideCancel = isHide
    }

    fun setTipsVersion(tips: String?) {
        tipsVersion = tips
    }

    fun setType(types: FirmwareInfoBean?) {
        type = types
    }

    fun setCurVersion(curVersions: String?) {
        curVersion = curVersions
    }

    fun setNewVersion(newVersions: String?) {
        newVersion = newVersions
    }

    /**
     * Both callbacks are called right before dismiss. Back and outside touches are disabled, so
     * these buttons are the only way the dialog closes.
     */
    interface OnConfirmListener {
        fun onConfirm()
        fun onClose()
    }
}
