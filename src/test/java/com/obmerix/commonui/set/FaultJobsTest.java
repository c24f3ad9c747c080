/*
 * Uploads twelve faults for a ready EDS TX device through DeviceRepository, waiting on each
 * callback. It then opens FaultListActivity for that device and checks that ten rows load first
 * and twelve after the list is laid out taller. Finally it opens the first row's detail and checks
 * the fault code shown there. The After method ends the scene with SetScene.end.
 */
package com.obmerix.commonui.set;

import static com.obmerix.commonui.Screens.clickRow;
import static com.obmerix.commonui.Screens.layOut;
import static com.obmerix.commonui.Screens.next;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obmerix.commonui.R;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonutils.network.OnResultStringListener;
import com.obmerix.commonutils.network.bean.DeviceBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

/** The faults on the server stand-in, listed page by page, and one fault's detail. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = bike.FakeBike.Gatt.class)
public class FaultJobsTest {
    @After
    public void end() {
        SetScene.end();
    }

    @Test
    public void faultListPagesThroughTheUploadedFaultsAndOpensADetail() {
        DeviceBean device = SetScene.ready("EDS TX");
        DeviceRepository repository = new DeviceRepository(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 12; i++) {
            // A one-element array lets the anonymous callback hand its result to the wait below;
            // an error fails the test with the returned tips.
            Object[] done = new Object[1];
            repository.uploadWarnInfoNew(device.getId(), "0x1A", "52", device.getTypeKey(), "", new OnResultStringListener<ArrayList<com.obmerix.commonutils.network.bean.ErrorCodeBean>>() {
                @Override
                public void onSuccess(ArrayList<com.obmerix.commonutils.network.bean.ErrorCodeBean> result) {
                    done[0] = result;
                }

                @Override
                public void onError(String tips, Throwable e) {
                    throw new AssertionError(tips);
                }
            });
            // Each upload is awaited before the next starts, so all twelve exist before the list
            // opens.
            waitFor(() -> done[0] != null);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaultListActivity.class).putExtra("lockId", device.getId());
        Activity list = open(FaultListActivity.class, intent);
        RecyclerView rows = list.findViewById(R.id.rv_fault_list);
        // The first page holds ten faults.
        waitFor(() -> ((FaultListAdapter) rows.getAdapter()).getData().size() == 10);
        // Laying the list out at a height of 4000 brings its end into view, after which the
        // remaining two faults must appear.
        layOut(rows, 4000);
        waitFor(() -> ((FaultListAdapter) rows.getAdapter()).getData().size() == 12);
        clickRow(rows, 0);
        Activity detail = next(FaultDetailActivity.class);
        RecyclerView lines = detail.findViewById(R.id.main_rv);
        waitFor(() -> lines.getAdapter().getItemCount() == 5);
        layOut(lines, 4000);
        assertEquals("0x1A", ((TextView) lines.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_detail)).getText().toString());
    }
}
