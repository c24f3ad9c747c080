/*
 * Lets the user pick a threshold from 1 to 5 for a device and send it through BikeViewModel. The
 * device comes from a sticky DeviceListEvent, and its kit parts or type key decide whether the
 * front and back buttons are shown. Pressing a button sets the gear type (0 for back, 1 for
 * front), which picks the SpUtils key the starting value is read from. Plus and minus change the
 * value, and refreshUI redraws the number and dial. Confirm sends device, gear type and value. On
 * success the value is saved under the key for the returned type and the screen closes.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.GearSetResultBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.GuideWebActivity

import kotlinx.android.synthetic.main.activity_threshold_setting.*

import org.greenrobot.eventbus.Subscribe

class ThresholdSettingActivity : BaseActivity() {

    companion object {
        private const val TAG = "ThresholdSettingActivity"

        /**
         * Starts the screen with no extras, so the device can only arrive through the sticky
         * event.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, ThresholdSettingActivity::class.java))
        }
    }

    /**
     * Holds 0 for the back button or 1 for the front one. It picks the stored key to read and is
     * sent with the request.
     */
    private var currentGearType = 0
    private var deviceBean: DeviceBean? = null
    /**
     * The plus and minus handlers keep this between 1 and 5, but a stored value is shown as it was
     * read.
     */
    var threshold = 1
    /**
     * This is set only when the device has no kit parts.
     */
    var currentDeviceType = TypeVo.GearsType.MountainBike

    /**
     * Both view models are created lazily with the same factory, so neither exists until first
     * used.
     */
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(this)).get(CommonViewModel::class.java)
    }

    private val bikeViewModel: BikeViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(this)).get(BikeViewModel::class.java)
    }


    override fun setLayoutViewId(): Int {
        return R.layout.activity_threshold_setting
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_threshold_setting_lf_fz_set)
        btn_confirm.text = getString(R.string.public_module_zl_set_sure)
        setDeviceTypeView()
        GuideWebActivity.start(this, EnumGuideWebKey.Threshold_setting.name, getString(R.string.transmission_settings_threshold_setting_lf_fz_set))
    }

    /**
     * With a null deviceBean nothing changes and the buttons keep their layout visibility. A
     * non-empty kit list takes precedence over the type key: one part with shifterType "1" is
     * enough to show both buttons, and the labelled return skips the type check. Without kit
     * parts, only RoadBIke shows them.
     */
    private fun setDeviceTypeView() {
        // 套件中有 shifterType 为 "1" 的部件时显示公路车前后按钮
        deviceBean?.run run1@{
            if (this.kitBeanList!!.size > 0) {
                var isRoadBikeKit = false
                this.kitBeanList!!.forEach {
                    if (it.shifterType == "1") {
                        isRoadBikeKit = true
                    }
                }
                if (isRoadBikeKit) {
                    bth_road_bike_back.visibility = View.VISIBLE
                    bth_road_bike_front.visibility = View.VISIBLE
                } else {
                    bth_road_bike_back.visibility = View.GONE
                    bth_road_bike_front.visibility = View.GONE
                }
                return@run1
            }
            currentDeviceType = DeviceUtil.checkGearsType(this.typeKey)
            when (currentDeviceType) {
                TypeVo.GearsType.RoadBIke -> {
                    bth_road_bike_back.visibility = View.VISIBLE
                    bth_road_bike_front.visibility = View.VISIBLE
                }
                TypeVo.GearsType.RtoMBike -> {
                    bth_road_bike_back.visibility = View.GONE
                    bth_road_bike_front.visibility = View.GONE
                }
                else -> {
                    bth_road_bike_back.visibility = View.GONE
                    bth_road_bike_front.visibility = View.GONE
                }
            }
        }
    }

    /**
     * For example, type 1 reads "current_head_threshold" and falls back to 1 when nothing is
     * stored.
     */
    private fun refreshDeviceTypeData(type: Int) {
        currentGearType = type
        if (type ==1) {
            threshold = SpUtils.getIntNotSp("current_head_threshold", 1)
            refreshUI()
        } else {
            threshold = SpUtils.getIntNotSp("current_threshold", 1)
            refreshUI()
        }
    }

    override fun initData() {
        min_gear.text = ("1" + getString(R.string.transmission_settings_lf_gear_change_unit)) // 最小档位
        max_gear.text = ("5" + getString(R.string.transmission_settings_lf_gear_change_unit)) // 最大档位

        // The screen always starts on gear type 0 whichever button background the layout shows.
        refreshDeviceTypeData(0)
    }

    private fun refreshUI() {
        // Single digits get a leading zero, so 3 shows as "03" and 12 as "12".
        if (threshold.toString().length < 2) {
            tv_number.text = "0$threshold"
        } else {
            tv_number.text = "$threshold"
        }

        // 0 and 1 share the first dial image. Values outside 0 to 5 leave the previous image in
        // place.
        when (threshold) {
            0 -> {
                iv_meter.setImageResource(R.drawable.circle_one)
            }
            1 -> {
                iv_meter.setImageResource(R.drawable.circle_one)
            }
            2 -> {
                iv_meter.setImageResource(R.drawable.circle_two)
            }
            3 -> {
                iv_meter.setImageResource(R.drawable.circle_three)
            }
            4 -> {
                iv_meter.setImageResource(R.drawable.circle_four)
            }
            5 -> {
                iv_meter.setImageResource(R.drawable.circle_five)
            }
        }
    }

    override fun initListener() {
        bth_road_bike_front.setOnClickListener {
            bth_road_bike_front.setBackgroundResource(com.obmerix.map.R.drawable.btn_selected_bg)
            bth_road_bike_back.setBackgroundResource(com.obmerix.map.R.drawable.btn_unselecte_bg) // 公路车后轮
            refreshDeviceTypeData(1)
        }
        bth_road_bike_back.setOnClickListener {
            bth_road_bike_back.setBackgroundResource(com.obmerix.map.R.drawable.btn_selected_bg) // 公路车后轮
            bth_road_bike_front.setBackgroundResource(com.obmerix.map.R.drawable.btn_unselecte_bg)
            refreshDeviceTypeData(0)
        }

        fl_plus.setOnClickListener {
            // Both background images are swapped on every press, so at 5 the press only changes
            // the images.
            iv_plus_bg.setImageResource(R.drawable.reduce_btn_bg)
            iv_reduce_bg.setImageResource(R.drawable.plus_btn_bg)

            if (threshold < 5) {
                threshold += 1
                refreshUI()
            }
        }
        fl_reduce.setOnClickListener {
            iv_plus_bg.setImageResource(R.drawable.plus_btn_bg)
            iv_reduce_bg.setImageResource(R.drawable.reduce_btn_bg)

            if (threshold > 1) {
                threshold -= 1
                refreshUI()
            }
        }

        btn_confirm.setOnClickListener {
            // Without a device the press does nothing and no dialog opens.
            deviceBean?.run {
                RequestDialog.show(this@ThresholdSettingActivity)
                bikeViewModel.setProtectionThreshold(
                    this,
                    currentGearType,
                    threshold
                )
            }
        }
    }

    override fun initSubscribe() {
        // A null result is ignored. An error shows a toast, closes the dialog and keeps the screen
        // open.
        bikeViewModel.setProtectionThresholdResult.observe(this, androidx.lifecycle.Observer { result: MyResult<GearSetResultBean>? ->
            val myResult = result ?: return@Observer
            myResult.error?.let {
                Kit.showErrorToast(it)
                RequestDialog.dismiss(this)
            }
            myResult.success?.run {
                RequestDialog.dismiss(this@ThresholdSettingActivity)
                // The key comes from the type in the response, not from currentGearType, while the
                // saved value is the screen's current threshold.
                val key = if (this.type == 1) {
                    "current_head_threshold"
                } else {
                    "current_threshold"
                }
                SpUtils.putNotSp(key, this@ThresholdSettingActivity.threshold)
                finish()
            }
        })
    }

    /**
     * Because the subscription is sticky, an event posted before this activity registered is still
     * delivered. Only type 0 events with a non-null object are used, and that object is cast to
     * DeviceListResult.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        if (event.type == 0 && event.`object` != null) {
            deviceBean = (event.`object` as DeviceListResult).currentDeviceBean
            setDeviceTypeView()
        }
    }
}
