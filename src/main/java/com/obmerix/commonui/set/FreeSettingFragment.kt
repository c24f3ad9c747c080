/*
 * Lets the user pick an order value, 0 or 1, for one of two positions (devicePosition 1 or 2) and
 * sends it to the current device through bikeViewModel.switchFingerOrder. Three fields carry the
 * state: deviceBean arrives through a sticky DeviceListEvent, order is seeded from the stored
 * "keyswitch" value or from device info, and devicePosition is set by the left and right arrows.
 * Every change ends in initUI, which redraws the logo, the prompt and the two icons from type,
 * devicePosition and order. A successful switch writes order back to "keyswitch", and initData
 * reads it on the next load.
 */
package com.obmerix.commonui.set

import android.text.TextUtils
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.soltavex.support.ble.core.ISession
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

/**
 * 手动自由变速模式
 *
 * type defaults to 1, the only type FreeSettingActivity shows, so the framework has a no-argument
 * constructor to rebuild the fragment with after a rotation or a process restore.
 */
class FreeSettingFragment(val type: Int = 1) : BaseFragment() {

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_free_setting
    }

    /**
     * Created on first use. The activity!! means the fragment must be attached by then.
     */
    private val bikeViewModel: BikeViewModel by lazy {
        ViewModelProvider(
            this,
            CommonViewModelFactory(activity!!)
        ).get(BikeViewModel::class.java)
    }
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(
            this,
            CommonViewModelFactory(activity!!)
        ).get(CommonViewModel::class.java)
    }
    var session: ISession? = null
    private var deviceBean: DeviceBean? = null
    private var order: Int? = 0

    /**
     * The same order value is drawn the other way round at each position, so the plus and reduce
     * handlers map to opposite orders depending on it.
     */
    var devicePosition: Int = 1//1上 2：下

    override fun initView() {
        // getDeviceBean is a sticky subscriber, so an event posted before this call can be
        // delivered as soon as the fragment registers. That in turn runs initData and initUI.
        BusUtils.register(this)
        initUI()
    }

    override fun initData() {
        val keyswitch = SpUtils.getStringNotSp("keyswitch")
        // A missing or empty stored value falls back to 0. A non-numeric value makes toInt throw.
        if (TextUtils.isEmpty(keyswitch)) order = 0 else order = keyswitch!!.toInt()
        initUI()
    }

    override fun initListener() {
        // Changes only local state and icons; nothing reaches the device until confirm. Plus gives
        // order 0 at position 1 and order 1 at position 2, which matches how initUI draws those
        // values.
        requireView().findViewById<ImageView>(R.id.iv_plus).setOnClickListener {
            when (devicePosition) {
                1 -> {
                    order = 0
                }
                2 -> {
                    order = 1
                }
            }
            //更新UI
            requireView().findViewById<ImageView>(R.id.iv_plus)
                .setImageResource(R.drawable.blue_circle_plus_logo)
            requireView().findViewById<ImageView>(R.id.iv_reduce)
                .setImageResource(R.drawable.gray_circle_reduce_logo)
        }

        requireView().findViewById<ImageView>(R.id.iv_reduce).setOnClickListener {
            when (devicePosition) {
                1 -> {
                    order = 1
                }
                2 -> {
                    order = 0
                }
            }
            //更新UI
            requireView().findViewById<ImageView>(R.id.iv_plus)
                .setImageResource(R.drawable.gray_circle_plus_logo)
            requireView().findViewById<ImageView>(R.id.iv_reduce)
                .setImageResource(R.drawable.blue_circle_reduce_logo)
        }

        // order is kept when the position changes, so the highlighted icon flips. For example,
        // order 0 highlights plus at position 1 and reduce at position 2.
        requireView().findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            devicePosition = 1
            initUI()
        }
        requireView().findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            devicePosition = 2
            initUI()
        }

        // Without a deviceBean the tap does nothing and shows no dialog. The dialog shown here is
        // closed by the switchFingerOrderResult observer on either outcome.
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            deviceBean?.let { deviceBean ->
                order?.let { order ->
                    activity?.let { RequestDialog.show(it) }
                    bikeViewModel.switchFingerOrder(deviceBean, order)
                }
            }
        }

        // Resets order to 0, redraws, and sends at once, with no confirm step.
        requireView().findViewById<Button>(R.id.btn_one_click_recovery).setOnClickListener {
            deviceBean?.let { deviceBean ->
                activity?.let { RequestDialog.show(it) }
                order = 0
                initUI()
                bikeViewModel.switchFingerOrder(deviceBean, order ?: 0)
            }

        }
    }

    /**
     * Can be reached from event callbacks as well as from lifecycle calls. requireView throws when
     * there is no view, and the catch turns that into a logged stack trace.
     */
    private fun initUI() {
        try {
            if (requireView().findViewById<ImageView>(R.id.iv_logo) != null) {
                // Only type 1 uses devicePosition and order. Types 2 and 3 just swap the logo.
                when (type) {
                    1 -> {
                        when (devicePosition) {
                            1 -> {
                                requireView().findViewById<ImageView>(R.id.iv_logo)
                                    .setImageResource(R.drawable.ox_finger_logo_one)
                                requireView().findViewById<TextView>(R.id.tv_prompt).text =
                                    String.format(
                                        getString(R.string.transmission_settings_variable_speed_mode_set_ox_fingering_prompt),
                                        getString(R.string.public_module_upward)
                                    )
                                // An order other than 0 or 1 leaves the icons as they were.
                                when (order) {
                                    0 -> {
                                        //更新UI
                                        requireView().findViewById<ImageView>(R.id.iv_plus)
                                            .setImageResource(R.drawable.blue_circle_plus_logo)
                                        requireView().findViewById<ImageView>(R.id.iv_reduce)
                                            .setImageResource(R.drawable.gray_circle_reduce_logo)
                                    }
                                    1 -> {
                                        //更新UI
                                        requireView().findViewById<ImageView>(R.id.iv_plus)
                                            .setImageResource(R.drawable.gray_circle_plus_logo)
                                        requireView().findViewById<ImageView>(R.id.iv_reduce)
                                            .setImageResource(R.drawable.blue_circle_reduce_logo)
                                    }
                                }
                            }
                            2 -> {
                                requireView().findViewById<ImageView>(R.id.iv_logo)
                                    .setImageResource(R.drawable.ox_finger_logo_two)
                                requireView().findViewById<TextView>(R.id.tv_prompt).text =
                                    String.format(
                                        getString(R.string.transmission_settings_variable_speed_mode_set_ox_fingering_prompt),
                                        getString(R.string.public_module_downward)
                                    )
                                when (order) {
                                    0 -> {
                                        requireView().findViewById<ImageView>(R.id.iv_plus)
                                            .setImageResource(R.drawable.gray_circle_plus_logo)
                                        requireView().findViewById<ImageView>(R.id.iv_reduce)
                                            .setImageResource(R.drawable.blue_circle_reduce_logo)
                                    }
                                    1 -> {
                                        //更新UI
                                        requireView().findViewById<ImageView>(R.id.iv_plus)
                                            .setImageResource(R.drawable.blue_circle_plus_logo)
                                        requireView().findViewById<ImageView>(R.id.iv_reduce)
                                            .setImageResource(R.drawable.gray_circle_reduce_logo)
                                    }
                                }
                            }
                        }
                    }
                    2 -> {
                        requireView().findViewById<ImageView>(R.id.iv_logo)
                            .setImageResource(R.drawable.left_tx_manual_transformer_logo)
                    }
                    3 -> {
                        requireView().findViewById<ImageView>(R.id.iv_logo)
                            .setImageResource(R.drawable.btn_logo)

                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initSubscribe() {

        // Device info overrides the locally chosen order with the device's keySwitch, then
        // redraws.
        commonViewModel.getDeviceAllInfoResult.observe(this, Observer {
            it ?: return@Observer
            it.error?.let { error ->
                Kit.showErrorToast(error)
            }
            it.success?.let { success ->
                order = success.keySwitch
                initUI()
            }
        })

        bikeViewModel.switchFingerOrderResult.observe(this, Observer { it ->
            it ?: return@Observer
            it.error?.let { error ->
                Kit.showErrorToast(error)
                activity?.let { activity -> RequestDialog.dismiss(activity) }
            }
            it.success?.let { success ->
                activity?.let { activity -> RequestDialog.dismiss(activity) }
                // Saves the order held when the response arrives, and initData later reads it
                // back.
                SpUtils.putNotSp("keyswitch", order.toString())
            }
        })
    }

    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        // Only type 0 events are handled. Their object must be a DeviceListResult, or the cast
        // throws.
        if (event.type == 0) {
            event.`object`?.let { result ->
                deviceBean = (result as DeviceListResult).currentDeviceBean
                // Re-reads the stored order and redraws now that a device is known.
                initData()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView, so the fragment stops getting events once
        // destroyed.
        BusUtils.unregister(this)
    }

    companion object {
        private const val TAG = "FreeSettingFragment"
    }


}
