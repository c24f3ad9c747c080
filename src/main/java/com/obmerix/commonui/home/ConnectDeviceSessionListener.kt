/*
 * Turns BLE session callbacks into dialogs and state changes on the owning MainFragment. The
 * connecting and connected callbacks show the progress dialog, each with its own message. A
 * disconnect resets the fragment's BLE state and dismisses that dialog. An error or a missing
 * device dismisses it and opens a timeout prompt instead. Each override calls super first, and
 * each dialog step runs only while the fragment still has an activity.
 */
package com.obmerix.commonui.home

import android.bluetooth.BluetoothDevice
import com.soltavex.support.ble.session.SimpleSessionListener
import com.obmerix.commonui.R
import com.obmerix.commonutils.dialog.ConnectRequestDialog
import com.obmerix.commonutils.dialog.PromptDialog

class ConnectDeviceSessionListener(private val fragment: MainFragment) : SimpleSessionListener() {
    override fun onReady() {
    }

    override fun onConnecting() {
        super.onConnecting()
        // The activity is null once the fragment is detached, so the let skips the dialog instead
        // of crashing.
        fragment.activity?.let { activity ->
            ConnectRequestDialog.show(activity, fragment.getString(R.string.public_module_searching_for_devices))
        }
    }

    override fun onConnected() {
        super.onConnected()
        fragment.activity?.let { activity ->
            ConnectRequestDialog.show(
                activity,
                fragment.getString(R.string.public_module_communication_verification_in_progress)
            )
        }
    }

    override fun onDisconnected() {
        super.onDisconnected()
        // The fragment's state is reset even when no activity is left to dismiss the dialog from.
        fragment.setBleDisConnectionState()
        fragment.activity?.let { activity ->
            ConnectRequestDialog.dismiss(activity)
        }

    }

    /**
     * The title and text are the same timeout strings whatever the message or errorCode is. Only
     * the confirm listener differs from onDeviceNoFound.
     */
    override fun onError(device: BluetoothDevice, message: String, errorCode: Int) {
        super.onError(device, message, errorCode)
        try {
            fragment.activity?.let { activity ->
                ConnectRequestDialog.dismiss(activity)
                val dialog = PromptDialog(activity)
                dialog.setTitle(fragment.getString(R.string.public_module_connection_timed_out))
                dialog.setContent(fragment.getString(R.string.public_module_the_device_connection_timed_out))
                // Only a confirm button is offered, so the user can do nothing but acknowledge the
                // timeout.
                dialog.isShowCancel(false)
                dialog.setOnConfirmListener(ConnectionTimeoutConfirmListener())
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }

    override fun onDeviceNoFound() {
        super.onDeviceNoFound()
        try {
            fragment.activity?.let { activity ->
                ConnectRequestDialog.dismiss(activity)
                val dialog = PromptDialog(activity)
                dialog.setTitle(fragment.getString(R.string.public_module_connection_timed_out))
                dialog.setContent(fragment.getString(R.string.public_module_the_device_connection_timed_out))
                dialog.isShowCancel(false)
                dialog.setOnConfirmListener(DeviceNotFoundConfirmListener())
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * An unsupported device only closes the progress dialog, and no prompt follows.
     */
    override fun onDeviceNoSupport() {
        super.onDeviceNoSupport()
        fragment.activity?.let { activity ->
            ConnectRequestDialog.dismiss(activity)
        }
    }
}
