/*
 * Lets the user pick one of four text sizes on a seek bar and previews the choice on sample text
 * views. Sizes are indexed -1 to 2 and turned into a scale factor of 1 + index × 0.25, giving
 * 0.75, 1.0, 1.25 or 1.5. initData loads the saved index, divides each sample view's current pixel
 * size by the saved factor to get a base size, and positions the bar. The listener snaps the bar
 * to 0, 34, 67 or 100 and, when the drag ends, sets each view to its base size times the new
 * factor. The chosen index is saved only in refresh, which runs from the back key or back button,
 * posts a restart event and closes the screen.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.KeyEvent
import android.view.View
import android.widget.SeekBar
import com.obmerix.commonui.R
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import kotlinx.android.synthetic.main.activity_font_size.*
import org.greenrobot.eventbus.Subscribe

//选择系统字体大小界面
class FontSizeActivity : BaseActivity() {

    //当前字体索引
    private var currentFontSizeIndex = 1

    /**
     * Base pixel sizes of the sample views at factor 1.0, captured once in initData; textsize8
     * belongs to tv_font_size, and textSizef holds the factor in effect when the sizes were
     * captured.
     */
    private var textsize1 = 0f
    private var textsize2 = 0f
    private var textsize3 = 0f
    private var textsize4 = 0f
    private var textsize5 = 0f
    private var textsize6 = 0f
    private var textsize7 = 0f
    private var textsize8 = 0f
    private var textSizef = 0f

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, FontSizeActivity::class.java))
        }
    }

    override fun setLayoutViewId(): Int {
        return R.layout.activity_font_size
    }

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_set_up_font_size_set)
    }

    override fun initData() {
        currentFontSizeIndex = SpUtils.getIntNotSp("sp_current_index_font_size")
        // For example, a saved index of 1 gives factor 1.25, so a view currently drawn at 25 px
        // gets a base size of 20 px.
        textSizef = 1 + currentFontSizeIndex * 0.25f

        textsize1 = (tv1.textSize / textSizef)
        textsize2 = (tv2.textSize / textSizef)
        textsize3 = (tv3.textSize / textSizef)
        textsize4 = (tv4.textSize / textSizef)
        textsize5 = (tv5.textSize / textSizef)
        textsize6 = (tv6.textSize / textSizef)
        textsize7 = (tv7.textSize / textSizef)
        textsize8 = (tv_font_size.textSize / textSizef)

        setProgress()
        setSizeTitle(currentFontSizeIndex)
        setPointVisible(sb_font_size.progress)
    }

    private fun setProgress() {
        // An index outside -1..2 leaves the bar's progress unchanged.
        when (currentFontSizeIndex) {
            -1 -> sb_font_size.progress = 0
            0 -> sb_font_size.progress = 34
            1 -> sb_font_size.progress = 67
            2 -> sb_font_size.progress = 100
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return when (keyCode) {
            // The back key is consumed and routed through refresh so that the selection is saved
            // before the activity finishes.
            KeyEvent.KEYCODE_BACK -> {
                refresh()
                true
            }
            else -> super.onKeyDown(keyCode, event)
        }
    }


    override fun initListener() {

        baseBackLayout.setOnClickListener { refresh() }

        sb_font_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener{
            override fun onProgressChanged(seekBar: SeekBar, i: Int, b: Boolean) {
                // Setting progress here calls this callback again with the snapped value, which
                // maps to itself (34 stays in 17..50, 67 in 50..83), so the recursion stops after
                // one extra call. A value of 50 matches the 50..83 branch first and snaps to 67.
                if (i > 83) {
                    sb_font_size.progress = 100
                } else if (i in 50..83) {
                    sb_font_size.progress = 67
                } else if (i in 17..50) {
                    sb_font_size.progress = 34
                } else {
                    sb_font_size.progress = 0
                }
                setPointVisible(sb_font_size.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The preview changes as soon as the drag ends, but nothing is stored until
                // refresh runs.
                var index = setProgressIndex()
                setSizeTitle(index)
                setTextSize(1f + index * 0.25f)
            }

        })
    }

    fun setProgressIndex(): Int {
        var sfd = 0
        // Reverses setProgress for the snapped values: 0 maps to -1, 34 to 0, 67 to 1 and 100 to
        // 2.
        sfd = if (sb_font_size.progress >= 0 && sb_font_size.progress < 33.5) {
            -1
        } else if (sb_font_size.progress >= 33.5 && sb_font_size.progress < 67) {
            0
        } else if (sb_font_size.progress in 67 until 100) {
            1
        } else {
            2
        }
        return sfd
    }

    private fun setTextSize(textSize: Float){
        // The base pixel size times the factor goes through PublicUtils.px2sp because the Kotlin
        // textSize setter takes sp while the getter returns pixels.
        tv1.textSize = PublicUtils.px2sp(this,textsize1 * textSize).toFloat()
        tv2.textSize = PublicUtils.px2sp(this,textsize2 * textSize).toFloat()
        tv3.textSize = PublicUtils.px2sp(this,textsize3 * textSize).toFloat()
        tv4.textSize = PublicUtils.px2sp(this,textsize4 * textSize).toFloat()
        tv5.textSize = PublicUtils.px2sp(this,textsize5 * textSize).toFloat()
        tv6.textSize = PublicUtils.px2sp(this,textsize6 * textSize).toFloat()
        tv7.textSize = PublicUtils.px2sp(this,textsize7 * textSize).toFloat()
        tv_font_size.textSize = PublicUtils.px2sp(this,textsize8 * textSize).toFloat()
    }


    private fun setSizeTitle(index: Int) {
        val size = when (index) {
            -1 -> getString(R.string.personal_center_set_up_font_size_small)
            0 -> getString(R.string.personal_center_set_up_font_size_bz)
            1 -> getString(R.string.personal_center_set_up_font_size_big)
            2 -> getString(R.string.personal_center_set_up_font_size_cbig)
            else -> ""
        }
        tv_font_size.text = size
    }


    private fun setPointVisible(index: Int) {
        // Dots at or below the current progress are hidden: at 67 the second and third dots are
        // gone and the fourth stays visible, and at 100 all three are gone.
        iv_point_2.visibility = if (index < 33) View.VISIBLE else View.GONE
        iv_point_3.visibility = if (index < 67) View.VISIBLE else View.GONE
        iv_point_4.visibility = if (index < 100) View.VISIBLE else View.GONE
    }


    /**
     * Overrides the inherited handler with an empty body, so language events cause no action on
     * this screen.
     */
    @Subscribe
    override fun switchLanguage(event: CommonEvent) {

    }


    private fun refresh() {
        // Stores the index taken from the bar's snapped position, not currentFontSizeIndex, which
        // still holds the value loaded in initData.
        SpUtils.putNotSp("sp_current_index_font_size", setProgressIndex())
        BusUtils.postSticky(CommonEvent(CommonEvent.RESTART_PAGE, null))
        finish()
    }
}
