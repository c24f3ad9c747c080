/*
 * Turns MapRepository callbacks into LiveData that a UI can observe for version checks and routes.
 * Each request method hands the repository an anonymous listener. On success the listener wraps
 * the payload, and on failure it wraps null plus an error code. Both outcomes land in the same
 * LiveData, so observers inspect the wrapper.
 */
package com.soltavex.map.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.maps.model.LatLng
import com.soltavex.map.data.MapRepository
import com.obmerix.commonutils.network.MyResult
import com.obmerix.commonutils.network.MyStringResult
import com.obmerix.commonutils.network.OnResultListener
import com.obmerix.commonutils.network.OnResultStringListener
import com.obmerix.commonutils.network.bean.VersionBean
import com.obmerix.map.utils.Route

class MapViewModel(private val repository: MapRepository) : ViewModel() {
    /**
     * Keeps only the latest version-check outcome; a later callback overwrites an earlier one.
     */
    private val _checkVersionResult = MutableLiveData<MyResult<VersionBean>>()
    val checkVersionResult: MutableLiveData<MyResult<VersionBean>> get() = _checkVersionResult

    private val _getRouteResult = MutableLiveData<MyStringResult<Route>>()
    val getRouteResult: MutableLiveData<MyStringResult<Route>> get() = _getRouteResult

    fun checkVersion(code: String, packName: String, isShow: Boolean) {
        repository.checkVersion(code, packName, isShow, object : OnResultListener<VersionBean> {
            override fun onSuccess(result: VersionBean) {
                _checkVersionResult.value = MyResult(result)
            }

            override fun onError(msg: Int, e: Throwable?) {
                // The Throwable is dropped; observers get only the Int message code with a null
                // payload.
                _checkVersionResult.value = MyResult(null, msg)
            }
        })
    }

    fun getRoute(startLatLng: LatLng, endLatLng: LatLng) {
        repository.getRoute(startLatLng, endLatLng, object : OnResultStringListener<Route> {
            override fun onSuccess(result: Route) {
                _getRouteResult.value = MyStringResult(result)
            }

            override fun onError(id: String, e: Throwable?) {
                // Route failures carry a String id instead of checkVersion's Int code, and the
                // Throwable is not forwarded.
                _getRouteResult.value = MyStringResult(null, id)
            }
        })
    }

    companion object {
        private const val TAG = "MapViewModel"
    }
}
