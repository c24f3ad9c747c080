/*
 * Tests Bike3In1Session against FakeBike: connecting, command replies, pushed reports and
 * timeouts. For every test whose name does not start with "connect", the setup connects a session
 * with the key "YOUR_DEVICE_KEY" and waits for the "ready" event. The session helper builds
 * sessions with no connect retries and records each listener callback as a word in events. Tests
 * compare those words as ordered lists. The teardown disconnects any session and resets the fake
 * bike.
 */
package com.soltavex.support.ble.session;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.soltavex.support.ble.core.ISession;
import com.soltavex.support.ble.core.ISessionCall;
import com.soltavex.support.ble.core.IResp;
import com.soltavex.support.ble.core.SessionCallback;
import com.soltavex.support.ble.exception.BleException;
import com.soltavex.support.ble.exception.CommandTimeoutException;
import com.soltavex.support.ble.link.LinkGlobalSetting;
import com.soltavex.support.ble.protocol.base.model.BooleanResult;
import com.soltavex.support.ble.protocol.bike.BLCommandID;
import com.soltavex.support.ble.rover.CommandManager;
import com.soltavex.support.ble.session.sub.Bike3In1Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import bike.FakeBike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FakeBike.Gatt.class)
public class Bike3In1SessionTest {
    @Rule
    public TestName name = new TestName();
    private FakeBike bike;
    private ISession session;
    /**
     * Shared by every session the test builds; it is only emptied where a test clears it.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void connect() {
        bike = FakeBike.install();
        // Tests named connect… build their own sessions, so the shared connect is skipped for
        // them.
        if (!name.getMethodName().startsWith("connect")) {
            session = session("YOUR_DEVICE_KEY");
            session.connect();
            assertTrue(FakeBike.idleUntil(() -> events.contains("ready")));
            assertTrue(session.isConnect());
        }
    }

    @Test
    public void connectFailsWithBluetoothOffARefusedKeyOrNoBike() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        try {
            // With Bluetooth off, connect throws right away with code 1 instead of reporting
            // through the listener.
            session("YOUR_DEVICE_KEY").connect();
            fail();
        } catch (BleException e) {
            assertEquals(1, e.getCode());
        }
        bike = FakeBike.install();
        // A key the bike refuses still connects first, then reports an error and disconnects, in
        // that order.
        session = session("another key");
        session.connect();
        assertTrue(FakeBike.idleUntil(() -> events.contains("disconnected")));
        assertEquals(Arrays.asList("connecting", "connected", "error", "disconnected"), events);
        // Cleared so the third attempt's list holds only its own events.
        events.clear();
        FakeBike.install().setPresent(false);
        session = session("YOUR_DEVICE_KEY");
        session.connect();
        // Moves the clock past CONNECT_TIMEOUT, after which an absent bike gives "not found" and
        // never "connected".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(LinkGlobalSetting.CONNECT_TIMEOUT));
        assertEquals(Arrays.asList("connecting", "not found"), events);
    }

    @After
    public void disconnect() {
        // session stays null if a connect test fails before it assigns one.
        if (session != null) session.disConnect();
        FakeBike.reset();
    }

    private ISession session(String key) {
        // No connect retries, so each failure shows up once in events.
        ISession s = new Bike3In1Session.Builder().address(FakeBike.MAC).deviceKey(key).retryConnectCount(0).build();
        s.setListener(new SimpleSessionListener() {
            @Override public void onConnecting() { events.add("connecting"); }
            @Override public void onConnected() { events.add("connected"); }
            @Override public void onReady() { events.add("ready"); }
            @Override public void onDisconnected() { events.add("disconnected"); }
            @Override public void onError(BluetoothDevice device, String message, int errorCode) { events.add("error"); }
            @Override public void onDeviceNoFound() { events.add("not found"); }
        });
        return s;
    }

    @Test
    public void commandGetsItsReplyAndThePushReachesTheSubscriber() {
        List<Integer> pushed = new ArrayList<>();
        // The subscriber collects gears that the bike pushes on its own, apart from command
        // replies.
        session.call(CommandManager.getBlCommand().serverReportGear()).subscribe((call, data) -> pushed.add(data.getResult().getCurrentGear()));
        AtomicReference<Object> reply = new AtomicReference<>();
        // One rear shift up; the reply and the pushed report are awaited together below.
        session.call(CommandManager.getBlCommand().rearLifting(1)).timeout(1000).enqueue(callback(reply));
        assertTrue(FakeBike.idleUntil(() -> reply.get() != null && !pushed.isEmpty()));
        assertTrue(((BooleanResult) reply.get()).isSuccess());
        // After the shift the fake bike's rear gear is 2, and that same value arrives as the only
        // push.
        assertEquals(2, bike.getRearGear());
        assertEquals(Arrays.asList(2), pushed);
    }

    @Test
    public void unansweredCommandFailsAfterItsRetries() {
        // The bike ignores GET_CURRENT_GEAR, so every attempt runs into its timeout.
        bike.mute(BLCommandID.GET_CURRENT_GEAR);
        AtomicReference<Object> outcome = new AtomicReference<>();
        long start = System.currentTimeMillis();
        session.call(CommandManager.getBlCommand().getCurrentGear()).retry(2).timeout(200).enqueue(callback(outcome));
        assertTrue(FakeBike.idleUntil(() -> outcome.get() != null));
        assertTrue(outcome.get() instanceof CommandTimeoutException);
        // One send plus two retries, each waiting 200 ms, gives at least 3 × 200 = 600 ms before
        // the failure.
        assertTrue(System.currentTimeMillis() - start >= 3 * 200);
    }

    /**
     * Puts either the result or the exception into one reference, so a test checks the outcome by
     * type.
     */
    private static <T> SessionCallback<T> callback(AtomicReference<Object> outcome) {
        return new SessionCallback<T>() {
            @Override
            public void onSuccess(ISessionCall<T> call, IResp<T> data) {
                outcome.set(data.getResult());
            }

            @Override
            public void onFailure(ISessionCall<T> call, Throwable e) {
                outcome.set(e);
            }
        };
    }
}
