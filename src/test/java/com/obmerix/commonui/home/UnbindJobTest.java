/*
 * Checks that when a device's owner unbinds it, a second user who bound the same bike is told over
 * MQTT and their home page falls back to its empty layout. Both accounts log in one after the
 * other in the same process, and each token is kept from HttpBean so the test can switch the
 * active session. Before the unbind is sent, the home page's MQTT subscription is confirmed by
 * reading private fields of MQTTUtils. tearDown destroys the MQTT singleton and undoes
 * HomeJobsTest's hooks, so later tests start without this test's client.
 */
package com.obmerix.commonui.home;

import static com.obmerix.commonui.Screens.keep;
import static com.obmerix.commonui.Screens.loggedIn;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.prompt;
import static com.obmerix.commonui.Screens.str;
import static com.obmerix.commonui.Screens.text;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;

import com.obmerix.commonui.R;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonutils.network.HttpBean;
import com.obmerix.commonutils.utils.MQTTUtils;

import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import bike.FakeBike;

/** A device its owner unbinds leaves a sharing user's home page, pushed over MQTT. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeBike.Gatt.class, FakeBike.Adapter.class})
public class UnbindJobTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // MQTTUtils is a process-wide singleton, so without this its client and subscriptions
        // would carry into the next test.
        MQTTUtils.INSTANCE.destroy();
        HomeJobsTest.unhook();
    }

    @Test
    public void ownerUnbindRemovesTheSharedDeviceFromTheSharersHome() throws Exception {
        FakeBike.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        loggedIn("owner@example.com", "abc123");
        // The owner binds first, and the lock id from that binding is the one the later delete
        // names.
        String lockId = HomeJobsTest.bind(FakeBike.MAC).getLockId();
        // Captured now because the next loggedIn call replaces the token held in HttpBean.
        String owner = HttpBean.INSTANCE.getToken();
        // a second user binds the same bike: the owner's bike is in share mode, so the server shares it
        loggedIn("sharer@example.com", "abc123");
        HomeJobsTest.bind(FakeBike.MAC);
        MainActivity main = open(MainActivity.class);
        waitFor(() -> FakeBike.NAME.equals(text(main, R.id.tv_equip_name)));
        // the home page has subscribed the bike's topic; a probe sent after it on the same link is
        // acknowledged once the broker holds the subscription
        List<?> topics = (List<?>) field("subscribed");
        waitFor(() -> {
            // The list's monitor is held while toString iterates it, so the read never overlaps a
            // change made under the same lock.
            synchronized (topics) {
                return topics.toString().contains("app/device/");
            }
        });
        ((MqttAsyncClient) field("client")).publish("probe", new byte[0], 1, false).waitForCompletion(5000);

        // the owner unbinds through the app's call
        String sharer = HttpBean.INSTANCE.getToken();
        // The delete must be made with the owner's token; the sharer's token is put back
        // afterwards so the remaining steps run as the sharer.
        HttpBean.INSTANCE.setToken(owner);
        Object[] result = new Object[1];
        // keep(result) fills result[0] when the call ends, and the test waits for that slot and
        // then expects the value 1.
        new DeviceRepository(RuntimeEnvironment.getApplication()).deleteDevice(lockId, true, keep(result));
        waitFor(() -> result[0] != null);
        assertEquals(1, result[0]);
        HttpBean.INSTANCE.setToken(sharer);

        // The notice is the app's own string resource formatted with the lock id, so prompt looks
        // up exactly the dialog the push should raise.
        String notice = String.format(str(R.string.front_page_have_del_device), lockId);
        waitFor(() -> prompt(notice) != null);
        prompt(notice).findViewById(R.id.confirm_btn).performClick();
        // Once the notice is confirmed, the sharer has no device left, and the home page shows
        // no_device_layout.
        waitFor(() -> main.findViewById(R.id.no_device_layout).getVisibility() == View.VISIBLE);
    }

    // Reads a private field of the MQTTUtils instance by name through reflection; renaming that
    // field makes this throw NoSuchFieldException.
    private static Object field(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field f = MQTTUtils.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(MQTTUtils.INSTANCE);
    }
}
