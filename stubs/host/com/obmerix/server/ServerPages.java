/*
 * Builds the HTML pages and placeholder PNGs that TestServer.dispatch returns, and a walking route
 * in the Directions JSON shape; message, helpList and sale read parameters through
 * TestServer.Req.p, which gives an empty string for a missing one.
 */
package com.obmerix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * SERVER STAND-IN, part 2: the web pages the app opens in its WebViews (documents, help centre,
 * after-sales form, announcements), the walking route service and plain placeholder images.
 */
final class ServerPages {
    private ServerPages() {
    }

    /** Document keys -> {English title, Chinese title}. */
    static final Map<String, String[]> DOCS = new HashMap<>();

    static {
        String[][] rows = {
            {"User_Agreement", "User Agreement", "用户协议"},
            {"Use_Policy", "Privacy Policy", "隐私政策"},
            {"Terms_of_use", "Terms of Use", "使用条款"},
            {"The_repair", "Repair", "维修"},
            {"The_fault_inspection", "Fault Inspection", "故障检查"},
            {"maintenance", "Maintenance", "保养"},
            {"Installation_instructions", "Installation Instructions", "安装说明"},
            {"Binding_instructions", "Binding Instructions", "绑定说明"},
            {"Variable_speed_mode", "Shifting Modes", "变速模式"},
            {"Flywheel_replacement", "Cassette Replacement", "飞轮更换"},
            {"Initial_calibration", "Initial Calibration", "初始校准"},
            {"Firmware_upgrade", "Firmware Upgrade", "固件升级"},
            {"Threshold_setting", "Threshold Setting", "阈值设置"},
            {"After_sales", "After-sales Service", "售后服务"},
            {"Trimmer_gear", "Fine-tuning a Gear", "档位微调"},
        };
        for (String[] r : rows) DOCS.put(r[0], new String[]{r[1], r[2]});
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static String title(String key, String lang) {
        String[] t = DOCS.get(key);
        if (t == null) return key == null ? "" : key.replace('_', ' ');
        return lang != null && lang.startsWith("zh") ? t[1] : t[0];
    }

    /** GET /api/app/msg.html?key=&locale=[&typeKey=]: a document page; unknown keys get 404 text. */
    static String message(TestServer s, TestServer.Req r) {
        String key = r.p("key"), lang = r.p("locale");
        if (!DOCS.containsKey(key)) return html("Not found", "<p>No document " + esc(key) + ".</p>");
        StringBuilder body = new StringBuilder();
        String product = r.p("typeKey").equals("TX") ? "EDS TX" : "EDS OX";
        for (int i = 1; i <= 12; i++) {
            body.append("<h3>").append(i).append(". ").append(esc(title(key, lang))).append("</h3><p>")
                    .append(lang.startsWith("zh") ? "本节说明适用于 " + product + " 系列。" : "This section applies to the " + product + " series.")
                    .append("</p>");
        }
        return html(title(key, lang), body.toString());
    }

    /** GET /list.html?lang=[&key=]&typeKey=: the help centre, or one article when a key is given. */
    static String helpList(TestServer s, TestServer.Req r) {
        String lang = r.p("lang"), typeKey = r.p("typeKey");
        if (!r.p("key").isEmpty()) {
            return message(s, withParams(r, r.p("key"), lang, typeKey));
        }
        StringBuilder body = new StringBuilder("<ul>");
        for (String key : new String[]{"Binding_instructions", "Variable_speed_mode", "Initial_calibration", "Firmware_upgrade",
            "Threshold_setting", "Trimmer_gear", "Flywheel_replacement", "maintenance", "After_sales"}) {
            body.append("<li><a href=\"").append(s.base).append("/api/app/msg.html?key=").append(key).append("&locale=").append(lang)
                    .append("&typeKey=").append(typeKey).append("\">").append(esc(title(key, lang))).append("</a></li>");
        }
        return html(lang.startsWith("zh") ? "帮助中心" : "Help Center", body.append("</ul>").toString());
    }

    private static TestServer.Req withParams(TestServer.Req r, String key, String lang, String typeKey) {
        TestServer.Req q = new TestServer.Req();
        q.query.put("key", key);
        q.query.put("locale", lang);
        q.query.put("typeKey", typeKey);
        return q;
    }

    /**
     * /sale.html: the after-sales form. With a token it must be a live session; a POST stores the
     * request and tells the app through window.android.sendSuccess.
     */
    static String sale(TestServer s, TestServer.Req r) {
        String token = r.p("token");
        TestServer.Session session = token.isEmpty() ? null : s.rawSession(token);
        if (!token.isEmpty() && session == null) return html("After-sales service", "<p>Your login has expired. Please log in again.</p>");
        if (r.method.equals("POST")) {
            Map<String, String> request = new HashMap<>(r.form);
            request.put("userId", session == null ? "" : session.userId);
            s.records.add(request);
            TestServer.log("after-sales request " + request);
            return html("After-sales service", "<p>Submitted.</p><script>if (window.android) window.android.sendSuccess('submitted');</script>");
        }
        String action = "/sale.html?lang=" + r.p("lang") + (token.isEmpty() ? "" : "&token=" + token);
        return html("After-sales service", "<form method=\"post\" enctype=\"multipart/form-data\" action=\"" + esc(action) + "\">"
                + "<p><input name=\"contact\" placeholder=\"Contact\"></p><p><textarea name=\"description\" placeholder=\"Problem\"></textarea></p>"
                + "<p><input type=\"file\" name=\"photo\" accept=\"image/*\"></p><p><button type=\"submit\">Submit</button></p></form>");
    }

    static String news(TestServer s, String name) {
        String id = name.replace(".html", "");
        for (Map<String, Object> a : s.announcements) {
            if (a.get("id").equals(id)) return html((String) a.get("newsTitle"), "<p>" + esc((String) a.get("content")) + "</p>");
        }
        return html("Not found", "<p>No such announcement.</p>");
    }

    /**
     * Walking route for "lat,lng" origin and destination: along the origin's latitude to the
     * destination's longitude, then along that meridian (a street-grid walk), at 1.4 m/s.
     */
    static JsonObject route(String origin, String destination) {
        JsonObject out = new JsonObject();
        JsonArray routes = new JsonArray();
        out.add("routes", routes);
        double[] o = latLng(origin), d = latLng(destination);
        if (o == null || d == null) {
            // A valid pair never gets ZERO_RESULTS or NOT_FOUND here, which the Directions service
            // can return.
            out.addProperty("status", "INVALID_REQUEST");
            return out;
        }
        // Unlike a Directions route, the path is two straight legs rather than one along roads,
        // and there are no steps or addresses and no API-key check.
        double[][] pts = {o, {o[0], d[1]}, d};
        double meters = haversine(pts[0], pts[1]) + haversine(pts[1], pts[2]);
        JsonObject route = new JsonObject();
        JsonObject poly = new JsonObject();
        poly.addProperty("points", encode(pts));
        route.add("overview_polyline", poly);
        JsonObject leg = new JsonObject();
        // The text fields carry the bare number, where Directions gives readable text with units,
        // such as a distance in km.
        leg.add("distance", value(Math.round(meters)));
        leg.add("duration", value(Math.round(meters / 1.4)));
        JsonArray legs = new JsonArray();
        legs.add(leg);
        route.add("legs", legs);
        JsonObject bounds = new JsonObject();
        bounds.add("northeast", point(Math.max(o[0], d[0]), Math.max(o[1], d[1])));
        bounds.add("southwest", point(Math.min(o[0], d[0]), Math.min(o[1], d[1])));
        route.add("bounds", bounds);
        routes.add(route);
        out.addProperty("status", "OK");
        return out;
    }

    private static JsonObject value(long v) {
        JsonObject o = new JsonObject();
        o.addProperty("value", v);
        o.addProperty("text", String.valueOf(v));
        return o;
    }

    private static JsonObject point(double lat, double lng) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lng", lng);
        return o;
    }

    static double[] latLng(String s) {
        try {
            String[] p = s.split(",");
            return new double[]{Double.parseDouble(p[0].trim()), Double.parseDouble(p[1].trim())};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double haversine(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The encoded polyline format (1e5 precision, zig-zag, 5-bit chunks). */
    static String encode(double[][] pts) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : pts) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            chunk(lat - lastLat, sb);
            chunk(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void chunk(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    /** A plain one-colour placeholder image. */
    static byte[] png(int rgb) {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
