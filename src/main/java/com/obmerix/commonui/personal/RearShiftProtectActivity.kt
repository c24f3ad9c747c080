/*
 * Shows the rear derailleur shift protection setting for the current device and lets the user
 * toggle it. The device arrives through a sticky DeviceListEvent, and getData then asks
 * BikeViewModel to read the setting. The backSettingResult observer stores the reported value in
 * isProtect, redraws the icon and copies it into Configuration.CUR_DEVICE_BACK_PROTECT. Tapping
 * the icon calls the two-argument backSetting with the opposite value, and the
 * setBackSettingResult observer then toggles isProtect itself. Until a device is known, taps and
 * reads do nothing.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.Kit
import org.greenrobot.eventbus.Subscribe

class RearShiftProtectActivity : BaseActivity() {
    companion object {
        private const val TAG = "RearShiftProtectActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, RearShiftProtectActivity::class.java))
        }
    }

    /**
     * Stays null until a type 0 DeviceListEvent with a payload arrives; the click handler and
     * getData skip silently while it is null.
     */
    var deviceBean: DeviceBean? = null

    private val bikeViewModel: BikeViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(this)).get(BikeViewModel::class.java)
    }

    override fun setLayoutViewId() = R.layout.activity_rear_shift_protect

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text =
            getString(R.string.transmission_settings_rear_derailleur_shift_protection)
    }

    /**
     * Starts true, so the first tap sends false unless a read result has already replaced it.
     */
    var isProtect = true

    override fun initListener() {
        findViewById<ImageView>(R.id.activity_rear_shift_protect_iv).setOnClickListener {
            deviceBean?.let {
                // Sends the negation of the shown state, for example true shown sends false; the
                // icon only changes once a write result comes back.
                bikeViewModel.backSetting(it, !isProtect)
            }
        }
    }

    override fun initSubscribe() {
        bikeViewModel.backSettingResult.observe(this, Observer<MyResult<Boolean>> {
            if (it == null) {
                return@Observer
            }

            if (it.success != null) {
                // Takes the device's reported value as is, unlike the write observer below, which
                // toggles.
                isProtect = it.success!!
                updateState()
                Configuration.CUR_DEVICE_BACK_PROTECT = isProtect
            }

            if (it.error != null) {
                Kit.showErrorToast(it.error!!)
            }
        })

        bikeViewModel.setBackSettingResult.observe(this, Observer<MyResult<Boolean>> {
            if (it == null) {
                return@Observer
            }

            // A successful write flips the local state
            if (it.success != null) {
                isProtect = !isProtect
                updateState()
                Configuration.CUR_DEVICE_BACK_PROTECT = isProtect
            }

            if (it.error != null) {
                // The error carried by the result is not shown here; a generic unknown-error
                // string is used instead.
                Kit.showErrorToast(getString(R.string.public_module_unknown_error))
            }
        })
    }

    override fun initData() {
    }

    /**
     * The answer is not returned; it arrives later through the backSettingResult observer.
     */
    fun getData() {
        deviceBean?.let {
            bikeViewModel.backSetting(it)
        }
    }

    /**
     * logo_select stands for protection on and logo_unselect for off; the view is looked up again
     * on every call.
     */
    fun updateState() {
        if (isProtect){
            findViewById<ImageView>(R.id.activity_rear_shift_protect_iv).setImageResource(R.drawable.logo_select)
        }else{
            findViewById<ImageView>(R.id.activity_rear_shift_protect_iv).setImageResource(R.drawable.logo_unselect)
        }
    }

    /**
     * Because it is sticky, a DeviceListEvent posted before this subscriber registered is still
     * delivered when it registers.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        // The cast assumes that a type 0 event carries a DeviceListResult; other types and null
        // payloads are ignored.
        if (event.type == 0 && event.`object` != null) {
            deviceBean = (event.`object` as DeviceListResult).currentDeviceBean
            getData()
        }
    }
}
