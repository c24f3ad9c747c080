package com.soltavex.map.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.maps.model.LatLng;
import com.obmerix.commonutils.network.OnResultStringListener;
import com.obmerix.commonutils.network.SessionTest;
import com.obmerix.map.utils.Route;
import com.obmerix.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MapRepositoryTest {
    @Test
    public void walkingRouteSpansBothEnds() throws Exception {
        TestServer.start();
        AtomicReference<Route> route = new AtomicReference<>();
        LatLng start = new LatLng(22.5, 114.05), end = new LatLng(22.51, 114.06);
        new MapRepository(RuntimeEnvironment.getApplication()).getRoute(start, end, new OnResultStringListener<Route>() {
            public void onSuccess(Route result) {
                route.set(result);
            }

            public void onError(String tips, Throwable e) {
                throw new AssertionError(tips);
            }
        });
        Route r = SessionTest.await(route);
        assertTrue(r.getDistance() > 2000 && r.getDistance() < 2300);   // 1.11 km north and 1.03 km east
        assertEquals(Math.round(r.getDistance() / 1.4), r.getDuration(), 1);
        assertEquals(start, r.getPointsLatLng().get(0));
        assertEquals(end, r.getPointsLatLng().get(r.getPointsLatLng().size() - 1));
    }
}
