/*
 * Read-only screen that shows the voice broadcast mileage interval. The value is read as an
 * integer from SpUtils under "sp_broadcast_mileage_interval" and shown with a km suffix. It
 * registers no listeners and no subscriptions.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.utils.SpUtils

class VoiceAnnouncementActivity : BaseActivity() {

    companion object {
        private const val TAG = "VoiceAnnouncementActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, VoiceAnnouncementActivity::class.java))
        }
    }

    override fun setLayoutViewId() = R.layout.activity_voice_announcement

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_set_up_system_set_voice)
    }

    override fun initData() {
        // A stored value of 5 shows as "5km", with no space and no localisation of the unit.
        findViewById<TextView>(R.id.tv_km).setText(SpUtils.getIntNotSp("sp_broadcast_mileage_interval").toString() + "km")
    }

    override fun initListener() {

    }

    override fun initSubscribe() {

    }

}
