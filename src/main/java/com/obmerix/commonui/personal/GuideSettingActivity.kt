/*
 * Shows a master guide toggle and per-guide toggles whose state lives in boolean flags stored
 * through SpUtils, one per EnumGuideWebKey name under the key built by SpUtils.GET_SP_NO_REMINDER.
 * A flag of true means that guide's reminder is turned off, so its icon shows logo_unselect.
 * initData reads every flag and repaints all icons and labels. Each click flips one or all flags
 * and then calls initData again, so the stored flags are the only state and the screen is rebuilt
 * from them every time.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.utils.SpUtils

class GuideSettingActivity : BaseActivity() {

  companion object {
    private const val TAG = "GuideSettingActivity"

    fun start(context: Context) {
      context.startActivity(Intent(context, GuideSettingActivity::class.java))
    }

  }

  override fun setLayoutViewId(): Int {
    return R.layout.activity_guide_setting
  }

  override fun initView() {
    baseTitleView.visibility = View.VISIBLE
    titleTv.text = getString(R.string.personal_center_use_guide)
  }

  /**
   * Called at startup and again after every click, so every icon is recomputed from storage rather
   * than patched individually.
   */
  override fun initData() {
    // The master icon is selected while at least one guide in the whole enum still has its
    // reminder on.
    if (getGuideAllState()) {
      findViewById<ImageView>(R.id.set_guide)?.setImageResource(R.drawable.logo_select)
    } else {
      findViewById<ImageView>(R.id.set_guide)?.setImageResource(R.drawable.logo_unselect)
    }
    setGuideState(findViewById(R.id.set_guide_bind), EnumGuideWebKey.Binding_instructions.name)
    setGuideState(findViewById(R.id.set_guide_speed), EnumGuideWebKey.Variable_speed_mode.name)
    setGuideState(findViewById(R.id.set_guide_wheel), EnumGuideWebKey.Flywheel_replacement.name)
    setGuideState(findViewById(R.id.set_guide_init), EnumGuideWebKey.Initial_calibration.name)
    setGuideState(findViewById(R.id.set_guide_upgradle), EnumGuideWebKey.Firmware_upgrade.name)
    setGuideState(findViewById(R.id.set_guide_threshold), EnumGuideWebKey.Threshold_setting.name)
    setGuideState(findViewById(R.id.set_guide_maintain), EnumGuideWebKey.After_sales.name)
    // The same hint text is appended to six of the labels; the binding row gets no label text
    // here.
    val hint = getString(R.string.public_module_hint)
    findViewById<TextView>(R.id.activity_guide_setting_name_speed).text =
      "${getString(R.string.public_module_transmission_debugging)}$hint"
    findViewById<TextView>(R.id.activity_guide_setting_name_wheel).text =
      "${getString(R.string.transmission_settings_replace_flywheel_lf_change_fl)}$hint"
    findViewById<TextView>(R.id.activity_guide_setting_name_threshold).text =
      "${getString(R.string.transmission_settings_threshold_setting_lf_fz_set)}$hint"
    findViewById<TextView>(R.id.activity_guide_setting_name_upgradle).text =
      "${getString(R.string.transmission_settings_firmware_upgrade_lf_gj_up)}$hint"
    findViewById<TextView>(R.id.activity_guide_setting_name_init).text =
      "${getString(R.string.transmission_settings_initial_calibration_lf_cs_jz)}$hint"
    findViewById<TextView>(R.id.activity_guide_setting_name_maintain).text =
      "${getString(R.string.transmission_settings_after_sales_maintenance_lf_sh_wx)}$hint"
  }

  /**
   * The mapping is inverted: a stored true (no reminder) shows logo_unselect, and false shows
   * logo_select. A null view is skipped by the safe calls.
   */
  private fun setGuideState(setGuideImageView: ImageView?, key: String) {
    if (SpUtils.getBooleanSp(SpUtils.GET_SP_NO_REMINDER(key))) {
      setGuideImageView?.setImageResource(R.drawable.logo_unselect)
    } else {
      setGuideImageView?.setImageResource(R.drawable.logo_select)
    }
  }

  /**
   * Writes the opposite of the stored flag. For example, a stored false becomes true, and the
   * repaint then shows that guide as unselected.
   */
  private fun updateGuideState(key: String) {
    if (SpUtils.getBooleanSp(SpUtils.GET_SP_NO_REMINDER(key))) {
      SpUtils.putSp(SpUtils.GET_SP_NO_REMINDER(key), false)
    } else {
      SpUtils.putSp(SpUtils.GET_SP_NO_REMINDER(key), true)
    }
    initData()
  }

  // true as soon as one guide still has its reminder enabled
  private fun getGuideAllState(): Boolean {
    var isCloseGuide = false
    for (key in EnumGuideWebKey.values()) {
      // The loop stops at the first guide whose flag is false, so later keys are not read.
      if (!SpUtils.getBooleanSp(SpUtils.GET_SP_NO_REMINDER(key.name))) {
        isCloseGuide = true
        break
      }
    }
    return isCloseGuide
  }

  /**
   * Writes the same value to every enum key, including any key that has no row on this screen.
   */
  private fun updateGuideAllState(isCloseGuide: Boolean) {
    EnumGuideWebKey.values().forEach {
      SpUtils.putSp(SpUtils.GET_SP_NO_REMINDER(it.name), isCloseGuide)
    }
  }

  override fun initListener() {
    // If any guide is still on, every flag is set to true, turning all reminders off. Otherwise
    // every flag is set to false. For example, with six guides off and one on, all seven become
    // off and the master icon switches to unselected.
    findViewById<ImageView>(R.id.set_guide).setOnClickListener {
      if (getGuideAllState()) {
        updateGuideAllState(true)
      } else {
        updateGuideAllState(false)
      }
      initData()
    }
    findViewById<ImageView>(R.id.set_guide_bind).setOnClickListener {
      updateGuideState(EnumGuideWebKey.Binding_instructions.name)
    }
    findViewById<ImageView>(R.id.set_guide_speed).setOnClickListener {
      updateGuideState(EnumGuideWebKey.Variable_speed_mode.name)
    }
    findViewById<ImageView>(R.id.set_guide_wheel).setOnClickListener {
      updateGuideState(EnumGuideWebKey.Flywheel_replacement.name)
    }
    findViewById<ImageView>(R.id.set_guide_init).setOnClickListener {
      updateGuideState(EnumGuideWebKey.Initial_calibration.name)
    }
    findViewById<ImageView>(R.id.set_guide_upgradle).setOnClickListener {
      updateGuideState(EnumGuideWebKey.Firmware_upgrade.name)
    }
    findViewById<ImageView>(R.id.set_guide_threshold).setOnClickListener {
      updateGuideState(EnumGuideWebKey.Threshold_setting.name)
    }
    findViewById<ImageView>(R.id.set_guide_maintain).setOnClickListener {
      updateGuideState(EnumGuideWebKey.After_sales.name)
    }
  }

  /**
   * Nothing is subscribed here; the override only satisfies BaseActivity.
   */
  override fun initSubscribe() {

  }

}
