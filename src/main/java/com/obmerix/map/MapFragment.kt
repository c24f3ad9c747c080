/*
 * Shows a ride dashboard over a Google map. It covers live speed, distance, time, gear and battery
 * for the connected bike device, and a place search that asks MapViewModel for a route and draws
 * it as a polyline. Device state arrives as EventBus events (sticky DeviceListEvent and
 * CommonEvent, plain DeviceEvent) and as LiveData from CommonViewModel and MapViewModel. These
 * write deviceBean, currentGearType, currentBackGear and currentHeadGear, which the plus and minus
 * controls read before they send shift commands through BikeViewModel or post SET_REARSHIFTING
 * events. Remaining shift counts for each derailleur are estimated from battery level, saved in
 * SpUtils with a same-day timestamp, and counted down as gear reports arrive. The map starts
 * through initView, getMapAsync, onMapReady, the permission request and startLocation, and the
 * fragment lifecycle callbacks must keep forwarding to the MapView.
 */
package com.obmerix.map

import android.Manifest
import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider

import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.LocationSource
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PolylineOptions
import com.google.android.libraries.places.api.Places
import com.google.android.libraries.places.api.model.Place
import com.google.android.libraries.places.widget.Autocomplete
import com.google.android.libraries.places.widget.AutocompleteActivity
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode
import com.soltavex.map.data.ViewModelFactory
import com.soltavex.map.viewmodel.MapViewModel
import com.permissionx.guolindev.PermissionX
import com.obmerix.commonutils.base.BaseFragment
import com.obmerix.commonutils.data.CommonViewModelFactory
import com.obmerix.commonutils.data.viewmodel.BikeViewModel
import com.obmerix.commonutils.data.viewmodel.CommonViewModel
import com.obmerix.commonutils.dialog.PromptDialog
import com.obmerix.commonutils.dialog.RequestDialog
import com.obmerix.commonutils.event.CommonEvent
import com.obmerix.commonutils.event.DeviceEvent
import com.obmerix.commonutils.event.DeviceListEvent
import com.obmerix.commonutils.network.bean.DeviceBean
import com.obmerix.commonutils.network.bean.DeviceListResult
import com.obmerix.commonutils.network.bean.DeviceRideData
import com.obmerix.commonutils.network.bean.StartRideBean
import com.obmerix.commonutils.network.bean.TypeVo
import com.obmerix.commonutils.utils.AESUtil
import com.obmerix.commonutils.utils.BusUtils
import com.obmerix.commonutils.utils.CalendarUtils
import com.obmerix.commonutils.utils.Configuration
import com.obmerix.commonutils.utils.DeviceManager
import com.obmerix.commonutils.utils.DeviceUtil
import com.obmerix.commonutils.utils.Kit
import com.obmerix.commonutils.utils.LogUtils
import com.obmerix.commonutils.utils.OpenLocationUtils
import com.obmerix.commonutils.utils.PublicUtils
import com.obmerix.commonutils.utils.SpUtils
import com.obmerix.commonutils.view.MyGestureDetector
import com.obmerix.map.utils.AddressListener
import com.obmerix.map.utils.LocationCall
import com.obmerix.map.utils.LocationClient
import com.obmerix.map.utils.MapUtils
import com.obmerix.map.utils.PolyUtil
import com.obmerix.map.utils.RideLocationUtils
import com.obmerix.map.utils.WalkRouteOverlay

import kotlin.math.abs

import org.greenrobot.eventbus.Subscribe

/**
 * Every view is looked up again through requireView each time it is used, so any method here that
 * touches views must run while the fragment's view exists.
 */
class MapFragment : BaseFragment() {

    /** 当前设备 */
    private var deviceBean: DeviceBean? = null
    /**目前设备可有的总 */
    private var totalGear = 0
    /**当前档位 */
    private var currentGear = 0
    /** 后变速总档位数 */
    private var backTotalGear = 0
    /**当前后变速的档位 */
    private var currentBackGear = 0
    /** 前变速总档位数 */
    private var headTotalGear = 2
    /** 当前前变速档位数 */
    private var currentHeadGear = 0
    /**
     * 0 selects the back derailleur and 1 the front. refreshDeviceTypeData sets it, and every
     * shift, observer and event branch reads it to decide which gear the shared tv_gear shows and
     * which command is sent.
     */
    private var currentGearType = 0
    /**
     * Overwritten from DeviceUtil.checkGearsType(typeKey) whenever a shift or the view refresh
     * looks at the device. RoadBIke and RtoMBike send non-click back shifts as SET_REARSHIFTING
     * events instead of direct commands.
     */
    var currentDeviceType = TypeVo.GearsType.MountainBike
    /** 目前后变速剩余换挡次数 */
    private var currentAllH = 0
    /** 目前前变速剩余换挡次数 */
    private var currentAllQ = 0
    /**
     * "1" means a ride is in progress. In that state btn_go ends the ride, and the ride time, trip
     * distance and trip part of the total are shown. Any other value, such as "7" set on
     * RIDE_STATE_END, counts as not riding.
     */
    private var rideStatus = "0"


    /**
     * Null until onMapReady. Every map call goes through it with a null check, so calls made
     * before the map loads are skipped.
     */
    private var mMap: GoogleMap? = null //谷歌地图
    /**
     * Last location fix, 0.0 until the first fix arrives. It is used as the route origin and as
     * the START_RIDE coordinates.
     */
    private var curLat = 0.0
    private var curLng = 0.0

    /**
     * Destination picked in the place search. It is used for the route request, the target marker,
     * reverse geocoding and external navigation.
     */
    private var targetLat = 0.0
    private var targetLng = 0.0
    /**
     * Address text of the last picked place, shown as the target name in the navigation panel.
     */
    private var currentSearchAddress: String? = null

    /**
     * Created in onMapReady once the map exists. It is removed from the map when the target panel
     * closes and in roadRemove.
     */
    private var overlay: WalkRouteOverlay? = null
    private var targetAddress: String? = null
    /**
     * Encoded polyline from the last successful route result. showLine decodes it, and while it is
     * empty showLine returns at once.
     */
    private var data_latLng: String = ""
    /**
     * Fallback route endpoints kept as strings. showLine parses them only when the decoded point
     * list is empty.
     */
    private var data_lat_s: String = "0.0"
    private var data_Lng_s: String = "0.0"
    private var data_lat_e: String = "0.0"
    private var data_Lng_e: String = "0.0"

    /**
     * 定位蓝点
     */

    private var mListener: LocationSource.OnLocationChangedListener? = null
    /**
     * Built in onMapReady and set to null by deactivateMethod. After that, startLocation has no
     * client to start until the map is ready again.
     */
    private var mLocationClient: LocationClient? = null
    private var iconMarker: Marker? = null
    /**
     * Reused point buffer: showLine clears and refills it on each draw, so it only ever holds the
     * latest route.
     */
    private val latLngs: ArrayList<LatLng> = ArrayList()

    /**
     * Removed in roadRemove together with the route overlay.
     */
    private var locationMarker: Marker? = null
    /**
     * Marker at the searched place. mapSearchClick removes the old one before adding a new one, so
     * at most one is on the map.
     */
    private var searchLocationMarker: Marker? = null
    private var searchLocation: LatLng? = null
    /**
     * Held so removeTargetMarker can remove it before a new target marker is added.
     */
    private var targetMarker: Marker? = null //目标点marker
    /**
     * Lazy, so requireContext is only called on first use, after the fragment is attached.
     * ViewModelProvider(this) scopes all three view models to this fragment.
     */
    private val commonViewModel: CommonViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(requireContext()))
            .get(CommonViewModel::class.java)
    }
    /**
     * Sends the front and rear shift commands from sendChangeGear.
     */
    private val bikeViewModel: BikeViewModel by lazy {
        ViewModelProvider(this, CommonViewModelFactory(requireActivity()))
            .get(BikeViewModel::class.java)
    }
    /**
     * Supplies route results to the getRouteResult observer in initSubscribe.
     */
    private val mapViewModel: MapViewModel by lazy {
        ViewModelProvider(this, ViewModelFactory(requireContext()))
            .get(MapViewModel::class.java)
    }


    override fun setLayoutViewId(): Int {
        return R.layout.fragment_map
    }


    /**
     * Registers on the bus first. Sticky DeviceListEvent and CommonEvent instances that were
     * already posted are delivered at registration, and they write into views, which exist by this
     * point.
     */
    override fun initView(savedInstanceState: Bundle?) {
        BusUtils.register(this)
        PublicUtils.setStatusBarView(requireActivity(), requireView().findViewById(R.id.tab_status_bar))

        // MapView needs its onCreate before getMapAsync. The rest of its lifecycle is forwarded in
        // the overrides near the end of the class.
        requireView().findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)
        // Places is initialized here, before skipSearch can build the autocomplete intent that
        // depends on it.
        Places.initialize(requireActivity(), AESUtil.aesDecrypt(MapUtils.MAP_KEY, AESUtil.PHONE_KEY))
        // onMapReady runs later, asynchronously, once the map has loaded.
        requireView().findViewById<MapView>(R.id.mapView)?.getMapAsync { onMapReady(it) }
        setFont()

        val interpolator = LinearInterpolator()
        requireView().findViewById<LinearLayout>(R.id.show_data_layout).animate().interpolator = interpolator
        requireView().findViewById<LinearLayout>(R.id.show_data_layout).animate().duration = 0
        // Keeps a total already set by GET_TOTAL_GEAR_RESULT, which can arrive during the sticky
        // registration above. Otherwise it falls back to the stored back_all_gear value, or 0 if
        // none is stored.
        if (backTotalGear == 0) backTotalGear = SpUtils.getIntNotSp("back_all_gear", 0)
        requireView().findViewById<ImageView>(R.id.iv_menu).visibility = View.GONE
        // Shows the remaining-shifts text with an empty count until refreshDeviceTypeData fills in
        // a number.
        requireView().findViewById<TextView>(R.id.tv_remaining_times).setText(
            String.format(
                getString(R.string.riding_riding_data_ride_change_gear_tp), ""
            )
        )
        // Zero counts make the next refreshDeviceTypeData estimate both counts again from battery.
        currentAllH = 0
        currentAllQ = 0
    }


    /**
     * Opens the Places autocomplete overlay, asking for ID, name, position and address. The picked
     * place comes back in onActivityResult under request code 10001.
     */
    private fun skipSearch() {

        //谷歌地址
        val fields = listOf(
            Place.Field.ID,
            Place.Field.NAME,
            Place.Field.LAT_LNG,
            Place.Field.ADDRESS
        )
        val intent = Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
            .build(requireActivity())
        startActivityForResult(intent, 10001)

    }

    /**
     * Only request 10001 from skipSearch is handled. Other codes are passed to super alone.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 10001) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    // A picked place without a position leaves the map unchanged, because
                    // mapSearchClick only acts when latLng is set. currentSearchAddress is still
                    // updated.
                    val place = Autocomplete.getPlaceFromIntent(data!!)
                    currentSearchAddress = place.address
                    mapSearchClick(place)
                }
                Activity.RESULT_CANCELED -> {
                    //在此处进行取消google在线搜索
                    LogUtils.i(TAG, "onActivityResult: 用户取消搜索")
                }
                AutocompleteActivity.RESULT_ERROR -> {
                    val status = Autocomplete.getStatusFromIntent(data!!)
                    //在此处进行google搜索异常处理
                    LogUtils.i(TAG, "onActivityResult: 搜索异常" + status.statusMessage)
                }
            }
        }
    }

    /**
     * Applies the device's gear layout, then selects the back derailleur (type 0). It also runs
     * again when a device connects and when the device list becomes empty.
     */
    override fun initData() {
        setDeviceTypeView()
        refreshDeviceTypeData(0)
    }

    /**
     * Decides which gear controls show for deviceBean, and changes nothing when there is no
     * device. A non-empty kitBeanList is treated as a custom setup; otherwise the bike type comes
     * from typeKey.
     */
    private fun setDeviceTypeView() {
        val mDeviceBean = deviceBean
        if (mDeviceBean != null) {
            if (mDeviceBean.kitBeanList?.size!! > 0) {
                //当前为自定义类型
                var hasShifter = false  //设备切换器类型
                // If any kit has shifterType "1", the custom setup gets the same front/back choice
                // as a road bike.
                for (kitBean in mDeviceBean.kitBeanList!!) {
                    if (kitBean.shifterType == "1") {
                        hasShifter = true
                    }
                }
                if (hasShifter) {
                    // The two buttons show only when both labels are at most 9 characters. A
                    // 10-character label hides them and shows ride_data_layout_layout_gear
                    // instead.
                    if (requireView().findViewById<Button>(R.id.bth_road_bike_back).text.length <= 9
                        && requireView().findViewById<Button>(R.id.bth_road_bike_front).text.length <= 9
                    ) {
                        requireView().findViewById<Button>(R.id.bth_road_bike_back).visibility = View.VISIBLE
                        requireView().findViewById<Button>(R.id.bth_road_bike_front).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ride_data_layout_layout_gear).visibility =
                            View.GONE
                    } else {
                        requireView().findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ride_data_layout_layout_gear).visibility =
                            View.VISIBLE
                    }
                } else {
                    requireView().findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.ride_data_layout_layout_gear).visibility =
                        View.GONE
                }

            } else {
                //当前为系统类型
                when (DeviceUtil.checkGearsType(mDeviceBean.typeKey).also { currentDeviceType = it }) {
                    // Same 9-character rule as the custom path. currentDeviceType was just set by
                    // the also call above, which only this system-type path does.
                    TypeVo.GearsType.RoadBIke -> {
                        //判断文本长度是否超过9个字符，超过后隐藏
                        if (requireView().findViewById<Button>(R.id.bth_road_bike_back).text.length <= 9
                            && requireView().findViewById<Button>(R.id.bth_road_bike_front).text.length <= 9
                        ) {
                            requireView().findViewById<Button>(R.id.bth_road_bike_back).visibility = View.VISIBLE
                            requireView().findViewById<Button>(R.id.bth_road_bike_front).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.ride_data_layout_layout_gear).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                            requireView().findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.ride_data_layout_layout_gear).visibility =
                                View.VISIBLE
                        }
                    }
                    // RtoMBike hides both the buttons and the alternate layout, the same as every
                    // other type.
                    TypeVo.GearsType.RtoMBike -> {
                        requireView().findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ride_data_layout_layout_gear).visibility =
                            View.GONE
                    }
                    else -> {
                        requireView().findViewById<Button>(R.id.bth_road_bike_back).visibility = View.GONE
                        requireView().findViewById<Button>(R.id.bth_road_bike_front).visibility = View.GONE
                        requireView().findViewById<LinearLayout>(R.id.ride_data_layout_layout_gear).visibility =
                            View.GONE
                    }
                }
            }
        }
    }

    /**
     * Switches the selected derailleur (0 back, 1 front) and asks the device for its current gear
     * when connected. It then loads that derailleur's total, current gear and stored battery, and
     * shows the remaining-shift estimate.
     */
    private fun refreshDeviceTypeData(gearType: Int) {

        // The button highlight is updated even when no device is connected.
        refreshDeviceTypeDataTwo(gearType)
        currentGearType = gearType
        if (isConnectOrAdded()) {
            // For the front only the front gear is read. For the back, the back gear is read, and
            // the front gear too while currentHeadGear is still 0, since setReduceGear's guard
            // compares currentHeadGear with 2.
            if (gearType == 1) {
                requireView().findViewById<TextView>(R.id.tv_gear).text = "$currentHeadGear"
                if (deviceBean != null) commonViewModel.getCurrentFontGear(requireActivity(), deviceBean!!)
            } else {
                requireView().findViewById<TextView>(R.id.tv_gear).text = "$currentBackGear"
                if (deviceBean != null) commonViewModel.getCurrentGear(requireActivity(), deviceBean!!)
                if (currentHeadGear == 0) if (deviceBean != null) commonViewModel.getCurrentFontGear(
                    requireActivity(),
                    deviceBean!!
                )

            }
        }

        // Front: the total comes from headTotalGear (2 by default) and the battery from
        // sp_current_gear_battery_head. The display part runs only when a battery value is stored
        // and the device is connected.
        if (gearType == 1) {
            totalGear = headTotalGear
            currentGear = currentHeadGear
            val battery = SpUtils.getStringNotSp("sp_current_gear_battery_head")
            if (!battery.isNullOrEmpty() && !TextUtils.isEmpty(battery)) {
                if (isConnectOrAdded()) {
                    requireView().findViewById<ProgressBar>(R.id.battery_view).progress = battery.toInt()
                    requireView().findViewById<ProgressBar>(R.id.battery_view)
                        .progressDrawable = getBatteryLogo(battery.toInt())
                    requireView().findViewById<TextView>(R.id.tv_battery).text = "$battery%"//剩余电量
                    // Estimated only while the count is 0, from 9000 full-battery shifts for the
                    // front. For example, battery "100" gives 9000.
                    if (currentAllQ == 0) {
                        currentAllQ = getShifts(battery.toDouble(), 9000).toInt()
                        // The last-open time key is shared by both derailleurs, so whichever side
                        // runs first today sets the time the other side's same-day check sees.
                        var lastOpenH = SpUtils.getStringNotSp(SpUtils.SP_REMAINING_GEAR_TIME())
                        if (!TextUtils.isEmpty(lastOpenH)) {
                            // Same day: a battery within 5 points of the stored one restores the
                            // saved count. Stored 82.0 with 80 now differs by 2, so the count in
                            // SP_REMAINING_GEAR_Q is reused. Stored 60.0 differs by 20, so the
                            // fresh estimate is saved instead.
                            if (CalendarUtils.isTimestampToday(lastOpenH!!.toLong())) {
                                var openH =
                                    SpUtils.getStringNotSp(SpUtils.SP_REMAINING_GEAR_ELECTRICITY_Q()) //记录的前变速器电量
                                if (TextUtils.isEmpty(openH)) openH = "0.0"
                                if (abs(battery.toDouble() - openH!!.toDouble()) > 5) {//相差5%认为更换了电池
                                    SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_Q(), currentAllQ)//重置剩余次数
                                } else {
                                    // A failed read falls back to 0, which the next refresh treats
                                    // as a signal to estimate again.
                                    try {
                                        currentAllQ = SpUtils.getIntNotSp(SpUtils.SP_REMAINING_GEAR_Q())
                                    } catch (e: Exception) {
                                        currentAllQ = 0
                                    }
                                }
                            } else {//除了当天的数据，都清空
                                // Another day: the fresh front estimate is saved, and the back
                                // side's stored battery and count are cleared.
                                SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_Q(), currentAllQ)
                                SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_ELECTRICITY_H(), "")
                                SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_H(), 0)
                            }
                        } else SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_Q(), currentAllQ)
                        // Battery and time are written after each estimate, so they always
                        // describe the state the saved count belongs to.
                        SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_ELECTRICITY_Q(), battery.toDouble().toString())//记录的前变速器电量
                        SpUtils.putNotSp(
                            SpUtils.SP_REMAINING_GEAR_TIME(), System.currentTimeMillis().toString()
                        )//记录最后一次打开app的时间
                    }
                    // Shown on every refresh that has a stored battery and a connection, not only
                    // after estimating.
                    requireView().findViewById<TextView>(R.id.tv_remaining_times)
                        .setText(
                            String.format(
                                getString(R.string.riding_riding_data_ride_change_gear_tp), currentAllQ.toString()
                            )
                        )
                }
            }
        } else {
            // Back: mirrors the front branch, using sp_current_gear_battery and 20000 full-battery
            // shifts. Its view and storage work all runs inside runOnUiThread.
            totalGear = backTotalGear
            currentGear = currentBackGear
            val battery = SpUtils.getStringNotSp("sp_current_gear_battery")
            if (!battery.isNullOrEmpty() && !TextUtils.isEmpty(battery)) {
                if (isConnectOrAdded()) {
                    requireActivity().runOnUiThread {
                        requireView().findViewById<ProgressBar>(R.id.battery_view).progress = battery.toInt()
                        requireView().findViewById<ProgressBar>(R.id.battery_view)
                            .progressDrawable = getBatteryLogo(battery.toInt())
                        requireView().findViewById<TextView>(R.id.tv_battery).text = "$battery%"//剩余电量
                        if (currentAllH == 0) {
                            // For example, battery "90" becomes level 90, band 88..93 (step 2),
                            // giving about 20000 × 0.88 = 17600 shifts after truncation.
                            currentAllH = getShifts(battery.toDouble(), 20000).toInt()
                            var lastOpenH = SpUtils.getStringNotSp(SpUtils.SP_REMAINING_GEAR_TIME())
                            if (!TextUtils.isEmpty(lastOpenH)) {
                                if (CalendarUtils.isTimestampToday(lastOpenH!!.toLong())) {
                                    var openH =
                                        SpUtils.getStringNotSp(SpUtils.SP_REMAINING_GEAR_ELECTRICITY_H()) //记录的后变速器电量
                                    if (TextUtils.isEmpty(openH)) openH = "0.0"
                                    // Same 5-point rule as the front, against the stored back
                                    // battery in SP_REMAINING_GEAR_ELECTRICITY_H.
                                    if (abs(battery.toDouble() - openH!!.toDouble()) > 5) {//相差5%认为更换了电池
                                        SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_H(), currentAllH)//重置剩余次数
                                    } else {
                                        currentAllH = SpUtils.getIntNotSp(SpUtils.SP_REMAINING_GEAR_H())
                                    }
                                } else {//除了当天的数据，都清空
                                    // Another day: the back estimate is saved, and the front
                                    // side's stored battery and count are cleared.
                                    SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_H(), currentAllH)
                                    SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_ELECTRICITY_Q(), "")
                                    SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_Q(), 0)
                                }
                            } else SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_H(), currentAllH)

                            SpUtils.putNotSp(
                                SpUtils.SP_REMAINING_GEAR_ELECTRICITY_H(),
                                battery.toDouble().toString()
                            )//记录的后变速器电量
                            SpUtils.putNotSp(
                                SpUtils.SP_REMAINING_GEAR_TIME(),
                                System.currentTimeMillis().toString()
                            )//记录最后一次打开app的时间
                        }
                        requireView().findViewById<TextView>(R.id.tv_remaining_times)
                            .setText(
                                String.format(
                                    getString(R.string.riding_riding_data_ride_change_gear_tp), currentAllH.toString()
                                )
                            )
                    }
                }
            }
        }

    }


    /**
     * Picks the battery bar drawable by level: above 25 normal, below 10 red, 10 to 25 yellow. So
     * 26 is normal, 25 yellow and 9 red; setZeroData passes 0, which gives red.
     */
    private fun getBatteryLogo(powerStatus: Int): Drawable {
        return when {
            powerStatus > 25 -> {
                ContextCompat.getDrawable(requireActivity(), R.drawable.battery_bg_style)!!
            }
            powerStatus < 10 -> {
                ContextCompat.getDrawable(requireActivity(), R.drawable.battery_bg_red)!!
            }
            else -> {
                ContextCompat.getDrawable(requireActivity(), R.drawable.battery_bg_yellow)!!
            }
        }
    }


    /**
     * Highlights the selected derailleur on both button pairs, the row buttons and the _two ones,
     * so they match whichever pair is visible.
     */
    private fun refreshDeviceTypeDataTwo(gearType: Int) {
        if (gearType == 1) {
            requireView().findViewById<Button>(R.id.bth_road_bike_front).setBackgroundResource(R.drawable.btn_selected_bg)
            requireView().findViewById<Button>(R.id.bth_road_bike_back)
                .setBackgroundResource(R.drawable.btn_unselecte_bg)

            requireView().findViewById<Button>(R.id.bth_road_bike_front_two)
                .setBackgroundResource(R.drawable.btn_selected_bg)
            requireView().findViewById<Button>(R.id.bth_road_bike_back_two)
                .setBackgroundResource(R.drawable.btn_unselecte_bg)
        } else {
            requireView().findViewById<Button>(R.id.bth_road_bike_back).setBackgroundResource(R.drawable.btn_selected_bg)
            requireView().findViewById<Button>(R.id.bth_road_bike_front)
                .setBackgroundResource(R.drawable.btn_unselecte_bg)

            requireView().findViewById<Button>(R.id.bth_road_bike_back_two)
                .setBackgroundResource(R.drawable.btn_selected_bg)
            requireView().findViewById<Button>(R.id.bth_road_bike_front_two)
                .setBackgroundResource(R.drawable.btn_unselecte_bg)
        }

    }


    /***
     * 是否已连接或有添加的设备
     */
    private fun isConnectOrAdded(): Boolean {
        // True only when a MAC is stored and DeviceManager reports it connected. A stored but
        // disconnected device gives false.
        val mac = SpUtils.getStringNotSp("current_device_mac") ?: ""
        return !TextUtils.isEmpty(mac) && DeviceManager.isConnect(mac)
    }

    /**
     * 根据电量估算剩余换挡次数
     */
    private fun getShifts(batteryPercentage: Double, allShifts: Int): String {
        // The level is truncated, so 93.7 becomes 93 and falls in the 88..93 band.
        val level = batteryPercentage.toInt()

        // 电量每下降一级，剩余次数按比例递减
        val decreaseCoefficient = { step: Int -> (allShifts * (1 - step * 0.06)).toInt() }
        // 总次数的千分之一
        val extra = (allShifts * 0.001).toInt()

        // The first matching band wins. Each roughly 6-point band cuts another 6% of allShifts,
        // and from the 70..75 band down an extra of one to three thousandths is added; extra is 20
        // for 20000 and 9 for 9000. For example, 20000 at level 72 gives about 14000 + 20. Level
        // 100, and any value above it, returns allShifts.
        val someShifts = when (level) {
            100 -> allShifts
            in 94..99 -> decreaseCoefficient(1)
            in 88..93 -> decreaseCoefficient(2)
            in 82..87 -> decreaseCoefficient(3)
            in 76..81 -> decreaseCoefficient(4)
            in 70..75 -> decreaseCoefficient(5) + extra
            in 64..69 -> decreaseCoefficient(6) + extra
            in 58..63 -> decreaseCoefficient(7) + extra
            in 52..57 -> decreaseCoefficient(8) + extra
            in 47..51 -> decreaseCoefficient(9) + extra
            in 41..46 -> decreaseCoefficient(10) + extra * 2
            in 35..40 -> decreaseCoefficient(11) + extra * 2
            in 29..34 -> decreaseCoefficient(12) + extra * 2
            in 23..38 -> decreaseCoefficient(13) + extra * 2
            in 17..22 -> decreaseCoefficient(14) + extra * 2
            in 11..16 -> decreaseCoefficient(15) + extra * 3
            in 5..10 -> decreaseCoefficient(16) + extra * 3
            in 0..5 -> 0
            else -> allShifts
        }

        // Returned as a String; callers convert it back with toInt.
        return someShifts.toString()
    }





    /**
     * Applies the "Number" font to the six numeric readouts on the ride panel.
     */
    private fun setFont() {
        PublicUtils.setFont(requireContext(), requireView().findViewById<TextView>(R.id.speed_tv), "Number")
        PublicUtils.setFont(requireContext(), requireView().findViewById<TextView>(R.id.tv_heart_rate), "Number")
        PublicUtils.setFont(requireContext(), requireView().findViewById<TextView>(R.id.tv_total_mileage), "Number")
        PublicUtils.setFont(requireContext(), requireView().findViewById<TextView>(R.id.tv_cadence), "Number")
        PublicUtils.setFont(requireContext(), requireView().findViewById<TextView>(R.id.tv_riding_time), "Number")
        PublicUtils.setFont(requireContext(), requireView().findViewById<TextView>(R.id.tv_trip_dist), "Number")
    }

    /**
     * Wires the gear buttons, the pull-up data panel, search, ride start/stop and the target
     * panel. Every handler looks its views up again through requireView when it fires.
     */
    override fun initListener() {
        // The first callback shifts up directly. The second shifts up only for RoadBIke and
        // RtoMBike and shows a toast otherwise. The third posts sticky CommonEvent(CommonEvent.SET_REARSHIFTING, 0) when the
        // back derailleur of one of those types is selected.
        val myDetector = MyGestureDetector()
        myDetector.setListener({
            setAddGear(true)
        }, {
            deviceBean?.apply {
                currentDeviceType = DeviceUtil.checkGearsType(typeKey)
                when (currentDeviceType) {
                    TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                        setAddGear(false)
                    }
                    else -> {
                        Kit.showSuccessToast(getString(R.string.transmission_settings_mountain_bikes_do_not_support))
                    }
                }
            }
        }, {
            if (currentGearType == 0 && deviceBean != null) {
                currentDeviceType = DeviceUtil.checkGearsType(deviceBean!!.typeKey)
                when (currentDeviceType) {
                    TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                        BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                    }
                    else -> {}
                }
            }
        })
        // Each touch goes to both the platform GestureDetector and myDetector.setTouchEvent.
        // Returning true consumes the whole gesture, so iv_add never gets ordinary click handling.
        val addGd = GestureDetector(requireContext(), myDetector)
        requireView().findViewById<ImageView>(R.id.iv_add).setOnTouchListener { _, event ->
            addGd.onTouchEvent(event)
            myDetector.setTouchEvent(event)
            true
        }
        // Mirror of the add controls, calling setReduceGear instead of setAddGear.
        val myDetectorReduce = MyGestureDetector()
        myDetectorReduce.setListener({
            setReduceGear(true)
        }, {
            deviceBean?.apply {
                currentDeviceType = DeviceUtil.checkGearsType(typeKey)
                when (currentDeviceType) {
                    TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                        setReduceGear(false)
                    }
                    else -> {
                        Kit.showSuccessToast(getString(R.string.transmission_settings_mountain_bikes_do_not_support))
                    }
                }
            }
        }, {
            if (currentGearType == 0 && deviceBean != null) {
                currentDeviceType = DeviceUtil.checkGearsType(deviceBean!!.typeKey)
                when (currentDeviceType) {
                    TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                        BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 0))
                    }
                    else -> {}
                }
            }
        })

        val reduceGd = GestureDetector(requireContext(), myDetectorReduce)
        requireView().findViewById<ImageView>(R.id.iv_reduce).setOnTouchListener { _, event ->
            reduceGd.onTouchEvent(event)
            myDetectorReduce.setTouchEvent(event)
            true
        }
        // Both button pairs map to the same selection: front is 1 and back is 0.
        requireView().findViewById<Button>(R.id.bth_road_bike_front).setOnClickListener { //前变速
            refreshDeviceTypeData(1)
        }
        requireView().findViewById<Button>(R.id.bth_road_bike_back).setOnClickListener { //后变速
            refreshDeviceTypeData(0)
        }

        requireView().findViewById<Button>(R.id.bth_road_bike_front_two).setOnClickListener { //前变速
            refreshDeviceTypeData(1)
        }
        requireView().findViewById<Button>(R.id.bth_road_bike_back_two).setOnClickListener { //后变速
            refreshDeviceTypeData(0)
        }

        // Records the panel's laid-out height as maxHeight once, then removes itself so later
        // height changes from dragging do not overwrite it.
        requireView().findViewById<LinearLayout>(R.id.show_data_layout).viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() { //内存中绘制完成，就会走这个方法
                maxHeight = requireView().findViewById<LinearLayout>(R.id.show_data_layout).height
                Log.i(TAG, "maxHeight为$maxHeight")
                requireView().findViewById<LinearLayout>(R.id.show_data_layout).viewTreeObserver.removeOnGlobalLayoutListener(this) //释放当前ViewTreeObserver
            }
        }
        )

        requireView().findViewById<ImageView>(R.id.iv_search).setOnClickListener { skipSearch() } //目标位置搜索
        //上拉
        requireView().findViewById<LinearLayout>(R.id.data_bg_layout).setOnTouchListener { v, event -> //手指y坐标
            if (event.action == MotionEvent.ACTION_DOWN) { //按下
                // On press, the finger Y and panel height are saved so that moves are measured
                // from this starting point, and any running view animation is stopped.
                lastY = event.y
                oldHeight = requireView().findViewById<LinearLayout>(R.id.show_data_layout).height //获取数据显示区域的高度
                Log.i(TAG, "show_data_layout高度:$oldHeight")
                requireView().findViewById<LinearLayout>(R.id.show_data_layout).clearAnimation() //清除动画
            } else if (event.action == MotionEvent.ACTION_MOVE) { //移动
                // Dragging up gives a negative diffY and grows the panel, clamped to
                // minHeight..maxHeight. For example, oldHeight 400 and a finger 50 px up gives
                // 450, as long as maxHeight is at least 450.
                val diffY = event.y - lastY
                val tempHeight = oldHeight - diffY.toInt() //移动后的高度
                val params = requireView().findViewById<LinearLayout>(R.id.show_data_layout).layoutParams as LinearLayout.LayoutParams
                if (tempHeight >= maxHeight) {
                    params.height = maxHeight
                } else if (tempHeight < minHeight) {
                    params.height = minHeight
                } else {
                    params.height = tempHeight
                }
                requireView().findViewById<LinearLayout>(R.id.show_data_layout).layoutParams = params
                requireView().findViewById<LinearLayout>(R.id.show_data_layout).invalidate()
            } else if (event.action == MotionEvent.ACTION_UP || event.action == MotionEvent.ACTION_CANCEL) { //抬起或取消
                // On release, a move of more than 50 dp decides the target: down collapses to
                // minHeight and up expands to maxHeight.
                val h = requireView().findViewById<LinearLayout>(R.id.show_data_layout).height
                var endHeight: Int
                val diffY = event.y - lastY
                if (diffY > PublicUtils.dip2px(requireActivity(), 50f)) {
                    endHeight = minHeight
                } else if (diffY < -PublicUtils.dip2px(requireActivity(), 50f)) {
                    endHeight = maxHeight
                } else {
                    //这一个方案，主要考虑到上下拉的百分百；
                    endHeight = minHeight
                    //最大高度到缩小高度的总距离
                    val sumHeight = maxHeight - minHeight
                    // Shorter drags snap to the nearer end. With minHeight 0 and maxHeight 600, a
                    // height of 320 is above the 300 midpoint and expands, while 280 collapses.
                    if (h > sumHeight / 2 + minHeight) {
                        endHeight = maxHeight
                    }
                }
                // Animates layoutParams.height from the current height to the target over 200 ms.
                // isAnimating is true only while it runs.
                val heightAnimator = ValueAnimator.ofInt(h, endHeight)
                heightAnimator.duration = 200
                heightAnimator.addUpdateListener { animation ->
                    val animatedValue = animation.animatedValue as Int
                    val tempParams = requireView().findViewById<LinearLayout>(R.id.show_data_layout).layoutParams as LinearLayout.LayoutParams
                    tempParams.height = animatedValue
                    requireView().findViewById<LinearLayout>(R.id.show_data_layout).layoutParams = tempParams
                }
                heightAnimator.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        isAnimating = true
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        isAnimating = false
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        isAnimating = false
                    }

                    override fun onAnimationRepeat(animation: Animator) {}
                })
                heightAnimator.start()
            }
            true
        }
        // Toggles the panel: exactly at minHeight it expands, and at any other height, including
        // part-way, it collapses.
        requireView().findViewById<LinearLayout>(R.id.unfold_img_layout).setOnClickListener {
            val h = requireView().findViewById<LinearLayout>(R.id.show_data_layout).height
            //动画
            val heightAnimator = ValueAnimator.ofInt(h, if (h == minHeight) maxHeight else minHeight)
            heightAnimator.duration = 200
            heightAnimator.addUpdateListener { animation ->
                val animatedValue = animation.animatedValue as Int
                val params = requireView().findViewById<LinearLayout>(R.id.show_data_layout).layoutParams as LinearLayout.LayoutParams
                params.height = animatedValue
                requireView().findViewById<LinearLayout>(R.id.show_data_layout).layoutParams = params
            }
            heightAnimator.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    isAnimating = true
                }

                override fun onAnimationEnd(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationCancel(animation: Animator) {
                    isAnimating = false
                }

                override fun onAnimationRepeat(animation: Animator) {}
            })
            heightAnimator.start()
        }
        // Closing the target view clears every marker and polyline from the map, restores the ride
        // panels and drops the target marker reference.
        requireView().findViewById<ImageView>(R.id.target_location_close).setOnClickListener {
            mMap?.clear()
            overlay?.removeFromMap()
            requireView().findViewById<View>(R.id.ride_data_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.map_tab_layout).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.map_target_location_layout).visibility = View.GONE
            removeTargetMarker()
        }
        // Shows the request dialog before posting. While riding, the ride is ended only if
        // location services are on. Otherwise START_RIDE carries the current coordinates, which
        // are 0.0 before the first fix.
        requireView().findViewById<ImageView>(R.id.btn_go).setOnClickListener {
            RequestDialog.show(requireActivity())
            if (rideStatus == "1") {
                if (OpenLocationUtils.isOpenLocation(requireActivity())) {
                    BusUtils.post(CommonEvent(CommonEvent.END_RIDE, null))
                }

            } else {
                BusUtils.post(CommonEvent(CommonEvent.START_RIDE, StartRideBean(curLat.toString(), curLng.toString())))
            }
        }
        requireView().findViewById<LinearLayout>(R.id.data_bg_layout).setOnClickListener { } //空实现
        requireView().findViewById<LinearLayout>(R.id.ride_heart_rate).setOnClickListener {
            Kit.showSuccessToast(getString(R.string.public_module_this_feature_is_not_enabled_yet))
        }
        requireView().findViewById<LinearLayout>(R.id.ride_cadence).setOnClickListener {
            Kit.showSuccessToast(getString(R.string.public_module_this_feature_is_not_enabled_yet))
        }
    }


    /**
     * Shift-up request; it needs a connected device and currentGear below totalGear. A call with
     * isOnClik true always sends the command straight to the device. Otherwise, on the back
     * derailleur of a RoadBIke or RtoMBike, sticky CommonEvent(CommonEvent.SET_REARSHIFTING, 1) is posted instead of
     * sending.
     */
    private fun setAddGear(isOnClik: Boolean) {
        if (!isConnectOrAdded()) {
            Kit.showErrorToast(getString(R.string.public_module_connect_device_first))
            return
        }
        // At the top gear the request stops with a notice, for example currentGear 11 with
        // totalGear 11.
        if (currentGear >= totalGear) {
            Log.d(TAG, "can't add gear,curent:$currentGear ,max:$totalGear")
            Kit.showSingleton(R.string.transmission_settings_variable_speed_mode_maximum_value_reached)
            return
        }
        if (isConnectOrAdded()) {
            commonViewModel.clearReadTask()
            // Marks add as the last direction pressed by colouring its icon and greying the reduce
            // icon.
            requireView().findViewById<ImageView>(R.id.iv_add).setImageResource(R.drawable.img_map_add_blue)
            requireView().findViewById<ImageView>(R.id.iv_reduce).setImageResource(R.drawable.img_map_reduce_gray)
            // Only the non-click path on the back derailleur can divert to the sticky event. Front
            // shifts and click shifts send directly. On the non-click back path, nothing is sent
            // when deviceBean is null.
            if (currentGearType != 1 && !isOnClik) {

                deviceBean?.apply {
                    currentDeviceType = DeviceUtil.checkGearsType(typeKey)
                    when (currentDeviceType) {
                        TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 1))
                        }
                        else -> {
                            sendChangeGear(currentGearType != 1, true)
                        }
                    }
                }
            } else {
                sendChangeGear(currentGearType != 1, true)
            }
        }
    }

    /**
     * isBack true goes to rearLifting and false to frontLifting; with no device nothing is sent.
     * Callers pass currentGearType != 1, so type 0 means the back derailleur.
     */
    private fun sendChangeGear(isBack: Boolean, isAdd: Boolean) {
        if (isBack) {
            deviceBean?.apply { bikeViewModel.rearLifting(this, isAdd) }

        } else {
            deviceBean?.apply { bikeViewModel.frontLifting(this, isAdd) }
        }
    }


    /**
     * Shift-down counterpart of setAddGear. It posts CommonEvent(CommonEvent.SET_REARSHIFTING, 2) and stops at gear 1.
     */
    private fun setReduceGear(isOnClik: Boolean) {
        if (!isConnectOrAdded()) {
            Kit.showErrorToast(getString(R.string.public_module_connect_device_first))
            return
        }
        // Stays 0 for every type except RtoMBike, including when no device is set.
        var isRoadBike = 0
        deviceBean?.apply {
            when (DeviceUtil.checkGearsType(typeKey).also { currentDeviceType = it }) {
                TypeVo.GearsType.RtoMBike -> {
                    isRoadBike = 1
                }
                else -> {
                    isRoadBike = 0
                }
            }
        }
        // Guard: when the type is not RtoMBike, the back derailleur is selected, the front is at
        // gear 2 and CUR_DEVICE_BACK_PROTECT is set, back gears 3 and below cannot shift down. For
        // example, back 3 with front 2 shows the prompt to shift the front first.
        if (isRoadBike == 0 && currentGearType == 0 && currentGear <= 3
            && currentHeadGear == 2 && Configuration.CUR_DEVICE_BACK_PROTECT
        ) { //后4档不让降,提示先降前变速
            Kit.showSingleton(getString(R.string.public_module_when_the_front_derailleur))
            return
        }
        // Gear 1 is the floor. This uses currentGear, which holds the back or front gear depending
        // on currentGearType.
        if (currentGear <= 1) {
            Kit.showSingleton(R.string.riding_switch_gear_minimum_value_reached)
            return
        } else if (isConnectOrAdded()) {
            commonViewModel.clearReadTask()
            requireView().findViewById<ImageView>(R.id.iv_reduce).setImageResource(R.drawable.img_map_reduce_blue)
            requireView().findViewById<ImageView>(R.id.iv_add).setImageResource(R.drawable.img_map_add_gray)

            if (activity != null && isRoadBike != 0 && currentGearType == 0 && currentGear <= 3
                && currentHeadGear == 2 && Configuration.CUR_DEVICE_BACK_PROTECT
            ) {
                //这里没有对前变速进行处理，设置了同时需要的swich隐藏
            }
            // Same routing as setAddGear, with 2 as the event value and isAdd false.
            if (currentGearType != 1 && !isOnClik) {
                deviceBean?.apply {
                    currentDeviceType = DeviceUtil.checkGearsType(typeKey)
                    when (currentDeviceType) {
                        TypeVo.GearsType.RoadBIke, TypeVo.GearsType.RtoMBike -> {
                            BusUtils.postSticky(CommonEvent(CommonEvent.SET_REARSHIFTING, 2))
                        }
                        else -> {
                            sendChangeGear(currentGearType != 1, false)
                        }
                    }
                }
            } else {
                sendChangeGear(currentGearType != 1, false)
            }
        }
    }






    override fun initSubscribe() {

        // Back gear reads always update currentBackGear. tv_gear and currentGear follow only while
        // the back is selected, and errors are ignored.
        commonViewModel.getCurrentGearResult.observe(this) {
            it ?: return@observe
            it.error?.let { err ->
                //失败
            }
            it.success?.let { gear ->
                currentBackGear = gear
                if (currentGearType == 0) {
                    currentGear = gear
                    requireView().findViewById<TextView>(R.id.tv_gear).text = "$gear"
                }
                //成功
            }


        }

        // Front reads arrive as a raw value that PublicUtils.getHeandGear converts before use, so
        // currentHeadGear is always in converted form.
        commonViewModel.getCurrentFontGearResult.observe(this) {
            it ?: return@observe
            it.error?.let { err ->
                //失败
            }
            it.success?.let { read ->
                val gear = PublicUtils.getHeandGear(read)
                currentHeadGear = gear
                if (currentGearType == 1) {
                    currentGear = gear
                    requireView().findViewById<TextView>(R.id.tv_gear).text = "$gear"
                }
            }
        }

        // Errors dismiss the dialog and show a toast. A successful route with positive distance
        // and duration fills the distance and time texts and draws the line; anything else is only
        // logged.
        mapViewModel.getRouteResult.observe(this) { result ->
            result ?: return@observe
            //失败
            result.error?.let {
                RequestDialog.dismiss(activity)
                Kit.showErrorToast(it)
            }
            //成功
            result.success?.let { route ->
                if (route.isRouteOk()) {
                    val distance = route.distance
                    val duration = route.duration
                    if (distance > 0 && duration > 0) {
                        // Minutes taken from duration, with a floor of 1, so any duration of 60 or
                        // less shows 1.
                        val time = String.format(
                            "%s",
                            (if (duration > 60) duration / 60 else 1)
                        ) //计算分钟，最少1min
                        // Kilometres, with any distance under 10 shown as 0.01. For example, 2500
                        // becomes 2.5.
                        val dis = if (distance < 10) 0.01f else (distance / 1000f) //计算千米数，最少0.01千米
                        val macID = deviceBean?.mac ?: ""
                        // The unit setting is stored per device under a key built from its MAC
                        // followed by _is_it_mile.
                        val mile = String.format(
                            "%s_is_it_mile",
                            macID
                        ) //是否转换为英里
                        val isMile = SpUtils.getBooleanNotSp(mile)
                        // Only the kilometre branch is parsed and passed to doubleRetainTwo. The
                        // mile branch uses kilometerToMile's result as it is.
                        val dis2 =
                            if (isMile) PublicUtils.kilometerToMile(dis.toString()) else dis.toString()
                                .toDouble().let { PublicUtils.doubleRetainTwo(it) }
                        val textView: TextView? =
                            requireView().findViewById(R.id.distance_tv)
                        if (textView != null) {
                            val description = getString(R.string.riding_navigation_distance_description)
                            textView.text = String.format(
                                description,
                                dis2.toString() + if (isMile) getString(R.string.public_module_mi) else getString(R.string.riding_navigation_km)
                            )
                        }
                        val textView2: TextView? = requireView().findViewById(R.id.time_tv)
                        if (textView2 != null) {
                            val description = getString(R.string.riding_navigation_time_description)
                            textView2.text = String.format(description, time)
                        }
                        // Saves the encoded route so that showLine, including the delayed call
                        // from onMapReady, can draw it.
                        data_latLng = route.points
                        showLine()
                    }
                } else {
                    LogUtils.i(TAG, "onWalkRouteSearched: 路径规划失败~！")
                }

            }
        }

    }

    /**
     * Hands the target to the Google Maps app when it is installed, with an empty label if no
     * address is known; otherwise it shows a toast.
     */
    private fun startNav(view: View) {
        if (MapUtils.isGoogleMapInstalled()) {
            MapUtils.openGoogleNavi(requireActivity(), targetLat, targetLng, targetAddress ?: "")
        } else {
            Kit.showToast(getString(R.string.riding_navigation_not_google_map_app))
        }
    }


    /**
     * Replaces any previous target marker with one at targetLat/targetLng.
     */
    private fun showTargetMarker() {
        val googleMap = mMap
        if (googleMap != null) {
            removeTargetMarker()
            if (!TextUtils.isEmpty(targetLat.toString()) && !TextUtils.isEmpty(targetLng.toString())) {
                targetMarker = googleMap.addMarker(
                    MarkerOptions()
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.location_logo_blue))
                        .position(LatLng(targetLat, targetLng))
                )
            }
        }
    }

    /**
     * Removes the marker and clears the reference, so a second call does nothing.
     */
    private fun removeTargetMarker() {
        targetMarker?.apply {
            remove()
            targetMarker = null
        }
    }

    /**
     * Stores the picked place as the target and requests a route from the last fix to it while a
     * loading dialog shows, then marks the place on the map. The route arrives later in the
     * getRouteResult observer.
     */
    private fun mapSearchClick(data: Place) {
        data.latLng?.let { latlng ->
            this.targetLat = latlng.latitude
            this.targetLng = latlng.longitude
            this.targetAddress = data.address
            setCenter(LatLng(targetLat, targetLng))
            RequestDialog.show(requireActivity(), getString(R.string.riding_navigation_plan_a_route))
            mapViewModel.getRoute(LatLng(curLat, curLng), LatLng(targetLat, targetLng))
            this.searchLocation = LatLng(targetLat, targetLng)
            val googleMap = mMap
            if (googleMap != null) {
                // Removing the old search marker first keeps at most one on the map.
                searchLocationMarker?.remove()
                searchLocationMarker = googleMap.addMarker(
                    MarkerOptions()
                        .position(searchLocation!!)
                )
            }
            showNavigationView()
            setCenter(searchLocation!!)
        }
    }


    /**
     * Switches the bottom area from ride data to the target panel. The street address line is
     * filled in later by the AddressListener callback.
     */
    private fun showNavigationView() {
        //设置编辑字体
        PublicUtils.setFont(requireActivity(), requireView().findViewById<TextView>(R.id.distance_tv), "Number")
        MapUtils.getAddress(requireActivity(), targetLat.toString(), targetLng.toString(),
            object : AddressListener {
                override fun resultAddress(address: String, lat: String, lng: String) {
                    requireView().findViewById<TextView>(R.id.target_location_address)?.text = address
                }
            })
        requireView().findViewById<TextView>(R.id.target_location_name).text = currentSearchAddress ?: ""
        requireView().findViewById<View>(R.id.map_target_location_layout).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.ride_data_layout).visibility = View.GONE
        // The listener is set again on each search, and the newest replaces the previous one.
        requireView().findViewById<ImageView>(R.id.map_rute_img).setOnClickListener {
            val locationLayout = requireView().findViewById<View>(R.id.map_target_location_layout)
            startNav(locationLayout)
        }
    }

    private fun roadRemove() {
        overlay?.removeFromMap()
        locationMarker?.remove()
    }

    /**
     * Requests fine and coarse location, and location starts only when all are granted. On denial
     * a prompt lists the denied permissions, and neither of its buttons starts location.
     */
    private fun getLocationPermission() {
        PermissionX.init(this)
            .permissions(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
            .request { allGranted, grantedList, deniedList ->
                if (allGranted) {
                    startLocation()
                } else {
                    val dialog = PromptDialog(requireActivity())
                    dialog.setTitle(getString(R.string.public_module_hint))
                    val permissions: String = PublicUtils.getDeniedPermissionsStr(
                        requireActivity(),
                        deniedList
                    )
                    val permissionCode = String.format(
                        getString(R.string.public_module_denied_permissions_des),
                        permissions
                    )
                    dialog.setContent(permissionCode)
                    dialog.isShowCancel(true)
                    dialog.setOnConfirmListener(object : PromptDialog.OnConfirmListener {
                        override fun onCancel() {

                        }

                        override fun onConfirm() {
                        }
                    })
                    dialog.show()
                }
            }
    }

    //订阅事件，获取设备信息
    @Subscribe(sticky = true)
    fun getDeviceBean(event: DeviceListEvent) {
        // Only type 0 events are handled. A null object means there is no current device any more.
        if (event.type == 0) {
            if (null == event.`object`) {//状态设备为空
                // Stops the ride tracked for the previous device before that device is forgotten.
                if (deviceBean != null) RideLocationUtils.stopRide(requireActivity(), deviceBean!!.mac)
                requireView().findViewById<TextView>(R.id.tv_total_mileage)?.let { tv ->
                    tv.text = "--"
                }
                this.deviceBean = null
                // With deviceBean null, initData leaves the gear controls as they were and selects
                // the back derailleur again.
                initData()
            } else {
                // The object must be a DeviceListResult. Its current device replaces deviceBean
                // and the gear controls are rebuilt.
                this.deviceBean = (event.`object` as DeviceListResult).currentDeviceBean
                setDeviceTypeView()
            }
        }
    }


    /**
     * Sticky, so the latest event of each type is also delivered when initView registers.
     */
    @Subscribe(sticky = true)
    fun refresh(event: CommonEvent) {
        when (event.type) {
            // The reported total becomes the back derailleur's total. totalGear follows only while
            // the back is selected, and then the display is refreshed.
            CommonEvent.GET_TOTAL_GEAR_RESULT -> if (event.`object` != null) {
                val totalGear = event.`object`.toString().toInt()
                this.backTotalGear = totalGear
                if (currentGearType == 0) this.totalGear = totalGear
                refreshDeviceTypeData(currentGearType)
            }
            // Sets currentGear whichever derailleur is selected, and dismisses any open request
            // dialog.
            CommonEvent.GET_CURRENT_GEAR_RESULT -> {//当前档位
                if (event.`object` != null) {
                    activity?.let { RequestDialog.dismiss(it) }
                    val gear = event.`object`.toString().toInt()
                    currentGear = gear
                    requireView().findViewById<TextView>(R.id.tv_gear).text = event.`object`.toString()
                }
            }
            CommonEvent.GET_BACK_GEAR_RESULT -> {//当前后变
                if (event.`object` != null) {
                    activity?.let { RequestDialog.dismiss(it) }
                    // Locked on the fragment so that back-gear results update currentBackGear and
                    // currentAllH one at a time.
                    synchronized(this@MapFragment) {
                        val oldGear = currentBackGear
                        val newGear = event.`object`.toString().toInt()
                        currentBackGear = newGear
                        // The count drops by the number of gears moved: 1500 left with a shift
                        // from gear 3 to 5 leaves 1498. It never goes below 0, is saved each time,
                        // and is not counted at all once it is 0.
                        if (currentAllH > 0) {
                            currentAllH -= abs(newGear - oldGear)
                            if (currentAllH < 0) currentAllH = 0
                            SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_H(), currentAllH)
                        }

                        if (currentGearType == 0) {
                            currentGear = event.`object`.toString().toInt()
                            requireView().findViewById<TextView>(R.id.tv_gear).text = "${event.`object`}"
                            requireView().findViewById<TextView>(R.id.tv_remaining_times)
                                .setText(
                                    String.format(
                                        getString(R.string.riding_riding_data_ride_change_gear_tp),
                                        currentAllH.toString()
                                    )
                                )
                        }
                    }
                }
            }
            CommonEvent.GET_HEAD_GEAR_RESULT -> {//当前前变
                if (event.`object` != null) {
                    activity?.let { RequestDialog.dismiss(it) }
                    // Front results are converted by getHeandGear and count down currentAllQ the
                    // same way, without the lock.
                    val oldGear = currentHeadGear
                    val newGear = PublicUtils.getHeandGear(event.`object`.toString().toInt())
                    currentHeadGear = newGear
                    if (currentAllQ > 0) {
                        currentAllQ -= abs(newGear - oldGear)
                        if (currentAllQ < 0) currentAllQ = 0
                        SpUtils.putNotSp(SpUtils.SP_REMAINING_GEAR_Q(), currentAllQ)
                    }
                    if (currentGearType == 1) {
                        currentGear = newGear
                        requireView().findViewById<TextView>(R.id.tv_gear).text = "$newGear"
                        requireView().findViewById<TextView>(R.id.tv_remaining_times)
                            .setText(
                                String.format(
                                    getString(R.string.riding_riding_data_ride_change_gear_tp), currentAllQ.toString()
                                )
                            )
                    }
                }
            }
            // After a set, a sticky GET_CURRENT_GEAR asks for the new gear, which returns as a
            // result event handled above.
            CommonEvent.SET_GEAR_RESULT -> {
                if (isConnectOrAdded()) {
                    BusUtils.postSticky(CommonEvent(CommonEvent.GET_CURRENT_GEAR, null))
                }
            }
            CommonEvent.SET_HEAD_GEAR_RESULT -> {
                //刷新变速器档位
                if (isConnectOrAdded()) {
                    BusUtils.postSticky(CommonEvent(CommonEvent.GET_CURRENT_HEAD_GEAR, null))
                }

            }
            // A new connection selects the back derailleur again and reloads its gear and battery.
            CommonEvent.DEVICE_CONNECT_SUCCESS -> refreshDeviceTypeData(0)
            CommonEvent.DEVICE_RIDE_DATA -> {
                LogUtils.i(TAG, "---------------------------------------   走了")
                // The object must be DeviceRideData. It carries the device, the ride status and
                // string speed, distance and time values.
                deviceBean = (event.`object` as DeviceRideData).deviceBean
                setDeviceTypeView()
                rideStatus = event.`object`.rideStatus
                DeviceManager.isConnect(deviceBean?.mac)
                //最小最大速度显示
                try {
                    // Min and max take the first value while they are 0 or below. Speeds 12, 8, 15
                    // give min 8 and max 15. A non-numeric speed is caught and leaves both
                    // unchanged.
                    if (minSpeed <= 0) minSpeed = event.`object`.speed.toDouble()
                    else {
                        if (event.`object`.speed.toDouble() < minSpeed) minSpeed =
                            event.`object`.speed.toDouble()
                    }
                    if (maxSpeed <= 0)
                        try {
                            maxSpeed = event.`object`.speed.toDouble()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    else {
                        if (event.`object`.speed.toDouble() > maxSpeed) maxSpeed =
                            event.`object`.speed.toDouble()
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                //最小最大速度显示
                requireView().findViewById<TextView>(R.id.min_speed_tv).text = minSpeed.toString()
                requireView().findViewById<TextView>(R.id.max_speed_tv).text = maxSpeed.toString()

                //速度

                val speed = event.`object`.speed
                //数据改变才显示
                val speedTv = requireView().findViewById<TextView>(R.id.speed_tv)
                // The meter is updated only when the speed text changes, capped at 60, so 72 moves
                // it to 60.
                if (speedTv?.text != null && speedTv.text.toString() != speed) {
                    if (speed.toFloat() > 60.0f) requireView().findViewById<MeterLayout>(R.id.meter_layout)
                        .update(60.0f) else requireView().findViewById<MeterLayout>(R.id.meter_layout)
                        .update(speed.toFloat())
                }
                requireView().findViewById<TextView>(R.id.speed_tv)?.let { it.text = speed ?: "0" }
                //本地总里程
                val totalDistanceSP = SpUtils.getStringNotSp(SpUtils.SP_TOTAL_DISTANCE())
                // Total is the stored base plus this trip's distance while riding, or the base
                // alone otherwise. An empty base uses the trip distance alone, and a missing base
                // gives 0.
                var totalDistance: Double = 0.0 //总里程
                totalDistance = if (totalDistanceSP != null) {
                    if (!TextUtils.isEmpty(totalDistanceSP)) {
                        if (rideStatus == "1")
                            totalDistanceSP.toDouble() + if (TextUtils.isEmpty(event.`object`.distance)) 0.0 else event.`object`.distance.toDouble()
                        else totalDistanceSP.toDouble()
                    } else {
                        if (!TextUtils.isEmpty(event.`object`.distance)) event.`object`.distance.toDouble() else 0.0
                    }
                } else 0.0
                val totalDistanceNew =
                    if (TextUtils.isEmpty(SpUtils.getStringNotSp(SpUtils.SP_TOTAL_DISTANCE_NEW()))) 0.0 else SpUtils.getStringNotSp(
                        SpUtils.SP_TOTAL_DISTANCE_NEW()
                    )!!.toDouble()
                // If the total falls below the last shown value, the base is reset to that value
                // first. For example, base 100 plus a trip of 5 shows 105; once not riding the
                // total would drop to 100, so the base becomes 105 and 105 stays shown.
                if (totalDistance < totalDistanceNew) {

                    SpUtils.putNotSp(
                        SpUtils.SP_TOTAL_DISTANCE(),
                        SpUtils.getStringNotSp(SpUtils.SP_TOTAL_DISTANCE_NEW())
                    )

                    SpUtils.getStringNotSp(SpUtils.SP_TOTAL_DISTANCE())?.let {
                        totalDistance = if (!TextUtils.isEmpty(it)) {
                            if (rideStatus == "1")
                                it.toDouble() + if (!TextUtils.isEmpty(event.`object`.distance)) event.`object`.distance.toDouble() else 0.0 else it.toDouble()
                        } else {
                            if (!TextUtils.isEmpty(event.`object`.distance)) event.`object`.distance.toDouble() else 0.0
                        }
                    }
                }
                // The shown total is saved as the comparison value for the next update.
                SpUtils.putNotSp(SpUtils.SP_TOTAL_DISTANCE_NEW(), PublicUtils.doubleRetainTwo(totalDistance))
                requireView().findViewById<TextView>(R.id.tv_total_mileage)?.let { it.text = PublicUtils.doubleRetainTwo(totalDistance) }
                //骑行中时间
                val time = requireView().findViewById<TextView>(R.id.tv_riding_time)
                if (time != null) {
                    if (rideStatus == "1") time.text =
                        event.`object`.time ?: "00:00:00" else time.text = "--"
                }
                //骑行中本次距离
                val runDistance = requireView().findViewById<TextView>(R.id.tv_trip_dist)
                if (runDistance != null) {
                    if (rideStatus == "1") {
                        runDistance.text =
                            PublicUtils.doubleRetainTwo(event.`object`.distance.toDouble())
                    } else {
                        runDistance.text = "--"
                    }
                }
                // Dismisses any request dialog, such as the one btn_go opened.
                requireActivity().run { RequestDialog.dismiss(this) }

                // The go button shows the end icon while riding and the go icon otherwise.
                if (rideStatus == "1") {
                    requireView().findViewById<ImageView>(R.id.btn_go)?.setImageResource(R.drawable.map_end)
                } else {
                    requireView().findViewById<ImageView>(R.id.btn_go)?.setImageResource(R.drawable.map_go)
                }
            }
            CommonEvent.RIDE_STATE_END -> rideStatus = "7"
        }
    }

    /**
     * Not sticky, so only connection changes posted after registration are seen.
     */
    @Subscribe
    fun deviceRefresh(event: DeviceEvent) {
        when (event.status) {
            DeviceEvent.STATUS_DISCONNECTED -> {
                // Zeroing touches views, so it runs through runOnUiThread.
                requireActivity().runOnUiThread { setZeroData() }
            }
            DeviceEvent.STATUS_CONNECTED -> initData()
            else -> {
            }
        }
    }

    /**
     * Clears the gear and battery display, resets both counts to 0 and empties the stored battery
     * strings. refreshDeviceTypeData then skips the battery part until a new value is stored, and
     * estimates again.
     */
    private fun setZeroData() {
        requireView().findViewById<TextView>(R.id.tv_remaining_times)
            .setText(String.format(getString(R.string.riding_riding_data_ride_change_gear_tp), "-"))
        requireView().findViewById<TextView>(R.id.tv_gear).text = "-"
        currentAllH = 0
        currentAllQ = 0

        SpUtils.putNotSp("sp_current_gear_battery", "")
        SpUtils.putNotSp("sp_current_gear_battery_head", "")
        requireView().findViewById<ProgressBar>(R.id.battery_view).progress = 0
        requireView().findViewById<ProgressBar>(R.id.battery_view)
            .progressDrawable = getBatteryLogo(0)
        requireView().findViewById<TextView>(R.id.tv_battery).text = "0%"//剩余电量

    }


    /**
     * The MapView is destroyed together with the view that holds it.
     */
    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<MapView>(R.id.mapView)?.onDestroy()
        // Unregisters from the bus so no further events reach this fragment. The location client
        // is stopped only if it still exists.
        BusUtils.unregister(this)
        if (mLocationClient != null) {
            deactivateMethod()
        }
    }

    /**
     * Applies the night style, builds the location client and route overlay, centres on the last
     * fix and starts the permission flow. showLine runs again 2 s later, so a route that arrived
     * before the map was ready still gets drawn.
     */
    private fun onMapReady(googleMap: GoogleMap?) {
        LogUtils.i(TAG, "onMapReady: map 加载完成")
        //设置样式
        googleMap?.setMapStyle(MapStyleOptions.loadRawResourceStyle(requireActivity(), R.raw.night_mode_style))
        mMap = googleMap
        // Each fix from the client is passed to onLocationChanged.
        mLocationClient = LocationClient(requireActivity(), { changedLocation ->
            onLocationChanged(changedLocation)
        }, 3000)
        overlay = mMap?.let { WalkRouteOverlay(it) }
        // Before any fix this centres on 0.0, 0.0.
        setCenter()
        getLocationPermission()
        Handler().postDelayed({ showLine() }, 2000)
    }

    private fun showLine() {
        // With no encoded route there is nothing to draw.
        if (TextUtils.isEmpty(data_latLng)) return
        if (!TextUtils.isEmpty(data_latLng)) {
            // A decoding failure leaves latLngs empty, so the fallback endpoints are used below.
            try {
                latLngs.clear()
                val ls = PolyUtil.decode(data_latLng)
                latLngs.addAll(ls)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        val lat_s: Double
        val lng_s: Double
        val lat_e: Double
        val lng_e: Double
        if (latLngs.isNotEmpty()) {
            lat_s = latLngs[0].latitude
            lng_s = latLngs[0].longitude
            lat_e = latLngs[latLngs.size - 1].latitude
            lng_e = latLngs[latLngs.size - 1].longitude
        } else {
            lat_s = data_lat_s.toDouble()
            lng_s = data_Lng_s.toDouble()
            lat_e = data_lat_e.toDouble()
            lng_e = data_Lng_e.toDouble()
        }
        if (null != mMap) {
            // clear removes every marker and polyline, including the search and target markers,
            // before the route is redrawn in green at width 15.
            mMap!!.clear()
            if (latLngs.isNotEmpty()) {
                mMap!!.addPolyline(
                    PolylineOptions().addAll(latLngs)
                        .width(15f)
                        .color(ContextCompat.getColor(requireActivity(), R.color.green))
                )
                iconMarker = null
            }
            // The camera fits start and end with 100 px padding. newLatLngBounds throws if the map
            // has not been laid out yet, and the catch then just centres on the start point.
            try {
                val builder = LatLngBounds.Builder()
                builder.include(LatLng(lat_s, lng_s))
                builder.include(LatLng(lat_e, lng_e))
                val bounds = builder.build()
                val padding = 100 // offset from edges of the map in pixels
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, padding)
                mMap!!.animateCamera(cu)
            } catch (e: Exception) {
                e.printStackTrace()
                val latLng = LatLng(lat_s, lng_s)
                setCenter(latLng)
            }
        }
    }


    /**
     * Stores the fix, centres the camera on the first fix only and passes the fix to the map's
     * location layer. The client is stopped after every fix it reports.
     */
    private fun onLocationChanged(bdLocation: LocationCall?) {
        if (bdLocation != null) {
            val accuracy = bdLocation.accuracy //定位精确度
            curLat = bdLocation.lat
            curLng = bdLocation.lon
            LogUtils.i(
                TAG,
                "onLocationChanged: 123定位精确度=" + accuracy + "------- 定位类型 = " + bdLocation.provider
            )
            if (isFirstLocation) {
                isFirstLocation = false
                setCenter()
                LogUtils.i(TAG, "onLocationChanged: 移动到中心位置")
            }
            LogUtils.i(TAG, "onLocationChanged: lat=$curLat")
            LogUtils.i(TAG, "onLocationChanged: lng=$curLng")
            // The map's location layer takes an android.location.Location, so the fix is copied
            // into one along with its accuracy.
            val location = Location("LocationProvider")
            location.latitude = curLat
            location.longitude = curLng
            location.accuracy = accuracy.toFloat()
            mListener?.onLocationChanged(location)
            mLocationClient?.stopLocation() //关闭定位
        }
    }

    /**
     * Defaults to the last fix and zooms to DEFAULT_ZOOM (15). It does nothing before the map
     * exists.
     */
    private fun setCenter(latLng: LatLng = LatLng(curLat, curLng)) {
        mMap?.let { map ->
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, DEFAULT_ZOOM.toFloat()))
        }
    }

    /**
     * The explicit check below returns early when neither fine nor coarse location is granted, so
     * one of the two is enough.
     */
    @SuppressLint("MissingPermission")
    private fun startLocation() {
        mMap?.let { googleMap ->
            if (ActivityCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                    requireActivity(),
                    Manifest.permission.ACCESS_COARSE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // The map's own location button is hidden. The layer takes its fixes from this
            // LocationSource, which hands its listener to activateMethod.
            googleMap.isMyLocationEnabled = true
            googleMap.uiSettings.isMyLocationButtonEnabled = false
            googleMap.setLocationSource(object : LocationSource {
                override fun deactivate() {
                    deactivateMethod()
                }

                override fun activate(onLocationChangedListener: LocationSource.OnLocationChangedListener) {
                    activateMethod(onLocationChangedListener)
                }
            })

            mLocationClient?.startLocation()
        }
    }


    /**
     * Drops the listener, then stops and discards the client. After this, startLocation has
     * nothing to start.
     */
    private fun deactivateMethod() {
        mListener = null
        mLocationClient?.stopLocation()
        mLocationClient = null
    }

    private fun activateMethod(listener: LocationSource.OnLocationChangedListener) {
        mListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        view?.findViewById<MapView>(R.id.mapView)?.onCreate(savedInstanceState)
    }

    /**
     * MapView needs each fragment lifecycle call forwarded to it; the same holds for onStop,
     * onPause, onResume, onLowMemory and onSaveInstanceState below.
     */
    override fun onStart() {
        super.onStart()
        requireView().findViewById<MapView>(R.id.mapView)?.onStart()
    }

    override fun onStop() {
        super.onStop()
        requireView().findViewById<MapView>(R.id.mapView)?.onStop()
    }

    override fun onPause() {
        super.onPause()
        requireView().findViewById<MapView>(R.id.mapView)?.onPause()
    }

    override fun onResume() {
        super.onResume()
        requireView().findViewById<MapView>(R.id.mapView)?.onResume()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        view?.findViewById<MapView>(R.id.mapView)?.onLowMemory()
    }

    /**
     * Lets the MapView store its own state in the fragment's bundle.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        view?.findViewById<MapView>(R.id.mapView)?.onSaveInstanceState(outState)
    }

    companion object {
        private const val TAG = "MapFragment"
    }


    /**
     * maxHeight is measured once by the global layout listener. minHeight is where the data panel
     * collapses to.
     */
    private var maxHeight = 0
    private var minHeight = 0


    /**
     * Lowest and highest speed seen by this fragment instance, shown in min_speed_tv and
     * max_speed_tv. A value of 0 or below means not yet set.
     */
    var maxSpeed: Double = 0.0

    var minSpeed: Double = 0.0

    /**
     * Drag start point and panel height captured on ACTION_DOWN.
     */
    private var lastY = 0f
    private var oldHeight = 0

    /**
     * True while a panel height animation runs; both animators set it.
     */
    var isAnimating = false

    /**
     * Cleared by the first fix so that only this fix recentres the camera.
     */
    private var isFirstLocation = true//是否为第一次定位
    private val DEFAULT_ZOOM = 15
}
