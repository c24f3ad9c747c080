/*
 * Lets the user choose, for each of three positions (A, AB, C), one of three shift actions, where
 * 1 lights the reduce icon, 2 the plus icon and 3 the loop icon, and sends the triple to the
 * device through BikeViewModel.switchFingerOrder2. The fields order_a, order_ab, order_c and
 * devicePosition are shared by all handlers: the buttons edit them, and initUI,
 * setUI_AddReduceLoop and setUIFront redraw from them. initView restores the triple from the saved
 * "keyswitch" string, and a sticky DeviceListEvent then supplies the device. A successful send
 * writes the triple back to that string in the same ab, a, c order.
 */
package com.obmerix.commonui.set

import android.view.View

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
import com.obmerix.commonutils.network.bean.TypeVo.GearsType
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.SpUtils

import kotlinx.android.synthetic.main.fragment_free_setting_tx.view.*

import org.greenrobot.eventbus.Subscribe

/**
 * type defaults to 2, the type FreeSettingTXActivity gives, so the framework has a no-argument
 * constructor to rebuild the fragment with after a rotation or a process restore.
 */
class FreeSettingTXFragment(val type: Int = 2) : BaseFragment() {
    companion object{
        private const val TAG = "FreeSettingTXFragment"
    }

    /**
     * Set only by getDeviceBean; while it is null, initData, reset and confirm do nothing.
     */
    private var deviceBean: DeviceBean? = null
    private var currentDeviceType: GearsType? = null
    /**
     * When true, setUIFront shows only the loop icon; when false, only plus and reduce.
     */
    var isFront = false//当前显示是否为前拨

    var isShowSelectFront =false//是否显示前拨列表
    var session: ISession? = null
    /**
     * These start values match the RoadBIke reset values and stay in place when no valid saved
     * string exists.
     */
    private var order_a: Int = 2
    private var order_ab:Int = 1
    private var order_c:Int = 3
    /**
     * Kept within 1..3 by iv_left and iv_right; it picks which order field updateOrder writes and
     * setUI_AddReduceLoop reads.
     */
    var devicePosition:Int =1//1：A，2：AB，3：C


    private val bikeViewModel: BikeViewModel by lazy {
        // Built on first use, which must happen while the fragment is attached, since activity!!
        // throws otherwise.
        ViewModelProvider(this, CommonViewModelFactory(activity!!)).get(
            BikeViewModel::class.java
        )
    }

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_free_setting_tx
    }

    override fun initView() {
        BusUtils.register(this)

        // The first character goes to order_ab, the second to order_a and the third to order_c,
        // matching the write in initSubscribe; "132" gives ab=1, a=3, c=2, and any other length
        // keeps the defaults.
        val s = SpUtils.getStringNotSp("keyswitch")
        if(s == null || s.length!=3){

        }else{
            order_ab= s.substring(0,1).toInt()
            order_a= s.substring(1,2).toInt()
            order_c= s.substring(2,3).toInt()
        }
        // All three calls redraw only from the current fields, so they are repeated after every
        // change.
        initUI()
        setUI_AddReduceLoop()
        setUIFront()

    }

    /**
     * Runs after each device event; a non-empty kit list decides by shifterType, an empty one by
     * gears type.
     */
    override fun initData() {
        deviceBean?.let {
            if(it.kitBeanList!!.size > 0) {
                // 没有变速类型为1的配件时，禁用拨片选择
                var isL = false
                for (i in it.kitBeanList!!) {
                    if (i.shifterType == "1") isL = true
                }

                // With no kit of shifterType "1", the front/back selector is disabled, its arrow
                // hidden and the prompt replaced.
                if (!isL) {
                    view!!.dialing_layout.isEnabled = false
                    view!!.fragment_free_setting_tx_iv_down.visibility = View.GONE
                    view!!.tv_prompt.text =
                        getString(R.string.transmission_settings_please_set_the_gx_manual_shift)
                            .replace("GX", "GeX")
                }
            }else{
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                when(currentDeviceType){
                    GearsType.RoadBIke->{
                    }
                    GearsType.RtoMBike-> {
                        view!!.dialing_layout.isEnabled = false
                        view!!.fragment_free_setting_tx_iv_down.visibility = View.GONE
                        view!!.tv_prompt.text =
                            getString(R.string.transmission_settings_please_set_the_gx_manual_shift)
                                .replace("GX", "GeX")
                    }
                    else -> {}
                }
            }
        }
    }

    override fun initListener() {
        // Shows the waiting dialog, resets the triple by gears type (RoadBIke 2/1/3, RtoMBike
        // 2/1/1), redraws and sends; a null or other type keeps the current triple but still sends
        // it.
        view!!.btn_one_click_recovery.setOnClickListener {
            deviceBean?.let {
                activity?.let { it1 -> RequestDialog.show(it1) }
                currentDeviceType = DeviceUtil.checkGearsType(it.typeKey)
                when (currentDeviceType) {
                    null -> {

                    }
                    GearsType.RoadBIke -> {
                        order_a=2
                        order_ab=1
                        order_c=3
                    }
                    GearsType.RtoMBike -> {
                        order_a=2
                        order_ab=1
                        order_c=1
                    }
                    else -> {}
                }
                initUI()
                setUI_AddReduceLoop()
                setUIFront()
                // Arguments go in ab, a, c order, the same order used for the saved string.
                bikeViewModel.switchFingerOrder2(it, order_ab, order_a, order_c)
            }
        }
        // Sends the current triple as is; the dialog is dismissed later by the observer in
        // initSubscribe.
        view!!.btn_confirm.setOnClickListener {
            deviceBean?.let {
                activity?.let { it1 -> RequestDialog.show(it1) }
                bikeViewModel.switchFingerOrder2(it, order_ab,order_a,order_c)
            }
        }

        // Toggles the front/back list open or closed.
        view!!.dialing_layout.setOnClickListener {
            if(isShowSelectFront){
                isShowSelectFront=false
            }else{
                isShowSelectFront=true
            }
            setUIFront()
            view!!.fragment_free_setting_ll_show.visibility=if(isShowSelectFront)View.VISIBLE else View.GONE
        }
        // Choosing front or back also closes the list.
        view!!.dialing_layout_show_q.setOnClickListener {
            isFront=true
            setUIFront()
            isShowSelectFront=false
            view!!.fragment_free_setting_ll_show.visibility=if(isShowSelectFront)View.VISIBLE else View.GONE
        }
        view!!.dialing_layout_show_h.setOnClickListener {
            isFront=false
            setUIFront()
            isShowSelectFront=false
            view!!.fragment_free_setting_ll_show.visibility=if(isShowSelectFront)View.VISIBLE else View.GONE


        }

        // Plus, reduce and loop write 2, 1 and 3 into the current position; at position 2, tapping
        // loop sets order_ab to 3 and turns the loop icon blue.
        view!!.iv_plus.setOnClickListener {
            updateOrder(2)
            setUI_AddReduceLoop()
        }
        view!!.iv_reduce.setOnClickListener {
            updateOrder(1)
            setUI_AddReduceLoop()
        }
        view!!.iv_loop.setOnClickListener {
            updateOrder(3)
            setUI_AddReduceLoop()
        }
        // Moving between positions only swaps the picture and shows that position's stored choice;
        // nothing is sent.
        view!!.iv_left.setOnClickListener {
            if(devicePosition>1){
                devicePosition--
                initUI()
                setUI_AddReduceLoop()

            }
        }
        view!!.iv_right.setOnClickListener {
            if(devicePosition<3){
                devicePosition++
                initUI()
                setUI_AddReduceLoop()

            }
        }



    }

    /**
     * 更新变速指定
     */
    @Synchronized
    private fun updateOrder(op:Int){
        // A position outside 1..3 changes nothing.
        when(devicePosition){
            1->{
                order_a=op
            }
            2->{
                order_ab=op
            }
            3->{
                order_c=op
            }
        }

    }

    /**
     * INVISIBLE keeps the unchosen indicator's space, while GONE removes the hidden action icons.
     * Switching sides never changes the order fields, so a stored 3 stays after switching to back
     * even though loop is hidden.
     */
    private fun setUIFront(){
        if(isFront){
            view!!.fragment_free_setting_iv_q.visibility=View.VISIBLE
            view!!.fragment_free_setting_iv_h.visibility=View.INVISIBLE
            view!!.tv_dialing.text=getString(R.string.transmission_settings_variable_speed_mode_forward_dialing)
            view!!.iv_plus.visibility=View.GONE
            view!!.iv_reduce.visibility=View.GONE
            view!!.iv_loop.visibility=View.VISIBLE
        }else{
            view!!.fragment_free_setting_iv_q.visibility=View.INVISIBLE
            view!!.fragment_free_setting_iv_h.visibility=View.VISIBLE
            view!!.tv_dialing.text=getString(R.string.transmission_settings_variable_speed_mode_back_dialing)
            view!!.iv_plus.visibility=View.VISIBLE
            view!!.iv_reduce.visibility=View.VISIBLE
            view!!.iv_loop.visibility=View.GONE
        }
    }

    private fun setUI_AddReduceLoop(){
        // An out-of-range position falls back to 1, which highlights reduce.
        val updateOrder:Int = when(devicePosition){
            1->{
                order_a
            }
            2->{
                order_ab
            }
            3->{
                order_c
            }
            else->{
                1
            }
        }
        // A value outside 1..3 leaves the icons as they were.
        when(updateOrder){
            1->{
                view!!.iv_plus.setImageResource(R.drawable.gray_circle_plus_logo)
                view!!.iv_reduce.setImageResource(R.drawable.blue_circle_reduce_logo)
                view!!.iv_loop.setImageResource(R.drawable.gray_circle_loop_logo)
            }
            2->{
                view!!.iv_plus.setImageResource(R.drawable.blue_circle_plus_logo)
                view!!.iv_reduce.setImageResource(R.drawable.gray_circle_reduce_logo)
                view!!.iv_loop.setImageResource(R.drawable.gray_circle_loop_logo)
            }
            3->{
                view!!.iv_plus.setImageResource(R.drawable.gray_circle_plus_logo)
                view!!.iv_reduce.setImageResource(R.drawable.gray_circle_reduce_logo)
                view!!.iv_loop.setImageResource(R.drawable.blue_circle_loop_logo)
            }
        }
    }


    private fun initUI(){
        // Any exception while drawing the picture is printed and swallowed.
        try {
            if(view!!.iv_logo!=null){
                when(devicePosition){
                    1->{
                        view!!.iv_logo.setImageResource(R.drawable.free_setting_a)
                    }
                    2->{
                        view!!.iv_logo.setImageResource(R.drawable.free_setting_ab)
                    }
                    3->{
                        view!!.iv_logo.setImageResource(R.drawable.free_setting_c)
                    }
                }
            }
        }catch (e:java.lang.Exception){
            e.printStackTrace()
        }
    }



    override fun initSubscribe() {
        // A null result is ignored. An error shows a generic error toast and a success shows a
        // success toast, and either one dismisses the dialog; if both are set, both branches run.
        bikeViewModel.switchFingerOrder2Result.observe(this, Observer {
            if (it == null) {
                return@Observer
            }
            it.error?.let { error ->
                Kit.showErrorToast(getString(R.string.public_module_unknown_error))
                activity?.let { it1 -> RequestDialog.dismiss(it1) }
            }
            it.success?.let { changeGearResult ->
                Kit.showSuccessToast(getString(R.string.public_module_operation_successful))

                activity?.let { it1 -> RequestDialog.dismiss(it1) }

                // 设置SP
                SpUtils.putNotSp("keyswitch",""+changeGearResult.abKey+changeGearResult.aKey+changeGearResult.cKey)

            }

        })

    }

    /**
     * Sticky, so an event posted before registration in initView is still delivered; only type 0
     * with a non-null object is accepted, and it is cast to DeviceListResult.
     */
    @Subscribe(sticky =true)
    fun getDeviceBean(event: DeviceListEvent){
        if(event.type==0 && event.getObject()!=null){
            deviceBean = (event.getObject() as DeviceListResult).currentDeviceBean
            initData()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in initView.
        BusUtils.unregister(this)
    }




}
