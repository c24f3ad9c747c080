/*
 * Shows the signed-in user's profile summary and opens related screens from the menu rows. Data
 * moves one way: initData asks PersonalViewModel for user info, and the observer set up in
 * initSubscribe writes each result into the views and stops the refresh spinner. initData runs on
 * resume and on pull-to-refresh, so the profile is requested again each time. The fragment
 * registers with the event bus in initView and unregisters in onDestroy.
 */
package com.obmerix.commonui.personal

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import org.greenrobot.eventbus.Subscribe

class PersonFragment : BaseFragment() {

    companion object {
        private const val TAG = "PersonFragment"
    }

    /**
     * Lazy, so the ViewModel is built on first use and needs an attached activity at that moment;
     * activity!! throws otherwise.
     */
    private val personalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(activity!!)).get(PersonalViewModel::class.java)
    }

    override fun setLayoutViewId(): Int = R.layout.fragment_personal

    override fun initView() {
        BusUtils.register(this)
        view!!.findViewById<SwipeRefreshLayout>(R.id.personal_swipe).isRefreshing = true
    }

    override fun initData() {
        personalViewModel.getUserInfo(false)
    }

    override fun initListener() {
        view!!.findViewById<SwipeRefreshLayout>(R.id.personal_swipe).setOnRefreshListener {
            initData()
        }
        view!!.findViewById<LinearLayout>(R.id.profile_layout).setOnClickListener {
            ProfileActivity.start(activity!!)
        }
        view!!.findViewById<LinearLayout>(R.id.about_layout).setOnClickListener {
            AboutActivity.start(activity!!)
        }

        view!!.findViewById<LinearLayout>(R.id.account_power_layout).setOnClickListener {
            AccountPermissionActivity.start(activity!!)
        }
        view!!.findViewById<LinearLayout>(R.id.language_layout).setOnClickListener {
            LanguageSwitchActivity.start(activity!!)
        }

        view!!.findViewById<LinearLayout>(R.id.set_layout).setOnClickListener {
            // The settings screen is opened only from the callback handed to openWriteSettings, so
            // when or whether it opens depends on that utility.
            PublicUtils.openWriteSettings(requireActivity()) {
                SettingActivity.start(activity!!)
            }

        }
    }

    override fun initSubscribe() {
        personalViewModel.getUserInfoResult.observe(this, Observer{ result ->
            if (result == null) return@Observer

            view!!.findViewById<SwipeRefreshLayout>(R.id.personal_swipe).isRefreshing = false
            result.error?.let { error ->
                Kit.showErrorToast(error)
            }
            result.success?.let {
                view!!.findViewById<TextView>(R.id.tv_name).text = it.nickname ?: ""
                // Email wins over phone. For example, a null email and phone "123" shows "123",
                // and if both are null the line is empty.
                view!!.findViewById<TextView>(R.id.tv_account).text =  it.email?:  it.phone?:""
                val options = RequestOptions()
                    .circleCrop()
                    .placeholder(R.drawable.default_head_img)
                    .error(R.drawable.default_head_img)
                Glide.with(this)
                    .load(if (!TextUtils.isEmpty(it.avatar)) it.avatar else R.drawable.default_head_img)
                    .apply(options)
                    .into(view!!.findViewById<ImageView>(R.id.iv_head))
                // Only "1" selects the male icon; any other value, null included, shows the female
                // icon.
                if (it.sex == "1") {
                    view!!.findViewById<ImageView>(R.id.iv_gender).setImageResource(R.drawable.male_circle)
                } else {
                    view!!.findViewById<ImageView>(R.id.iv_gender).setImageResource(R.drawable.female_circle)
                }
            }
        })

    }

    override fun onResume() {
        super.onResume()
        // Requests the user info again whenever the fragment resumes, such as after returning from
        // one of the screens opened above.
        initData()
    }

    override fun onDestroy() {
        super.onDestroy()
        BusUtils.unregister(this)
    }

    @Subscribe
    fun finish(event: CommonEvent) {

    }
}
