/*
 * Binds a device found by a typed MAC address through a chain of view model calls. Confirm starts
 * a nearby scan, and the scan observer looks up the matching address by MAC. The info observer
 * checks the device type and then starts the bind. On success the bind observer saves the device,
 * posts a refresh event and offers a naming screen. Each step only runs when the one before it
 * succeeds, and currentDevice carries the device between the info and bind steps.
 */
package com.obmerix.commonui.home

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ScrollView
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.BindSuccessDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import org.greenrobot.eventbus.Subscribe

class AddDeviceActivity : BaseActivity() {
    /**
     * Set only when the info result passes the type check; read by the bind observer and by
     * onBindSuccess.
     */
    private var currentDevice: DeviceBean? = null
    private var requestDialog: RequestDialog? = null
    /**
     * Lazy, so the view model is created on first use, with this activity passed to the factory as
     * its Context.
     */
    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(
            this, ViewModelFactory(this)
        )[DeviceViewModel::class.java]
    }
    /**
     * Compared exactly with scanned addresses, so case and separators must match what the scan
     * reports.
     */
    var inputMacAddress = ""
    override fun setLayoutViewId(): Int {
        return R.layout.activity_add_device
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        baseMenuView.visibility = View.VISIBLE
        menuImg.setImageResource(R.drawable.img_add_device_menu)
        titleTv.text =
            getString(R.string.front_page_add_device_lf_adddevice_title)
        requestDialog = RequestDialog(this, 0)
    }

    override fun initData() {
        val scrollView = findViewById<ScrollView>(R.id.main_scroll)
        PublicUtils.scrollViewSlidingConflict(this, scrollView)
    }

    override fun initListener() {
        baseMenuView.setOnClickListener {

        }
        findViewById<Button>(R.id.btn_find).setOnClickListener {
            NearbyDeviceActivity.start(this)
        }
        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            // Only an empty field is rejected; text that is only whitespace goes on to the scan.
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_mac).text)) {
                val msg =
                    getString(R.string.public_module_enter_mac_prompt)
                Kit.showErrorToast(msg)
            } else{
                inputMacAddress = findViewById<EditText>(R.id.et_mac).text.toString()
                requestDialog?.show()
                // The empty list is passed straight through; the outcome arrives in the
                // getNearbyDeviceList observer below.
                deviceViewModel.getNearbyDeviceList(this,arrayListOf())
            }

        }
    }

    override fun initSubscribe() {
        deviceViewModel.getNearbyDeviceList.observe(this) {
            if (it == null) return@observe
            val error = it.error
            // Errors show a toast and close the progress dialog, but the success branch is still
            // checked afterwards.
            if (error != null) {
                Kit.showErrorToast(error)
                requestDialog?.dismiss()
            }
            val success = it.success
            if (success!=null){
                // The dialog closes even when nothing matches; with no bindable entry whose
                // address equals the input, the flow stops with no message.
                requestDialog?.dismiss()
                if (success.bindableList.isNotEmpty()){
                    for (scanBean in success.bindableList){
                        if (scanBean.device?.address==inputMacAddress){
                            deviceViewModel.getInfoByMac(true,scanBean.device?.address ?:"")
                            break
                        }
                    }
                }
                if (!success.unknownList.isEmpty()){}
            }
        }
        deviceViewModel.getInfoResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            if (error != null) {
                Kit.showErrorToast(error)
            }
            val success = it.success
            if (success!=null){
                // Only device types that DeviceManager accepts go on to binding; all others get a
                // not-supported toast.
                val detailedDevice = DeviceManager.isTargetDevice(success.typeKey)
                if (detailedDevice) {
                    currentDevice = success
                    // The MAC falls back to an empty string, and the device name may be null.
                    deviceViewModel.bindDevice(currentDevice?.mac?:"","","",currentDevice?.name)
                } else {
                    Kit.showErrorToast(R.string.front_page_add_device_lf_device_no_suport)
                }
            }
        }
        deviceViewModel.bindDeviceResult.observe(this) {
            if (it == null) return@observe
            val error = it.error
            if (error != null) {
                // The failure dialog uses type 2, which onBindSuccess ignores, so closing it only
                // dismisses it.
                showBindSuccessDialog(
                    R.drawable.circle_no,
                    getString(R.string.front_page_add_device_lf_bind_fail),
                    getString(R.string.front_page_add_device_lf_bind_checkwps),
                    2
                )
                Kit.showErrorToast(error)
            }
            if (it.success!=null){
                // Both keys are written before REFRESH_DEVICE is posted.
                SpUtils.putNotSp("current_device_mac", currentDevice?.mac?:"")
                SpUtils.putNotSp("current_device", Gson().toJson(currentDevice,DeviceBean::class.java))
                    BusUtils.post(CommonEvent(CommonEvent.REFRESH_DEVICE, null))
                showBindSuccessDialog(
                    R.drawable.circle_yes,
                    getString(R.string.front_page_add_device_lf_bind_success),
                    getString(R.string.front_page_add_device_lf_bind_namedevice),
                    1
                )
            }
        }
    }


    /**
     * Confirm and close both call onBindSuccess with the same type, so closing the dialog acts the
     * same as confirming it.
     */
    private fun showBindSuccessDialog(img: Int, contentTv: String, btnTv: String, type: Int) {
        val dialog = BindSuccessDialog(this)
        dialog.setImg(img)
        dialog.setContextTv(contentTv)
        dialog.setBtnTv(btnTv)
        dialog.setOnConfirmListener(object : BindSuccessDialog.OnConfirmListener {
            override fun onConfirm() {
                onBindSuccess(type)
            }

            override fun onClose() {
                onBindSuccess(type)
            }
        })
        dialog.show()
    }

    private fun onBindSuccess(type: Int) {
        // Only type 1, the success dialog, leads on to naming the device, passing the stored
        // currentDevice.
        if (type == 1) {
            NameDeviceActivity.start(this, currentDevice, "", "", "")
        }
    }

    /**
     * Receives every CommonEvent from the bus; only FINISH_ACTIVITY closes the screen. The inner
     * call is the no-argument Activity.finish, not this overload.
     */
    @Subscribe
    fun finish(event: CommonEvent) {
        if (event.type == CommonEvent.FINISH_ACTIVITY) {
            finish()
        }
    }
    companion object{
        private const val TAG = "AddDeviceActivity"
        /**
         * No extras are passed; the screen starts with an empty MAC field.
         */
        fun start(context: Context) {
            val intent = Intent(context, AddDeviceActivity::class.java)
            context.startActivity(intent)
        }
    }
}
