/*
 * Shows a screen for setting the system screen brightness with two linked seek bars, both showing
 * brightness as a percentage of a 0–2047 scale. On opening, initView asks for the write-settings
 * permission on Android 6.0 and later, then reads the current system brightness and sets both bars
 * to it. When the user releases either bar, its percentage is turned back into a raw level and
 * written to Settings.System after manual brightness mode is forced. That value is also copied to
 * the other bar and to the percent label. After the system settings screen returns,
 * onActivityResult checks the permission again.
 */
package com.obmerix.commonui.personal

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.SeekBar
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.Kit
import kotlinx.android.synthetic.main.activity_back_light.*
import java.math.BigDecimal

class BackLightActivity : BaseActivity() {

    /**
     * Request code that links the launch of the write-settings screen in allowModifySettings to
     * the check in onActivityResult.
     */
    private val  REQUEST_CODE_WRITE_SETTINGS = 1000

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, BackLightActivity::class.java))
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_back_light
    }

    override fun initView() {
        // The prompt only applies from Android 6.0, where writing system settings needs a separate
        // grant from the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            allowModifySettings()
        }
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_set_up_system_set_light)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // SeekBar.min exists only from API 26, so on older versions the bar still starts at 0.
            seekbar.min = 1
        }
        seekbar.max = 100
        Log.e("BackLightActivity","首次获取当前亮度"+getScreenBrightness())
        // 系统亮度按 0-2047 换算为百分比
        seekbar_vertical.progress = (BigDecimal(getScreenBrightness().toDouble() )
                .divide(BigDecimal(2047.toDouble()), 2,4) .toDouble()*100).toInt()
        // Same value as the vertical bar: the level is divided by 2047 to two decimals with
        // rounding mode 4 (half-up) and scaled to 100, so a level of 1024 gives 0.50 and progress
        // 50.
        seekbar.progress = (BigDecimal(getScreenBrightness().toDouble() )
                .divide(BigDecimal(2047.toDouble()), 2,4) .toDouble()*100).toInt()

        tv_percent.text = seekbar.progress.toString()+"%"
    }

    /**
     * Divides using the decimal strings of the doubles with half-up rounding, so 1.0 and 3.0 at
     * scale 2 give 0.33; a negative scale throws IllegalArgumentException from require.
     */
    fun div(v1: Double, v2: Double, scale: Int): Double {
        require(scale >= 0) { "The scale must be a positive integer or zero" }
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toDouble()
    }

    override fun initData() {

    }

    override fun initListener() {
        seekbar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {

            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            // Brightness is written only when the drag ends, not on every progress change; for
            // example, progress 50 gives 0.5, and 2047 × 0.5 = 1023.5 is truncated to level 1023.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                var i=p0?.progress
                var a=i?.times(0.01)
                if (a != null) {
                    saveScreenBrightness((2047 * a).toInt())
                }
                if (i != null) {
                    // Setting progress from code does not trigger onStopTrackingTouch, so copying
                    // the value into the other bar does not write the setting a second time or
                    // start a loop.
                    seekbar_vertical.progress = i
                }
                Log.e("BackLightActivity","当前百分比"+a+"当前亮度"+getScreenBrightness())
                tv_percent.text = i.toString()+"%"
            }
        })

        seekbar_vertical.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(p0: SeekBar?, p1: Int, p2: Boolean) {

            }

            override fun onStartTrackingTouch(p0: SeekBar?) {

            }

            // Mirrors the horizontal bar's handler: it writes the level from this bar and copies
            // its progress to the other bar.
            override fun onStopTrackingTouch(p0: SeekBar?) {
                var i=p0?.progress
                var a=i?.times(0.01)
                if (a != null) {
                    saveScreenBrightness((2047 * a).toInt())
                }
                if (i != null) {
                    seekbar.progress = i
                }
                Log.e("BackLightActivity","当前百分比"+a+"当前亮度"+getScreenBrightness())
                tv_percent.text = i.toString()+"%"

            }
        })
    }


    // 获得系统当前的亮度值
    private fun getScreenBrightness(): Int {
        val contentResolver = contentResolver
        // Returns 125 when the brightness setting has no stored value.
        return Settings.System.getInt(
                contentResolver, Settings.System.SCREEN_BRIGHTNESS, 125)
    }

    // 将设置模式修正为手动模式
    private fun setScreenManualMode() {
        val contentResolver = contentResolver
        // Reading the mode without a default throws SettingNotFoundException when the setting is
        // absent, and putInt can throw without write permission; both are caught and only printed.
        try {
            // 关闭系统亮度自动调整模式
            val mode = Settings.System.getInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE)
            if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
            }
        } catch (e: Exception) {
            e.printStackTrace()

        }
    }

    // 保存当前亮度
    private fun saveScreenBrightness(bright: Int) {
        // Automatic mode is switched off first so that the value written next is used as a fixed
        // manual level.
        setScreenManualMode()
        try {
            Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS,
                    bright)
        } catch (e: SecurityException) {
            // Without the write-settings grant, putInt throws SecurityException, so nothing is
            // written and the user sees the refusal toast.
            e.printStackTrace()
            Kit.showToast(R.string.log_in_refuse_settings_prompt)
        }
    }

    private fun allowModifySettings() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.System.canWrite(this)) {
                // The dialog cannot be dismissed with back or an outside touch; refusing only
                // shows a toast, while accepting opens the system write-settings page for this
                // package.
                val builder = AlertDialog.Builder(this, android.R.style.Theme_Material_Light_Dialog_Alert)
                builder.setTitle(getString(R.string.personal_center_set_up_brightness_prompt))
                builder.setMessage(getString(R.string.front_page_bluetooth_connection_please_click_to_enable))
                builder.setNegativeButton(getString(R.string.public_module_refuse)) { _, _ ->
                    Kit.showToast(R.string.log_in_refuse_settings_prompt)
                }
                builder.setPositiveButton(getString(R.string.front_page_bluetooth_connection_to_open)) { _, _ ->
                    startActivityForResult(Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:$packageName")), REQUEST_CODE_WRITE_SETTINGS)
                }
                builder.setCancelable(false)
                builder.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The result code is ignored; canWrite is checked again instead, and a toast appears if
        // the permission is still denied.
        if (requestCode == REQUEST_CODE_WRITE_SETTINGS) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(applicationContext)) {
                    Kit.showToast(R.string.log_in_refuse_settings_prompt)
                }
            }
        }
    }

    override fun initSubscribe() {

    }

}
