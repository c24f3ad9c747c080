/*
 * Lets the user set the current device to share mode (shareMode "1") or lock mode ("0"). The
 * device is read from the "current_device" JSON in SpUtils. A tap first switches the icons, then
 * asks DeviceViewModel to save the mode and sets shareMode on the local copy. When the view model
 * reports a success of type Int, the updated device is written back as JSON and a success toast
 * shows. An error only shows an error toast, leaving the icons and the local copy as changed.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.SpUtils

class SetUseModeActivity : BaseActivity() {
    companion object{
        private const val TAG = "SetUseModeActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, SetUseModeActivity::class.java))
        }
    }
    var currentDevice:DeviceBean?=null
    /**
     * Created on first access, with this activity as owner for ViewModelProvider.
     */
    private val deviceViewModel: DeviceViewModel by lazy {
        ViewModelProvider(
            this@SetUseModeActivity,
            ViewModelFactory(this@SetUseModeActivity)
        ).get(DeviceViewModel::class.java)
    }
    override fun setLayoutViewId(): Int {
       return R.layout.activity_use_mode
    }

    override fun initView() {
        baseTitleView.visibility=View.VISIBLE
        titleTv.text=getString(R.string.transmission_settings_usage_mode)
    }

    override fun initData() {
        // With no stored JSON, currentDevice stays null and later taps only change the icons.
        var currentDeviceJson=SpUtils.getStringNotSp("current_device")
        if (!TextUtils.isEmpty(currentDeviceJson)){
            currentDevice=Gson().fromJson(currentDeviceJson,DeviceBean::class.java)
            LogUtils.d("RetrofitHttp","当前："+currentDevice!!.shareMode)
            currentDevice?.let {
                // Any shareMode other than "1", null included, shows lock mode.
                switchMode(if (it.shareMode.equals("1")) 1 else 0)
            }
        }

    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.use_mode_share_ll).setOnClickListener {
            switchMode(1)
            currentDevice?.let {
                deviceViewModel.setShareMode(it.id, "1")
                // Set before the request completes so that a later success stores the new mode.
                it.shareMode="1"
            }
        }
        findViewById<LinearLayout>(R.id.use_mode_lock_ll).setOnClickListener {
            switchMode(0)
            currentDevice?.let {
                deviceViewModel.setShareMode(it.id, "0")
                it.shareMode="0"
            }
        }
    }
    override fun initSubscribe() {
        // A null result is ignored; error and success are checked independently, so one result can
        // show both toasts.
        deviceViewModel.setShareModeResult.observe(this) {
            if (it == null) {
                return@observe
            }
            if (it.error != null) {
                Kit.showErrorToast(it.error!!)
            }
            // A success value that is not an Int saves nothing.
            if (it.success != null && it.success is Int) {
                if (currentDevice!=null){
                    SpUtils.putNotSp("current_device",Gson().toJson(currentDevice, DeviceBean::class.java))
                    Kit.showSuccessToast(getString(R.string.personal_center_set_up_set_info_success))
                }

            }

        }
    }


    /**
     * Mode 1 selects the share icon; any other value selects the lock icon.
     */
    private fun switchMode(mode:Int){
        if (mode==1){
            findViewById<ImageView>(R.id.use_mode_share_iv).setImageResource(com.obmerix.commonutils.R.drawable.bind_select)
            findViewById<ImageView>(R.id.use_mode_lock_iv).setImageResource(com.obmerix.commonutils.R.drawable.bind_unselect)
        }else{
            findViewById<ImageView>(R.id.use_mode_share_iv).setImageResource(com.obmerix.commonutils.R.drawable.bind_unselect)
            findViewById<ImageView>(R.id.use_mode_lock_iv).setImageResource(com.obmerix.commonutils.R.drawable.bind_select)
        }
    }
}
