/*
 * Turns a Directions JSON reply into a Route through parser, which is the only code that fills the
 * fields; the getters then read them. The encoded line is decoded once with PolyUtil, so points
 * and pointsLatLng match until setPoints replaces the string alone.
 */
package com.obmerix.map.utils;

import com.google.android.gms.maps.model.LatLng;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A walking route from a Google Directions answer: the first route's encoded line and its points,
 * bounds, distance in metres and duration in seconds.
 */
public class Route {
    /**
     * Set only at the end of parser, after the other fields are filled; it stays false on a fresh
     * Route and after an early return.
     */
    private boolean routeOk;
    private String points = "";
    private ArrayList<LatLng> pointsLatLng = new ArrayList<>();
    private LatLng northeast;
    private LatLng southwest;
    private int distance;
    private int duration;

    /**
     * OK when the status is "OK" and there is at least one route; otherwise the route stays unusable.
     */
    public static Route parser(JSONObject json) {
        Route route = new Route();
        JSONArray routes = json.optJSONArray("routes");
        // A missing status, any other status, or an absent or empty routes array returns the
        // default Route: empty points, null bounds, zero distance and duration, and routeOk false.
        if (!"OK".equals(json.optString("status")) || routes == null || routes.length() == 0) return route;
        JSONObject first = routes.optJSONObject(0);
        JSONObject line = first.optJSONObject("overview_polyline");
        // Without overview_polyline the line is empty, and PolyUtil.decode turns that into an
        // empty list.
        route.points = line == null ? "" : line.optString("points");
        route.pointsLatLng = new ArrayList<>(PolyUtil.INSTANCE.decode(route.points));
        JSONObject bounds = first.optJSONObject("bounds");
        if (bounds != null) {
            // A missing corner object gives a null LatLng through latLng.
            route.northeast = latLng(bounds.optJSONObject("northeast"));
            route.southwest = latLng(bounds.optJSONObject("southwest"));
        }
        JSONArray legs = first.optJSONArray("legs");
        // Only the first leg is read; distance and duration stay 0 when the leg or its value
        // object is missing, and optInt gives 0 for a missing value.
        JSONObject leg = legs == null ? null : legs.optJSONObject(0);
        if (leg != null) {
            route.distance = leg.optJSONObject("distance") == null ? 0 : leg.optJSONObject("distance").optInt("value");
            route.duration = leg.optJSONObject("duration") == null ? 0 : leg.optJSONObject("duration").optInt("value");
        }
        // Reached even when the polyline, bounds or legs were absent, so routeOk only says the
        // status was OK with a route present.
        route.routeOk = true;
        return route;
    }

    private static LatLng latLng(JSONObject o) {
        // optDouble gives NaN for a missing key, so a corner without lat or lng still yields a
        // LatLng.
        return o == null ? null : new LatLng(o.optDouble("lat"), o.optDouble("lng"));
    }

    public boolean isRouteOk() {
        return routeOk;
    }

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }

    public ArrayList<LatLng> getPointsLatLng() {
        return pointsLatLng;
    }

    public LatLng getNortheast() {
        return northeast;
    }

    public void setNortheast(LatLng northeast) {
        this.northeast = northeast;
    }

    public LatLng getSouthwest() {
        return southwest;
    }

    public void setSouthwest(LatLng southwest) {
        this.southwest = southwest;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }
}
