/*
 * Checks how session failures are handled against the test server. An expired token is refreshed
 * and the call resent, unknown and revoked tokens post LOG_OUT on the EventBus, and HTTP errors
 * and server refusals reach the failure callbacks. Each test starts the server, registers this
 * instance to record CommonEvent types, and restores the host afterwards. The static helpers api,
 * exec, signUpAndLogIn and await are also used by other tests that need a logged-in rider.
 */
package com.obmerix.commonutils.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.obmerix.commonui.R;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonutils.event.CommonEvent;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.obmerix.commonutils.network.bean.TotalDeviceBean;
import com.obmerix.commonutils.utils.AESUtil;
import com.obmerix.commonutils.utils.Configuration;
import com.obmerix.commonutils.utils.Kit;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.server.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import retrofit2.Call;

/** The session rules of MyCallBack and ExceptionHandler against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    /**
     * Every CommonEvent type seen, in order. The repository listeners below add -1 or -2 here, so
     * an ordinary success or error would show up next to LOG_OUT.
     */
    private final List<Integer> events = new ArrayList<>();
    private Application app;
    private String base;

    @Subscribe
    public void onEvent(CommonEvent event) {
        events.add(event.type);
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Kit.INSTANCE.init(app);
        // start returns the server's base URL. It is kept so tearDown can restore the host after a
        // test points it elsewhere.
        base = TestServer.start();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // The bus is shared across tests, so this instance must stop collecting when its test
        // ends.
        EventBus.getDefault().unregister(this);
        Configuration.SERVER_HOST = base;
    }

    public static Api api() {
        // Builds an Api proxy on the app's Retrofit instance, so calls go through the same client,
        // host and interceptors as the app's own calls.
        return RetrofitHttp.INSTANCE.getRetrofit(0).create(Api.class);
    }

    public static JSONObject exec(Call<JSONObject> call) throws Exception {
        // Blocks the calling thread. Retrofit's body() is null for a non-2xx response.
        return call.execute().body();
    }

    /** Registers an e-mail account with the code from the server's log and logs in; returns the token. */
    public static String signUpAndLogIn(String email) throws Exception {
        Map<String, String> send = new HashMap<>();
        send.put("industryId", "1");
        send.put("email", AESUtil.INSTANCE.aesEncrypt(email, AESUtil.PHONE_KEY));
        send.put("phoneCode", "44");
        send.put("type", "1");
        // The address is sent encrypted with the phone key. The server records the code it issues,
        // and lastCode reads it back for registration.
        exec(api().getEmailCode("1", send));
        Map<String, String> form = new HashMap<>();
        form.put("email", email);
        form.put("password", "e14fcd72fc01736928c70c08a0328de5");
        exec(api().emailRegister(TestServer.lastCode(email), form));
        // Login reuses the registration form, with the address moved from email to account.
        form.remove("email");
        form.put("account", email);
        String token = exec(api().login(form)).getJSONObject("data").getString("token");
        // Stored in HttpBean so later calls made through the app's own code carry it.
        HttpBean.INSTANCE.setToken(token);
        return token;
    }

    public static <T> T await(AtomicReference<T> ref) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s in all. It
        // returns null on timeout, so the caller's assertion fails instead of hanging.
        for (int i = 0; i < 1000 && ref.get() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ref.get();
    }

    private void awaitEvents(int n) throws InterruptedException {
        // Same polling as await but on the event count. It returns quietly on timeout and leaves
        // the check to the final assertion.
        for (int i = 0; i < 1000 && events.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void expiredTokenIsRefreshedAndTheCallResent() throws Exception {
        String old = signUpAndLogIn("refresh@example.com");
        // Only the server forgets the token. The phone still sends the old one, so MyCallBack must
        // refresh it and resend the call.
        TestServer.get().expireTokens();
        AtomicReference<JSONObject> reply = new AtomicReference<>();
        api().getUserInfo().enqueue(new MyCallBack(app) {
            @Override
            public void onSuccessful(JSONObject jsonObject) {
                reply.set(jsonObject);
            }
        }.isShow(false, false));
        assertEquals(200, await(reply).getInt("code"));
        assertEquals("refresh@example.com", reply.get().getJSONObject("data").getString("email"));
        assertNotEquals(old, HttpBean.INSTANCE.getToken());
        // The refreshed token is also saved to preferences under sp_token.
        assertEquals(HttpBean.INSTANCE.getToken(), SpUtils.INSTANCE.getStringSp("sp_token"));
    }

    @Test
    public void unknownAndRevokedTokensLogOut() throws Exception {
        DeviceRepository repository = new DeviceRepository(app);
        // Either branch adds a marker, so reaching onSuccess or onError would break the equality
        // checked at the end.
        OnResultListener<TotalDeviceBean> ignored = new OnResultListener<TotalDeviceBean>() {
            public void onSuccess(TotalDeviceBean result) {
                events.add(-1);
            }

            public void onError(int id, Throwable e) {
                events.add(-2);
            }
        };
        // A token the server never issued.
        HttpBean.INSTANCE.setToken("no-such-token");
        repository.getNewDeviceList(ignored);
        awaitEvents(1);

        String old = signUpAndLogIn("revoked@example.com");
        exec(api().refreshToken());                  // rotates the token: the old one is revoked (102)
        // Sends the token just revoked by the refresh.
        HttpBean.INSTANCE.setToken(old);
        repository.getNewDeviceList(ignored);
        awaitEvents(2);
        // Exactly one LOG_OUT per call, and neither listener branch ran.
        assertEquals(Arrays.asList(CommonEvent.LOG_OUT, CommonEvent.LOG_OUT), events);
    }

    @Test
    public void httpErrorsAndRefusalsReachTheErrorPath() throws Exception {
        signUpAndLogIn("errors@example.com");
        Configuration.SERVER_HOST = base + "/gone";  // every call now gets HTTP 404
        AtomicReference<String> failed = new AtomicReference<>();
        api().getUserInfo().enqueue(new MyCallBack(app) {
            @Override
            public void onSuccessful(JSONObject jsonObject) {
                failed.set("success");
            }

            @Override
            public void onFail(Throwable t) {
                failed.set("fail " + t);
            }
        }.isShow(false, false));
        // An HTTP error reaches onFail with a null Throwable, hence "fail null".
        assertEquals("fail null", await(failed));

        Configuration.SERVER_HOST = base;
        AtomicReference<Integer> error = new AtomicReference<>();
        // With the host restored, the server refuses a MAC it does not know, and the refusal
        // reaches onError as the device-does-not-exist string id.
        new DeviceRepository(app).getInfoByMac(false, "00:11:22:33:44:55", new OnResultListener<DeviceBean>() {
            public void onSuccess(DeviceBean result) {
                error.set(0);
            }

            public void onError(int id, Throwable e) {
                error.set(id);
            }
        });
        assertEquals(R.string.front_page_add_device_device_does_not_exist, (int) await(error));
    }
}
