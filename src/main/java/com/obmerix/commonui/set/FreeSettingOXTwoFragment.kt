/*
 * Lets the user pick a key action for each of two finger keys and send the chosen order to a
 * device through BikeViewModel. Four order values are seeded from the stored "keyswitch" string
 * and edited in memory: devicePosition picks which key (1 or 2) the plus, reduce and loop buttons
 * act on. The target DeviceBean arrives through a sticky DeviceListEvent and may disable the
 * dialing controls. Confirm or one-click recovery sends the values, and a successful result writes
 * them back to "keyswitch" so the next initView starts from what the device accepted.
 */
package com.obmerix.commonui.set

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.soltavex.support.ble.core.ISession
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils

import org.greenrobot.eventbus.Subscribe

/**
 * type defaults to 2, the type FreeSettingTXActivity gives, so the framework has a no-argument
 * constructor to rebuild the fragment with after a rotation or a process restore.
 */
class FreeSettingOXTwoFragment constructor(val type: Int = 2) : BaseFragment() {

    /**
     * Stays null until getDeviceBean receives a type-0 event; until then initData, confirm and
     * recovery do nothing.
     */
    private var deviceBean: DeviceBean? = null

    var session: ISession? = null

    /**
     * Toggled by dialing_layout and cleared by the Q and H rows; it drives the visibility of
     * fragment_free_setting_ll_show.
     */
    var isShowSelectFront = false  //正转-下拉菜单是否显示
    /**
     * When true only the loop button is shown, otherwise plus and reduce are; the default false
     * starts on the back-dialing layout.
     */
    var isFront = false

    /**
     * The four values go out in the order ab, a, c, b, matching the character order of the stored
     * "keyswitch" string. Only order_a and order_b change through the buttons; order_ab and
     * order_c change only when loaded or reset.
     */
    private var order_ab = 0
    private var order_a = 2
    private var order_c = 0
    private var order_b = 1

    /**
     * Set only in initData's branch for a device with an empty kit list.
     */
    private var currentDeviceType: TypeVo.GearsType? = null  //当前设备类型
    /**
     * Valid range is 1 to 2, enforced by the left and right arrows; 1 edits order_a and 2 edits
     * order_b.
     */
    var devicePosition = 1  //当前设备索引


    /**
     * Scoped to this fragment; activity!! means the first access must happen while the fragment is
     * attached.
     */
    private val bikeViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(activity!!))
            .get(BikeViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_free_setting_tx
    }

    override fun initView() {
        // Registered here and unregistered in onDestroy, so sticky DeviceListEvents reach
        // getDeviceBean only in between.
        BusUtils.register(this)

        val keySwitchStr = SpUtils.getStringNotSp("keyswitch")
        if (keySwitchStr != null){
            // A string of any other length keeps the defaults 0, 2, 0, 1. Each character must be a
            // digit, since toInt throws on anything else; for example "0312" gives ab 0, a 3, c 1,
            // b 2.
            if (keySwitchStr.length == 4){
                order_ab = keySwitchStr.substring(0, 1).toInt()
                order_a = keySwitchStr.substring(1, 2).toInt()
                order_c = keySwitchStr.substring(2, 3).toInt()
                order_b = keySwitchStr.substring(3, 4).toInt()
            }
        }

        //设置UI
        initUI()
        // Runs after the values are loaded so the highlighted icon matches the stored choice for
        // the current position.
        setUI_AddReduceLoop()
        setUIFront()

    }

    /**
     * Also called from getDeviceBean each time a bean arrives, so it uses requireView and needs
     * the view to exist.
     */
    override fun initData() {
        deviceBean?.let { deviceBean ->
            if (deviceBean.kitBeanList!!.size > 0) {
                // True if any kit has shifterType "1"; if none does, the dialing drop-down is
                // disabled so its click listener no longer fires, and the down arrow is removed.
                var isHasTXBikeDisplay = false
                for (it in deviceBean.kitBeanList!!) {
                    if (it.shifterType == "1") {
                        isHasTXBikeDisplay = true
                    }
                }
                if (!isHasTXBikeDisplay) {
                    //隐藏按钮,拨档控制
                    requireView().findViewById<LinearLayout>(R.id.dialing_layout).isEnabled = false
                    requireView().findViewById<ImageView>(R.id.fragment_free_setting_tx_iv_down).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_prompt).text = String.format(getString(
                        R.string.transmission_settings_variable_speed_mode_set_ox_fingering_prompt), getString(
                        R.string.public_module_downward))
                }

            }else{
                // With no kits, the gears type from typeKey decides instead; only RtoMBike gets
                // the dialing controls disabled.
                val type = DeviceUtil.checkGearsType(deviceBean.typeKey)
                this.currentDeviceType = type
                if (type == TypeVo.GearsType.RtoMBike) {
                    //隐藏按钮,拨档控制
                    requireView().findViewById<LinearLayout>(R.id.dialing_layout).isEnabled = false
                    requireView().findViewById<ImageView>(R.id.fragment_free_setting_tx_iv_down).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_prompt).text = String.format(getString(
                        R.string.transmission_settings_variable_speed_mode_set_ox_fingering_prompt), getString(
                        R.string.public_module_downward))
                }
            }
        }
    }



    override fun initListener() {
        //一键恢复
        requireView().findViewById<Button>(R.id.btn_one_click_recovery).setOnClickListener {
            // Recovery restores the same defaults as the field initialisers, redraws, and sends
            // them at once without waiting for confirm; isFront is kept as it is.
            deviceBean?.let { deviceBean ->
                activity?.let { RequestDialog.show(it) }
                order_a = 2
                order_ab = 0
                order_c = 0
                order_b = 1
                //设置UI
                initUI()
                setUI_AddReduceLoop()
                setUIFront()
                bikeViewModel.switchFingerOrderOxTwo(deviceBean, order_ab, order_a, order_c, order_b)
            }
        }
        //确定
        requireView().findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            deviceBean?.let { deviceBean ->
                activity?.let { RequestDialog.show(it) }
                bikeViewModel.switchFingerOrderOxTwo(deviceBean, order_ab, order_a, order_c, order_b)
            }
        }
        //前进拨档下拉框
        requireView().findViewById<LinearLayout>(R.id.dialing_layout).setOnClickListener {
            // Flips the drop-down state; the panel is shown only while isShowSelectFront is true.
            isShowSelectFront = isShowSelectFront != true
            setUIFront()
            requireView().findViewById<LinearLayout>(R.id.fragment_free_setting_ll_show).visibility = if (isShowSelectFront != true) View.GONE else View.VISIBLE
        }
        //前进拨档显示Q
        requireView().findViewById<LinearLayout>(R.id.dialing_layout_show_q).setOnClickListener {
            // Picking Q or H sets the mode, redraws the buttons, then closes the drop-down.
            isFront = true
            setUIFront()
            isShowSelectFront = false
            requireView().findViewById<LinearLayout>(R.id.fragment_free_setting_ll_show).visibility = if (isShowSelectFront != true) View.GONE else View.VISIBLE
        }
        //后退拨档显示H
        requireView().findViewById<LinearLayout>(R.id.dialing_layout_show_h).setOnClickListener {
            isFront = false
            setUIFront()
            isShowSelectFront = false
            requireView().findViewById<LinearLayout>(R.id.fragment_free_setting_ll_show).visibility = if (isShowSelectFront != true) View.GONE else View.VISIBLE
        }

        //加
        requireView().findViewById<ImageView>(R.id.iv_plus).setOnClickListener {
            // Codes written for the current position: 2 plus, 1 reduce, 3 loop;
            // setUI_AddReduceLoop then highlights the matching icon.
            updateOrder(2)
            setUI_AddReduceLoop()
        }
        //减
        requireView().findViewById<ImageView>(R.id.iv_reduce).setOnClickListener {
            updateOrder(1)
            setUI_AddReduceLoop()
        }
        //循环
        requireView().findViewById<ImageView>(R.id.iv_loop).setOnClickListener {
            updateOrder(3)
            setUI_AddReduceLoop()
        }

        // 上一个设备
        requireView().findViewById<ImageView>(R.id.iv_left).setOnClickListener {
            // Stops at 1 and at 2; moving redraws the logo, prompt and highlight for the other key
            // but keeps both values.
            if (devicePosition > 1) {
                devicePosition--
                //设置UI
                initUI()
                setUI_AddReduceLoop()
            }
        }
        // 下一个设备
        requireView().findViewById<ImageView>(R.id.iv_right).setOnClickListener {
            if (devicePosition < 2) {
                devicePosition++
                //设置UI
                initUI()
                setUI_AddReduceLoop()
            }
        }
    }

    /**
     * The parameter shadows the order_b field, so the field is reached through this; a position
     * other than 1 or 2 changes nothing.
     */
    @Synchronized
    private fun updateOrder(order_b: Int) {
        when (devicePosition) {
            1 -> {
                this.order_a = order_b
            }
            2 -> {
                this.order_b = order_b
            }
        }
    }

    /**
     * 显示拨档指令
     */
    private fun setUIFront() {
        // Front mode offers only loop; back mode offers plus and reduce, so the visible set of
        // buttons depends only on isFront.
        if (isFront) {
            //显示正转按钮
            requireView().findViewById<ImageView>(R.id.fragment_free_setting_iv_q).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.fragment_free_setting_iv_h).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.tv_dialing).text = getString(R.string.transmission_settings_variable_speed_mode_forward_dialing)

            //只显示“循环”，不显示“加”“减”
            requireView().findViewById<ImageView>(R.id.iv_plus).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_reduce).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_loop).visibility = View.VISIBLE


        } else {
            //显示反转按钮
            requireView().findViewById<ImageView>(R.id.fragment_free_setting_iv_q).visibility = View.INVISIBLE
            requireView().findViewById<ImageView>(R.id.fragment_free_setting_iv_h).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.tv_dialing).text = getString(R.string.transmission_settings_variable_speed_mode_back_dialing)

            //显示“加”“减”，不显示“循环”
            requireView().findViewById<ImageView>(R.id.iv_plus).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_reduce).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_loop).visibility = View.GONE
        }
    }

    /**
     * 加减循环UI显示
     */
    private fun setUI_AddReduceLoop() {
        // Reads the value of the current key; a position outside 1 and 2 falls back to 1, which
        // highlights reduce. Example: at position 2, tapping plus sets order_b to 2, and this
        // shows the blue plus with gray reduce and loop.
        when (when (devicePosition) {
            1 -> { order_a }
            2 -> { order_b }
            else -> { 1 }
        }) {
            // 0 leaves all three gray; a value above 3 leaves the icons as they were.
            0 -> {
                requireView().findViewById<ImageView>(R.id.iv_plus).setImageResource(R.drawable.gray_circle_plus_logo)
                requireView().findViewById<ImageView>(R.id.iv_reduce).setImageResource(R.drawable.gray_circle_reduce_logo)
                requireView().findViewById<ImageView>(R.id.iv_loop).setImageResource(R.drawable.gray_circle_loop_logo)
            }
            1 -> {
                //减
                requireView().findViewById<ImageView>(R.id.iv_plus).setImageResource(R.drawable.gray_circle_plus_logo)
                requireView().findViewById<ImageView>(R.id.iv_reduce).setImageResource(R.drawable.blue_circle_reduce_logo)
                requireView().findViewById<ImageView>(R.id.iv_loop).setImageResource(R.drawable.gray_circle_loop_logo)
            }
            2 -> {
                //加
                requireView().findViewById<ImageView>(R.id.iv_plus).setImageResource(R.drawable.blue_circle_plus_logo)
                requireView().findViewById<ImageView>(R.id.iv_reduce).setImageResource(R.drawable.gray_circle_reduce_logo)
                requireView().findViewById<ImageView>(R.id.iv_loop).setImageResource(R.drawable.gray_circle_loop_logo)

            }
            3 -> {
                //循环
                requireView().findViewById<ImageView>(R.id.iv_plus).setImageResource(R.drawable.gray_circle_plus_logo)
                requireView().findViewById<ImageView>(R.id.iv_reduce).setImageResource(R.drawable.gray_circle_reduce_logo)
                requireView().findViewById<ImageView>(R.id.iv_loop).setImageResource(R.drawable.blue_circle_loop_logo)
            }
            else -> {
            }
        }
    }

    /**
     * 设置UI
     */
    private fun initUI() {
        // Exceptions from the view lookups are caught and printed so a redraw cannot crash the
        // click handlers.
        try {
            requireView().findViewById<ImageView>(R.id.iv_logo)?.let {
                when (devicePosition) {
                    // Position 1 shows the first finger logo and a prompt built with the downward
                    // text; position 2 uses the second logo and the upward text.
                    1 -> {
                        requireView().findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.ox_finger_logo_one)
                        requireView().findViewById<TextView>(R.id.tv_prompt).text = String.format(getString(
                            R.string.transmission_settings_variable_speed_mode_set_ox_fingering_prompt),getString(
                            R.string.public_module_downward))
                    }
                    2 -> {
                        requireView().findViewById<ImageView>(R.id.iv_logo).setImageResource(R.drawable.ox_finger_logo_two)
                        requireView().findViewById<TextView>(R.id.tv_prompt).text = String.format(getString(
                            R.string.transmission_settings_variable_speed_mode_set_ox_fingering_prompt),getString(R.string.public_module_upward))
                    }
                    else -> { }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun initSubscribe() {

        // Both branches dismiss the request dialog shown by confirm or recovery; a null result is
        // ignored.
        bikeViewModel.switchFingerOrder2Result.observe(this, Observer {
            if (it == null) return@Observer
            it.error?.let {
                Kit.showErrorToast(getString(R.string.public_module_unknown_error))
                activity?.let { RequestDialog.dismiss(it) }
            }
            it.success?.let {
                Kit.showSuccessToast(getString(R.string.public_module_operation_successful))
                activity?.let { RequestDialog.dismiss(it) }

                // Joins abKey, aKey, cKey and bKey in the same order initView parses; for example
                // keys 0, 2, 0, 1 store "0201". If any key is more than one character, the stored
                // string is not length four and initView keeps its defaults.
                var switchStr = ""
                switchStr += it.abKey
                switchStr += it.aKey
                switchStr += it.cKey
                switchStr += it.bKey
                SpUtils.putNotSp("keyswitch", switchStr)
            }
        })

    }


    /**
     * Sticky, so an event posted before registration is still delivered. Only type 0 is handled,
     * and its payload must be a DeviceListResult or the cast throws.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        if (event.type == 0) {
            event.`object`?.let {
                it as DeviceListResult

                this.deviceBean = it.currentDeviceBean
                initData()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()

        // Matches the register call in initView.
        BusUtils.unregister(this)
    }

    companion object {
        private const val TAG = "FreeSettingTXFragment"
    }
}
