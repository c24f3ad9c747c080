/*
 * Shows the usage preference screen with three rows: rear shift protection, free setting and use
 * mode. The device comes only from a sticky DeviceListEvent, which fills currentDevice and redraws
 * row visibility through updateViwe. Protection and free setting open only after the same
 * connected-device check used by the transmission settings fragment, while use mode opens without
 * one. Row visibility also depends on the account role that the fragment stores.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout
import com.obmerix.commonui.R
import com.obmerix.commonui.personal.RearShiftProtectActivity
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

class UsePreferenceActivity :
    BaseActivity() {
    companion object {
        private const val TAG = "UsePreferenceActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, UsePreferenceActivity::class.java))
        }
    }

    /**
     * Remains null until a type 0 DeviceListEvent arrives; while it is null, the free-setting row
     * does nothing after passing the connection check.
     */
    var currentDevice: DeviceBean? = null


    override fun setLayoutViewId(): Int {
        return R.layout.activity_use_preference
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_preferences)

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.activity_use_preference_protect).setOnClickListener {
            if (isConnectOrAdded()) {
                RearShiftProtectActivity.start(this)
            }
        }
        // The three listed gear types open the TX variant of free setting, and every other type
        // opens the default one.
        findViewById<LinearLayout>(R.id.free_setting_layout).setOnClickListener {
            if (isConnectOrAdded()) {
                currentDevice?.let {
                    val gearsType = DeviceUtil.checkGearsType(it.typeKey)
                    when(gearsType){
                        TypeVo.GearsType.RoadBIke->{
                            FreeSettingTXActivity.start(this)
                        }
                        TypeVo.GearsType.RtoMBike->{
                            FreeSettingTXActivity.start(this)
                        }
                        TypeVo.GearsType.OXTwoBike->{
                            FreeSettingTXActivity.start(this)
                        }
                        else->{
                            FreeSettingActivity.start(this)
                        }
                    }

                }

            }
        }

        findViewById<LinearLayout>(R.id.use_mode_layout).setOnClickListener {
            SetUseModeActivity.start(this)
        }

    }

    /**
     * Sticky, so EventBus also delivers the last posted event of this type when the subscriber
     * registers. Only type 0 events with a non-null object are used, and that object is cast to
     * DeviceListResult.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        if (event.type == 0) {
            if (event.`object` != null) {
                val deviceListResult = (event.`object`) as DeviceListResult
                currentDevice = deviceListResult.currentDeviceBean
                updateViwe()
            }
        }
    }

    /**
     * The use-mode row is visible only when a device is present and its isShowMode is true. When
     * the device has kits, the protection row is shown only if some kit has shifterType "1" and
     * the stored role is not "1". For example, kits of types "2" and "1" with role "0" show it.
     * This branch expects kitBeanList to be non-null whenever currentDevice is set.
     */
    private fun updateViwe() {
        currentDevice?.let {
            if(it.isShowMode){
                findViewById<LinearLayout>(R.id.use_mode_layout).visibility=View.VISIBLE
            }else{
                findViewById<LinearLayout>(R.id.use_mode_layout).visibility=View.GONE
            }
        }?: let {
            findViewById<LinearLayout>(R.id.use_mode_layout).visibility=View.GONE
        }
        if (currentDevice != null && currentDevice!!.kitBeanList!!.isNotEmpty()) {
            // Any matching kit sets the flag, and the loop visits every kit without stopping
            // early.
            var hasRearShift = false
            currentDevice!!.kitBeanList!!.forEach {
                if (it.shifterType == "1") {
                    hasRearShift = true
                }
            }
            if (hasRearShift) {
                // This role is the one stored by TransmissionSetFragment's user-info observer, and
                // role "1" always hides protection.
                if (SpUtils.getStringNotSp("current_account_role") == "1") {
                    findViewById<LinearLayout>(R.id.activity_use_preference_protect).visibility =
                        View.GONE
                } else {
                    findViewById<LinearLayout>(R.id.activity_use_preference_protect).visibility =
                        View.VISIBLE
                }
            } else {
                findViewById<LinearLayout>(R.id.activity_use_preference_protect).visibility =
                    View.GONE
            }

        } else {
            // Reached with no kits or with no device at all. Only RoadBIke can show protection
            // here, again unless the role is "1". A null device leaves the row unchanged.
            currentDevice?.let {
                val gearsType = DeviceUtil.checkGearsType(it.typeKey)
                when(gearsType){
                    TypeVo.GearsType.RoadBIke->{
                        if (SpUtils.getStringNotSp("current_account_role") == "1") {
                            findViewById<LinearLayout>(R.id.activity_use_preference_protect).visibility = View.GONE

                        }else {
                            findViewById<LinearLayout>(R.id.activity_use_preference_protect).visibility = View.VISIBLE
                        }

                    }
                    TypeVo.GearsType.RtoMBike->{
                        findViewById<LinearLayout>(R.id.activity_use_preference_protect).visibility = View.GONE
                    }
                    else->{
                        findViewById<LinearLayout>(R.id.activity_use_preference_protect).visibility =
                            View.GONE
                    }
                }


            }
        }
    }

    /**
     * Same check as in TransmissionSetFragment: it needs a stored, non-empty MAC that
     * DeviceManager reports connected, and otherwise it shows a toast and returns false.
     */
    private fun isConnectOrAdded(): Boolean {
        val currentMac = SpUtils.getStringNotSp("current_device_mac") ?: ""
        return if (TextUtils.isEmpty(currentMac)) {
            Kit.showErrorToast((getString(R.string.public_module_no_device_added_yet)))
            false
        } else {
            if (DeviceManager.isConnect(currentMac)) {
                true
            } else {
                Kit.showErrorToast(getString(R.string.public_module_connect_device_first))
                false
            }
        }
    }

}
