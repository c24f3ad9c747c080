/*
 * Shows a non-cancelable dialog for fine-tuning one gear's value. The user can type a value or
 * step it with plus and minus inside the range [minValue, maxValue]. The gearValue field is kept
 * in step with the EditText by the buttons and by a TextWatcher. The left and right arrows only
 * post trim events on the bus. The bounds come from the account role read through SpUtils and from
 * the bean's isAfter flag. Confirm checks the typed value against those bounds, may ask for
 * approval in a PromptDialog, then writes the value into bean.gearValue and notifies the listener
 * without dismissing.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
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

class FineTuneGearDialog(context: Context) : Dialog(context, R.style.myDialog) {

    private var listener: OnConfirmListener? = null
    private var bean: GearBean? = null
    private var hasMax: Boolean? = null
    /**
     * maxValue and minValue are the bounds that the plus/minus steps and confirm enforce. A
     * maxValue of 999999999 acts as "no upper limit" and hides the range hint.
     */
    private var maxValue: Int = 0
    private var minValue: Int = 0
    /**
     * Integer form of bean.maximum. It keeps its previous value, 0 at first, when bean.maximum is
     * null.
     */
    private var maximum: Int = 0
    /**
     * The value the plus and minus buttons step from. It is public and updated by the TextWatcher
     * on each numeric edit.
     */
    var gearValue = 1
    /**
     * This ±200 window around maximum is applied only at confirm time, for beans with isAfter set.
     */
    private var rangeValue = 200
    /**
     * This ±150 window around maximum becomes the hard bounds for role "1" when isAfter is false.
     * For example, maximum 1000 gives 850–1150.
     */
    private var rangeValue150 = 150

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_fine_tune_gear)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        val dm = context.resources.displayMetrics
        val params = findViewById<LinearLayout>(R.id.layout_dialog).layoutParams as LinearLayout.LayoutParams
        params.width = dm.widthPixels - PublicUtils.dip2px(context, 40f)
        findViewById<LinearLayout>(R.id.layout_dialog).layoutParams = params
        initData()
    }

    private fun initData() {
        bean?.let {
            findViewById<TextView>(R.id.tv_current_gear).text = it.gear
            findViewById<EditText>(R.id.et_gear).setText(it.gearValue)
            it.gearValue?.let {
                gearValue = it.toInt()
            }
            it.maximum?.let {
                maximum = it.toInt()
            }
            hasMax = SpUtils.getStringNotSp("current_account_role") == "1"
            // Only role "1" with isAfter false gets real bounds. Every other case uses
            // 0–999999999.
            if (hasMax == true) {
                if (it.isAfter) {
                    minValue = 0
                    maxValue = 999999999
                }else{
                    minValue = maximum - rangeValue150
                    maxValue = maximum + rangeValue150
                }
            }else{
                minValue = 0
                maxValue = 999999999
            }
            // The hint is hidden when the upper bound is the 999999999 sentinel, but its text is
            // still set because the confirm toast reuses it.
            findViewById<TextView>(R.id.tv_current_gear_value).visibility = if (maxValue == 999999999) { View.GONE }else{ View.VISIBLE }
            findViewById<TextView>(R.id.tv_current_gear_value).text= context.getString(R.string.transmission_settings_variable_speed_mode_fine_tune_the_current_gear_value) + "(" + minValue + "-" + maxValue + ")"

            if (hasMax == true) {
                if (it.isAfter) {
                    findViewById<TextView>(R.id.tv_current_gear_value).visibility = View.VISIBLE
                    // For role "1" with isAfter set, the hint instead shows maximum ±200 with the
                    // lower end clamped at 0. For example, maximum 150 shows "(0-350)", while
                    // minValue and maxValue stay 0–999999999.
                    findViewById<TextView>(R.id.tv_current_gear_value).text= context.getString(R.string.transmission_settings_variable_speed_mode_fine_tune_the_current_gear_value) +"(" + if ((maximum - rangeValue) >= 0){(maximum - rangeValue)}else{0} + "-" + (maximum + rangeValue) + ")"
                }
            }
        }
        //关闭
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { dismiss() }
        // 加号
        findViewById<ImageView>(R.id.btn_plus).setOnClickListener {
            findViewById<ImageView>(R.id.btn_plus).setImageResource(R.drawable.plus_gear_blue)
            findViewById<ImageView>(R.id.btn_reduce).setImageResource(R.drawable.reduce_gear_gray)
            // The step is skipped at the bound. Setting the text afterwards fires the TextWatcher,
            // which parses back the same value.
            if (gearValue < maxValue) {
                gearValue += 1
            }
            findViewById<EditText>(R.id.et_gear).setText(gearValue.toString())
        }
        // 减号
        findViewById<ImageView>(R.id.btn_reduce).setOnClickListener {
            findViewById<ImageView>(R.id.btn_plus).setImageResource(R.drawable.plus_gear_gray)
            findViewById<ImageView>(R.id.btn_reduce).setImageResource(R.drawable.reduce_gear_blue)
            if (gearValue > minValue) {
                gearValue -= 1
            }
            findViewById<EditText>(R.id.et_gear).setText(gearValue.toString())
        }
        // 左
        findViewById<ImageView>(R.id.dialog_fine_tune_gear_left).setOnClickListener {
            findViewById<ImageView>(R.id.dialog_fine_tune_gear_left).setImageResource(R.drawable.black_circle_blue_left_logo)
            findViewById<ImageView>(R.id.dialog_fine_tune_gear_right).setImageResource(R.drawable.black_circle_gray_right_logo)
            // Only highlights the left arrow and posts a reduce event. gearValue and the text
            // field are left unchanged.
            BusUtils.post(CommonEvent(CommonEvent.TRIMMING_GEAR_REDUCE, null))
        }
        // 右
        findViewById<ImageView>(R.id.dialog_fine_tune_gear_right).setOnClickListener {
            findViewById<ImageView>(R.id.dialog_fine_tune_gear_left).setImageResource(R.drawable.black_circle_gray_left_logo)
            findViewById<ImageView>(R.id.dialog_fine_tune_gear_right).setImageResource(R.drawable.black_circle_blue_right_logo)
            BusUtils.post(CommonEvent(CommonEvent.TRIMMING_GEAR_PLUS, null))
        }
        //确定
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.et_gear).text)) {
                when{
                    // A non-integer or out-of-range entry falls to the else branch, which toasts
                    // the hint text as the allowed range.
                    findViewById<EditText>(R.id.et_gear).text.toString().toIntOrNull()?.let { v -> minValue <= v && v <= maxValue } == true -> {
                        bean!!.let {
                            var b = true
                            // For isAfter beans, b records whether the value lies within maximum
                            // ±200. For example, maximum 1000 and input 1250 make b false.
                            if (it.isAfter) {
                                b = maximum - rangeValue <= findViewById<EditText>(R.id.et_gear).text.toString().toInt() && findViewById<EditText>(R.id.et_gear).text.toString().toInt() <= maximum + rangeValue
                            }
                            // hasMax is true only for role "1", so only that role is asked for
                            // approval. Other roles save values outside the window directly.
                            if (!b && hasMax != false) {
                                val promptDialog = PromptDialog(context)
                                promptDialog.setTitle(context.getString(R.string.public_module_hint))
                                promptDialog.setContent(context.getString(R.string.public_module_exceeds_the_system_limit))
                                promptDialog.isShowCancel(true)
                                promptDialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                                    override fun onConfirm() {
                                        bean?.let {
                                            // The text is read again when approval is given.
                                            // NEED_SAVE_RECORD is posted before the listener runs,
                                            // and cancel leaves the bean untouched.
                                            it.gearValue = findViewById<EditText>(R.id.et_gear).text.toString()
                                            BusUtils.post(CommonEvent(CommonEvent.NEED_SAVE_RECORD, null))
                                            listener?.onConfirm(it)
                                        }
                                    }

                                    override fun onCancel() {

                                    }
                                })

                                promptDialog.show()
                            } else {
                                // A value that stays within the window is written without posting
                                // NEED_SAVE_RECORD.
                                it.gearValue = findViewById<EditText>(R.id.et_gear).text.toString()
                                listener?.onConfirm(it)
                            }
                        }
                    }
                    else -> {
                        Kit.showErrorToast(findViewById<TextView>(R.id.tv_current_gear_value).text.toString())
                    }
                }

            } else {
                Kit.showErrorToast(context.getString(R.string.transmission_settings_variable_speed_mode_please_input_fine_tune_data))
            }
        }
        //恢复默认
        findViewById<TextView>(R.id.tv_restore).setOnClickListener {
            bean?.let {
                // Restore sets gearValue to the maximum as text and reports the bean without
                // refreshing the EditText or closing the dialog.
                it.gearValue = it.maximum.toString()
                listener?.onConfirm(it)
            }
        }
        //监听輸入框數據變化
        findViewById<EditText>(R.id.et_gear).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                try {
                    val result: String? = s?.toString()
                    // Empty or non-numeric text keeps the last gearValue, so plus and minus
                    // continue from it. The catch absorbs toInt failures such as digit strings
                    // beyond Int range.
                    if (!result.isNullOrEmpty() && PublicUtils.isNumber(result)) {
                        gearValue = result!!.toInt()
                    }
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        //帮助
        findViewById<ImageView>(R.id.iv_help).setOnClickListener {
            BusUtils.post(CommonEvent(CommonEvent.OPEN_HELP_PAGE, "Trimmer_gear"))
        }
    }

    fun setBean(gBean: GearBean) {
        bean = gBean
    }

    fun changeBean(gBean: GearBean) {
        // Calling initData again reapplies the bounds and the hint for the new bean. It relies on
        // the content view already being set.
        bean = gBean
        initData()
    }

    fun getBean(): GearBean {
        // Throws if no bean has been set.
        return bean!!
    }

    interface OnConfirmListener {
        fun onConfirm(data: GearBean)
    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

}
