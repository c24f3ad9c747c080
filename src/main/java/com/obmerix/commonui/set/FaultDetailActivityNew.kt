/*
 * Shows a fault's details, with every field passed in the starting intent, so no network request
 * is made. start writes six string extras, and init copies them into fields. initView builds the
 * row labels, and initData builds the DetailBean rows from those fields and hands them to the
 * adapter. initData therefore depends on init and initView having run first. The equipment-type
 * row follows the same selection rules as FaultDetailActivity.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.bean.DetailBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.CalendarUtils
import com.obmerix.commonutils.utils.DeviceUtil
import kotlinx.android.synthetic.main.activity_recycleview.*

class FaultDetailActivityNew : BaseActivity(){

    private var adapter: FaultDetailAdapter? = null

    private var titleArray: Array<String?>? = null

    override fun setLayoutViewId(): Int {
        return R.layout.activity_recycleview
    }

    override fun init() {
        // The elvis fallbacks keep every field non-null, using an empty string when an extra is
        // absent.
        deviceName = intent.getStringExtra("deviceName") ?: ""
        deviceCode = intent.getStringExtra("deviceCode") ?: ""
        faultTime = intent.getStringExtra("faultTime") ?: ""
        faultTips = intent.getStringExtra("faultTips") ?: ""
        address = intent.getStringExtra("address") ?: ""
        type = intent.getStringExtra("type") ?: ""
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_fault_list_gz_detail_title)
        titleArray = arrayOf(
                getString(R.string.front_page_device_name_gz_device_name),
                getString(R.string.transmission_settings_fault_list_gz_code),
                getString(R.string.transmission_settings_fault_list_gz_time),
                getString(R.string.transmission_settings_fault_list_fault_definition),
                getString(R.string.public_module_equipment_type)

        )
    }

    override fun initData() {
        main_rv.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        adapter = FaultDetailAdapter()
        main_rv.adapter = adapter
        list.clear()
        titleArray?.also { t ->
            list.add(DetailBean(t[0], deviceName))
            list.add(DetailBean(t[1], deviceCode))
            // faultTime is parsed with toInt before formatting, so it must hold a decimal integer;
            // an empty or non-numeric value makes toInt throw NumberFormatException.
            list.add(DetailBean(t[2], CalendarUtils.s2Date(faultTime.toInt(), "yyyy-MM-dd HH:mm:ss")))
            list.add(DetailBean(t[3], faultTips))
            // When type is empty, only the first four rows are shown.
            if(!TextUtils.isEmpty(type)){
                // For the three gear types listed, address "52" gives back-dialing and any other
                // value gives forward-dialing; every other gear type always gets back-dialing.
                when(DeviceUtil.checkGearsType(type)){
                    TypeVo.GearsType.RoadBIke, TypeVo.GearsType.OXTwoBike, TypeVo.GearsType.RtoMBike
                    ->{
                        val typeContent = if(address == "52"){
                            getString(R.string.transmission_settings_variable_speed_mode_back_dialing)
                        }else{
                            getString(R.string.transmission_settings_variable_speed_mode_forward_dialing)
                        }
                        list.add(DetailBean(t[4],typeContent))
                    }
                    else ->{
                        val typeContent = getString(R.string.transmission_settings_variable_speed_mode_back_dialing)
                        list.add(DetailBean(t[4],typeContent))
                    }
                }
            }
            adapter?.setList(list)
        }

    }

    override fun initSubscribe() {
    }

    private val deviceViewModel: DeviceViewModel by lazy {
        val factory= ViewModelFactory(this)
        ViewModelProvider(this, factory).get(DeviceViewModel::class.java)
    }

    // These keep their empty defaults until init fills them from the intent extras.
    private var deviceName = ""
    private var deviceCode = ""
    private var faultTime = ""
    private var faultTips = ""
    private var address = ""
    private var type = ""

    private val list = ArrayList<DetailBean>()

    companion object {
        private val TAG = "FaultDetailActivityNew"
        // Each value is stored as a string extra under a key equal to its parameter name, which
        // init reads back.
        fun start(context: Context, deviceName: String, deviceCode: String, faultTime: String, faultTips: String, address :String, type:String) {
            val intent = Intent(context, FaultDetailActivityNew::class.java)
            intent.putExtra("deviceName", deviceName)
            intent.putExtra("deviceCode", deviceCode)
            intent.putExtra("faultTime", faultTime)
            intent.putExtra("faultTips", faultTips)
            intent.putExtra("address", address)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }
    }
}
