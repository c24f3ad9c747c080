/*
 * Checks that a login from another phone is pushed over MQTT to the phone already logged in, and
 * reaches the EventBus as an MQTT_MESSAGE whose type is otherLogin. The test logs in, stores the
 * user id under sp_uid, and only then starts the MQTT client. It then sends raw logins from new
 * device ids until a push arrives.
 */
package com.obmerix.commonutils.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obmerix.commonutils.event.CommonEvent;
import com.obmerix.commonutils.network.SessionTest;
import com.obmerix.commonutils.network.bean.MQTTBean;
import com.obmerix.server.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

@RunWith(RobolectricTestRunner.class)
public class MQTTUtilsTest {
    /**
     * Set from the bus callback and read by the polling loop.
     */
    private final AtomicReference<MQTTBean> pushed = new AtomicReference<>();

    @Subscribe
    public void onEvent(CommonEvent event) {
        // Other CommonEvent types are ignored.
        if (event.type == CommonEvent.MQTT_MESSAGE) pushed.set((MQTTBean) event.object);
    }

    @Test
    public void loginOnAnotherPhoneIsPushedToTheFirst() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Kit.INSTANCE.init(app);
        String base = TestServer.start();
        SessionTest.signUpAndLogIn("mqtt@example.com");
        // Stored before MQTTUtils is set up and connected below.
        SpUtils.INSTANCE.putSp("sp_uid", SessionTest.exec(SessionTest.api().getUserInfo()).getJSONObject("data").getString("id"));
        EventBus.getDefault().register(this);
        MQTTUtils.INSTANCE.init(app);
        MQTTUtils.INSTANCE.doConnection();
        try {
            // Each login from yet another phone replaces the live session, until the first phone hears it.
            for (int i = 0; i < 40 && pushed.get() == null; i++) {
                // Each attempt sends a new deviceUUID, encrypted with the phone key with the
                // current seconds appended, so the server sees a different phone each time.
                String device = AESUtil.INSTANCE.aesEncrypt("other-phone-" + i + "," + System.currentTimeMillis() / 1000, AESUtil.PHONE_KEY);
                // A plain OkHttp client, so HttpBean's stored token for the first phone is left
                // alone.
                new OkHttpClient().newCall(new Request.Builder().url(base + "/api/app/login/10001").header("deviceUUID", device)
                        .post(new FormBody.Builder().add("account", "mqtt@example.com").add("password", "e14fcd72fc01736928c70c08a0328de5").build())
                        .build()).execute().close();
                // Up to 25 rounds of 20 ms, about half a second per login, for at most 40 logins.
                for (int j = 0; j < 25 && pushed.get() == null; j++) {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                }
            }
            assertEquals("otherLogin", pushed.get().getType());
        } finally {
            // The finally block stops the MQTT client and unregisters even when the assertion
            // fails.
            MQTTUtils.INSTANCE.destroy();
            EventBus.getDefault().unregister(this);
        }
    }
}
