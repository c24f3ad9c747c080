/*
 * Shows and edits the signed-in user's profile. Each time the screen resumes, it asks
 * PersonalViewModel for user info, and the getUserInfoResult observer fills in the nickname,
 * gender, birthday, country, email and avatar. Gender, birthday and country edits go straight to
 * modifyUserInfo, with empty strings for the fields left alone. Nickname, avatar, email and
 * password edits open other activities. The country picked in AreaCodeActivity is kept in
 * phoneCode and countryStr, so later user info updates show that choice instead of the name
 * derived from the server's code.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.login.AreaCodeActivity
import com.obmerix.commonui.network.AccountManagement
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.SelectDateWindow
import com.obmerix.commonutils.network.bean.AreaBean
import com.obmerix.commonutils.network.bean.LanguageBean
import com.obmerix.commonutils.utils.DialogUtils
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

import kotlinx.android.synthetic.main.activity_profile.*

import org.json.JSONArray
import org.json.JSONException

class ProfileActivity : BaseActivity() {

    /**
     * Built lazily with ViewModelFactory, so the first access creates it. All three observers and
     * every edit share this one instance.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(this)).get(
            PersonalViewModel::class.java
        )
    }

    /**
     * avatar keeps the last loaded avatar value for ModifyAvatarActivity. gender keeps the server
     * code ("1" for the male label) so the gender dialog can preselect the current choice.
     */
    private var avatar = ""
    private var gender = ""
    /**
     * Both are set only in onActivityResult. Once countryStr is non-empty, it replaces the
     * computed country name in every later user info update.
     */
    var phoneCode = ""
    var countryStr = ""

    override fun setLayoutViewId() = R.layout.activity_profile

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_my_profile_mine_profile_title)
    }

    override fun initData() {
        personalViewModel.getUserInfo(true)
    }

    override fun initListener() {
        btn_logout.setOnClickListener {
            AccountManagement.logOutDialog(this)
        }
        btn_cancel_account.setOnClickListener {
            showCancelDialog()
        }
        avatar_img.setOnClickListener {
            // Request codes 1 and 10001 are not handled in onActivityResult. The screen refreshes
            // through the getUserInfo call in onResume when it comes back.
            ModifyAvatarActivity.start(this, avatar, 1)
        }
        nickname_layout.setOnClickListener {
            NicknameActivity.start(this, nickname_tv.text.toString(), 10001)
        }
        // 性别
        gender_layout.setOnClickListener {
            showGender()
        }
        // 出生日期
        date_of_birth_layout.setOnClickListener {
            showDateOfBirth()
        }
        // 国家/地区
        country_layout.setOnClickListener {
            // The third argument is true only while no country is shown yet.
            AreaCodeActivity.start(this, 10002, PublicUtils.isEmpty(country_tv.text.toString()))
        }
        // 修改邮箱号
        email_layout.setOnClickListener {
            // Opens the account editor in mode 2 with the current email and the phone code stored
            // under "phone_code".
            ModifyAccountActivity.start(
                this,
                2,
                email_tv.text.toString().trim(),
                getPhoneCode1()
            )
        }
        // 重置密码
        pwd_layout.setOnClickListener {
            ModifyPasswordActivity.start(this)
        }
    }

    /**
     * Confirming only calls cancelAccount. Logging out happens later, in the cancelAccountResult
     * observer.
     */
    private fun showCancelDialog() {
        val dialog = PromptDialog(this)
        dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
            override fun onCancel() {

            }

            override fun onConfirm() {
                personalViewModel.cancelAccount()
            }
        })
        dialog.setTitle(getString(R.string.public_module_hint))
        dialog.setContent(getString(R.string.personal_center_my_profile_zx_account_sure))
        dialog.isShowCancel(true)
        dialog.show()
    }

    private fun getPhoneCode1(): String {
        // Gives an empty string when nothing is stored under the key.
        return SpUtils.getStringNotSp("phone_code") ?: ""
    }

    override fun initSubscribe() {

        // error and success are checked separately, so a result carrying both shows the error
        // toast and still updates the views.
        personalViewModel.getUserInfoResult.observe(this, Observer { userInfoResult ->
            if (userInfoResult == null) {
                return@Observer
            }
            if (userInfoResult.error != null) {
                Kit.showErrorToast(userInfoResult.error!!)
            }

            if (userInfoResult.success != null) {
                userInfoResult.success!!.apply {

                    nickname_tv.text = nickname ?: ""
                    // An empty sex clears the label and leaves the gender field unchanged. "1"
                    // shows the male label, and any other value, such as "2", shows the female
                    // label.
                    gender_tv.text = if (TextUtils.isEmpty(sex)) {
                        ""
                    } else {
                        gender = sex
                        getString(if (sex == "1") R.string.personal_center_my_profile_zl_set_boy else R.string.personal_center_my_profile_zl_set_girl)
                    }
                    date_of_birth_tv.text = birthday ?: ""

                    // The code is mapped to a localized name through the bundled area list. An
                    // unknown code falls back to the "86" entry.
                    country_tv.text = areaCodeToName(this@ProfileActivity, phoneCode ?: "")
                    email_tv.text = email ?: ""

                    // The labels are needed because the user info and the activity both have an
                    // avatar member. Without them, the assignment would resolve to the same object
                    // on both sides.
                    this@ProfileActivity.avatar = this@apply.avatar ?: ""

                    val options: RequestOptions =
                        RequestOptions().circleCrop().placeholder(R.drawable.default_head_img)
                            .error(R.drawable.default_head_img)
                    // An empty avatar loads the default drawable directly. Otherwise the URL is
                    // cropped to a circle, and the default image is shown while loading and on
                    // failure.
                    Glide.with(this@ProfileActivity)
                        .load(if (TextUtils.isEmpty(this@apply.avatar)) R.drawable.default_head_img else this@apply.avatar)
                        .apply(options).into(avatar_img)
                    if (countryStr.isNotEmpty()) {
                        country_tv.text = countryStr
                    }
                }
            }
        })

        // Gender, birthday and country edits all report through this one observer. A success shows
        // the same toast for each.
        personalViewModel.modifyUserInfoResult.observe(this, Observer { userInfoResult ->
            if (userInfoResult == null) {
                return@Observer
            }
            if (userInfoResult.error != null) {
                Kit.showErrorToast(userInfoResult.error!!)
            }
            if (userInfoResult.success != null) {
                Kit.showSuccessToast(R.string.personal_center_my_profile_successfully_modified)
            }
        })

        personalViewModel.cancelAccountResult.observe(this, Observer { cancelAccountResult ->
            if (cancelAccountResult == null) {
                return@Observer
            }
            if (cancelAccountResult.error != null) {
                Kit.showErrorToast(cancelAccountResult.error!!)
            }
            if (cancelAccountResult.success != null) {
                // The account is cleared locally only after the server confirms cancellation.
                AccountManagement.logOut(this)
            }
        })
    }

    /**
     * Parses assets/code.json and scans the list for an entry whose code equals phoneCode. It
     * takes the zh name when the current language is "zh" and the en name otherwise. While
     * scanning, it remembers the "86" entry as a fallback. For example, "44" in the list gives its
     * own name, and "999" not in the list gives the "86" entry's name. After a JSONException, the
     * result is empty unless the "86" entry was already seen.
     */
    private fun areaCodeToName(context: Context, phoneCode: String): String {
        var city = ""
        var phoneCode_86: AreaBean? = null
        try {
            val data = JSONArray(
                PublicUtils.getAssetsJSON(
                    "code.json",
                    context
                )
            )
            val listType = object : TypeToken<List<AreaBean?>?>() {}.type
            val areaList: List<AreaBean> = Gson().fromJson(data.toString(), listType)
            for (i in areaList.indices) {
                val areaBean = areaList[i]
                val areaCode = areaBean.code
                // Entries with an empty code are skipped, so an empty phoneCode never matches and
                // drops to the fallback.
                if (!TextUtils.isEmpty(areaCode)) {
                    if (areaCode == "86") {
                        phoneCode_86 = areaBean
                    }
                    if (areaCode == phoneCode) {
                        city =
                            (if (PublicUtils.getCurrentLanguage() == "zh") areaBean.zh else areaBean.en)
                                ?: ""
                        break
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Fall back to the "86" entry when the code is unknown
        if (TextUtils.isEmpty(city)) {
            city =
                (if (PublicUtils.getCurrentLanguage() == "zh") phoneCode_86?.zh else phoneCode_86?.en)
                    ?: ""
        }
        return city
    }

    /**
     * 性别
     */
    private fun showGender() {
        val listData: List<LanguageBean> = listOf(
            LanguageBean(getString(R.string.personal_center_my_profile_zl_set_boy), "", "", false),
            LanguageBean(getString(R.string.personal_center_my_profile_zl_set_girl), "", "", false)
        )
        // Index 0 (male) is preselected when gender is empty or "1", and index 1 otherwise.
        val type = if (TextUtils.isEmpty(gender) || gender == "1") 0 else 1
        // The callback turns the chosen index into a server code: 0 becomes "1", 1 becomes "2", 2
        // becomes "3", and anything else becomes "4". The label updates at once, before the server
        // replies.
        DialogUtils.showSelectGenderDialog(
            this,
            listData,
            getString(R.string.personal_center_my_profile_zl_set_sex),
            type,
        ) { data, index ->
            gender = when (index) {
                0 -> {
                    "1"
                }
                1 -> {
                    "2"
                }
                2 -> {
                    "3"
                }
                else -> {
                    "4"
                }
            }
            gender_tv.text = data?.title
            // Only the second argument is filled. The empty strings mark the other fields as
            // unchanged.
            personalViewModel.modifyUserInfo("", gender, "", "", "", "", "")
        }
    }

    /**
     * 出生日期
     */
    private fun showDateOfBirth() {
        // Month and day are zero-padded, so 2001, 3, 7 becomes "2001-03-07". That text is sent as
        // the third modifyUserInfo argument.
        SelectDateWindow(this, true, true, true) { year, month, day ->
            date_of_birth_tv.text =
                "$year-${if (month < 10) "0$month" else month}-${if (day < 10) "0$day" else day}"
            personalViewModel.modifyUserInfo(
                "",
                "",
                date_of_birth_tv.text.toString(),
                "",
                "",
                "",
                ""
            )
        }.showAtLocation(date_of_birth_layout, Gravity.BOTTOM, 0, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            10002 -> {
                //国家/地区
                if (resultCode == RESULT_OK && data != null) {
                    // The cast assumes AreaCodeActivity returns an AreaBean under "data".
                    val areaBean = data.getSerializableExtra("data") as AreaBean
                    phoneCode = areaBean.code ?: ""
                    // The new code goes as the fourth argument. countryStr is set after the call,
                    // so later user info updates keep showing this choice.
                    personalViewModel.modifyUserInfo("", "", "", phoneCode, "", "", "")
                    countryStr =
                        (if (PublicUtils.getCurrentLanguage() == "zh") areaBean.zh else areaBean.en)
                            ?: ""
                    country_tv.text = countryStr
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Refetches user info on every resume, including when returning from any of the edit
        // screens.
        initData()
    }

    companion object {
        private const val TAG = "ProfileActivity"

        /**
         * Launches the screen with no extras. All of its data comes from the view model.
         */
        fun start(context: Context) {
            val starter = Intent(context, ProfileActivity::class.java)
            context.startActivity(starter)
        }
    }
}
