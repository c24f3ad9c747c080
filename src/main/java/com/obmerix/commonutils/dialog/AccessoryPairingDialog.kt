/*
 * Shows a pairing prompt for one of three accessory slots, chosen by deviceType, where the user
 * types or scans a MAC address. Set deviceType, scanString and the listener before the dialog is
 * first shown, because onCreate reads them once while it builds the views. The title and logo come
 * from string and drawable resources. Names and icon URLs held in Configuration replace them when
 * those values are non-empty. Confirming checks the text and rejects a MAC already stored in any
 * of the three SpUtils slots; otherwise it hands the upper-cased MAC and deviceType to the
 * listener.
 */
package com.obmerix.commonutils.dialog

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

/**
 * The non-null assertion on context means a null argument throws NullPointerException before the
 * dialog exists.
 */
class AccessoryPairingDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmAccessoryListener? = null
    /**
     * Selects the slot: 0, 1 and 2 pick the texts and images below, and any other value leaves the
     * title and logo as the layout defines them. The value is also passed back in onConfirm.
     */
    var deviceType = 0
    /**
     * When non-empty, this text is put into the input field at the end of setup.
     */
    var scanString: String = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_accessory_pairing)
        // Back presses and outside touches do nothing, so the dialog closes only through the close
        // or scan buttons or a dismiss call from the listener.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
        val window = window
        window?.let {
            // Sizes the window to 18/20 of the screen width; for example, 1080 px gives 972 px.
            it.attributes.width = PublicUtils.getScreenWidth(context) * 18 / 20
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initData() {
        // If any step throws, the exception is printed and the steps after it are skipped.
        try {
            val textWatcher = object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence,
                                               start: Int,
                                               count: Int,
                                               after: Int) {
                }

                override fun onTextChanged(s: CharSequence,
                                           start: Int,
                                           before: Int,
                                           count: Int) {
                }

                // The field uses 10sp text while it is empty and 16sp once it holds text.
                override fun afterTextChanged(s: Editable) {
                    if (s.toString().isEmpty()) {
                        findViewById<EditText>(R.id.dialog_accessory_pairing_et).setTextSize(10F)
                    } else {
                        findViewById<EditText>(R.id.dialog_accessory_pairing_et).setTextSize(16F)
                    }
                }

            }
            // The watcher is attached before the scanString prefill at the end, so that prefill
            // also switches the field to the larger size.
            findViewById<EditText>(R.id.dialog_accessory_pairing_et).addTextChangedListener(textWatcher)
            when (deviceType) {
                0 -> {
                    findViewById<TextView>(R.id.dialog_accessory_pairing_title).text =
                        context.getString(R.string.transmission_settings_variable_speed_mode_forward_dialing) + context.getString(
                            R.string.transmission_settings_pair)
                    findViewById<ImageView>(R.id.dialog_accessory_pairing_device_logo).setImageResource(
                        R.drawable.eds_ox_head)
                    // Each Configuration value overrides the resource default only when it is
                    // non-empty; the Glide load replaces the drawable set just above.
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_FRONT)) {
                        Glide.with(context).load(
                            Configuration.CUR_DEVICE_ICON_FRONT)
                            .into(findViewById<ImageView>(R.id.dialog_accessory_pairing_device_logo))
                    }
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_FRONT)) {
                        findViewById<TextView>(R.id.dialog_accessory_pairing_title).text = Configuration.CUR_DEVICE_NAME_FRONT + context.getString(
                            R.string.transmission_settings_pair)
                    }
                }
                1 -> {
                    findViewById<TextView>(R.id.dialog_accessory_pairing_title).text =
                        context.getString(R.string.transmission_settings_left_thumb) + context.getString(
                            R.string.transmission_settings_pair)
                    findViewById<ImageView>(R.id.dialog_accessory_pairing_device_logo).setImageResource(
                        R.drawable.eds_ox_left)
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_LEFT)) {
                        Glide.with(context).load(
                            Configuration.CUR_DEVICE_ICON_LEFT)
                            .into(findViewById<ImageView>(R.id.dialog_accessory_pairing_device_logo))
                    }
                    if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_LEFT)) {
                        findViewById<TextView>(R.id.dialog_accessory_pairing_title).text = Configuration.CUR_DEVICE_NAME_LEFT + context.getString(
                            R.string.transmission_settings_pair)
                    }
                }
                2 -> {
                    findViewById<TextView>(R.id.dialog_accessory_pairing_title).text =
                        context.getString(R.string.transmission_settings_right_thumb) + context.getString(
                            R.string.transmission_settings_pair)
                    findViewById<ImageView>(R.id.dialog_accessory_pairing_device_logo).setImageResource(
                        R.drawable.eds_ox_right)
                    // For slot 2 the overrides depend on the stored current device: its JSON is
                    // parsed into a DeviceBean and DeviceUtil classifies its typeKey. If nothing
                    // is stored, the resource defaults stay.
                    val jsonStr = SpUtils.getStringNotSp("current_device")
                    if (!TextUtils.isEmpty(jsonStr)) {
                        val bean =
                            Gson().fromJson(jsonStr, DeviceBean::class.java)
                        bean?.let {
                            val type = DeviceUtil.checkGearsType(bean.typeKey)
                            when (type) {
                                // OXTwoBike takes the INSTRUCT icon and name; every other type
                                // takes the RIGHT ones.
                                TypeVo.GearsType.OXTwoBike -> {
                                    if (!TextUtils.isEmpty(
                                            Configuration.CUR_DEVICE_ICON_INSTRUCT)) {
                                        Glide.with(context).load(
                                            Configuration.CUR_DEVICE_ICON_INSTRUCT)
                                            .into(findViewById<ImageView>(R.id.dialog_accessory_pairing_device_logo))
                                    }
                                    if (!TextUtils.isEmpty(
                                            Configuration.CUR_DEVICE_NAME_INSTRUCT)) {
                                        findViewById<TextView>(R.id.dialog_accessory_pairing_title).text =
                                            Configuration.CUR_DEVICE_NAME_INSTRUCT+context.getString(
                                                R.string.transmission_settings_pair)
                                    }
                                }
                                else -> {
                                    if (!TextUtils.isEmpty(
                                            Configuration.CUR_DEVICE_ICON_RIGHT)) {
                                        Glide.with(context).load(
                                            Configuration.CUR_DEVICE_ICON_RIGHT)
                                            .into(findViewById<ImageView>(R.id.dialog_accessory_pairing_device_logo))
                                    }
                                    if (!TextUtils.isEmpty(
                                            Configuration.CUR_DEVICE_NAME_RIGHT)) {
                                        findViewById<TextView>(R.id.dialog_accessory_pairing_title).text =
                                            Configuration.CUR_DEVICE_NAME_RIGHT+context.getString(
                                                R.string.transmission_settings_pair)
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Close and scan both notify the listener and then dismiss; scan does not read the
            // input field.
            findViewById<LinearLayout>(R.id.dialog_accessory_pairing_close).setOnClickListener {
                listener?.onClose()
                dismiss()
            }
            findViewById<ImageView>(R.id.dialog_accessory_pairing_scan).setOnClickListener {
                listener?.onScan()
                dismiss()
            }
            // Confirm never dismisses the dialog itself; on success it only calls onConfirm, so
            // the listener decides when to close.
            findViewById<TextView>(R.id.dialog_accessory_pairing_confirm).setOnClickListener {
                var mac = findViewById<EditText>(R.id.dialog_accessory_pairing_et).text.toString()
                // Empty input and badly formatted input get the same toast.
                if (TextUtils.isEmpty(mac)) {
                    Kit.showSuccessToast(context.getString(R.string.transmission_settings_mac_not_right))
                } else {
                    if (PublicUtils.checkMacAddressFormat(mac)) {
                        //判断当前fxr set MAC是否相同
                        val macQ = SpUtils.getStringSp(SpUtils.SP_MAC_Q())
                        val macR = SpUtils.getStringSp(SpUtils.SP_MAC_R())
                        val macL = SpUtils.getStringSp(SpUtils.SP_MAC_L())

                        // Upper-casing both sides makes the comparison ignore case, and a slot
                        // with no stored value gives null, which never equals the input. The check
                        // covers all three slots, including the one being paired, so typing a
                        // slot's own stored MAC again is rejected as well.
                        if ((mac.uppercase() == macQ?.uppercase()) || (mac.uppercase() == macR?.uppercase()) || (mac.uppercase() == macL?.uppercase())) {
                            var name = ""
                            // When several slots hold the same MAC, the name reported follows the
                            // order Q, L, R. For example, input equal to macL but not to macQ puts
                            // the left-thumb string into the toast.
                            if (mac.uppercase() == macQ?.uppercase()) {
                                name = context.getString(R.string.transmission_settings_variable_speed_mode_forward_dialing)
                            } else if (mac.uppercase() == macL?.uppercase()) {
                                name = context.getString(R.string.transmission_settings_left_thumb)
                            } else if (mac.uppercase() == macR?.uppercase()) {
                                name = context.getString(R.string.transmission_settings_right_thumb)
                            }
                            Kit.showSuccessToast(String.format(context.getString(R.string.transmission_settings_mac_not_set_same), name))
                        } else {
                            // The MAC is passed upper-cased, so the listener gets the same form
                            // however it was typed.
                            listener?.onConfirm(mac.uppercase(), deviceType)
                        }
                    } else {
                        Kit.showSuccessToast(context.getString(R.string.transmission_settings_mac_not_right))
                    }
                }
            }
            // Filling the field from a scan result happens last, after the watcher is in place.
            if (!TextUtils.isEmpty(scanString)) {
                findViewById<EditText>(R.id.dialog_accessory_pairing_et).setText(scanString)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setOnConfirmListener(listener: OnConfirmAccessoryListener?) {
        this.listener = listener
    }

    /**
     * Same effect as assigning deviceType; it only counts if called before the dialog is first
     * shown.
     */
    fun setDeviceType1(deviceType: Int) {
        this.deviceType = deviceType
    }

    /**
     * Sets scanString; like deviceType, it is read only once, during onCreate.
     */
    fun setScanReturn(mac: String) {
        this.scanString = mac
    }

    /**
     * Callbacks for the three buttons; onConfirm gets the upper-cased MAC and the slot number.
     */
    interface OnConfirmAccessoryListener {
        fun onClose()
        fun onScan()
        fun onConfirm(mac: String, deviceType: Int)
    }
}
