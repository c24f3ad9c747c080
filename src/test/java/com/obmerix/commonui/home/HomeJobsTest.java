/*
 * Each test logs in its own e-mail account on TestServer, binds MACs through DeviceRepository,
 * opens MainActivity and drives it with the Screens helpers, with FakeBike's Gatt and Adapter
 * classes installed as Robolectric shadows. setUp grants the Bluetooth, location and notification
 * permissions and turns GPS on before any screen opens. tearDown calls unhook, which clears the
 * state that outlives a test: tap guards, EventBus subscribers and sticky events, DeviceManager
 * and FakeBike. The dialog helpers look among shown dialogs from the newest back, and the waits
 * poll page labels until the app's replies arrive.
 */
package com.obmerix.commonui.home;

import static com.obmerix.commonui.Screens.click;
import static com.obmerix.commonui.Screens.clickRow;
import static com.obmerix.commonui.Screens.keep;
import static com.obmerix.commonui.Screens.layOut;
import static com.obmerix.commonui.Screens.loggedIn;
import static com.obmerix.commonui.Screens.next;
import static com.obmerix.commonui.Screens.open;
import static com.obmerix.commonui.Screens.started;
import static com.obmerix.commonui.Screens.str;
import static com.obmerix.commonui.Screens.text;
import static com.obmerix.commonui.Screens.toast;
import static com.obmerix.commonui.Screens.type;
import static com.obmerix.commonui.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obmerix.commonui.R;
import com.obmerix.commonui.data.DeviceRepository;
import com.obmerix.commonui.set.FaultDetailActivityNew;
import com.obmerix.commonui.set.FirmwareUpdateListActivity;
import com.obmerix.commonutils.base.PageAdapter;
import com.obmerix.commonutils.dialog.BindSuccessSelectModeDialog;
import com.obmerix.commonutils.dialog.ConnectRequestDialog;
import com.obmerix.commonutils.dialog.DeviceListDialog;
import com.obmerix.commonutils.dialog.FaultAlarmDialog;
import com.obmerix.commonutils.dialog.NewInformationDialog;
import com.obmerix.commonutils.dialog.SelectModeDialog;
import com.obmerix.commonutils.dialog.SubmitDialog;
import com.obmerix.commonutils.dialog.VersionUpgradeDeviceDialog;
import com.obmerix.commonutils.event.CommonEvent;
import com.obmerix.commonutils.network.bean.BindResult;
import com.obmerix.commonutils.utils.BusUtils;
import com.obmerix.commonutils.utils.Configuration;
import com.obmerix.commonutils.utils.DeviceManager;
import com.obmerix.commonutils.utils.SpUtils;
import com.obmerix.commonutils.view.WebActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.obmerix.commonui.Screens;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bike.FakeBike;

/** The home page of a logged-in user, against the server and the bike stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FakeBike.Gatt.class, FakeBike.Adapter.class})
public class HomeJobsTest {
    // A second address beside FakeBike.MAC, so one user can hold two bound devices;
    // renamesSwitchesAndUnbindsDevices switches to it and then unbinds it.
    private static final String OTHER_MAC = "C0:FF:EE:00:00:02";
    // Replaced by FakeBike.install() before each test; the tests read its gear and protect values
    // and set its error code and version.
    private FakeBike bike;

    @Before
    public void setUp() {
        Screens.forgetTapGuards();
        bike = FakeBike.install();
        Context app = RuntimeEnvironment.getApplication();
        // With these granted, the screens' permission checks report granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        // The GPS provider reports enabled to any screen that checks it.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // JUnit runs this after every test, a failing one included, so a failed test does not
        // leave its subscribers, bike or sticky events for the next.
        unhook();
    }

    /** Forgets the tap guards, the bike and the screens' event bus subscriptions of a test. */
    static void unhook() throws ReflectiveOperationException {
        Screens.forgetTapGuards();
        // the screens opened here stay alive after the test: stop them hearing later tests' events
        java.lang.reflect.Field subscribers = EventBus.class.getDeclaredField("typesBySubscriber");
        // typesBySubscriber is a private field of EventBus; if it is absent, getDeclaredField
        // throws NoSuchFieldException, which unhook declares.
        subscribers.setAccessible(true);
        // The keys are copied first because unregister removes entries from this same map while it
        // is walked.
        for (Object s : new java.util.ArrayList<>(((java.util.Map<?, ?>) subscribers.get(EventBus.getDefault())).keySet())) {
            EventBus.getDefault().unregister(s);
        }
        // DeviceManager.INSTANCE is one object for the whole run, so whatever it holds from this
        // test is dropped here.
        DeviceManager.INSTANCE.destroy();
        FakeBike.reset();
        // Sticky events stay in EventBus and would reach the next test's subscribers as soon as
        // they register.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Binds a device to the logged-in user through the app's repository. */
    static BindResult bind(String mac) {
        // result[0] stays null until the listener from keep fills it with a BindResult or a
        // negated error id.
        Object[] result = new Object[1];
        new DeviceRepository(RuntimeEnvironment.getApplication()).bindDevice(mac, "", "", FakeBike.NAME, keep(result));
        waitFor(() -> result[0] != null);
        // The message is the result's text, so a server error with id 3 shows up as -3.
        assertTrue(String.valueOf(result[0]), result[0] instanceof BindResult);
        return (BindResult) result[0];
    }

    /** The newest shown dialog of this type that is still on screen, or null. */
    private static <T extends Dialog> T dialog(Class<T> type) {
        // getShownDialogs lists dialogs in the order they were shown; isShowing leaves out the
        // ones already dismissed.
        List<Dialog> all = ShadowDialog.getShownDialogs();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (type.isInstance(all.get(i)) && all.get(i).isShowing()) return type.cast(all.get(i));
        }
        return null;
    }

    private static <T extends Dialog> T waitForDialog(Class<T> type) {
        // waitFor returns nothing, so the dialog is looked up once more after the wait succeeds.
        waitFor(() -> dialog(type) != null);
        return dialog(type);
    }

    /** Taps a view inside row `position` of a list. */
    private static void clickInRow(RecyclerView list, int position, int id) {
        // The 1920 px layout binds row `position`; a row that is not bound gives a null holder,
        // and this line then throws NullPointerException.
        layOut(list, 1920);
        assertTrue(list.findViewHolderForAdapterPosition(position).itemView.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity home(String name) {
        MainActivity main = open(MainActivity.class);
        // the first screen of a run takes longer to load: allow it three rounds
        for (int i = 0; ; i++) {
            try {
                waitFor(() -> name.equals(text(main, R.id.tv_equip_name)));
                return main;
            } catch (AssertionError e) {
                // Only the third timeout (i == 2) is rethrown; the first two just start another
                // waitFor of up to 800 rounds.
                if (i == 2) throw e;
            }
        }
    }

    private static String battery(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.have_device_viewpager);
        // Pages come from the app's PageAdapter by index; connect reads page 0.
        View view = ((PageAdapter) pager.getAdapter()).getViews().get(page);
        return ((TextView) view.findViewById(R.id.tv_battery)).getText().toString();
    }

    /** Taps the Bluetooth icon and waits until the bike's full reading is on the page. */
    private static void connect(MainActivity main) {
        click(main, R.id.iv_ble_connect);
        // Runs a second of delayed main-looper work after the tap before polling starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // "-" and an empty label both mean no battery reading yet, so the wait needs the
        // connection and a real value on page 0.
        waitFor(() -> DeviceManager.INSTANCE.isConnect(FakeBike.MAC) && !"-".equals(battery(main, 0))
                && !battery(main, 0).isEmpty());
    }

    @Test
    public void homeListsTheDevicesAndKitPages() {
        loggedIn("home@example.com", "abc123");
        bind(FakeBike.MAC);
        MainActivity main = home(FakeBike.NAME);
        assertEquals(FakeBike.MAC, text(main, R.id.tv_equip_mac));
        // the home screen fetches the upload keys that the server hands out
        waitFor(() -> "served-oss-key".equals(Configuration.OSS_ACCESS_KEY_ID));
        assertEquals(View.GONE, main.findViewById(R.id.no_device_layout).getVisibility());
        ViewPager pager = main.findViewById(R.id.have_device_viewpager);
        // One bound device already gives at least two pages.
        assertTrue(pager.getAdapter().getCount() >= 2);
        click(main, R.id.iv_menu);
        RecyclerView list = waitForDialog(DeviceListDialog.class).findViewById(R.id.device_list);
        // One bound device gives one row in the menu's device list.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    /** Records the current-gear answers that the home page posts. */
    public static class GearResults {
        /**
         * A CopyOnWriteArrayList lets the posting thread add items while waitFor walks the list on
         * the test thread, without ConcurrentModificationException.
         */
        final List<Object> gears = new CopyOnWriteArrayList<>();

        @Subscribe
        public void on(CommonEvent event) {
            // Other event types are ignored; event.object is compared with bike.getRearGear().
            if (event.type == CommonEvent.GET_CURRENT_GEAR_RESULT) gears.add(event.object);
        }
    }

    @Test
    public void connectShowsBatteriesAndGearsSwitchesModeAndDisconnects() {
        loggedIn("mode@example.com", "abc123");
        bind(FakeBike.MAC);
        MainActivity main = home(FakeBike.NAME);
        connect(main);
        ConnectRequestDialog prompt = null;
        // Takes the first ConnectRequestDialog ever shown, even one already dismissed, since only
        // its text is checked.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (prompt == null && d instanceof ConnectRequestDialog) prompt = (ConnectRequestDialog) d;
        assertEquals(str(R.string.public_module_searching_for_devices), ((TextView) prompt.findViewById(R.id.tv_content)).getText().toString());
        // Checked by resource id: after connecting, the icon was created from ble_connect.
        assertEquals(R.drawable.ble_connect, shadowOf(((ImageView) main.findViewById(R.id.iv_ble_connect)).getDrawable()).getCreatedFromResId());
        // the stand-in reports rear 800 and front 780: the rear and front pages show 80 % and 70 %
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < ((ViewPager) main.findViewById(R.id.have_device_viewpager)).getAdapter().getCount(); i++) shown.add(battery(main, i));
        assertTrue(shown.toString(), shown.contains("80") && shown.contains("70"));
        // the answer is a sticky event, but a later sticky one (a gear report, the notices) may replace it: record them all
        GearResults results = new GearResults();
        EventBus.getDefault().register(results);
        // results is registered before the request is posted on the bus, so the
        // GET_CURRENT_GEAR_RESULT reply is caught.
        BusUtils.INSTANCE.post(new CommonEvent(CommonEvent.GET_CURRENT_GEAR, null));
        waitFor(() -> results.gears.contains(bike.getRearGear()));
        // Unregistered at once, so later gear results of this test do not pile up in the list.
        EventBus.getDefault().unregister(results);

        assertEquals(str(R.string.public_module_sport_mode), text(main, R.id.have_device_tv));
        click(main, R.id.have_device_ll);
        // Tapping row 1 sets FakeBike's protect value to 2, while select_mode is stored as 1: the
        // stored value matches the row index and the value sent to the bike is one higher.
        clickRow(waitForDialog(SelectModeDialog.class).findViewById(R.id.rv_data), 1);
        waitFor(() -> bike.getProtect() == 2);
        waitFor(() -> str(R.string.public_module_normal_mode).equals(text(main, R.id.have_device_tv)));
        // getIntNotSp returns the default 0 when the key is missing, so an unsaved mode fails
        // here.
        assertEquals(1, SpUtils.INSTANCE.getIntNotSp("select_mode", 0));

        // A second tap on the same icon disconnects; the wait needs DeviceManager and FakeBike
        // both to report it.
        click(main, R.id.iv_ble_connect);
        waitFor(() -> !DeviceManager.INSTANCE.isConnect(FakeBike.MAC) && !bike.isConnected());
        assertEquals(str(R.string.front_page_bluetooth_connection_ble_disconnect), toast());
    }

    @Test
    public void renamesSwitchesAndUnbindsDevices() {
        loggedIn("rename@example.com", "abc123");
        bind(FakeBike.MAC);
        bind(OTHER_MAC);
        MainActivity main = home(FakeBike.NAME);

        // Tapping the name opens a SubmitDialog; confirming it with "My bike" renames the device
        // shown on the page.
        click(main, R.id.tv_equip_name);
        SubmitDialog rename = waitForDialog(SubmitDialog.class);
        ((EditText) rename.findViewById(R.id.et_content)).setText("My bike");
        rename.findViewById(R.id.btn_confirm).performClick();
        waitFor(() -> "My bike".equals(text(main, R.id.tv_equip_name)));

        click(main, R.id.iv_menu);
        // Row 1 holds OTHER_MAC, as the next wait shows; edit_btn in its popup makes it the device
        // shown on the page.
        clickInRow(waitForDialog(DeviceListDialog.class).findViewById(R.id.device_list), 1, R.id.iv_more);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.edit_btn).performClick();
        waitFor(() -> OTHER_MAC.equals(text(main, R.id.tv_equip_mac)));

        click(main, R.id.iv_menu);
        clickInRow(waitForDialog(DeviceListDialog.class).findViewById(R.id.device_list), 1, R.id.iv_more);
        // delete_btn on the same row unbinds it, so the device list drops from two rows to one.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.delete_btn).performClick();
        RecyclerView left = waitForDialog(DeviceListDialog.class).findViewById(R.id.device_list);
        waitFor(() -> left.getAdapter().getItemCount() == 1);
    }

    @Test
    public void bindsANearbyDevice() {
        loggedIn("bind@example.com", "abc123");
        NearbyDeviceActivity nearby = open(NearbyDeviceActivity.class);
        // Ten seconds of looper time let the scan post its results before the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        RecyclerView found = nearby.findViewById(R.id.nearby_device_head_list);
        waitFor(() -> found.getAdapter().getItemCount() == 1);
        clickRow(found, 0);
        // Confirming the bind-success dialog starts NameDeviceActivity, which next() then opens.
        waitForDialog(BindSuccessSelectModeDialog.class).findViewById(R.id.btn_confirm).performClick();
        NameDeviceActivity name = next(NameDeviceActivity.class);
        // The name "Road" goes into et_mac and is later expected as the home page's device label.
        type(name, R.id.et_mac, "Road");
        click(name, R.id.btn_confirm);
        // The screen finishing is taken as the name having been saved.
        waitFor(name::isFinishing);
        MainActivity main = home("Road");
        assertEquals(FakeBike.MAC, text(main, R.id.tv_equip_mac));
    }

    @Test
    public void announcementsNewsHistoryAndHelp() {
        loggedIn("news@example.com", "abc123");
        // No device is bound here, so there is no name for home() to wait for.
        MainActivity main = open(MainActivity.class);
        // NewInformationDialog is started as an activity, so next() finds it by its started
        // intent.
        NewInformationDialog news = next(NewInformationDialog.class);
        ViewPager pages = news.findViewById(R.id.dialog_new_information_viewpager);
        waitFor(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);

        click(main, R.id.iv_search);
        InfoHistoryActivity history = next(InfoHistoryActivity.class);
        RecyclerView rows = history.findViewById(R.id.activity_info_history_re);
        // Two history rows are expected; row 0 opens WebActivity with a "/news/" address in
        // wholeUrl.
        waitFor(() -> rows.getAdapter().getItemCount() == 2);
        clickRow(rows, 0);
        assertTrue(started(WebActivity.class).getStringExtra("wholeUrl").contains("/news/"));

        // The test posts OPEN_HELP_PAGE itself; the app opens WebActivity with webKey "help".
        BusUtils.INSTANCE.post(new CommonEvent(CommonEvent.OPEN_HELP_PAGE, "shift"));
        assertEquals("help", started(WebActivity.class).getStringExtra("webKey"));
    }

    @Test
    public void faultAlarmAndUpgradePrompt() {
        loggedIn("fault@example.com", "abc123");
        bind(FakeBike.MAC);
        // The error code is set before connect so that it is read during the connection.
        bike.setErrorCode("0x1A");
        bike.setVersion(0x50, "1.0"); // the server has 1.2.0 for the front derailleur
        MainActivity main = home(FakeBike.NAME);
        connect(main);
        // The alarm's details button passes the code on unchanged as the deviceCode extra.
        FaultAlarmDialog alarm = waitForDialog(FaultAlarmDialog.class);
        alarm.findViewById(R.id.btn_details).performClick();
        assertEquals("0x1A", started(FaultDetailActivityNew.class).getStringExtra("deviceCode"));

        // The upgrade prompt is waited for on its own; confirming it starts
        // FirmwareUpdateListActivity.
        VersionUpgradeDeviceDialog upgrade = waitForDialog(VersionUpgradeDeviceDialog.class);
        upgrade.findViewById(R.id.confirm_btn).performClick();
        started(FirmwareUpdateListActivity.class);
    }
}
