/*
 * Displays a fault alarm dialog for a list of ErrorCodeBean entries, driven through the companion
 * object's show and dismiss. The companion keeps one dialog instance plus its views, adapter, data
 * and listener as shared static state. show stores the data first so that onCreate, which runs on
 * the first show, can fill the device name and fault list from it; later calls to show refresh
 * those stored views instead of building a new dialog. The details button folds all entries into
 * comma- and colon-joined strings and hands them to OnConfirmListener.onConfirm.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.obmerix.commonutils.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.bean.ErrorCodeBean
import com.obmerix.commonutils.utils.PublicUtils

class FaultAlarmDialog(context: Context?) : Dialog(context!!, R.style.requestDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fault_alarm_dialog)
        initView()
        setCanceledOnTouchOutside(false)
    }

    private fun initView() {
        btnDetail = findViewById<View>(R.id.btn_details) as Button
        btnDetail?.setOnClickListener {
            // dataBean is read at click time, so a later show with new faults changes what this
            // button reports.
            if (dataBean == null) return@setOnClickListener
            // Name, time, address and type come from the first entry only, while the codes and
            // tips cover every entry.
            val deviceName: String? = dataBean?.getOrNull(0)?.lockName
            val deviceCode: String = dataBean?.getOrNull(0)?.addDate.toString()
            var deviceCodes = ""
            var deviceCodeTips = ""
            dataBean?.forEachIndexed { _, errorCodeBean ->
                deviceCodes += errorCodeBean.code + ","
                // Picks the translation for the app's current language, with English for any
                // language not listed.
                val trans = when (PublicUtils.getCurrentLanguage()) {
                    "en" -> {
                        errorCodeBean.en
                    }
                    "es" -> {
                        errorCodeBean.es
                    }
                    "pt" -> {
                        errorCodeBean.pt
                    }
                    "fr" -> {
                        errorCodeBean.fr
                    }
                    "it" -> {
                        errorCodeBean.it
                    }
                    "zh" -> {
                        errorCodeBean.zh
                    }
                    "de" -> {
                        errorCodeBean.de
                    }
                    "ja"->{
                        errorCodeBean.ja
                    }
                    "ko"->{
                        errorCodeBean.ko
                    }
                    else -> {
                        errorCodeBean.en
                    }
                }
                // An empty translation falls back to English. Example: codes 0x01 and 0x02 build
                // "0x01,0x02," and tips A and B build "A:B:", and the trims below drop the final
                // separator.
                deviceCodeTips += if (TextUtils.isEmpty(trans)) errorCodeBean.en + ":" else "$trans:"
            }
            // Guarded so an empty list leaves both strings empty instead of failing in substring.
            if (deviceCodes.isNotEmpty()) {
                deviceCodes = deviceCodes.substring(0, deviceCodes.length - 1)
            }
            if (deviceCodeTips.isNotEmpty()) {
                deviceCodeTips = deviceCodeTips.substring(0, deviceCodeTips.length - 1)
            }
            listener?.onConfirm(
                deviceName,
                deviceCodes,
                deviceCode.toString(),
                deviceCodeTips,
                dataBean?.getOrNull(0)?.address ?: "",
                dataBean?.getOrNull(0)?.type ?: ""
            )
        }
        tvDeviceName = findViewById(R.id.tv_device_name) // 显示故障设备名称
        tvDeviceName?.text =
            dataBean?.getOrNull(0)?.lockName
        recyclerView = findViewById<View>(R.id.fault_alarm_dialog_re) as RecyclerView
        recyclerView!!.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))
        adapter = FaultAlarmDialogAdapter()

        recyclerView!!.setAdapter(adapter)
        // Filled from the data that show stored before creating this instance.
        adapter!!.setList(dataBean)
        btnClose = findViewById(R.id.btn_close)
        // Goes through the companion so the shared instance and data are reset as well.
        btnClose?.setOnClickListener { dismiss(context) }
    }

    override fun onStop() {
        super.onStop()
        // Shared references are released only while an instance is still registered in the
        // companion.
        if (requestDialog != null) {
            requestDialog?.dismiss()
            dataBean = null
            requestDialog = null
            btnDetail = null
            btnClose = null
            recyclerView = null
            tvDeviceName = null
            adapter = null
            listener = null
        }
    }

    interface OnConfirmListener {
        fun onConfirm(
            deviceName: String?,
            deviceCode: String,
            faultTime: String,
            faultTips: String,
            address: String,
            type: String,
        )
    }

    companion object {
        private var requestDialog: FaultAlarmDialog? = null
        private var dataBean: List<ErrorCodeBean>? = null
        private var btnDetail: TextView? = null
        private var btnClose: ImageView? = null
        private var recyclerView: RecyclerView? = null
        private var tvDeviceName: TextView? = null
        private var adapter: FaultAlarmDialogAdapter? = null
        private var listener: OnConfirmListener? = null

        /**
         * 展示故障报警框
         *
         * @param context       上下文参数
         * @param listener     Dialog 监听器
         */
        fun show(context: Context?, bean: List<ErrorCodeBean>, listener: OnConfirmListener) {
            // A finishing BaseActivity gets no dialog; other context types are not checked.
            if (context is BaseActivity) {
                if (context.isFinishing) {
                    return
                }
            }
            // The listener and data are stored before the dialog exists, because onCreate reads
            // them.
            this.listener = listener
            dataBean = bean
            // An existing instance is kept. Its views were filled in onCreate on the first show and
            // are refreshed here on later ones.
            if (requestDialog == null) {
                requestDialog = FaultAlarmDialog(context)
            } else {
                tvDeviceName?.text = bean.getOrNull(0)?.lockName
                adapter?.setList(bean)
            }
            if (requestDialog != null) {
                requestDialog?.show()
            }
        }

        /**
         * Does nothing for a finishing BaseActivity. Otherwise the instance is dismissed and
         * forgotten, so the next show creates a new dialog.
         */
        fun dismiss(context: Context?) {
            if (context is BaseActivity) {
                if (context.isFinishing) {
                    return
                }
            }
            if (requestDialog != null) {
                if (requestDialog != null) {
                    requestDialog?.dismiss()
                }
                dataBean = null
                requestDialog = null
            }
        }
    }
}
