/*
 * Abstract base activity that places each subclass's layout inside a shared frame with a
 * status-bar spacer and a title bar holding back, title and menu controls, then calls a fixed
 * series of overridable hooks. It registers itself with ActivityCollector and the event bus in
 * onCreate and removes both in onDestroy. Font scale is forced through attachBaseContext or
 * getResources, depending on the SDK level, and the stored language is applied to the resources.
 * Bus events switch the language, restart the page, toggle keep-screen-on or show a remote-login
 * dialog, which appears only while isRunning is true.
 */
package com.obmerix.commonutils.base

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.obmerix.commonutils.R
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.network.bean.PushBean
import com.obmerix.commonutils.utils.ActivityCollector
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import java.util.Locale

import org.greenrobot.eventbus.Subscribe

abstract class BaseActivity : AppCompatActivity() {

    /**
     * True only between onStart and onStop; the remote-login dialog is skipped while this is
     * false.
     */
    var isRunning = false
        private set

    lateinit var baseBackLayout: LinearLayout
    lateinit var baseMenuView: LinearLayout
    lateinit var titleTv: TextView
    lateinit var backImg: ImageView
    lateinit var menuImg: ImageView
    lateinit var menuTv: TextView
    lateinit var baseTitleView: LinearLayout
    /**
     * Holds the last built dialog, so a repeat push while it is showing does not build a second
     * one.
     */
    var remoteLoginDialog: PromptDialog? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtils.i(TAG, "onCreate: " + this.javaClass.simpleName)
        Kit.init(this)

        ActivityCollector.addActivity(this)

        // Applied before init() and before any layout is inflated, so resources read during setup
        // use the chosen locale.
        changeAppLanguage()
        init()
        // 替换layout
        setContentView(R.layout.activity_base)
        // Inflated with no parent, so the root's own layout params are dropped and replaced by the
        // MATCH_PARENT params given to addView.
        val contentLayout: View =
            (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(this.setLayoutViewId(), null)
        val contentView = findViewById<LinearLayout>(R.id.base_content_view)
        contentView.addView(
            contentLayout,
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )
        )
        // 绑定控件
        PublicUtils.setStatusBarView(
            this,
            findViewById(R.id.base_status_bar_view)
        )

        // Title-bar views are bound before the hooks run, so subclasses can set the title or menu
        // there; the back area finishes the activity unless a subclass sets another listener.
        baseBackLayout = findViewById(R.id.base_back_layout)
        baseBackLayout.setOnClickListener { finish() }
        baseTitleView = findViewById(R.id.base_title_view)
        baseMenuView = findViewById(R.id.base_menu_layout)
        titleTv = findViewById(R.id.base_title_text)
        backImg = findViewById(R.id.base_back_img)
        menuImg = findViewById(R.id.base_menu_img)
        menuTv = findViewById(R.id.base_right_title)


        // Hook order here is initView(), then initView(savedInstanceState), initData,
        // initListener, initSubscribe; BaseFragment calls the two initView overloads in the
        // opposite order.
        initView()
        initView(savedInstanceState)
        initData()
        initListener()
        initSubscribe()

        // Registered only after the hooks, so non-sticky events posted during them do not reach
        // switchLanguage.
        BusUtils.register(this)

        changeAppLanguage()
        screenOn()
    }

    override fun getResources(): Resources {
        val resources = super.getResources()
        // At SDK 24 and below the font scale is written into the configuration on every call;
        // above 24, attachBaseContext handles it instead.
        if (Build.VERSION.SDK_INT <= 24) {
            val config = resources.configuration
            config.fontScale = PublicUtils.getFontScale()
            resources.updateConfiguration(config, resources.displayMetrics)
        }
        return resources
    }

    override fun attachBaseContext(newBase: Context) {
        // Above SDK 24 the font scale is set on the configuration, and a configuration context
        // built from it becomes the activity's base context.
        if (Build.VERSION.SDK_INT > 24) {
            val configuration = newBase.resources.configuration
            configuration.fontScale = PublicUtils.getFontScale()
            super.attachBaseContext(newBase.createConfigurationContext(configuration))
        } else {
            super.attachBaseContext(newBase)
        }
    }

    inline fun <reified T : ViewModel> getViewModel(factory: ViewModelProvider.Factory): T {
        // Scoped to this activity, so repeat calls for the same T return the same instance; the
        // factory is used only when none exists yet.
        return ViewModelProvider(this, factory).get(T::class.java)
    }

    override fun onStart() {
        super.onStart()
        isRunning = true
    }

    override fun onStop() {
        super.onStop()
        isRunning = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Undoes the two registrations made in onCreate.
        ActivityCollector.removeActivity(this)
        BusUtils.unregister(this)
    }

    /**
     * 绑定控件
     */
    protected open fun initView(savedInstanceState: Bundle?) {}

    /**
     * 设置事件监听
     */
    protected open fun initListener() {}

    /**
     * 初始化数据
     */
    protected open fun initData() {}

    /**
     * 再次绑定控件
     */
    protected open fun initView() {}

    /**
     * 初始化
     */
    protected open fun init() {}

    /**
     * 设置布局
     */
    @LayoutRes
    protected abstract fun setLayoutViewId(): Int

    /**
     * 订阅
     */
    protected open fun initSubscribe() {}

    /**
     * 订阅消息
     *
     * @param event 通用事件参数
     */
    @Subscribe
    open fun switchLanguage(event: CommonEvent) {
        // Event types not listed below are ignored.
        when (event.type) {
            CommonEvent.SWITCH_LANGUAGE -> {
                // 切换app语言
                changeAppLanguage()
                // 重新创建页面
                recreate()
            }
            CommonEvent.RESTART_PAGE -> {
                // 重新创建页面
                val intent = intent
                overridePendingTransition(0, 0)//不设置进入退出动画
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                finish()
                overridePendingTransition(0, 0)
                startActivity(intent)
            }
            CommonEvent.SCREEN_ON -> {
                // 切换屏幕常亮
                screenOn()
            }
            CommonEvent.PUSH_CONTENT -> {
                // The payload is cast to PushBean; a push is acted on only when it has a type and
                // a token is stored under "sp_token", and only type "1" shows the dialog.
                val pushBean = event.`object` as PushBean
                val localToken: String? = SpUtils.getStringSp("sp_token")
                // 登录后消息推送
                if (!TextUtils.isEmpty(pushBean.type) && !TextUtils.isEmpty(localToken)) {
                    when (pushBean.type) {
                        "1" -> {
                            // 异地登录，页面不在前台时不显示
                            if (!this.isRunning) return
                            showRemoteLoginDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * 显示异地登录弹框
     */
    fun showRemoteLoginDialog() {
        try {
            // A new dialog is built only when none exists or the previous one is not showing.
            if (remoteLoginDialog == null || !remoteLoginDialog!!.isShowing) {
                remoteLoginDialog = PromptDialog(this)
                remoteLoginDialog?.setCancelTv(this.getString(R.string.personal_center_my_profile_profile_modify_pwd))
                remoteLoginDialog?.isShowCancel(true)
                remoteLoginDialog?.setTitle(this.getString(R.string.log_in_remote_login_title))
                remoteLoginDialog?.setContent(this.getString(R.string.log_in_map_other_login_device))
                // Both buttons post LOG_OUT; confirm passes null and cancel passes true, so
                // subscribers can tell them apart.
                remoteLoginDialog?.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {
                        BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, null))
                    }

                    override fun onCancel() {
                        BusUtils.post(CommonEvent(CommonEvent.LOG_OUT, true))
                    }
                })
                // 判断是否是BaseActivity
                if (this is BaseActivity && !this.isRunning) {
                    return
                }
                remoteLoginDialog?.show()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 屏幕常亮
     */
    private fun screenOn() {
        // Reads "is_always_on" and adds or clears the flag, so the same call turns keep-screen-on
        // on or off.
        if (SpUtils.getBooleanNotSp("is_always_on")) {
            window.addFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
            )
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    /**
     * 切换app语言
     */
    fun changeAppLanguage() {
        // Throws if getCurrentLanguage returns null; the string becomes the locale's language, and
        // the configuration is updated in place on this activity's resources.
        val currentLanguage: String = PublicUtils.getCurrentLanguage()!!
        val locale = Locale(currentLanguage)
        val resources = this.resources
        val configuration = resources.configuration
        val displayMetrics = resources.displayMetrics
        configuration.setLocale(locale)
        resources.updateConfiguration(configuration, displayMetrics)
    }

    companion object {
        const val TAG = "BaseActivity"
    }
}
