/*
 * Lets the user rename a device and submits the new name together with the lock type, color and
 * parent id the screen was started with. start packs these into intent extras, and init reads them
 * back. initView then fills the name field and logo from the DeviceBean. The confirm button sends
 * the trimmed name to DeviceViewModel.modifyDeviceInfo. initSubscribe handles the outcome: an
 * error shows a toast, while success posts finish and refresh events and closes the screen.
 */
package com.obmerix.commonui.home

import android.content.Context
import android.content.Intent
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.Kit
import java.io.Serializable

class NameDeviceActivity : BaseActivity() {

    companion object {
        private const val TAG = "SetDeviceNameActivity"

        fun start(
            context: Context,
            deviceBean: DeviceBean?,
            lockType: String,
            lockColor: String,
            parentId: String
        ) {
            val intent = Intent(context, NameDeviceActivity::class.java)
            // The cast picks the Serializable overload of putExtra. init reads the value back with
            // getSerializableExtra under the same key.
            intent.putExtra("deviceBean", deviceBean as Serializable?)
            intent.putExtra("lockType", lockType)
            intent.putExtra("lockColor", lockColor)
            intent.putExtra("parentId", parentId)
            context.startActivity(intent)
        }
    }

    private var deviceBean: DeviceBean? = null
    /**
     * The view model is created on first use, with a ViewModelFactory built from this activity.
     */
    private val vehicleViewModel: DeviceViewModel by lazy {
        ViewModelProvider(
            this,
            ViewModelFactory(this)
        ).get(DeviceViewModel::class.java)
    }

    private var lockType = ""
    private var lockColor = ""
    private var parentId = ""

    override fun setLayoutViewId(): Int {
        return R.layout.activity_name_device
    }

    override fun init() {
        deviceBean = intent.getSerializableExtra("deviceBean") as DeviceBean?
        lockType = intent.getStringExtra("lockType") ?: ""
        lockColor = intent.getStringExtra("lockColor") ?: ""
        parentId = intent.getStringExtra("parentId") ?: ""
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        // deviceBean may be absent here; the name field is then left empty.
        findViewById<EditText>(R.id.et_mac).setText(deviceBean?.nameAlias ?: "")
        deviceBean?.apply {
            findViewById<ImageView>(R.id.activity_name_device_logo).apply {
                // The type icon from DeviceManager is set first. When exist is true and lock is
                // present, Glide then loads lock.icon into the view with the same id on top of it.
                setImageResource(
                    DeviceManager.getDeviceIcon(
                        typeKey ?: ""
                    )
                )
                if (exist) {
                    lock?.apply {
                        Glide.with(this@NameDeviceActivity).asBitmap()
                            .load(icon)
                            .into(findViewById(R.id.activity_name_device_logo))
                    }
                }
            }
        }
    }

    override fun initData() {
        // The title is set only when a DeviceBean was passed in.
        deviceBean?.apply {
            titleTv.text = getString(R.string.front_page_add_device_lf_device_name)
        }
    }


    override fun initListener() {

        findViewById<Button>(R.id.btn_confirm).setOnClickListener {
            val text = findViewById<EditText>(R.id.et_mac).text.toString().trim()
            // The text is trimmed first, so input made only of spaces is rejected like empty
            // input.
            if (TextUtils.isEmpty(text)) {
                Kit.showErrorToast(R.string.front_page_add_device_lf_device_name_holder)
            } else {
                // A missing mac is sent as an empty string, and the last four arguments are always
                // empty.
                vehicleViewModel.modifyDeviceInfo(deviceBean?.mac ?: "", text, lockType, lockColor, parentId, "", "", "", "")
            }
        }
        findViewById<EditText>(R.id.et_mac).inputType = InputType.TYPE_CLASS_TEXT
        // The length filter caps input at 10 characters. For example, pasting 12 characters keeps
        // only the first 10.
        val maxLength = 10
        val fArray = arrayOfNulls<InputFilter>(1)
        fArray[0] = InputFilter.LengthFilter(maxLength)
        findViewById<EditText>(R.id.et_mac).filters = fArray
    }

    override fun initSubscribe() {
        vehicleViewModel.modifyDeviceInfoResult.observe(this, Observer { result ->
            result ?: return@Observer
            // error and success are checked separately, so a result that carries both shows the
            // error toast and still finishes.
            result.error?.let {
                Kit.showErrorToast(it)
            }
            result.success?.let {
                Kit.showSuccessToast(getString(R.string.front_page_device_name_name_success))
                // Both events are posted before finish(), and what they trigger depends on their
                // subscribers.
                BusUtils.post(CommonEvent(CommonEvent.FINISH_ACTIVITY, null))
                BusUtils.post(CommonEvent(CommonEvent.REFRESH_DEVICE, null))
                finish()
            }
        })
    }
}
