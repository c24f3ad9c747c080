package com.obmerix.commonutils.utils;

import android.net.Uri;

/**
 * App-wide settings. SERVER_HOST is the one server setting: the API base, the web pages, the OSS
 * endpoint, MQTT and (off the default host) the route service all derive from it. It starts from
 * the system property "server.host" when given, so a test or the start can point the app at a
 * local server.
 */
public class Configuration {
    public static final String DEFAULT_SERVER_HOST = "http://203.0.113.10";
    public static String SERVER_HOST = System.getProperty("server.host", DEFAULT_SERVER_HOST);

    /** OSS keys; the SDK cannot sign with empty ones. The server's resource service may replace them. */
    public static String OSS_ACCESS_KEY_ID = "app-oss-key";
    public static String OSS_ACCESS_KEY_SECRET = "app-oss-secret";
    public static String S3_ACCESS_KEY = "";
    public static String S3_SECRET_KEY = "";
    public static String S3_ACCESS_KEY_CN = "";
    public static String S3_SECRET_KEY_CN = "";

    public static int DEVICE_FRONT_TOTAL = 0;
    public static boolean CUR_DEVICE_BACK_PROTECT = false;

    public static String CUR_DEVICE_ICON_BACK = "";
    public static String CUR_DEVICE_ICON_FRONT = "";
    public static String CUR_DEVICE_ICON_LEFT = "";
    public static String CUR_DEVICE_ICON_RIGHT = "";
    public static String CUR_DEVICE_ICON_METER = "";
    public static String CUR_DEVICE_ICON_INSTRUCT = "";
    public static String CUR_DEVICE_NAME_BACK = "";
    public static String CUR_DEVICE_NAME_FRONT = "";
    public static String CUR_DEVICE_NAME_LEFT = "";
    public static String CUR_DEVICE_NAME_RIGHT = "";
    public static String CUR_DEVICE_NAME_METER = "";
    public static String CUR_DEVICE_NAME_INSTRUCT = "";

    /** Base of the app API, e.g. http://host/api/app/ */
    public static String getApiBase() {
        return SERVER_HOST + "/api/app/";
    }

    /** Base of the web pages and of the resource service, e.g. http://host/ */
    public static String getWebBase() {
        return SERVER_HOST + "/";
    }

    /** The OSS endpoint (an IP-address host gives path-style object URLs). */
    public static String getOssEndpoint() {
        return SERVER_HOST;
    }

    /** MQTT broker: the server's host; port 1883, or the HTTP port + 1 when the setting names a port. */
    public static String getMqttUri() {
        Uri uri = Uri.parse(SERVER_HOST);
        int port = uri.getPort() > 0 ? uri.getPort() + 1 : 1883;
        return "tcp://" + uri.getHost() + ":" + port;
    }

    /** Directions service: Google's on the default host, else the server's own route service. */
    public static String getDirectionsBase() {
        return DEFAULT_SERVER_HOST.equals(SERVER_HOST) ? "https://maps.googleapis.com/maps/api/directions/"
                : SERVER_HOST + "/maps/api/directions/";
    }

    public static void setCUR_DEVICE_BACK_PROTECT(boolean value) { CUR_DEVICE_BACK_PROTECT = value; }
    public static String getCUR_DEVICE_ICON_BACK() { return CUR_DEVICE_ICON_BACK; }
    public static void setCUR_DEVICE_ICON_BACK(String value) { CUR_DEVICE_ICON_BACK = value; }
    public static void setCUR_DEVICE_ICON_FRONT(String value) { CUR_DEVICE_ICON_FRONT = value; }
    public static void setCUR_DEVICE_ICON_LEFT(String value) { CUR_DEVICE_ICON_LEFT = value; }
    public static void setCUR_DEVICE_ICON_RIGHT(String value) { CUR_DEVICE_ICON_RIGHT = value; }
    public static void setCUR_DEVICE_ICON_METER(String value) { CUR_DEVICE_ICON_METER = value; }
    public static void setCUR_DEVICE_ICON_INSTRUCT(String value) { CUR_DEVICE_ICON_INSTRUCT = value; }
    public static void setCUR_DEVICE_NAME_BACK(String value) { CUR_DEVICE_NAME_BACK = value; }
    public static void setCUR_DEVICE_NAME_FRONT(String value) { CUR_DEVICE_NAME_FRONT = value; }
    public static void setCUR_DEVICE_NAME_LEFT(String value) { CUR_DEVICE_NAME_LEFT = value; }
    public static void setCUR_DEVICE_NAME_RIGHT(String value) { CUR_DEVICE_NAME_RIGHT = value; }
    public static void setCUR_DEVICE_NAME_METER(String value) { CUR_DEVICE_NAME_METER = value; }
    public static void setCUR_DEVICE_NAME_INSTRUCT(String value) { CUR_DEVICE_NAME_INSTRUCT = value; }
}
