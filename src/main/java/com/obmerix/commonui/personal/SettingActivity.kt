/*
 * Acts as the settings hub: it opens the guide, backlight, voice and font screens, and it owns one
 * master switch for all usage guides. The switch has no stored value of its own. It is derived
 * from the per-guide no-reminder flags in SpUtils, one for each EnumGuideWebKey entry, and counts
 * as on when any guide still has its flag false. A tap writes one value to every flag and redraws
 * through initData. onResume redraws as well, so changes made in the sub-screens show on return.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.EnumGuideWebKey
import com.obmerix.commonutils.utils.SpUtils

class SettingActivity : BaseActivity() {

    companion object {
        private const val TAG = "SettingActivity"

        fun start(context: Context) {
            context.startActivity(Intent(context, SettingActivity::class.java))
        }
    }

    override fun setLayoutViewId() = R.layout.activity_setting

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_set_up_mine_set)
    }

    override fun initData() {
        //判断当前的引导总开关的状态
        if(getGuideAllState()){
            findViewById<ImageView>(R.id.set_guide_main)?.setImageResource(R.drawable.logo_select)
        }else{
            findViewById<ImageView>(R.id.set_guide_main)?.setImageResource(R.drawable.logo_unselect)
        }
    }

    override fun initListener() {
        //引导总开关点击事件
        findViewById<ImageView>(R.id.set_guide_main).setOnClickListener {
            //判断当前的引导总开关的状态
            if (getGuideAllState()){
                //修改为关闭
                updateGuideAllState(true)
            }else{
                //修改为开启
                updateGuideAllState(false)
            }
            // Reads the flags again to redraw the icon from what was just written.
            initData()
        }

        //使用引导设置跳转
        findViewById<LinearLayout>(R.id.use_guide_layout).setOnClickListener {
            GuideSettingActivity.start(this)
        }

        //背光调节修改跳转
        findViewById<LinearLayout>(R.id.backlight_adjustment_layout).setOnClickListener {
            BackLightActivity.start(this)
        }

        //语音播报修改跳转
        findViewById<LinearLayout>(R.id.voice_announcements_layout).setOnClickListener {
            VoiceAnnouncementActivity.start(this)
        }

        //字体大小修改跳转
        findViewById<LinearLayout>(R.id.font_size_layout).setOnClickListener {
            FontSizeActivity.start(this)
        }
    }

    override fun initSubscribe() {

    }

    /**
     * 获取引导总开关的状态
     */
    private fun getGuideAllState():Boolean{
        // With flags true, true, false the loop stops at the third key and returns true. Only
        // all-true flags, or no enum entries at all, give false.
        var isTake = false
        for (keys in EnumGuideWebKey.values()) {
            if (!SpUtils.getBooleanSp(SpUtils.GET_SP_NO_REMINDER(keys.name))) {
                isTake = true
                break
            }
        }

        return isTake
    }

    /**
     * 设置引导总开关的状态
     */
    private fun updateGuideAllState(isCloseGuide:Boolean){
        // The same value goes to every key, overriding any single-guide choices made in
        // GuideSettingActivity.
        EnumGuideWebKey.values().forEach { keys ->
            SpUtils.putSp(SpUtils.GET_SP_NO_REMINDER(keys.name), isCloseGuide)
        }
    }

    override fun onResume() {
        super.onResume()
        // Redraws after returning from sub-screens, where single guides may have been switched.
        initData()

    }
}
