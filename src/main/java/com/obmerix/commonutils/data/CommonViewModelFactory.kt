/*
 * Supplies view models to ViewModelProvider. CommonViewModel gets a new CommonRepository built on
 * the stored context, BikeViewModel takes no arguments, and any other class throws
 * IllegalArgumentException.
 */
package com.obmerix.commonutils.data

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel

/**
 * 这里以工厂模式给调用的viewModel传入repository,实现这种形式有多种方式,这里采用工厂方式
 */
class CommonViewModelFactory(private val context: Context) :
    ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        return when {
            // isAssignableFrom is true when the requested class is CommonViewModel or one of its
            // supertypes. The unchecked cast to T depends on that check.
            modelClass.isAssignableFrom(CommonViewModel::class.java) -> {
                CommonViewModel(CommonRepository(context)) as T
            }
            modelClass.isAssignableFrom(BikeViewModel::class.java) -> {
                BikeViewModel() as T
            }
            else -> throw IllegalArgumentException("Unknown ViewModel class")

        }
    }

}
