/*
 * Lets the user shut down the current device by sliding a toggle. The device arrives through a
 * sticky EventBus event, which stores it in deviceBean. A slide to value 1 sends the shutdown
 * through BikeViewModel and right away swaps the slider for the success view. The result LiveData
 * then dismisses the request dialog and, on error, brings the slider back so the user can try
 * again.
 */
package com.obmerix.commonui.set

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.view.slide.SlideToggleView
import kotlinx.android.synthetic.main.activity_device_close.*
import org.greenrobot.eventbus.Subscribe

class DeviceCloseActivity : BaseActivity(){

    private var deviceBean: DeviceBean? = null

    override fun setLayoutViewId(): Int = R.layout.activity_device_close

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.transmission_settings_device_shuts_down)
    }

    override fun initListener() {
        slideToggleView.setSlideToggleListener(object :SlideToggleView.SlideToggleListener{
            override fun onSlideListener(view: SlideToggleView, leftOrRight: Int) {
                // Only leftOrRight == 1 starts a shutdown; if no device bean has arrived yet, the
                // slide does nothing and the slider stays visible.
                if(leftOrRight==1){
                    deviceBean?.also {
                        bikeViewModel.shutdown(it)
                        // The views switch before the result comes back; the observer in
                        // initSubscribe switches them back if the response carries an error.
                        shut_down_successfully.visibility = View.VISIBLE
                        slideToggleView.visibility = View.GONE
                        device_close_right.visibility = View.GONE
                    }
                }
            }

            override fun onBlockPositionChanged(view: SlideToggleView, left: Int, total: Int, slide: Int) {

            }

        })
    }

    override fun initSubscribe() {
        // The request dialog is dismissed for every emission, whether it carries success, error or
        // null.
        bikeViewModel.shutdownResult.observe(this) {
            RequestDialog.dismiss(this)
            it?.apply {
                it.success?.also {
                    Kit.showSuccessToast("成功")
                }
                it.error?.also {
                    shut_down_successfully.visibility = View.GONE
                    slideToggleView.visibility = View.VISIBLE
                    device_close_right.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Because the subscription is sticky, the last posted DeviceListEvent is delivered when this
     * activity registers, so the device can be known even if the event was posted before the
     * screen opened.
     */
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        // Only type 0 events with a non-null payload are used, and that payload is cast to
        // DeviceListResult.
        if (event.type == 0 && event.`object` != null) {
            deviceBean = (event.`object` as DeviceListResult).currentDeviceBean
        }
    }

    private val bikeViewModel: BikeViewModel by lazy {
        val factory = CommonViewModelFactory(this)
        ViewModelProvider(this, factory).get(BikeViewModel::class.java)
    }
    companion object {
        private const val TAG = "DeviceCloseActivity"
        fun start(context: Context) {
            context.startActivity(Intent(context, DeviceCloseActivity::class.java))
        }
    }
}
