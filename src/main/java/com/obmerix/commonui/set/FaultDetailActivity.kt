/*
 * Shows the details of one fault, fetched by id, as a vertical list of title and content rows. The
 * id travels in the "id" intent extra written by start and read in init. initData sets up the
 * RecyclerView and requests the detail through DeviceViewModel. The observer in initSubscribe then
 * turns each successful response into four or five DetailBean rows, using the labels built in
 * initView, and passes them to the adapter.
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
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import kotlinx.android.synthetic.main.activity_recycleview.*

class FaultDetailActivity : BaseActivity(){

    private var adapter: FaultDetailAdapter? = null

    private var id: String? = null

    private var titleArray: Array<String?>? = null

    override fun setLayoutViewId(): Int {
        return R.layout.activity_recycleview
    }

    override fun init() {
        // This is null if the extra is missing; initData then makes no request and the list stays
        // empty.
        id = intent.getStringExtra("id")
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_fault_list_gz_detail_title)
        // The labels are read by position (0 name, 1 code, 2 time, 3 definition, 4 equipment
        // type), and the observer depends on this order.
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
        id?.also {
            deviceViewModel.getFaultDetail(it)
        }
    }

    override fun initSubscribe() {
        deviceViewModel.getFaultDetailResult.observe(this){
            it?.apply {
                error?.also {
                    Kit.showErrorToast(it)
                }
                success?.also {
                    // Clearing first stops a repeated response from adding duplicate rows.
                    list.clear()
                    // If titleArray has not been built, no rows are added and the adapter is not
                    // updated.
                    titleArray?.also {t ->
                        list.add(DetailBean(t[0], it.lockName))
                        list.add(DetailBean(t[1], it.code))
                        // addDate is rendered in the pattern year-month-day hour:minute:second.
                        list.add(DetailBean(t[2],CalendarUtils.s2Date(it.addDate, "yyyy-MM-dd HH:mm:ss")))
                        // The Chinese text is used only when the current language is "zh"; every
                        // other language gets the English text.
                        val content = if(PublicUtils.getCurrentLanguage() == "zh"){
                            it.zh
                        }else{
                            it.en
                        }
                        list.add(DetailBean(t[3],content))
                        // The equipment-type row is added only for a non-empty type, so the list
                        // otherwise has four rows.
                        if(!TextUtils.isEmpty(it.type)){
                            // For the three gear types listed, an address of "52" selects the
                            // back-dialing label and any other address selects forward-dialing;
                            // every other gear type always gets back-dialing.
                            when(DeviceUtil.checkGearsType(it.type)){
                                TypeVo.GearsType.RoadBIke, TypeVo.GearsType.OXTwoBike, TypeVo.GearsType.RtoMBike
                                ->{
                                    val typeContent = if(it.address == "52"){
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
            }
        }
    }

    private val deviceViewModel: DeviceViewModel by lazy {
        val factory= ViewModelFactory(this)
        ViewModelProvider(this, factory).get(DeviceViewModel::class.java)
    }

    // The rows are owned by this activity, rebuilt on each successful response and handed to the
    // adapter.
    private val list = ArrayList<DetailBean>()

    companion object {
        private val TAG = "FaultDetailActivity"
        fun start(context: Context, id: String) {
            val intent = Intent(context, FaultDetailActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
