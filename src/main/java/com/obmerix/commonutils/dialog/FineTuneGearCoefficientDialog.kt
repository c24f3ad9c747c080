/*
 * Shows a non-cancelable dialog for editing one gear's trim coefficient, which is stored through
 * SpUtils under the coefficient key prefix plus the gear's zero-based index. The caller hands over
 * a GearBean with setBean before the dialog is shown, since onCreate fills the fields from it, or
 * with changeBean afterwards to refill them. Confirm and restore both write a coefficient under
 * that key and then pass it to the OnConfirmListener. Confirm leaves the dialog open, while
 * restore dismisses it.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obmerix.commonutils.R
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.GearBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

class FineTuneGearCoefficientDialog(context: Context) : Dialog(context, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    private var bean: GearBean? = null
    private var hasMax: Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fine_tune_gear_coefficient)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val dm = context.resources.displayMetrics
        val params = findViewById<LinearLayout>(R.id.layout_dialog).layoutParams as LinearLayout.LayoutParams
        // The dialog is as wide as the screen minus the pixel value that dip2px returns for 40f,
        // for example 1080 − 120 = 960 when that value is 120.
        params.width = dm.widthPixels - PublicUtils.dip2px(context, 40f)
        findViewById<LinearLayout>(R.id.layout_dialog).layoutParams = params
        initData()
    }

    private fun initData() {
        bean?.let {
            // The key index is the gear minus one, so gear "3" reads the key with suffix 2. A
            // stored −1 means nothing has been saved yet, and the bean's default coefficientValue
            // is used instead.
            var coefficientValue = SpUtils.getIntNotSp(SpUtils.GET_SP_COEFFICIENT() + (it.gear!!.toInt() - 1), -1)
            if (coefficientValue == -1) {
                coefficientValue = it.coefficientValue
            }
            findViewById<EditText>(R.id.et_gear).setText(coefficientValue.toString())
            hasMax = SpUtils.getStringNotSp("current_account_role") == "1"

            // The title joins the gear text, the gear unit string and the adjustment-coefficient
            // string.
            findViewById<TextView>(R.id.title_tv).setText(it.gear + context.getString(R.string.transmission_settings_lf_gear_change_unit)
                    + context.getString(R.string.public_module_adjustment_coefficient))
        }
        //关闭
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        //取消
        findViewById<Button>(R.id.btn_cancel).setOnClickListener { dismiss() }
        //确定
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Empty input only shows a toast. Otherwise the number is saved under the gear's key
            // before the listener is called, so the listener sees the value that is already
            // stored.
            if (findViewById<EditText>(R.id.et_gear).text.toString().isNotEmpty()) {
                bean?.let {
                    val key = SpUtils.GET_SP_COEFFICIENT() + (it.gear!!.toInt() - 1)
                    SpUtils.putNotSp(key,findViewById<EditText>(R.id.et_gear).text.toString().toInt())
                    listener?.onConfirm(it,findViewById<EditText>(R.id.et_gear).text.toString().toInt())
                }
            } else {
                Kit.showErrorToast(context.getString(R.string.public_module_please_enter_the_trim_factor))
            }
        }
        //恢复默认
        findViewById<TextView>(R.id.tv_restore).setOnClickListener {
            bean?.let {
                // Restore sets gearValue to the bean's maximum as text and closes the dialog. It
                // then writes the bean's default coefficientValue back under the same key and
                // reports that value to the listener.
                it.gearValue = it.maximum.toString()
                dismiss()
                val key = SpUtils.GET_SP_COEFFICIENT() + (it.gear!!.toInt() - 1)
                SpUtils.putNotSp(key,it.coefficientValue)
                listener?.onConfirm(it,it.coefficientValue)
            }
        }
        //帮助
        findViewById<ImageView>(R.id.iv_help).setOnClickListener {
            // The help button posts an open-help-page event on the bus with the "Trimmer_gear"
            // topic.
            BusUtils.post(CommonEvent(CommonEvent.OPEN_HELP_PAGE, "Trimmer_gear"))
        }
    }

    /**
     * Only stores the bean. The views are filled when onCreate runs initData.
     */
    fun setBean(gBean: GearBean) {
        bean = gBean
    }

    /**
     * initData looks up views, so this relies on onCreate having set the content view. Calling it
     * again replaces the click handlers rather than stacking them.
     */
    fun changeBean(gBean: GearBean) {
        bean = gBean
        initData()
    }

    /**
     * The Int passed with the bean is the coefficient that was just written to storage.
     */
    interface OnConfirmListener {
        fun onConfirm(data: GearBean,defCoefficient: Int)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }
}
