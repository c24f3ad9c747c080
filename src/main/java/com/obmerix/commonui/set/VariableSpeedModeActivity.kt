/*
 * Shows the transmission-debugging menu screen, which links to the threshold, initial calibration,
 * flywheel, shift switching and gear fine-tuning settings screens. initView sets the title and at
 * once opens the matching guide web page on top of this screen. It then loads the stored current
 * device from SpUtils and hides the threshold row for one account role. initListener starts the
 * matching settings screen when a row is tapped; the view lookups in both methods need the layout
 * from setLayoutViewId to be inflated first.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.LinearLayout

import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.GuideWebActivity

class VariableSpeedModeActivity : BaseActivity() {

    companion object {
        private const val TAG = "VariableSpeedModeActivity"

        /**
         * 启动当前Activity
         * @param context Context
         */
        fun start(context: Context) {
            val intent = Intent(context, VariableSpeedModeActivity::class.java)
            context.startActivity(intent)
        }

    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_variable_speed_mode
    }

    /**
     * Filled from the JSON stored under "current_device"; stays null when nothing is stored.
     */
    var currentDevice: DeviceBean? = null

    override fun initView() {

        // 设置标题
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.public_module_transmission_debugging)


        // Runs on every initView, so the guide page opens over this screen each time it is
        // created, and the user returns here on back.
        GuideWebActivity.start(
            this, EnumGuideWebKey.Variable_speed_mode.name,
            getString(R.string.public_module_transmission_debugging)
        )


        // 获取当前设备
        val currentDeviceJson = SpUtils.getStringNotSp("current_device")
        // isEmpty is true for both null and "", so Gson only parses a stored value.
        if (!TextUtils.isEmpty(currentDeviceJson)) {
            currentDevice = Gson().fromJson(currentDeviceJson, DeviceBean::class.java)
        }

        // The role is compared as a string, so any value but "1", null included, leaves the
        // threshold row visible.
        val isPro = SpUtils.getStringNotSp("current_account_role") == "1"
        // 账号角色为 "1" 时隐藏阈值设置项
        findViewById<LinearLayout>(R.id.threshold_set_layout).visibility = if (isPro) View.GONE else View.VISIBLE
    }

    override fun initListener() {
        // The row is GONE for role "1", so this listener can only fire for the other roles.
        findViewById<LinearLayout>(R.id.threshold_set_layout).setOnClickListener {
            ThresholdSettingActivity.start(this)
        }

        findViewById<LinearLayout>(R.id.activity_variable_speed_mode_init).setOnClickListener {
            InitialCalibrationActivity.start(this)
        }

        findViewById<LinearLayout>(R.id.activity_variable_speed_mode_flywheel).setOnClickListener {
            ReplaceFlywheelActivity.start(this)
        }

        findViewById<LinearLayout>(R.id.shift_switching_layout).setOnClickListener {
            ShiftSwitchActivity.start(this)
        }

        findViewById<LinearLayout>(R.id.fine_tune_the_gear_layout).setOnClickListener {
            FineTuneGearActivity.start(this)
        }

    }

}
