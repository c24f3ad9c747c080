/*
 * Binds each DeviceBean in a firmware list to an adapter_firmware row, with load-more paging
 * supplied by BRVAH's LoadMoreModule. convert first branches on the device type string to pick the
 * MAC to show, where a stored preference value overrides item.mac. The same branch picks an
 * optional remote icon from Configuration and decides whether the row is hidden, based on the kit
 * whose shifter type matches that device. It then fills the version, MAC and name texts. Last,
 * inside a try block, it sets the newest-version label and the upgrade indicator, so an exception
 * there is only logged. Device types other than the five handled values get no visibility or
 * remote icon from the first step.
 */
package com.obmerix.commonui.set

import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.obmerix.commonui.R
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import java.util.Locale

/**
 * Keeps no state of its own: each row comes from the bound item plus Configuration and SpUtils
 * values read at bind time, so changes to those globals only show once a row is rebound.
 */
class FirmwareAdapter : BaseQuickAdapter<DeviceBean, BaseViewHolder>(R.layout.adapter_firmware), LoadMoreModule {

    /**
     * View holders are reused, so each handled device type sets the root layout's visibility on
     * every bind rather than relying on what a previous item left behind.
     */
    override fun convert(holder: BaseViewHolder, item: DeviceBean) {
        // Gear type is resolved once from typeKey and reused for the "53" icon choice, its shifter
        // match and the device name.
        val type = DeviceUtil.checkGearsType(item.typeKey)
        val ivDevice: ImageView = holder.getView(R.id.iv_device)
        try {
            // The local resource icon goes in first so that any Glide load below can replace it;
            // if setting the resource throws, the exception is swallowed and the view keeps its
            // previous image.
            holder.setImageResource(R.id.iv_device, item.typeIconId)
        } catch (e: Exception) {
        }
        // Starts as the item's own MAC; the "53", "51" and three-bike "50" branches replace it
        // with a stored preference value.
        var mac = item.mac
        when (item.deviceType) {
            "53" -> {
                // The stored value wins only when it is non-null and non-empty, so an empty
                // preference keeps item.mac.
                val sp53Mac = SpUtils.getStringSp(SpUtils.SP_MAC_R())
                if (sp53Mac != null) {
                    if (!TextUtils.isEmpty(sp53Mac)) {
                        mac = sp53Mac
                    }
                }
                // OXTwoBike rows use the instruct icon, while every other gear type uses the right
                // icon; a blank Configuration value leaves the resource icon in place.
                when (type) {
                    TypeVo.GearsType.OXTwoBike -> {
                        if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_INSTRUCT)) {
                            Glide.with(context).load(Configuration.CUR_DEVICE_ICON_INSTRUCT).into(ivDevice)
                        }
                    }
                    else -> {
                        if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_RIGHT)) {
                            Glide.with(context).load(Configuration.CUR_DEVICE_ICON_RIGHT).into(ivDevice)
                        }
                    }
                }
                // Visibility comes from matching kits: a matching kit with allowUpgrade "1" shows
                // the row, one with "0" hides it, no matching kit hides it, and an empty kit list
                // shows it. With several matches, the last one in the list decides, since each
                // overwrites the one before.
                if (item.kitBeanList!!.size > 0) {
                    var hasRShifter = false
                    //00-无此换挡器；01-前；02-后；03-左；04-右；05-显示器；06-指令器
                    for (kitBean in item.kitBeanList!!) {
                        // Besides shifter "4", an OXTwoBike also counts shifter "6" (instruct in
                        // the legend above) as the match for this device type.
                        if (kitBean.shifterType == "4" || (kitBean.shifterType == "6" && type == TypeVo.GearsType.OXTwoBike)) {
                            hasRShifter = true
                            if (!TextUtils.isEmpty(kitBean.allowUpgrade) && kitBean.allowUpgrade == "1") {
                                holder.setGone(R.id.adapter_firmware_root_layout, false)
                            } else {
                                holder.setGone(R.id.adapter_firmware_root_layout, true)
                            }
                        }
                    }
                    if (!hasRShifter) {
                        holder.setGone(R.id.adapter_firmware_root_layout, true)
                    }
                } else {
                    holder.setGone(R.id.adapter_firmware_root_layout, false)
                }
            }
            "51" -> {
                // Same override rule as above, but read from the SP_MAC_L preference.
                val sp51Mac = SpUtils.getStringSp(SpUtils.SP_MAC_L())
                if (sp51Mac != null) {
                    if (!TextUtils.isEmpty(sp51Mac)) {
                        mac = sp51Mac
                    }
                }
                if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_LEFT)) {
                    Glide.with(context).load(Configuration.CUR_DEVICE_ICON_LEFT).into(ivDevice)
                }
                if (item.kitBeanList!!.size > 0) {
                    var hasLShifter = false
                    for (kitBean in item.kitBeanList!!) {
                        // Only shifter type "3" (left in the legend) matches here; other types
                        // never affect visibility.
                        if (kitBean.shifterType == "3") {
                            hasLShifter = true
                            if (!TextUtils.isEmpty(kitBean.allowUpgrade) && kitBean.allowUpgrade == "1") {
                                holder.setGone(R.id.adapter_firmware_root_layout, false)
                            } else {
                                holder.setGone(R.id.adapter_firmware_root_layout, true)
                            }
                        }
                    }
                    if (!hasLShifter) {
                        holder.setGone(R.id.adapter_firmware_root_layout, true)
                    }
                } else {
                    holder.setGone(R.id.adapter_firmware_root_layout, false)
                }
            }
            "52" -> {
                // This device type has no preference override, so the shown MAC stays item.mac.
                if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_BACK)) {
                    Glide.with(context).load(Configuration.CUR_DEVICE_ICON_BACK).into(ivDevice)
                }
                //判断是否有后拨，没有不显示
                if (item.kitBeanList!!.size > 0) {
                    var hasBShifter = false
                    for (kitBean in item.kitBeanList!!) {
                        // Matches shifter "2", the rear entry in the legend.
                        if (kitBean.shifterType == "2") {
                            hasBShifter = true
                            if (!TextUtils.isEmpty(kitBean.allowUpgrade) && kitBean.allowUpgrade == "1") {
                                holder.setGone(R.id.adapter_firmware_root_layout, false)
                            } else {
                                holder.setGone(R.id.adapter_firmware_root_layout, true)
                            }
                        }
                    }
                    if (!hasBShifter) {
                        holder.setGone(R.id.adapter_firmware_root_layout, true)
                    }
                } else {
                    holder.setGone(R.id.adapter_firmware_root_layout, false)

                }
            }
            "50" -> {
                // The three bike types take their MAC from SP_MAC_Q, use the front icon and match
                // shifter "1". Every other gear type is handled like "52", with the back icon and
                // shifter "2".
                when (DeviceUtil.checkGearsType(item.typeKey)) {
                    TypeVo.GearsType.OXTwoBike,
                    TypeVo.GearsType.RtoMBike,
                    TypeVo.GearsType.RoadBIke
                    -> {
                        val sp50Mac = SpUtils.getStringSp(SpUtils.SP_MAC_Q())
                        if (sp50Mac != null) {
                            if (!TextUtils.isEmpty(sp50Mac)) {
                                mac = sp50Mac
                            }
                        }

                        if (DeviceUtil.checkGearsType(item.typeKey) == TypeVo.GearsType.RtoMBike) {
                            holder.setGone(R.id.adapter_firmware_root_layout, true)
                        } else {
                            holder.setGone(R.id.adapter_firmware_root_layout, false)
                        }
                        if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_FRONT)) {
                            Glide.with(context).load(Configuration.CUR_DEVICE_ICON_FRONT).into(ivDevice)
                        }

                        //判断是否有前拨，没有不显示
                        if (item.kitBeanList!!.size > 0) {
                            var hasFShifter = false
                            for (kitBean in item.kitBeanList!!) {
                                // Shifter "1" is the front entry in the legend.
                                if (kitBean.shifterType == "1") {
                                    hasFShifter = true
                                    if (!TextUtils.isEmpty(kitBean.allowUpgrade) && kitBean.allowUpgrade == "1") {
                                        holder.setGone(R.id.adapter_firmware_root_layout, false)
                                    } else {
                                        holder.setGone(R.id.adapter_firmware_root_layout, true)
                                    }
                                }
                            }
                            if (!hasFShifter) {
                                holder.setGone(R.id.adapter_firmware_root_layout, true)
                            }
                        } else {
                            holder.setGone(R.id.adapter_firmware_root_layout, false)

                        }
                    }
                    else -> {
                        // Visibility set here is overwritten by the kit check below in every path.
                        holder.setGone(R.id.adapter_firmware_root_layout, false)
                        if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_BACK)) {
                            Glide.with(context).load(Configuration.CUR_DEVICE_ICON_BACK).into(ivDevice)
                        }
                        //判断是否有后拨，没有不显示
                        if (item.kitBeanList!!.size > 0) {
                            var hasBShifter = false
                            for (kitBean in item.kitBeanList!!) {
                                if (kitBean.shifterType == "2") {
                                    hasBShifter = true
                                    if (!TextUtils.isEmpty(kitBean.allowUpgrade) && kitBean.allowUpgrade == "1") {
                                        holder.setGone(R.id.adapter_firmware_root_layout, false)
                                    } else {
                                        holder.setGone(R.id.adapter_firmware_root_layout, true)
                                    }
                                }
                            }
                            if (!hasBShifter) {
                                holder.setGone(R.id.adapter_firmware_root_layout, true)
                            }
                        } else {
                            holder.setGone(R.id.adapter_firmware_root_layout, false)

                        }
                    }


                }
            }
            "66" -> {
                // The meter icon is preferred, and the back icon is used only when the meter value
                // is blank.
                if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_METER)) {
                    Glide.with(context).load(Configuration.CUR_DEVICE_ICON_METER).into(ivDevice)
                } else if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_ICON_BACK)) {
                    Glide.with(context).load(Configuration.CUR_DEVICE_ICON_BACK).into(ivDevice)
                }
                if (item.kitBeanList!!.size > 0) {
                    var hasBShifter = false
                    for (kitBean in item.kitBeanList!!) {
                        // Shifter "5" is the display entry in the legend.
                        if (kitBean.shifterType == "5") {
                            hasBShifter = true
                            if (!TextUtils.isEmpty(kitBean.allowUpgrade) && kitBean.allowUpgrade == "1") {
                                holder.setGone(R.id.adapter_firmware_root_layout, false)
                            } else {
                                holder.setGone(R.id.adapter_firmware_root_layout, true)
                            }

                        }
                    }
                    if (!hasBShifter) {
                        holder.setGone(R.id.adapter_firmware_root_layout, true)
                    }
                } else {
                    holder.setGone(R.id.adapter_firmware_root_layout, false)
                }
            }
        }

        // Gives, for firmwareVersion "1.2", the current-version label, two spaces and "V1.2",
        // followed by the chosen MAC.
        holder
            .setText(R.id.tv_software_version, context.getString(R.string.transmission_settings_firmware_upgrade_current_v) + "  V" + item.firmwareVersion)
            .setText(R.id.tv_device_mac, "MAC：$mac")

        //设备名称
        if (item.deviceType == "53" && type == TypeVo.GearsType.OXTwoBike) {
            //OX-ZB
            if (!TextUtils.isEmpty(Configuration.CUR_DEVICE_NAME_INSTRUCT)) {
                // A configured instruct name takes priority; otherwise the localized OX-ZB title
                // string is used.
                holder.setText(R.id.tv_device_name, Configuration.CUR_DEVICE_NAME_INSTRUCT)
            } else {
                holder.setText(R.id.tv_device_name, context.getString(com.obmerix.commonui.R.string.transmission_settings_variable_speed_mode_ox_zb_title))
            }

        } else {
            // Every other device shows its own name, or an empty string when the name is null.
            holder.setText(R.id.tv_device_name, item.name ?: "")
        }

        //显示升级
        try {
            // tv_date is only rewritten when the newest version name is non-empty; otherwise it
            // keeps whatever the reused view last held.
            if (!PublicUtils.isEmpty(item.newestVersion?.versionName)) {
                // Version names without a dot are stored in hundredths
                if (item.newestVersion?.versionName?.contains(".") == false) {
                    // Dotless names are integers in hundredths, so "200" / 100.0 shows "V2.0". A
                    // non-numeric name is shown as it is.
                    holder.setText(
                        R.id.tv_date, (if (!PublicUtils.isEmpty(item.newestVersion?.date)
                        ) {
                            (if (item.newestVersion?.date!!.contains(" ")
                            ) {
                                // A date that contains a space keeps only the text before the
                                // first space, followed by one space as a separator before the
                                // version.
                                item.newestVersion?.date!!.split(" ")[0]
                            } else {
                                item.newestVersion?.date
                            }) + " "
                        } else {
                            ""
                        }) + "V" + (item.newestVersion?.versionName!!.toIntOrNull()?.let { it / 100.0 } ?: item.newestVersion?.versionName)
                    )
                } else {
                    // Names that contain a dot are shown verbatim, so "1.3" becomes "V1.3" after
                    // the optional date part.
                    holder.setText(
                        R.id.tv_date, (if (!PublicUtils.isEmpty(item.newestVersion?.date)
                        ) {
                            (if (item.newestVersion?.date!!.contains(" ")
                            ) {
                                item.newestVersion?.date!!.split(" ")[0]
                            } else {
                                item.newestVersion?.date
                            }) + " "
                        } else {
                            ""
                        }) + "V" + item.newestVersion!!.versionName
                    )
                }
            }

            //是否显示进度
            if (!TextUtils.isEmpty(item.newestVersion?.versionName) && item.newestVersion?.versionName?.trim()?.lowercase(Locale.ROOT) != "null" && item.firmwareVersion != item.newestVersion?.versionName) {
                holder.setVisible(R.id.upgrade_layout, true)
                // An empty, "0.0" or "0" firmware version means no real version was read from the
                // device.
                if (TextUtils.isEmpty(item.firmwareVersion) ||
                    item.firmwareVersion == "0.0" || item.firmwareVersion == "0"
                ) {
                    // Replaces the date and version text set above with the disconnect or sleep
                    // message and hides the upgrade icon.
                    holder.setVisible(R.id.iv_upgrade, false)
                        .setText(R.id.tv_date, context.getString(R.string.public_module_disconnect_sleep))
                } else {
                    holder.setVisible(R.id.iv_upgrade, true)
                }
            } else {
                // With no newer version, the layout is hidden, and the icon is made visible again
                // so that a reused holder starts from its normal state.
                holder.setVisible(R.id.upgrade_layout, false)
                holder.setVisible(R.id.iv_upgrade, true)
            }
        } catch (ei: Exception) {
            // A failure, such as a non-null assertion on missing version data, is only printed,
            // leaving every view already set above as it was.
            ei.printStackTrace()
        }

    }

}
