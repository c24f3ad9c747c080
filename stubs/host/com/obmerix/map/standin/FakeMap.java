/*
 * Stand-in for the Google map renderer (no map renders here): a map object behind the real
 * GoogleMap class that keeps the markers and lines added to it, the camera moves, the style and
 * the my-location layer with its location source. ShadowMapView hands it to the app's MapView.
 */
package com.obmerix.map.standin;

import android.location.Location;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.ILocationSourceDelegate;
import com.google.android.gms.maps.internal.zzaj;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public final class FakeMap implements InvocationHandler {
    /** The map last handed out, for tests and the start. */
    public static FakeMap last;

    public final List<MarkerOptions> markers = new ArrayList<>();
    public final List<PolylineOptions> polylines = new ArrayList<>();
    public final List<LatLng> cameraMoves = new ArrayList<>();
    public LatLng cameraTarget = new LatLng(0, 0);
    public float zoom = 2;
    public MapStyleOptions style;
    public boolean myLocationEnabled;
    public Location myLocation;
    private ILocationSourceDelegate locationSource;

    public static GoogleMap newMap() {
        // The factories turn CameraUpdateFactory / BitmapDescriptorFactory calls into plain records.
        CameraUpdateFactory.zza(proxy(ICameraUpdateFactoryDelegate.class,
                (p, m, a) -> ObjectWrapper.wrap(new Object[]{m.getName(), a})));
        BitmapDescriptorFactory.zza(proxy(zzi.class, (p, m, a) -> ObjectWrapper.wrap(a)));
        last = new FakeMap();
        return new GoogleMap(proxy(IGoogleMapDelegate.class, last));
    }

    @Override
    public Object invoke(Object self, Method method, Object[] args) throws Throwable {
        switch (method.getName()) {
            case "addMarker":
                // Changes made later through the returned Marker are not kept, so its getPosition
                // always gives the options' position, unlike GoogleMap.
                return element(method.getReturnType(), markers, (MarkerOptions) args[0], "zzo");
            case "addPolyline":
                return element(method.getReturnType(), polylines, (PolylineOptions) args[0], "zzp");
            case "clear":
                markers.clear();
                polylines.clear();
                return null;
            case "moveCamera":
            case "animateCamera":
            // The animation callback is never called and the move applies at once; GoogleMap calls
            // onFinish or onCancel.
            case "animateCameraWithCallback":
            case "animateCameraWithDurationAndCallback":
                move((Object[]) ObjectWrapper.unwrap((IObjectWrapper) args[0]));
                return null;
            case "getCameraPosition":
                // Tilt and bearing are always 0 here.
                return new CameraPosition(cameraTarget, zoom, 0, 0);
            case "setMapStyle":
                // Always true, where GoogleMap returns false for a style it cannot parse.
                style = (MapStyleOptions) args[0];
                return true;
            case "setMyLocationEnabled":
                // No location-permission check here, where GoogleMap throws SecurityException
                // without it.
                myLocationEnabled = (Boolean) args[0];
                activate();
                return null;
            case "isMyLocationEnabled":
                return myLocationEnabled;
            case "setLocationSource":
                if (locationSource != null) locationSource.deactivate();
                locationSource = (ILocationSourceDelegate) args[0];
                activate();
                return null;
            case "getMyLocation":
                return myLocation;
            default:
                // Other map calls are ignored and give zero, false, null or a proxy that ignores
                // everything.
                return none(method.getReturnType());
        }
    }

    private void activate() throws Exception {
        if (myLocationEnabled && locationSource != null) {
            locationSource.activate(proxy(zzaj.class, (p, m, a) -> {
                if (m.getName().equals("zzd")) myLocation = (Location) a[0];
                return none(m.getReturnType());
            }));
        }
    }

    private void move(Object[] update) {
        Object[] a = (Object[]) update[1];
        switch ((String) update[0]) {
            case "newLatLngZoom":
                zoom = (Float) a[1];
                cameraTarget = (LatLng) a[0];
                break;
            case "newLatLng":
                cameraTarget = (LatLng) a[0];
                break;
            case "newLatLngBounds":
            case "newLatLngBoundsWithSize":
                // The zoom is left unchanged, where GoogleMap zooms to fit the bounds.
                cameraTarget = ((LatLngBounds) a[0]).getCenter();
                break;
            case "newCameraPosition":
                cameraTarget = ((CameraPosition) a[0]).target;
                zoom = ((CameraPosition) a[0]).zoom;
                break;
            case "zoomTo":
                zoom = (Float) a[0];
                break;
            default:
                return;
        }
        cameraMoves.add(cameraTarget);
    }

    /** A marker or line delegate: `remove` takes its options off the list. */
    private static <T> Object element(Class<?> type, List<T> list, T options, String remove) {
        list.add(options);
        return proxy(type, (p, m, a) -> {
            if (m.getName().equals(remove)) {
                list.remove(options);
                return null;
            }
            if (m.getReturnType() == LatLng.class && options instanceof MarkerOptions) {
                return ((MarkerOptions) options).getPosition();
            }
            if (m.getReturnType() == List.class && options instanceof PolylineOptions) {
                return ((PolylineOptions) options).getPoints();
            }
            if (m.getReturnType() == boolean.class && a != null && a.length == 1) return p == a[0];
            if (m.getReturnType() == int.class && (a == null || a.length == 0)) return System.identityHashCode(p);
            return none(m.getReturnType());
        });
    }

    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() != Object.class) return handler.invoke(p, m, a);
            if (m.getName().equals("equals")) return p == a[0];
            return m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : type.getSimpleName();
        }));
    }

    private static Object none(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        if (type.isInterface() && type != IObjectWrapper.class) return proxy(type, (p, m, a) -> none(m.getReturnType()));
        return null;
    }
}
