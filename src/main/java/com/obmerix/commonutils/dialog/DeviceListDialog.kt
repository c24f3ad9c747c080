/*
 * Shows a non-cancelable dialog that lists DeviceBean entries in a vertical RecyclerView and
 * reports row actions through OnConfirmListener. Callers set the title and device list before the
 * dialog is first shown, because onCreate reads both once through initData. Later list changes go
 * through changeArrayDeviceBean, which needs the adapter built in onCreate. Tapping a row's change
 * icon stores that device in SpUtils and calls onChange, while its more icon passes the device to
 * onMenu.
 */
package com.obmerix.commonutils.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.google.gson.Gson
import com.obmerix.commonutils.R
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.SpUtils

class DeviceListDialog(context: Context?) : Dialog(context!!, R.style.myDialog) {
    private var listener: OnConfirmListener? = null
    private var titleTv: String? = null
    /**
     * Read once by initData; replacing it after onCreate does not refresh the rows unless
     * changeArrayDeviceBean is used.
     */
    private var arrayDeviceBean = ArrayList<DeviceBean>()
    /**
     * Created in initData, so it is uninitialized until the dialog's onCreate has run.
     */
    private lateinit var adapter: RemindersTimeAdapter
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_device_list)
        // Back presses and outside touches are ignored, so iv_close is the only way to close the
        // dialog from inside it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        initData()
    }

    private fun initData() {

        findViewById<RecyclerView>(R.id.device_list).layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.device_list).isNestedScrollingEnabled = false
        adapter = RemindersTimeAdapter()
        findViewById<RecyclerView>(R.id.device_list).adapter = adapter
        arrayDeviceBean.forEach {
            adapter.addData(it)
        }
        // Only these two child view ids are routed to the child click listener below.
        adapter.addChildClickViewIds(R.id.iv_change,R.id.iv_more)
        adapter.setOnItemChildClickListener { _, view, position ->
            val model: DeviceBean = adapter.getItem(position)
            when (view.id) {
                R.id.iv_change -> {
                    // The MAC and the whole device as JSON are saved before onChange fires, so a
                    // listener can read the new current device from SpUtils.
                    SpUtils.putNotSp("current_device_mac", model.mac)
                    SpUtils.putNotSp("current_device",Gson().toJson(model,DeviceBean::class.java))
                    listener?.onChange()
                }
                R.id.iv_more -> {
                    listener?.onMenu(model)
                }
            }
        }
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            dismiss()
        }
        // A null title leaves the layout's own text in place.
        if (titleTv != null) {
            findViewById<TextView>(R.id.title_tv).text = titleTv
        }

    }

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /**
     * Takes effect only if called before the dialog is first shown, since the text is applied in
     * initData.
     */
    fun setTitle(title: String) {
        titleTv = title
    }

    fun setArrayDeviceBean(array: ArrayList<DeviceBean>) {
        this.arrayDeviceBean = array
    }

    /**
     * Must be called after onCreate, since it uses the adapter; an empty list just leaves the rows
     * cleared.
     */
    fun changeArrayDeviceBean(array: ArrayList<DeviceBean>) {
        this.arrayDeviceBean = array
        adapter.data.clear()
        if (array.isNotEmpty()){
            arrayDeviceBean.forEach {
                adapter.addData(it)
            }
        }
        adapter.notifyDataSetChanged()
    }

    interface OnConfirmListener {
        fun onChange()
        fun onMenu(bean: DeviceBean)
    }

    inner class RemindersTimeAdapter : BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.adapter_device_item) {
        override fun convert(holder: BaseViewHolder, item: DeviceBean) {
            val ivLogo = holder.getView<ImageView>(R.id.iv_logo)
            // An empty icon URL falls back to a bundled image chosen by gear type; clearing Glide
            // first stops an earlier load on a reused row from replacing that image.
            if (!TextUtils.isEmpty(item.icon)){
                Glide.with(context).asBitmap().load(item.icon).into(ivLogo)
            }else{
                Glide.with(context).clear(ivLogo)
                if (DeviceUtil.checkGearsType(item.typeKey) == TypeVo.GearsType.RoadBIke) {
                    ivLogo.setImageResource(R.drawable.eds_ox_back)
                } else {
                    ivLogo.setImageResource(R.drawable.logo_center)
                }
            }
            // A type icon is loaded last, so when present it takes the place of the device icon or
            // the fallback image.
            if (item.typeVo != null){
                if (!TextUtils.isEmpty(item.typeVo!!.icon) && item.typeVo!!.icon != null){
                   Glide.with(context).asBitmap().load(item.typeVo!!.icon).into(ivLogo)
                }
            }
            holder.setText(R.id.tv_name,item.name ?:"").setText(R.id.tv_mac,item.mac ?: "")
        }

    }
}
