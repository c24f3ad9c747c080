/*
 * Renders the transmission settings page: it draws the device image and shows or hides device rows
 * from the device JSON stored under "current_device", and routes row taps to other screens. Help
 * and after-sales open web pages straight away, while accessories, speed mode, device close,
 * firmware update and fault list first pass isConnectOrAdded, which reads the stored MAC and its
 * live connection. Each resume asks the view model for user info, and the observer stores a
 * non-empty role under "current_account_role", which UsePreferenceActivity later reads. Bus
 * registration in initView is paired with unregistration in onDestroy.
 */
package com.obmerix.commonui.set

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.personal.AccessoriesManagementActivity
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.WebActivity
import org.greenrobot.eventbus.Subscribe

class TransmissionSetFragment(
) : BaseFragment() {

    companion object {
        private const val TAG = "MainFragment"
    }

    /**
     * Built on first access, scoped to this fragment and given a factory that takes the host
     * activity; initSubscribe and onResume are the first users.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(requireActivity())
        ).get(PersonalViewModel::class.java)
    }

    override fun setLayoutViewId(): Int {
        return R.layout.fragment_transmission_set
    }

    /**
     * requireView throws when no view exists, so this relies on being called after the layout is
     * inflated; showHidden draws the device state for the first time here.
     */
    override fun initView() {
        BusUtils.register(this)
        val statusBar = requireView().findViewById<View>(R.id.status_bar_view)
        PublicUtils.setStatusBarView(activity!!, statusBar)

        showHidden()
    }

    override fun initListener() {
        requireView().findViewById<LinearLayout>(R.id.fragment_transmission_set_help).setOnClickListener {
            activity?.let { WebActivity.start(it,"help",getString(R.string.front_page_help_center_lf_helper)) }
        }
        requireView().findViewById<LinearLayout>(R.id.fragment_transmission_set_preference).setOnClickListener {
            UsePreferenceActivity.start(activity!!)
        }
        requireView().findViewById<LinearLayout>(R.id.first_accessories_layout).setOnClickListener {
            // Each device-specific screen opens only when isConnectOrAdded returns true; otherwise
            // that check has already shown a toast explaining why.
            if (isConnectOrAdded()) {
                AccessoriesManagementActivity.start(activity!!)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.speed_mode_layout).setOnClickListener {
            if (isConnectOrAdded()) {
                VariableSpeedModeActivity.start(activity!!)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.device_close_layout).setOnClickListener {
            if (isConnectOrAdded()) {
                DeviceCloseActivity.start(activity!!)
            }
        }
        //固件更新
        requireView().findViewById<LinearLayout>(R.id.firmware_update_layout).setOnClickListener {
            if (isConnectOrAdded()) {
                FirmwareUpdateListActivity.start(activity!!)
            }
        }
        requireView().findViewById<LinearLayout>(R.id.after_sale_layout).setOnClickListener {
            activity?.let {
                WebActivity.start(
                    it,
                    "After-sales_maintenance",
                    getString(R.string.transmission_settings_after_sales_maintenance_lf_sh_wx),
                    false
                )
            }
        }
        //故障列表
        requireView().findViewById<LinearLayout>(R.id.fault_list_layout).setOnClickListener {
            // The device is read from storage at tap time rather than cached, so a device switched
            // since the page was drawn is still used; if nothing is stored, Gson yields null and
            // no screen opens.
            if (isConnectOrAdded()) {
                val currentDevice = Gson().fromJson(
                    SpUtils.getStringNotSp("current_device"),
                    DeviceBean::class.java
                )
                currentDevice?.let { FaultListActivity.start(activity!!, it.id) }

            }
        }
    }

    override fun initSubscribe() {
        // Observed with the fragment as lifecycle owner. A result may carry both an error and a
        // success, and each is handled on its own. An empty role leaves any earlier stored role in
        // place.
        personalViewModel.getUserInfoResult.observe(this, Observer { result ->
            result?.let {
                if (it.error != null) {
                    Kit.showErrorToast(it.error!!)
                }
                it.success?.let {
                    try {
                        if (!TextUtils.isEmpty(it.role)) {
                            SpUtils.putNotSp("current_account_role", it.role)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
            }
        })
    }


    /**
     * Returns true only when a MAC is stored and DeviceManager reports it connected. For example,
     * a missing or empty MAC shows "no device added" and returns false, while a stored MAC that is
     * not connected shows "connect device first" and returns false.
     */
    private fun isConnectOrAdded(): Boolean {
        val currentMac = SpUtils.getStringNotSp("current_device_mac") ?: ""
        return if (TextUtils.isEmpty(currentMac)) {
            Kit.showErrorToast((getString(R.string.public_module_no_device_added_yet)))
            false
        } else {
            if (DeviceManager.isConnect(currentMac)) {
                true
            } else {
                Kit.showErrorToast(getString(R.string.public_module_connect_device_first))
                false
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }

    /**
     * Refreshes user info, and so the stored role, every time the fragment resumes.
     */
    override fun onResume() {
        super.onResume()
        personalViewModel.getUserInfo(false)
    }

    @Subscribe
    fun finish(event: CommonEvent) {
    }

    /**
     * Showing a hidden fragment through a transaction does not re-run initView, so the device view
     * is redrawn here to reflect any change made while hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            showHidden()
        }
    }

    /**
     * When no device JSON is stored, nothing is changed and the layout keeps its current image and
     * row visibility. The three listed gear types share one image and show the close and
     * accessories rows; any other type gets the logo and hides both rows.
     */
    private fun showHidden() {
        var bean = SpUtils.getStringNotSp("current_device")
        if (!TextUtils.isEmpty(bean)) {
            var currentDeviceBean = Gson().fromJson(bean, DeviceBean::class.java)
            currentDeviceBean?.let { currentDevice ->

                val gearsType = DeviceUtil.checkGearsType(currentDevice.typeKey)
                when (gearsType) {
                    TypeVo.GearsType.RoadBIke -> {

                        requireView().findViewById<ImageView>(R.id.iv_device)
                            .setImageResource(R.drawable.eds_ox_back)
                        requireView().findViewById<LinearLayout>(R.id.device_close_layout).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.first_accessories_layout).visibility =
                            View.VISIBLE
                    }
                    TypeVo.GearsType.RtoMBike -> {

                        requireView().findViewById<ImageView>(R.id.iv_device)
                            .setImageResource(R.drawable.eds_ox_back)
                        requireView().findViewById<LinearLayout>(R.id.device_close_layout).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.first_accessories_layout).visibility =
                            View.VISIBLE
                    }
                    TypeVo.GearsType.OXTwoBike -> {

                        requireView().findViewById<ImageView>(R.id.iv_device)
                            .setImageResource(R.drawable.eds_ox_back)
                        requireView().findViewById<LinearLayout>(R.id.device_close_layout).visibility =
                            View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.first_accessories_layout).visibility =
                            View.VISIBLE
                    }
                    else -> {
                        requireView().findViewById<ImageView>(R.id.iv_device)
                            .setImageResource(R.drawable.logo_center)
                        requireView().findViewById<LinearLayout>(R.id.device_close_layout).visibility =
                            View.GONE
                        requireView().findViewById<LinearLayout>(R.id.first_accessories_layout).visibility =
                            View.GONE
                    }
                }

                // These remote icons are loaded after the drawable above is set, so they replace
                // it once loaded.
                if (!TextUtils.isEmpty(currentDevice.icon)) {
                    Glide.with(activity!!).asBitmap()
                        .load(currentDevice.icon)
                        .into(requireView().findViewById<ImageView>(R.id.iv_device))
                }
                // Loaded into the same view after the device icon, so when both exist this request
                // is made last.
                if (currentDevice.typeVo != null && !TextUtils.isEmpty(currentDevice.typeVo!!.icon)) {
                    Glide.with(activity!!).asBitmap()
                        .load(currentDevice.typeVo!!.icon)
                        .into(requireView().findViewById<ImageView>(R.id.iv_device))
                }
            }
        }
    }

}
