/*
 * Shows four role names with a check beside the account's current role and lets the user activate
 * a new role. The button opens ActivateNewPermissionDialog, and its confirmed code goes to
 * updateUserRole. A 200 reply triggers getUserInfo, whose result saves the role, redraws the
 * checks through initData and shows a success dialog naming the role. Both observers are
 * registered in initSubscribe, and the dialog field links the button to the user-info observer.
 */
package com.obmerix.commonui.personal

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.R
import com.obmerix.commonui.data.ViewModelFactory
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonutils.base.BaseActivity
import com.obmerix.commonutils.dialog.ActivateNewPermissionDialog
import com.obmerix.commonutils.dialog.BindSuccessDialog
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils

class AccountPermissionActivity : BaseActivity() {

    companion object {
        private const val TAG = "AccountPermissionActivity"
        fun start(context: Context) {
            val intent = Intent(context, AccountPermissionActivity::class.java)
            context.startActivity(intent)
        }
    }

    /**
     * Holds the activation dialog so the user-info observer can dismiss it; it stays null until
     * the button is first tapped.
     */
    var dialog : ActivateNewPermissionDialog? = null

    /**
     * Created lazily on first use through ViewModelProvider with this activity as owner.
     */
    private val personalViewModel: PersonalViewModel by lazy {
        ViewModelProvider(
            this, ViewModelFactory(this)
        ).get(PersonalViewModel::class.java)
    }



    override fun setLayoutViewId(): Int = R.layout.activity_account_permission

    override fun initView() {
        baseTitleView.visibility = View.VISIBLE
        titleTv.text = getString(R.string.personal_center_account_permissions_mine_qx)

    }

    override fun initData() {
        // Indexes 0 to 3 of this array match the role values 1 to 4 used below and in
        // initSubscribe.
        val codes = arrayOf("User","R&D","Dealer","OE Factory")

        findViewById<TextView>(R.id.tv_content_1).text=codes[0]
        findViewById<TextView>(R.id.tv_content_2).text=codes[1]
        findViewById<TextView>(R.id.tv_content_3).text=codes[2]
        findViewById<TextView>(R.id.tv_content_4).text=codes[3]

        // Clearing first keeps a single check visible when initData is re-run after a role change.
        clearCheckedUI()
        var role = SpUtils.getStringSp("current_account_role")
        role?.let {
            // A null role, or a value for which getIntValue returns anything outside 1 to 4,
            // leaves every check hidden; a value of 3, for example, shows iv_checked_3.
            when(PublicUtils.getIntValue(it)) {
                1 -> findViewById<ImageView>(R.id.iv_checked_1).visibility = View.VISIBLE
                2 -> findViewById<ImageView>(R.id.iv_checked_2).visibility = View.VISIBLE
                3 -> findViewById<ImageView>(R.id.iv_checked_3).visibility = View.VISIBLE
                4 -> findViewById<ImageView>(R.id.iv_checked_4).visibility = View.VISIBLE

            }
        }

    }

    override fun initListener() {
        findViewById<Button>(R.id.activity_account_permission_new_btn).setOnClickListener {
             dialog = ActivateNewPermissionDialog(this)
            dialog?.setOnConfirmListener(object : ActivateNewPermissionDialog.OnActivateNewConfirmListener{
                override fun onConfirm(perCode: String) {
                    personalViewModel.updateUserRole(perCode)
                }

                override fun onClose() {
                }

            })
            dialog?.show()
        }
    }

    override fun initSubscribe() {
        personalViewModel.getUserInfoResult.observe(this, { result ->
            dialog?.dismiss()

            // By this point the activation dialog has already been dismissed for every emission,
            // including null ones and errors.
            result ?: return@observe
            result.error?.let {
                Kit.showErrorToast(it)
            }
            result.success?.let { user ->
                try {
                    // The role is written under the same key through both putSp and putNotSp, and
                    // initData then reads it back with getStringSp to move the check.
                    SpUtils.putSp("current_account_role",user.role)
                    SpUtils.putNotSp("current_account_role",user.role)
                    initData()
                    // Role values outside 1 to 4 keep the default name User in the success
                    // message.
                    var roleName  = "User"
                    when(PublicUtils.getIntValue(user.role)){
                        1 ->roleName = "User"
                        2 -> roleName  = "R&D"
                        3 ->roleName = "Dealer"
                        4 ->roleName = "OE Factory"

                    }

                    val bindSuccessDialog = BindSuccessDialog(this)

                    bindSuccessDialog.setContextTv(getString(R.string.public_added_successfully))
                    var content = getString(R.string.personal_center_you_have_successfully_activated_permissions)
                    content = String.format(content, roleName)
                    bindSuccessDialog.setContentTv(content)
                    bindSuccessDialog.setBtnTv(getString(R.string.public_module_zl_set_sure))
                    bindSuccessDialog.setOnConfirmListener(object :BindSuccessDialog.OnConfirmListener{
                        override fun onConfirm() {
                            addSuccess()
                        }

                        override fun onClose() {
                            addSuccess()
                        }

                    })

                    bindSuccessDialog.show()
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }


            }
        })

        personalViewModel.updateUserRoleResult.observe(this, { result ->
            result ?: return@observe

            result.success?.let {
                // Only 200 leads on to getUserInfo, whose result the first observer handles; 300
                // shows the role-not-found message, and other codes show nothing.
                when(it){
                    200 ->{

                        personalViewModel.getUserInfo(false, false)

                    }
                    300 ->Kit.showSuccessToast(getString(R.string.public_module_role_does_not_exist))
                }
            }

            // Every error value shows the same unknown-error message.
            result.error?.let {
                when(it){
                    else ->Kit.showSuccessToast(getString(R.string.public_module_unknown_error))
                }
            }

        })
    }

    private fun clearCheckedUI(){
        findViewById<ImageView>(R.id.iv_checked_1).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_checked_2).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_checked_3).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_checked_4).visibility = View.GONE
    }

    fun addSuccess (){

    }
}
