/*
 * Fills one list row per scan result with an icon, name, MAC address, signal strength and an icon
 * for the signal level. When the result is linked to an existing lock record, the lock's name and
 * icon replace the scanned ones.
 */
package com.obmerix.commonui.home

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.ScanBean
import com.obmerix.commonutils.utils.DeviceManager

class DeviceListAdapter : BaseQuickAdapter<ScanBean, BaseViewHolder>(R.layout.adapter_device_list) {
    override fun convert(holder: BaseViewHolder, item: ScanBean) {
        val imageView = holder.getView<ImageView>(R.id.device_icon)
        val options =
            RequestOptions().placeholder(R.drawable.question_circle_two).error(R.drawable.question_circle_two)
        val app = context.applicationContext
        Glide.with(app).apply {
            // Icon order: a non-empty icon URL, else DeviceManager's icon for the typeKey, else
            // the placeholder when there is no deviceBean.
            load(item.deviceBean?.let {
                if (!TextUtils.isEmpty(it.icon)) {
                    it.icon ?: ""
                } else {
                    DeviceManager.getDeviceIcon(it.typeKey ?: "")
                }
            } ?: R.drawable.question_circle_two).apply(options).into(imageView)
        }
        holder.setImageResource(R.id.on_line_img, getRssi(item.rssi))
            .setText(R.id.device_name, item.device?.name ?: "")
            .setText(R.id.device_mac, item.device?.address ?: "")
            .setText(R.id.rssi_tv, item.rssi.toString())
        val deviceBean = item.deviceBean
        // A second Glide load into the same ImageView replaces the icon chosen above.
        deviceBean?.let {
            if (it.exist) {
                val lock = deviceBean.lock
                lock?.let {
                    holder.setText(R.id.device_name, lock.deviceName)
                    Glide.with(context).asBitmap().load(lock.icon).into(imageView)
                }
            }
        }
    }

    private fun getRssi(rssi: Int): Int {
        // The value is mapped to a percentage and cut into bands. For example, -127 gives 0, -110
        // gives 11 and img_sign_two, -90 gives 25 and img_sign_three, and -60 gives 45 and
        // img_sign_four.
        val pro = ((rssi + 127.0f) * 100f / 147.0f).toInt()
        return if (pro < 10) {
            R.drawable.img_sign_two
        } else if (pro < 20) {
            R.drawable.img_sign_two
        } else if (pro < 30) {
            R.drawable.img_sign_three
        } else if (pro >= 30) {
            R.drawable.img_sign_four
        } else {
            R.drawable.img_sign_two
        }
    }
}
