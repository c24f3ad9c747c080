/*
 * Keeps one fake bike in the static field current, which install sets and reset clears; the Gatt
 * and Adapter shadows reach the bike only through that field. install hooks the device's GATT
 * connections and adds a scan result for it. A write reaches the bike only when the Gatt shadow's
 * write succeeds on the WRITE characteristic of the bike's connected gatt. The value is copied and
 * handed to a single-threaded scheduler, which first tries it as a firmware transfer frame (right
 * length and a matching CRC). Otherwise the bytes are reassembled into AA frames, and each command
 * updates the bike's state. Replies and pushes are delivered by calling the gatt callback's
 * onCharacteristicChanged directly from that thread.
 */
package bike;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothStatusCodes;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.soltavex.support.ble.protocol.bike.BLCommandID;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * STAND-IN for the bike's transmission (a device that can't be had here), at the Bluetooth level
 * under Robolectric. Not the bike's firmware: a small fake bike with real state that answers the
 * SDK's frames (com.soltavex.support.ble) written to its GATT write characteristic, and pushes
 * notifications, so that the SDK's own link, session, packs and tasks all run.
 *
 * Usage in a Robolectric test:
 * <pre>
 * &#64;Config(shadows = FakeBike.Gatt.class)  // add FakeBike.Adapter.class if the code scans with BluetoothAdapter.startLeScan
 * ...
 * FakeBike bike = FakeBike.install();      // Bluetooth on; the bike at FakeBike.MAC, advertising as FakeBike.NAME
 * DeviceManager.INSTANCE.connect(FakeBike.MAC, null, "EDS TX", listener);   // or a Bike3In1Session
 * FakeBike.idleUntil(() -&gt; ready);        // runs the main looper until the condition holds (5 s at most)
 * bike.getRearGear(); bike.getTotalGear(); bike.lastPayload(BLCommandID.SET_TOTAL_GEAR); ...
 * bike.pushGear(); bike.pushVersionInfo(); // notifications the app subscribes to
 * FakeBike.reset();                        // in &#64;After: drops the link, so sessions see a disconnect
 * </pre>
 * DeviceManager keeps its sessions between tests (static state): call DeviceManager.INSTANCE.destroy() in &#64;After too.
 * Fault modes: setPresent(false) (never connects: not found), setKey(other) (handshake refused),
 * mute(cmd) (no reply: the call times out after its retries), slowPacksFrom(n, ms) (slow firmware
 * pack replies), setErrorCode("0x1A") (a fault in the info text).
 * A BLE scan (BluetoothLeScanner.startScan or BluetoothAdapter.startLeScan) finds it.
 *
 * Wire format (the SDK's): standard frame AA, u16 cmd, u8 len, payload; transfer frame
 * CRC16-CCITT-FALSE(payload) + payload (20/128/132 bytes); setters reply [00] when done.
 */
public class FakeBike {
    public static final String MAC = "C0:FF:EE:12:34:56";
    public static final String NAME = "EDS TX";
    public static final UUID SERVICE = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID WRITE = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
    public static final UUID NOTIFY = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final int OK = 0;

    private static volatile FakeBike current;

    private final BluetoothDevice device;
    private final String name;
    private final ScheduledExecutorService bikeThread = Executors.newSingleThreadScheduledExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile BluetoothGatt gatt;
    private BluetoothGattCharacteristic notify;
    private byte[] received = new byte[0];

    // state
    private boolean present = true;
    private String key = "YOUR_DEVICE_KEY";
    private int rearGear = 1;
    private int frontGear = 1;
    private int[] gearValues = new int[12];
    private final int[] frontValues = {80, 480, 880, 1280, 1680, 2080}; // the app reads six front positions (Q_NUM)
    private int protect = 1;
    private int frontProtect = 1;
    private int sleep = 1;
    private int fingerOrder;
    private int[] fingerKeys = {1, 2, 3, 4};
    private final Map<Integer, byte[]> macs = new HashMap<>();
    private int power = 800, rightPower = 385, headPower = 780, leftPower = 390;
    private String errorCode = "0x0";
    private final Map<Integer, String> versions = new HashMap<>();
    private final Map<Integer, byte[]> lastPayloads = new HashMap<>();
    private final Set<Integer> muted = new HashSet<>();
    private int shiftDirection;
    // firmware transfer
    private boolean inTransfer;
    private int expectedPacks, transferCrc, transferDeviceType, upgradedDeviceType;
    private ByteArrayOutputStream image = new ByteArrayOutputStream();
    private byte[] upgradeImage;
    private int receivedPacks;
    private int slowFrom = Integer.MAX_VALUE;
    private long slowMillis;

    private FakeBike(BluetoothDevice device, String name) {
        this.device = device;
        this.name = name;
        for (int i = 0; i < gearValues.length; i++) gearValues[i] = 100 * (i + 1);
        versions.put(0x52, "2.55");
        versions.put(0x50, "1.2");
        versions.put(0x51, "1.1");
        versions.put(0x53, "1.1");
    }

    /** Turns Bluetooth on and puts a bike at MAC, advertising as NAME. */
    public static FakeBike install() {
        return install(MAC, NAME);
    }

    public static synchronized FakeBike install(String mac, String name) {
        reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        ShadowBluetoothDevice shadowDevice = shadowOf(device);
        shadowDevice.setName(name);
        FakeBike bike = new FakeBike(device, name);
        shadowDevice.setGattConnectionInterceptor(bike::onNewGatt);
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        if (scanner != null) {
            ShadowBluetoothLeScanner shadowScanner = Shadow.extract(scanner);
            shadowScanner.addScanResult(new ScanResult(device, ScanRecord.parseFromBytes(bike.advertisement()), -60, SystemClock.elapsedRealtimeNanos()));
        }
        current = bike;
        return bike;
    }

    public static synchronized void reset() {
        if (current != null) {
            current.bikeThread.shutdownNow();
            current.drop();
        }
        current = null;
    }

    public static FakeBike get() {
        return current;
    }

    /** Runs the main looper (and lets the SDK's threads work) until the condition holds; false after 5 s. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    // ---- scenario and state ----

    public void setPresent(boolean present) { this.present = present; }
    public void setKey(String key) { this.key = key; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public void setRearGear(int gear) { rearGear = gear; }
    /** The firmware version the bike reports for a part (0x50 front, 0x51 left, 0x52 back, 0x53 right). */
    public void setVersion(int deviceType, String version) { versions.put(deviceType, version); }
    /** The bike no longer answers this cmd. */
    public void mute(int cmd) { muted.add(cmd); }
    /** From firmware pack n on, the bike takes ms to acknowledge each pack (a slow transfer that can be cut short). */
    public void slowPacksFrom(int n, long ms) { slowFrom = n; slowMillis = ms; }

    public boolean isConnected() { return gatt != null && shadowOf(gatt).isConnected(); }
    public int getRearGear() { return rearGear; }
    public int getFrontGear() { return frontGear; }
    public int getTotalGear() { return gearValues.length; }
    public int getGearValue(int gear) { return gearValues[gear - 1]; }
    public int getFrontGearValue(int gear) { return frontValues[gear - 1]; }
    public int getProtect() { return protect; }
    public int getFrontProtect() { return frontProtect; }
    public int getSleep() { return sleep; }
    public int getFingerOrder() { return fingerOrder; }
    public int[] getFingerKeys() { return fingerKeys.clone(); }
    public String getMac(int type) { byte[] m = macs.get(type); return m == null ? null : hex(m); }
    public String getVersion(int deviceType) { return versions.get(deviceType); }
    /** The last payload received under cmd (BLCommandID), or null. */
    public byte[] lastPayload(int cmd) { return lastPayloads.get(cmd); }
    /** The firmware image of the last completed transfer, and the device type it was for. */
    public byte[] getUpgradeImage() { return upgradeImage; }
    public int getUpgradedDeviceType() { return upgradedDeviceType; }

    /** The info text that readInfo serves. */
    public String getInfoText() {
        StringBuilder sb = new StringBuilder();
        sb.append("H_Ver:").append(versions.get(0x52)).append(",PTOTECT:").append(protect)
                .append(",H_POWER:").append(power).append(",Q_POWER:").append(headPower)
                .append(",L_POWER:").append(leftPower).append(",R_POWER:").append(rightPower)
                .append(",ERRCODE:").append(errorCode).append(",Q_CODE:0x0,TOTAL_CNT:").append(gearValues.length);
        for (int i = 0; i < gearValues.length; i++) sb.append(",H_GEA[").append(i + 1).append("]:").append(gearValues[i]);
        sb.append(",Q_NUM:").append(frontValues.length);
        for (int i = 0; i < frontValues.length; i++) sb.append(",Q_GEA[").append(i + 1).append("]:").append(frontValues[i]);
        sb.append(",Q_Ver:").append(versions.get(0x50)).append(",L_Ver:").append(versions.get(0x51))
                .append(",R_Ver:").append(versions.get(0x53)).append(",KeySwitch:1,");
        return sb.toString();
    }

    // ---- pushes ----

    public void pushGear() { bikeThread.execute(() -> send(BLCommandID.GEAR_REPORT, new byte[]{(byte) rearGear})); }
    public void pushFrontStatus() { bikeThread.execute(this::sendFrontStatus); }
    public void pushVersionInfo() { bikeThread.execute(() -> send(BLCommandID.VERSION_INFO, versionRecord())); }

    // ---- GATT ----

    private void onNewGatt(BluetoothGatt newGatt) {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(write);
        service.addCharacteristic(notify);
        ShadowBluetoothGatt shadowGatt = shadowOf(newGatt);
        shadowGatt.addDiscoverableService(service);
        shadowGatt.allowCharacteristicNotification(notify);
        if (!present) return;
        gatt = newGatt;
        main.post(() -> shadowGatt.notifyConnection(device.getAddress()));
    }

    private void drop() {
        BluetoothGatt g = gatt;
        if (g == null) return;
        gatt = null;
        shadowOf(g).notifyDisconnection(device.getAddress());
    }

    private void onWrite(BluetoothGatt from, byte[] value) {
        if (from != gatt) return;
        byte[] copy = value.clone();
        bikeThread.execute(() -> receive(copy));
    }

    private void send(int cmd, byte[] payload) {
        BluetoothGatt g = gatt;
        if (g == null) return;
        byte[] frame = ByteBuffer.allocate(4 + payload.length).put((byte) 0xAA).putShort((short) cmd)
                .put((byte) payload.length).put(payload).array();
        BluetoothGattCallback callback = shadowOf(g).getGattCallback();
        callback.onCharacteristicChanged(g, notify, frame);
    }

    // ---- protocol ----

    private void receive(byte[] value) {
        if (isTransferFrame(value)) {
            onPack(value);
            return;
        }
        byte[] buf = concat(received, value);
        while (true) {
            int start = 0;
            while (start < buf.length && (buf[start] & 0xFF) != 0xAA) start++;
            buf = Arrays.copyOfRange(buf, start, buf.length);
            if (buf.length < 4 || buf.length < 4 + (buf[3] & 0xFF)) break;
            int size = 4 + (buf[3] & 0xFF);
            onCommand((buf[1] & 0xFF) << 8 | (buf[2] & 0xFF), Arrays.copyOfRange(buf, 4, size));
            buf = Arrays.copyOfRange(buf, size, buf.length);
        }
        received = buf;
    }

    private void onCommand(int cmd, byte[] p) {
        lastPayloads.put(cmd, p);
        if (muted.contains(cmd)) return;
        ByteBuffer in = ByteBuffer.wrap(p);
        switch (cmd) {
            case BLCommandID.GET_KEY:
                boolean accepted = new String(p, StandardCharsets.US_ASCII).equals(key);
                send(cmd, new byte[]{(byte) (accepted ? OK : 1)});
                if (accepted) bikeThread.schedule(() -> send(BLCommandID.VERSION_INFO, versionRecord()), 1, TimeUnit.SECONDS);
                else bikeThread.schedule(this::drop, 100, TimeUnit.MILLISECONDS);
                break;
            case BLCommandID.READ_INFO: {
                byte[] text = getInfoText().getBytes(StandardCharsets.US_ASCII);
                int offset = Math.min(in.getShort() & 0xFFFF, text.length);
                int len = Math.min(in.get() & 0xFF, text.length - offset);
                send(cmd, ByteBuffer.allocate(2 + len).putShort((short) text.length).put(text, offset, len).array());
                break;
            }
            case BLCommandID.GET_CURRENT_GEAR: send(cmd, new byte[]{(byte) rearGear}); break;
            case BLCommandID.GET_FRONT_CURRENT_GEAR: send(cmd, new byte[]{(byte) frontGear}); break;
            case BLCommandID.SET_CURRENT_GEAR:
                rearGear = bound(p[0], gearValues.length);
                done(cmd);
                send(BLCommandID.GEAR_REPORT, new byte[]{(byte) rearGear});
                break;
            case BLCommandID.FRONT_GEAR_CHANGE:
                frontGear = bound(p[0], frontValues.length);
                done(cmd);
                sendFrontStatus();
                break;
            case BLCommandID.FINE_TUNE_GEAR: gearValues[rearGear - 1] += p[0] == 1 ? 5 : -5; done(cmd); break;
            case BLCommandID.FINE_TUNE_FRONT_GEAR: frontValues[frontGear - 1] += p[0] == 1 ? 5 : -5; done(cmd); break;
            case BLCommandID.REAR_LIFTING:
                rearGear = bound(rearGear + (p[0] == 1 ? 1 : -1), gearValues.length);
                done(cmd);
                send(BLCommandID.GEAR_REPORT, new byte[]{(byte) rearGear});
                break;
            case BLCommandID.FRONT_LIFTING:
                // up: position 2, which the app reads as front gear 2 (up to half of Q_NUM, then PublicUtils.getHeandGear); down: 5
                frontGear = p[0] == 1 ? 2 : 5;
                done(cmd);
                sendFrontStatus();
                break;
            case BLCommandID.REAR_SHIFTING:
                shiftDirection = p[0] == 1 ? 1 : p[0] == 2 ? -1 : 0;
                done(cmd);
                if (shiftDirection != 0) bikeThread.schedule(this::shiftStep, 300, TimeUnit.MILLISECONDS);
                break;
            case BLCommandID.SET_PROTECTION_THRESHOLD: protect = p[0]; done(cmd); break;
            case BLCommandID.SET_FRONT_PROTECTION_THRESHOLD: frontProtect = p[0]; done(cmd); break;
            case BLCommandID.BACK_DIAL_SLEEP: sleep = p[0]; done(cmd); break;
            case BLCommandID.SET_TOTAL_GEAR: {
                int[] values = new int[p[0] & 0xFF];
                for (int i = 0; i < values.length; i++) values[i] = i < gearValues.length ? gearValues[i] : 100 * (i + 1);
                gearValues = values;
                rearGear = bound(rearGear, values.length);
                done(cmd);
                break;
            }
            case BLCommandID.SET_GEAR_UP_VALUE: gearValues[bound(p[0], gearValues.length) - 1] = in.getShort(1) & 0xFFFF; done(cmd); break;
            case BLCommandID.SET_FRONT_GEAR_LIMIT: frontValues[bound(p[0], frontValues.length) - 1] = in.getShort(1) & 0xFFFF; done(cmd); break;
            case BLCommandID.GEAR_VALUES_INFO: {
                int[] values = p[0] == 1 ? frontValues : gearValues;
                int start = p[1] & 0xFF, count = p[2] & 0xFF;
                ByteBuffer out = ByteBuffer.allocate(2 * count);
                for (int g = start; g < start + count; g++) out.putShort((short) (g >= 1 && g <= values.length ? values[g - 1] : 0));
                send(cmd, out.array());
                break;
            }
            case BLCommandID.BACK_SETTING:
                if (p.length == 0) {
                    send(cmd, new byte[]{(byte) protect, 0, 0, 0, 0, 0, 0, 0});
                } else {
                    protect = p[0];
                    done(cmd);
                }
                break;
            case BLCommandID.SWITCH_FINGER_ORDER: fingerOrder = p[0]; done(cmd); break;
            case BLCommandID.SWITCH_FINGER_ORDER_2:
            case BLCommandID.SWITCH_FINGER_ORDER_OX_TWO:
                for (int i = 0; i < p.length && i < 4; i++) fingerKeys[i] = p[i];
                send(cmd, p);
                break;
            case BLCommandID.GET_DEVICE_MAC: {
                byte[] mac = macs.getOrDefault(p[0] & 0xFF, new byte[6]);
                send(cmd, concat(new byte[]{p[0]}, mac));
                break;
            }
            case BLCommandID.UPDATE_DEVICE_MAC: macs.put(p[0] & 0xFF, Arrays.copyOfRange(p, 1, 7)); done(cmd); break;
            case BLCommandID.SHUTDOWN:
                done(cmd);
                bikeThread.schedule(this::drop, 100, TimeUnit.MILLISECONDS);
                break;
            case BLCommandID.VERSION_INFO: send(cmd, versionRecord()); break;
            case BLCommandID.START_WRITE:
                in.get();
                expectedPacks = in.getShort() & 0xFFFF;
                transferCrc = in.getShort() & 0xFFFF;
                transferDeviceType = in.get() & 0xFF;
                inTransfer = true;
                receivedPacks = 0;
                image = new ByteArrayOutputStream();
                send(BLCommandID.WRITE_REPLY, new byte[]{OK, 0, 0});
                break;
            default:
                break;
        }
    }

    private void onPack(byte[] frame) {
        ByteBuffer in = ByteBuffer.wrap(frame, 2, frame.length - 2);
        int pack = in.getShort() & 0xFFFF;
        byte[] data = new byte[in.remaining()];
        in.get(data);
        lastPayloads.put(0, Arrays.copyOfRange(frame, 2, frame.length));
        if (muted.contains(0)) return;
        if (pack == 0x2F2 && data[0] == 1 && data[1] == (byte) 0xF2) {
            inTransfer = false;
            send(BLCommandID.WRITE_REPLY, new byte[]{OK});
            return;
        }
        int status = inTransfer ? OK : 1;
        if (inTransfer && pack == receivedPacks) {
            image.write(data, 0, data.length);
            receivedPacks++;
            if (receivedPacks == expectedPacks) {
                inTransfer = false;
                status = crc16(image.toByteArray()) == transferCrc ? OK : 2;
                if (status == OK) bikeThread.execute(this::finishUpgrade);
            }
        }
        byte[] reply = {(byte) status, (byte) (pack >> 8), (byte) pack};
        if (pack < slowFrom) send(BLCommandID.WRITE_REPLY, reply);
        else bikeThread.schedule(() -> send(BLCommandID.WRITE_REPLY, reply), slowMillis, TimeUnit.MILLISECONDS);
    }

    private void finishUpgrade() {
        upgradeImage = image.toByteArray();
        upgradedDeviceType = transferDeviceType;
        versions.put(transferDeviceType, new String(upgradeImage, StandardCharsets.US_ASCII).split("\0", 2)[0]); // the image opens with its version
        if (transferDeviceType == 0x52) {
            bikeThread.schedule(this::drop, 300, TimeUnit.MILLISECONDS);
            return;
        }
        for (int i = 0; i <= 5; i++) {
            byte[] progress = {(byte) transferDeviceType, (byte) (20 * i)};
            bikeThread.schedule(() -> send(BLCommandID.UPGRADE_PROGRESS, progress), 200L * (i + 1), TimeUnit.MILLISECONDS);
        }
    }

    private void shiftStep() {
        int next = bound(rearGear + shiftDirection, gearValues.length);
        if (shiftDirection == 0 || next == rearGear) return;
        rearGear = next;
        send(BLCommandID.GEAR_REPORT, new byte[]{(byte) rearGear});
        bikeThread.schedule(this::shiftStep, 300, TimeUnit.MILLISECONDS);
    }

    private void done(int cmd) {
        send(cmd, new byte[]{OK});
    }

    private void sendFrontStatus() {
        send(BLCommandID.FRONT_STATUS_REPORT, ByteBuffer.allocate(6).putShort((short) headPower)
                .putShort((short) leftPower).put((byte) frontGear).put((byte) 0).array());
    }

    /** u16 power, u16 right, 2 bytes, u16 head, u16 left, 2 bytes, u8 mode (1 sport, that is protect 1; 0 normal). */
    private byte[] versionRecord() {
        return ByteBuffer.allocate(13).putShort((short) power).putShort((short) rightPower).putShort((short) 0)
                .putShort((short) headPower).putShort((short) leftPower).putShort((short) 0).put((byte) (protect == 1 ? 1 : 0)).array();
    }

    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        ByteBuffer uuid = ByteBuffer.allocate(16).putLong(SERVICE.getMostSignificantBits()).putLong(SERVICE.getLeastSignificantBits());
        byte[] uuidLe = uuid.array();
        for (int i = 0; i < 8; i++) { // advertised little-endian
            byte t = uuidLe[i];
            uuidLe[i] = uuidLe[15 - i];
            uuidLe[15 - i] = t;
        }
        return ByteBuffer.allocate(3 + 18 + 2 + nameBytes.length).put(new byte[]{2, 1, 6, 17, 7}).put(uuidLe)
                .put((byte) (nameBytes.length + 1)).put((byte) 9).put(nameBytes).array();
    }

    private static boolean isTransferFrame(byte[] value) {
        if (value.length != 20 && value.length != 128 && value.length != 132) return false;
        return crc16(Arrays.copyOfRange(value, 2, value.length)) == ((value[0] & 0xFF) << 8 | (value[1] & 0xFF));
    }

    private static int crc16(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    private static int bound(int gear, int total) {
        return Math.max(1, Math.min(total, gear));
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xFF));
        return sb.toString();
    }

    /** GATT shadow: a write to the bike's write characteristic goes to the fake bike. */
    @Implements(BluetoothGatt.class)
    public static class Gatt extends ShadowBluetoothGatt {
        @Implementation
        protected int writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] value, int writeType) {
            int result = super.writeCharacteristic(characteristic, value, writeType);
            FakeBike bike = current;
            if (bike != null && result == BluetoothStatusCodes.SUCCESS && WRITE.equals(characteristic.getUuid())) {
                bike.onWrite(realGatt(characteristic), value);
            }
            return result;
        }

        @Implementation
        @SuppressWarnings("deprecation")
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean result = super.writeCharacteristic(characteristic);
            FakeBike bike = current;
            if (bike != null && result && WRITE.equals(characteristic.getUuid())) {
                bike.onWrite(realGatt(characteristic), characteristic.getValue());
            }
            return result;
        }

        private BluetoothGatt realGatt(BluetoothGattCharacteristic characteristic) {
            FakeBike bike = current;
            return bike != null && bike.gatt != null && Shadow.extract(bike.gatt) == this ? bike.gatt : null;
        }
    }

    /** Adapter shadow: a legacy LE scan (startLeScan) hears the bike's advertisement. */
    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean startLeScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback callback) {
            boolean started = super.startLeScan(serviceUuids, callback);
            FakeBike bike = current;
            if (started && bike != null && bike.present) {
                bike.main.post(() -> {
                    if (getLeScanCallbacks().contains(callback)) callback.onLeScan(bike.device, -60, bike.advertisement());
                });
            }
            return started;
        }
    }
}
