package com.obmerix.commonui.set;

import static com.obmerix.commonui.Screens.keep;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;



import com.google.gson.Gson;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonutils.event.DeviceListEvent;
import com.obmerix.commonutils.network.bean.DeviceBean;
import com.obmerix.commonutils.network.bean.DeviceListResult;
import com.obmerix.commonutils.network.bean.TotalDeviceBean;
import com.obmerix.commonutils.utils.BusUtils;
import com.obmerix.commonutils.utils.DeviceManager;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.network.SessionTest;
import com.obmerix.commonutils.utils.Kit;
import com.obmerix.server.TestServer;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Random;

import bike.FakeBike;

/**
 * The state the settings screens start from: the rider's bike (the bike stand-in) is the current
 * device, handed on the way the home page does it, and connected; for the screens that talk to the
 * server, the rider is also logged in and the bike bound on the server stand-in.
 */
final class SetScene {
    private SetScene() {
    }

    private static int bikes = new Random().nextInt(0xF000);

    /** A new bike each time: the server keeps a MAC's first owner and type. */
    private static String nextMac() {
        bikes++;
        return String.format("C0:FF:EE:12:%02X:%02X", (bikes >> 8) & 0xFF, bikes & 0xFF);
    }

    /** A bike of this type key, known from an earlier session, connected; no server. */
    static DeviceBean connected(String typeKey, String bleName) {
        DeviceBean device = new DeviceBean();
        device.setMac(nextMac());
        device.setTypeKey(typeKey);
        device.setName(bleName);
        return connect(device, bleName);
    }

    /** Logs in a new rider, binds a bike advertising bleName on the server and connects to it. */
    static DeviceBean ready(String bleName) {
        Kit.INSTANCE.init(RuntimeEnvironment.getApplication());
        TestServer.start();
        try {
            SessionTest.signUpAndLogIn("rider" + bikes + "-" + System.nanoTime() + "@example.com");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        String mac = nextMac();
        TestServer.get().addDevice(mac, bleName);
        DeviceRepository repository = new DeviceRepository(RuntimeEnvironment.getApplication());
        Object[] bound = new Object[1];
        repository.bindDevice(mac, "", "", bleName, keep(bound));
        waitFor(() -> bound[0] != null);
        return connect(current(repository), bleName);
    }

    private static DeviceBean connect(DeviceBean device, String bleName) {
        FakeBike.install(device.getMac(), bleName);
        SpUtils.INSTANCE.putNotSp("current_device_mac", device.getMac());
        SpUtils.INSTANCE.putNotSp("current_device", new Gson().toJson(device));
        ArrayList<DeviceBean> list = new ArrayList<>();
        list.add(device);
        BusUtils.INSTANCE.postSticky(new DeviceListEvent(0, new DeviceListResult(device, list)));
        DeviceManager.INSTANCE.connect(device.getMac(), device.getPassword(), device.getTypeKey(), null);
        assertTrue(FakeBike.idleUntil(() -> DeviceManager.INSTANCE.isConnect(device.getMac())));
        return device;
    }

    /** The rider's bike as the server lists it now. */
    static DeviceBean current(DeviceRepository repository) {
        Object[] total = new Object[1];
        repository.getNewDeviceList(keep(total));
        waitFor(() -> total[0] != null);
        DeviceBean device = ((TotalDeviceBean) total[0]).getLockList().get(0);
        assertNotNull(device);
        return device;
    }

    static void end() {
        DeviceManager.INSTANCE.destroy();
        FakeBike.reset();
        EventBus.getDefault().removeAllStickyEvents();
        com.obmerix.commonui.Screens.forgetTapGuards();
    }
}
