/*
 * Runs a silent update check as soon as the view is set up, and shows an upgrade dialog only when
 * an update that allows the immediate type is available. An up-to-date or failed result shows
 * nothing. The Play Core task reports back asynchronously, and the isAdded guard drops results
 * that arrive after the fragment is detached. Confirming the dialog opens the app's store listing,
 * and closing it does nothing.
 */
package com.obmerix.map

import android.content.Intent
import android.net.Uri
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.dialog.VersionUpgradeDialog

/**
 * @description : MainCheckFragment，只用于检查更新
 */
class MainCheckFragment : BaseFragment() {

    companion object {
        private const val TAG = "MainCheckFragment"
    }

    override fun setLayoutViewId() = R.layout.fragment_main_check

    override fun initView() {
        // The check starts in initView, so a value of null here throws before any query is made.
        val context = context!!
        val appUpdateManager = AppUpdateManagerFactory.create(context)
        val appUpdateInfoTask = appUpdateManager.appUpdateInfo
        appUpdateInfoTask.addOnSuccessListener { appUpdateInfo ->
            if (isAdded && appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE && appUpdateInfo.isUpdateTypeAllowed(
                    AppUpdateType.IMMEDIATE
                )
            ) {
                // Request the update.
                showUpdateDialog()
            }
        }
    }

    //检查更新后有更新时弹出的更新的dialog
    private fun showUpdateDialog() {
        // The `!!` relies on the isAdded check in initView's listener, which is the only caller.
        val context = context!!
        val versionUpgradeDialog = VersionUpgradeDialog(context)
        versionUpgradeDialog.setContent("")
        versionUpgradeDialog.setOnConfirmListener(object : VersionUpgradeDialog.OnConfirmListener {
            override fun onConfirm() {
                // Re-read when the button is pressed, because the fragment may have changed state
                // since the dialog was built.
                val context = this@MainCheckFragment.context
                startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + context?.packageName)
                    )
                )
            }

            // Dismissal needs no extra handling.
            override fun onClose() {
            }
        })
        versionUpgradeDialog.show()
    }

    override fun initData() {
    }

    override fun initListener() {
    }

    override fun initSubscribe() {
    }
}
