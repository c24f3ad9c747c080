package com.obmerix.commonui.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.obmerix.commonutils.network.OnResultListener;
import com.obmerix.commonutils.network.SessionTest;
import com.obmerix.commonutils.network.bean.BindResult;
import com.obmerix.commonutils.network.bean.LastRideDataBean;
import com.obmerix.commonutils.network.bean.TotalDeviceBean;
import com.obmerix.commonutils.utils.Kit;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DeviceRepositoryTest {
    static <T> OnResultListener<T> into(AtomicReference<T> ref) {
        return new OnResultListener<T>() {
            public void onSuccess(T result) {
                ref.set(result);
            }

            public void onError(int id, Throwable e) {
                throw new AssertionError("error " + id);
            }
        };
    }

    @Test
    public void bindingAScannedBikeMakesTheUserItsOwnerAndListsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Kit.INSTANCE.init(app);
        TestServer.start();
        SessionTest.signUpAndLogIn("owner@example.com");
        DeviceRepository repository = new DeviceRepository(app);

        AtomicReference<BindResult> bound = new AtomicReference<>();
        repository.bindDevice("C0:FF:EE:00:00:01", "", "", "EDS TX", into(bound));
        String uid = SessionTest.await(bound).getUserId();
        AtomicReference<TotalDeviceBean> list = new AtomicReference<>();
        repository.getNewDeviceList(into(list));

        assertEquals(uid, SessionTest.await(list).getLockList().get(0).getUid());
        assertEquals("C0:FF:EE:00:00:01", list.get().getLockList().get(0).getMac());
        assertEquals("EDS TX", list.get().getLockList().get(0).getTypeKey());
    }

    @Test
    public void aRideStaysOpenUntilItsDataIsUploaded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Kit.INSTANCE.init(app);
        TestServer.start();
        SessionTest.signUpAndLogIn("rider@example.com");
        DeviceRepository repository = new DeviceRepository(app);
        String imei = "861234567890123";

        AtomicReference<String> rideId = new AtomicReference<>();
        repository.startRide(imei, "22.5", "114.05", "", "", into(rideId));
        SpUtils.INSTANCE.putNotSp(imei + "recordId", SessionTest.await(rideId));
        AtomicReference<LastRideDataBean> open = new AtomicReference<>();
        repository.getLastRideData(imei, into(open));
        assertEquals("1", SessionTest.await(open).getRideStatus());

        long start = Long.parseLong(open.get().getStartDate());
        AtomicReference<Integer> uploaded = new AtomicReference<>();
        repository.uploadRideInfo(imei, String.valueOf(start), String.valueOf(start + 600), "22.5", "114.05", "22.51", "114.06",
                "2.5", "", "", "", "", "12", "2.5", "0", into(uploaded));
        SessionTest.await(uploaded);
        AtomicReference<LastRideDataBean> closed = new AtomicReference<>();
        repository.getLastRideData(imei, into(closed));
        assertEquals(rideId.get(), SessionTest.await(closed).getId());
        assertEquals("0", closed.get().getRideStatus());
        assertEquals("600", closed.get().getDuration());
        assertEquals(2.5, Double.parseDouble(closed.get().getTotalMileage()), 0.001);
    }
}
