/*
 * Backs an about-screen button that asks the Play Core in-app update API whether a newer build
 * exists, then either offers an upgrade dialog or shows a toast saying the app is already current.
 * The layout comes from setLayoutViewId, and of the BaseFragment hooks only initListener does any
 * work. The query result arrives asynchronously. A successful result that reports an available
 * update allowing the immediate type leads to showUpdateDialog, whose confirm action opens the
 * app's store listing.
 */
package com.obmerix.map

import android.content.Intent
import android.net.Uri
import android.widget.Button
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.dialog.VersionUpgradeDialog
import com.obmerix.commonutils.utils.Kit

/**
 * @description : 关于界面的检查更新界面
 */
class AboutCheckFragment : BaseFragment() {
    companion object {
        private const val TAG = "AboutCheckFragment"
    }

    override fun setLayoutViewId() = R.layout.fragment_about_check

    override fun initView() {
    }

    override fun initListener() {
        // requireView() throws IllegalStateException when the fragment has no view, so this hook
        // must run after the layout is inflated.
        requireView().findViewById<Button>(R.id.check_for_updates_btn).setOnClickListener {
            val context = context!!
            // A new manager and query are created on every click; each Task completes later on its
            // own.
            val appUpdateManager = AppUpdateManagerFactory.create(context)
            val appUpdateInfoTask = appUpdateManager.appUpdateInfo
            // Only a success listener is attached, so a query that fails gives the user no
            // feedback.
            appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                        AppUpdateType.IMMEDIATE
                    )
                ) {
                    // Request the update.
                    showUpdateDialog()
                } else {
                    // Reached both when no update exists and when one exists but does not allow
                    // the IMMEDIATE type.
                    Kit.showErrorToast(R.string.transmission_settings_firmware_upgrade_already_the_latest_version)
                }
            }
        }
    }

    //检查更新后有更新时弹出的更新的dialog
    private fun showUpdateDialog() {
        // Returns silently if the fragment has been detached by the time the query succeeds.
        val context = context ?: return
        val versionUpgradeDialog = VersionUpgradeDialog(context)
        versionUpgradeDialog.setContent("")
        versionUpgradeDialog.setOnConfirmListener(object : VersionUpgradeDialog.OnConfirmListener {
            override fun onConfirm() {
                // Looked up again at confirm time instead of being captured, so it reflects the
                // fragment's current attachment.
                val context = this@AboutCheckFragment.context
                // ACTION_VIEW with the store details URI built from the package name lets the
                // system pick the app that handles the link.
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)
                    )
                )
            }

            override fun onClose() {
            }
        })
        versionUpgradeDialog.show()
    }

    override fun initData() {
    }

    override fun initSubscribe() {
    }
}
