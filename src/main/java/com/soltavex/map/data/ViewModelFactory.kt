/*
 * Gives the ViewModelProvider a MapViewModel backed by a new MapRepository built from the stored
 * context; a request for any other class throws.
 */
package com.soltavex.map.data

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.soltavex.map.viewmodel.MapViewModel

/**
 * Builds the map's view model with its repository.
 */
class ViewModelFactory(private val context: Context) : ViewModelProvider.Factory {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // isAssignableFrom also accepts any supertype of MapViewModel, such as ViewModel itself.
        if (modelClass.isAssignableFrom(MapViewModel::class.java)) {
            @Suppress("UNCHECKED_CAST")
            return MapViewModel(MapRepository(context)) as T
        }
        throw IllegalArgumentException("Unknown ViewModel class")
    }
}
