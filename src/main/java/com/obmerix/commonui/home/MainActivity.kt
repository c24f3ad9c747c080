/*
 * MainActivity is the main screen, with a four-tab bottom bar. Each tab's fragment is looked up by
 * its tag "0" to "3" or created new, and switchTab hides the current fragment and adds or shows
 * the chosen one in main_container. The selected index is saved so the same tab comes back after
 * the activity is recreated. On creation the activity opens an MQTT connection, adds the check
 * fragment and requests announcements and config keys. It then observes those results, posting
 * announcements as a sticky event and copying storage keys into Configuration. It also handles
 * EventBus CommonEvents and the Google grounding test callback, and releases MQTT and grounding in
 * onDestroy.
 */
package com.obmerix.commonui.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.obmerix.GoogleGroundingUtils
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonui.personal.PersonFragment
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonui.set.TransmissionSetFragment
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.NewInformationDialog
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.MQTTUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.WebActivity
import com.obmerix.map.MainCheckFragment
import com.obmerix.map.MapFragment

import org.greenrobot.eventbus.Subscribe

class MainActivity : BaseActivity(), GoogleGroundingUtils.onGoogleGrounding {
    /**
     * Created lazily on first access and scoped to this activity, so both observers and callers
     * share the same instance.
     */
    private val commonViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(this))[CommonViewModel::class.java]
    }
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this))[PersonalViewModel::class.java]
    }
    /**
     * Index i holds the fragment for tab i (0 home, 1 map, 2 settings, 3 person), in the same
     * order as tabImgArray, tabArray and tabArrayPress.
     */
    private val fragments = ArrayList<Fragment>()
    /**
     * Null until the first switchTab, after which it always points at the fragment to hide on the
     * next switch.
     */
    private var currentFragment: Fragment? = null
    /**
     * Unselected icons, index-aligned with tabImgArray.
     */
    private val tabArray = intArrayOf(
        com.obmerix.commonutils.R.drawable.home_bar,
        com.obmerix.commonutils.R.drawable.vehicle_bar,
        com.obmerix.commonutils.R.drawable.set_bar,
        com.obmerix.commonutils.R.drawable.person_bar
    )
    /**
     * Selected icons, index-aligned with tabArray.
     */
    private val tabArrayPress = intArrayOf(
        com.obmerix.commonutils.R.drawable.home_bar_pressed,
        com.obmerix.commonutils.R.drawable.vehicle_bar_press,
        com.obmerix.commonutils.R.drawable.set_bar_press,
        com.obmerix.commonutils.R.drawable.person_bar_press
    )
    private val tabImgArray = ArrayList<ImageView>()
    /**
     * Restored from the saved state in initView and rewritten by every switchTab.
     */
    var currentIndex = 0
    /**
     * Starts at 0, so the first back press always shows the toast, because the current time minus
     * 0 exceeds 2000 ms.
     */
    private var lastBack: Long = 0
    /**
     * Incremented each time the grounding test reports true.
     */
    var time: Int = 0

    override fun setLayoutViewId(): Int = R.layout.activity_main

    override fun initView(savedInstanceState: Bundle?) {
        // MQTT is initialised before connecting, and is torn down in onDestroy.
        MQTTUtils.init(this)
        MQTTUtils.doConnection()
        if (savedInstanceState != null) {
            currentIndex = savedInstanceState.getInt("currentIndex")
        }
        // getSaveFragment reuses fragments that the FragmentManager restored under tags "0" to
        // "3", so recreation does not add a second copy of any tab.
        fragments.add(this.getSaveFragment(0.toString()))
        fragments.add(this.getSaveFragment(1.toString()))
        fragments.add(this.getSaveFragment(2.toString()))
        fragments.add(this.getSaveFragment(3.toString()))
        this.tabImgArray.add(findViewById(R.id.home_img))
        this.tabImgArray.add(findViewById(R.id.vehicle_img))
        this.tabImgArray.add(findViewById(R.id.set_img))
        this.tabImgArray.add(findViewById(R.id.mine_img))
        // Must run after both lists are filled, since switchTab and switchImg index into them.
        this.switchTab(this.currentIndex)
    }

    override fun initData() {
        initCheck()
        personalViewModel.getAnnouncements(PublicUtils.getCurrentLanguage())
        commonViewModel.getConfigKey()
    }

    /**
     * Reuses the "MainCheckFragment" tag if present. An already-added instance is only shown, so
     * it never gets a duplicate in main_check_container.
     */
    private fun initCheck() {
        var fragment = supportFragmentManager.findFragmentByTag("MainCheckFragment")
        if (fragment == null) {
            fragment = MainCheckFragment()
        }
        val beginTransaction = this.supportFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            beginTransaction.add(
                R.id.main_check_container,
                fragment,
                "MainCheckFragment"
            )
        } else {
            beginTransaction.show(fragment)
        }
        beginTransaction.commit()
    }

    // A second back press within two seconds leaves the app
    override fun onBackPressed() {
        // Example: with lastBack 10000, a press at 11500 gives 1500 ≤ 2000 and exits. A press at
        // 13000 instead shows the toast and sets lastBack to 13000.
        if (System.currentTimeMillis() - lastBack > 2000) {
            lastBack = System.currentTimeMillis()
            Kit.showToast(R.string.personal_center_my_profile_twice_back)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Any key other than "0" to "3" yields null, and the !! then throws a NullPointerException.
     */
    private fun getSaveFragment(key: String): Fragment {
        var fragment = this.supportFragmentManager.findFragmentByTag(key)
        if (fragment == null) {
            fragment = when (key) {
                0.toString() -> MainFragment()
                1.toString() -> MapFragment()
                2.toString() -> TransmissionSetFragment()
                3.toString() -> PersonFragment()
                else -> null
            }
        }
        return fragment!!
    }

    private fun switchTab(tabIndex: Int) {
        // The home tab uses its own bar background, and all other tabs share the second one.
        val listLayout: LinearLayout = findViewById(R.id.tab_bg_layout)
        if (tabIndex == 0) {
            listLayout.setBackgroundResource(R.drawable.main_home_bar_bg)
        } else {
            listLayout.setBackgroundResource(R.drawable.main_home_bar_bg2)
        }
        this.currentIndex = tabIndex
        this.switchImg(tabIndex)
        val transaction = this.supportFragmentManager.beginTransaction()
        // Runs queued transactions first, so that isAdded and findFragmentByTag below reflect
        // earlier commits, such as those from rapid taps.
        this.supportFragmentManager.executePendingTransactions()
        if (this.currentFragment != null) {
            transaction.hide(this.currentFragment!!)
        }
        // Both checks are needed, because a restored fragment may already sit under the tag.
        // currentIndex was just set to tabIndex, so the tag equals tabIndex as a string.
        if (!this.fragments[tabIndex].isAdded && this.supportFragmentManager.findFragmentByTag((this.currentIndex).toString()) == null) {
            transaction.add(R.id.main_container, this.fragments[tabIndex], (this.currentIndex).toString())
        } else {
            transaction.show(this.fragments[tabIndex])
        }
        this.currentFragment = this.fragments[tabIndex]
        // Unlike commit, this does not throw if the switch happens after the state was saved.
        transaction.commitAllowingStateLoss()
    }

    private fun switchImg(tabIndex: Int) {
        // Only the selected index gets its pressed icon, and every other tab is reset to the
        // normal icon.
        for (i in this.tabArray.indices) {
            if (tabIndex == i) {
                this.tabImgArray[i].setImageResource(this.tabArrayPress[i])
            } else {
                this.tabImgArray[i].setImageResource(this.tabArray[i])
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Read back in initView to restore the tab.
        outState.putInt("currentIndex", currentIndex)
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.home_layout).setOnClickListener {
            switchTab(0)
        }
        findViewById<LinearLayout>(R.id.vehicle_layout).setOnClickListener {
            switchTab(1)
        }
        findViewById<LinearLayout>(R.id.set_layout).setOnClickListener {
            switchTab(2)
        }
        findViewById<LinearLayout>(R.id.mine_layout).setOnClickListener {
            switchTab(3)
        }
    }

    /**
     * Handles three CommonEvent types and ignores all others. The LOG_OUT payload must be a
     * Boolean, and the OPEN_HELP_PAGE payload must be a String, or the casts throw.
     */
    @Subscribe
    fun logOut(event: CommonEvent) {
        when (event.getType()) {
            // Log out, optionally with the flag carried by the event
            CommonEvent.LOG_OUT -> if (event.getObject() != null && event.getObject() as Boolean) {
                // Passes true only when the event carries a Boolean true, and a null payload takes
                // the plain logOut.
                AccountManagement.logOut(this@MainActivity, true)
            } else {
                AccountManagement.logOut(this@MainActivity)
            }

            // Open the help center page
            CommonEvent.OPEN_HELP_PAGE -> WebActivity.start(
                this,
                "help",
                getString(R.string.front_page_help_center_lf_helper),
                false,
                event.getObject() as String
            )

            // Open the information history
            CommonEvent.MAIN_TAB_NOTICE -> {
                // MAIN_TAB_NOTICE opens the information history screen.
                InfoHistoryActivity.start(this)
            }
        }
    }

    override fun initSubscribe() {
        personalViewModel.getAnnouncementsResult.observe(this) {
            it?.run {
                // The success payload is cast to a list. Only a non-empty list is posted, as a
                // sticky event so that subscribers registering later, such as the dialog, still
                // receive it.
                val bean = success as ArrayList<*>?
                if (bean != null && bean.isNotEmpty()) {
                    BusUtils.postSticky(CommonEvent(CommonEvent.MAIN_TAB_NOTICE_LIST, bean))
                    NewInformationDialog.start(this@MainActivity)
                }

                error?.run {
                    when (error) {
                        else -> {}
                    }
                }
            }
        }
        // Each config entry's keys go into global Configuration fields, which presumably the
        // storage upload code reads later.
        commonViewModel.getConfigKeyResult.observe(this) {
            it?.run {
                val bean = success
                if (bean != null && bean.isNotEmpty()) {
                    for (i in bean.indices) {
                        val bean = bean[i]
                        // resourceType "0" fills the OSS keys. "1" fills both the S3 and S3 CN
                        // keys with the same pair. Other types are ignored, and a later entry of
                        // the same type overwrites an earlier one.
                        when (bean.resourceType) {
                            "0" -> {
                                Configuration.OSS_ACCESS_KEY_ID = bean.accessKey
                                Configuration.OSS_ACCESS_KEY_SECRET = bean.secretKey
                            }

                            "1" -> {
                                Configuration.S3_ACCESS_KEY = bean.accessKey
                                Configuration.S3_SECRET_KEY = bean.secretKey
                                Configuration.S3_ACCESS_KEY_CN = bean.accessKey
                                Configuration.S3_SECRET_KEY_CN = bean.secretKey
                            }
                        }
                    }
                }
            }
        }

        // A non-null result string is shown in a dialog that has only a confirm button.
        commonViewModel.testAddRecordResult.observe(this) {
            it?.run {
                val str = success
                if (str != null) {
                    PromptDialog(this@MainActivity).apply {
                        setTitle(getString(R.string.public_google_test))
                        setContent(str)
                        isShowCancel(false)
                        setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                            override fun onConfirm() {

                            }

                            override fun onCancel() {

                            }
                        })
                        show()
                    }
                }
                error?.run {
                    when (error) {
                        else -> {

                        }
                    }
                }
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Releases the MQTT connection opened in initView and the grounding helper.
     */
    override fun onDestroy() {
        super.onDestroy()
        MQTTUtils.destroy()
        GoogleGroundingUtils.onDestroy()
    }

    /**
     * On true, records the test with the package name, the stored phone and email (or empty
     * strings when absent) and type "2". The reply then appears through testAddRecordResult. On
     * false, a hint dialog is shown instead.
     */
    override fun onSuccessGoogleTest(isOpenVPN: Boolean) {
        if (isOpenVPN) {
            time++
            commonViewModel.testAddRecord(
                packageName,
                SpUtils.getStringNotSp("sp_phone") ?: "",
                SpUtils.getStringNotSp("sp_email") ?: "",
                "2"
            )
        } else {
            PromptDialog(this@MainActivity).apply {
                setTitle(getString(R.string.public_module_hint))
                setContent(getString(R.string.public_google_error))
                isShowCancel(false)
                setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                    override fun onConfirm() {

                    }

                    override fun onCancel() {

                    }
                })
                show()
            }
        }

    }

    companion object {
        private const val TAG = "MainActivity"

        /**
         * Only the vehicle tab index is public, so other classes can refer to it.
         */
        const val TAB_VEHICLE = 1
        private const val TAB_HOME = 0
        private const val TAB_SET = 2
        private const val TAB_MINE = 3

        /**
         * Launches with a plain intent, so initView falls back to tab 0.
         */
        fun start(context: Context) {
            val starter = Intent(context, MainActivity::class.java)
            context.startActivity(starter)
        }
    }
}
