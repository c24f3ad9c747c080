/*
 * Builds the view models for the commonui screens from one Context. The requested class is checked
 * in turn against five known view model types. Login, personal and device view models each get a
 * repository built from that context, while the bike and firmware upgrade ones are built with no
 * arguments.
 */
package com.obmerix.commonui.data

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonui.home.viewmodel.DeviceViewModel
import com.obmerix.commonui.login.viewmodel.LoginViewModel
import com.obmerix.commonui.personal.viewmodel.PersonalViewModel
import com.obmerix.commonui.set.viewmodel.FirmwareUpgradeViewModel
import com.obmerix.commonutils.data.viewmodel.BikeViewModel

class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return when {
            // The checks run in order and the first match wins; isAssignableFrom also matches
            // supertypes, so a request for ViewModel itself returns a LoginViewModel.
            modelClass.isAssignableFrom(LoginViewModel::class.java) -> {
                LoginViewModel(LoginRepository(context)) as T
            }

            modelClass.isAssignableFrom(PersonalViewModel::class.java) -> {
                PersonalViewModel(PersonalRepository(context)) as T
            }

            modelClass.isAssignableFrom(DeviceViewModel::class.java) -> {
                DeviceViewModel(DeviceRepository(context)) as T
            }

            modelClass.isAssignableFrom(BikeViewModel::class.java) -> {
                BikeViewModel() as T
            }

            modelClass.isAssignableFrom(FirmwareUpgradeViewModel::class.java) -> {
                FirmwareUpgradeViewModel() as T
            }

            else -> {
                // Subclasses of the listed types fail every check above and end here too.
                throw IllegalArgumentException("Unknown ViewModel class")
            }
        }
    }
}
