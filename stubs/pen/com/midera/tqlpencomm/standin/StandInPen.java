/*
 * Stand-in for the smart pen itself: the Bluetooth LE device that the SDK (PenCommAgent) scans
 * for, connects to, commands and receives strokes from. It runs under Robolectric and plays the
 * pen's side through the shadows of BluetoothAdapter, BluetoothDevice, BluetoothLeScanner and
 * BluetoothGatt:
 * - install() registers the pen's address and name, turns the adapter on and puts the pen's
 *   advertisement into the LE scanner, so FindAllDevices reports it;
 * - when the SDK opens a GATT link to that address, the pen takes the link's callback over as the
 *   "air" between the two: it brings the link up, offers the pen's services, and passes every
 *   callback to the SDK asynchronously on its own thread, as a real Bluetooth stack does;
 * - writes to the command characteristic are answered from the pen's own state (fields below),
 *   set-commands change that state, and strokes, offline data and replies go out as
 *   notifications, but only on characteristics whose notifications the SDK has switched on.
 * Byte formats: a request or reply is [code, length, payload], a reply's code is the request's
 * plus one; stroke records are 10 bytes (base 0xFE/1 with section 0, owner 0, book, page and
 * position; pen down 0xFE/2 with tilt, force, counter and time; moves 0xFC/0xA0 as deltas from the
 * base; a pen lift as a last 0xFC/0xA0 at force 0 and a 0xFC/0xB0 at force 0), two records per
 * notification. The MCU upgrade is a YMODEM-style exchange on the offline channel (CRC-16/XMODEM
 * per packet, 0x06 ACK, 0x18 CAN); ending upgrade mode after a good image restarts the pen, which
 * drops the link and takes the next one. The OTA-mode command (0xF4) puts the Bluetooth module into OTA
 * mode: the next link to the pen's address is the module's, offering only its OTA service (f300,
 * characteristic f301), while the SDK's link stays; see otaWrite for what it takes.
 */
package com.midera.tqlpencomm.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class StandInPen {

    static final UUID STROKE_SERVICE = uuid16(0xFFF0);
    static final UUID STROKE_NOTIFY = uuid16(0xFFF1);
    static final UUID COMMAND_SERVICE = uuid16(0xF100);
    static final UUID COMMAND_NOTIFY = uuid16(0xF101);
    static final UUID COMMAND_WRITE = uuid16(0xF102);
    static final UUID OFFLINE_SERVICE = uuid16(0xF200);
    static final UUID OFFLINE_WRITE = uuid16(0xF201);
    static final UUID OFFLINE_NOTIFY = uuid16(0xF202);
    static final UUID CCC = uuid16(0x2902);
    static final UUID OTA_SERVICE = uuid16(0xF300);
    static final UUID OTA_DATA = uuid16(0xF301);

    /**
     * Time between opening a link and the link coming up; time from a request on the link (a
     * write, service discovery) to its answer, one connection interval; time between offline
     * packets.
     */
    private static final long LINK_DELAY_MS = 100;
    private static final long INTERVAL_MS = 8;
    private static final long PACKET_DELAY_MS = 2;
    private static final int MEMORY_BYTES = 4 * 1024 * 1024;

    private final String mac;
    private final ScheduledExecutorService air;
    private Link link;

    // The pen's state; replies are built from it and set-commands change it.
    public volatile String name;
    public volatile byte[] reportedMac;
    public volatile int battery = 85;
    public volatile boolean charging;
    public volatile String btFirmware = "BT_V1.2.0";
    /** MCU version: release flag (1 = release), major, minor, build. */
    public volatile int mcuFlag = 1, mcuMajor = 1, mcuMinor = 2, mcuBuild = 3;
    public volatile int penType = 1;
    public volatile int dotType = 2;
    public volatile int dataType = 1;
    public volatile int autoOffMinutes;
    public volatile boolean autoPowerOn;
    public volatile boolean beep;
    public volatile int sensitivity;
    public volatile int led;
    public volatile boolean enableLed;
    public volatile int pressureLow = 120, pressureHigh = 880;
    public volatile int customerIdH, customerIdL;
    public volatile boolean invalidCodeReport;
    public volatile String invalidCode = "";
    /** Tilt direction (0..359) and force (1..1023) of the points the pen writes. */
    public volatile int tilt = 0;
    public volatile int force = 300;
    /** Seconds since 2010-01-01 (local time) at rtcSetAt. */
    private long rtcSeconds;
    private long rtcSetAt;
    private boolean powered = true;
    private final Set<Integer> ignored = new HashSet<>();

    private int counter;
    private final List<byte[]> offlineRecords = new ArrayList<>();
    private int sentRecords;
    private boolean sending;
    private boolean paused;

    private boolean upgrading;
    private boolean expectHeader;
    private int mcuLength;
    private int mcuSum;
    private final ByteArrayOutputStream mcuBuffer = new ByteArrayOutputStream();
    private byte[] mcuImage;
    private boolean restartDue;

    private volatile boolean otaMode;
    private int otaLength;
    private int otaCrc;
    private final ByteArrayOutputStream otaBuffer = new ByteArrayOutputStream();
    private byte[] btImage;

    private StandInPen(String mac, String name) {
        this.mac = mac;
        this.name = name;
        reportedMac = macBytes(mac);
        air = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "pen-air-" + mac);
            t.setDaemon(true);
            return t;
        });
        defaults();
        rtcSeconds = (System.currentTimeMillis() - new GregorianCalendar(2010, 0, 1).getTimeInMillis()) / 1000;
        rtcSetAt = System.currentTimeMillis();
    }

    /**
     * Puts a pen with this address and name within reach: the adapter is on, the pen appears in
     * LE scans, and PenCommAgent.connect(mac) reaches it. Call it in each test (Robolectric
     * resets the Bluetooth shadows between tests).
     */
    public static StandInPen install(String mac, String name) {
        String address = mac.toUpperCase();
        StandInPen pen = new StandInPen(address, name);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(pen::onNewGattConnection);
        ScanRecord record = ScanRecord.parseFromBytes(pen.advertisement());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, record, -50, System.nanoTime()));
        return pen;
    }

    public String getMac() {
        return mac;
    }

    /**
     * The pen leaves these request codes (e.g. 0xD8) unanswered, as a firmware without them would.
     */
    public synchronized void ignore(int... requestCodes) {
        for (int code : requestCodes) {
            ignored.add(code);
        }
    }

    /**
     * A switched-off pen accepts no link. Switching off while linked announces the shutdown (0x45)
     * and then drops the link.
     */
    public void setPowered(boolean on) {
        Link current;
        synchronized (this) {
            powered = on;
            current = link;
        }
        if (!on && current != null) {
            air.execute(() -> current.notify(COMMAND_NOTIFY, new byte[]{0x45, 0}));
            air.schedule(() -> shadowOf(current.gatt).notifyDisconnection(mac), LINK_DELAY_MS, TimeUnit.MILLISECONDS);
        }
    }

    /** Seconds since 2010-01-01 on the pen's clock. */
    public synchronized long rtcSeconds() {
        return rtcSeconds + (System.currentTimeMillis() - rtcSetAt) / 1000;
    }

    /** Stroke records held for the next offline transfer. */
    public synchronized int offlineRecordCount() {
        return offlineRecords.size();
    }

    /** The last MCU image received completely and with the right sum, or null. */
    public synchronized byte[] mcuImage() {
        return mcuImage;
    }

    /** The last Bluetooth module image received completely and with the right CRC, or null. */
    public synchronized byte[] btImage() {
        return btImage;
    }

    /**
     * The pen writes a stroke through the points {x, y} (code units, 0..511, fractions kept to
     * 1/128) on a page of a book: sent live while the SDK listens to strokes, otherwise held for
     * the next offline transfer.
     */
    public void writeStroke(int book, int page, float[]... points) {
        List<byte[]> records;
        Link current;
        synchronized (this) {
            current = link != null && link.listens(STROKE_NOTIFY) ? link : null;
            if (current == null) {
                holdStroke(book, page, points);
                return;
            }
            records = encodeStroke(book, page, points);
        }
        air.execute(() -> {
            for (byte[] packet : packets(records, 0, records.size())) {
                current.notify(STROKE_NOTIFY, packet);
            }
        });
    }

    /**
     * The pen stores a stroke for the next offline transfer, even while linked.
     */
    public synchronized void holdStroke(int book, int page, float[]... points) {
        offlineRecords.addAll(encodeStroke(book, page, points));
    }

    private void defaults() {
        autoOffMinutes = 20;
        autoPowerOn = false;
        beep = true;
        sensitivity = 2;
        led = 1;
        enableLed = true;
    }

    // ---------------------------------------------------------------- link

    private void onNewGattConnection(BluetoothGatt gatt) {
        Link created = new Link(gatt, otaMode);
        synchronized (this) {
            if (!powered) {
                return;
            }
            if (created.ota) {
                otaLength = -1;
            } else {
                link = created;
            }
        }
        air.schedule(() -> shadowOf(gatt).notifyConnection(mac), LINK_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    /**
     * One GATT link: it holds the SDK's callback (or, for the Bluetooth module in OTA mode, the OTA
     * client's) and stands between it and the shadow gatt.
     */
    private class Link extends BluetoothGattCallback {
        final BluetoothGatt gatt;
        final BluetoothGattCallback app;
        final boolean ota;
        final Map<UUID, BluetoothGattCharacteristic> characteristics = new HashMap<>();

        Link(BluetoothGatt gatt, boolean ota) {
            this.gatt = gatt;
            this.ota = ota;
            app = shadowOf(gatt).getGattCallback();
            shadowOf(gatt).setGattCallback(this);
            if (ota) {
                service(OTA_SERVICE, null, OTA_DATA);
                return;
            }
            service(STROKE_SERVICE, STROKE_NOTIFY);
            service(COMMAND_SERVICE, COMMAND_NOTIFY, COMMAND_WRITE);
            service(OFFLINE_SERVICE, OFFLINE_NOTIFY, OFFLINE_WRITE);
        }

        /** A service with a notify characteristic (none if null) and write characteristics. */
        private void service(UUID uuid, UUID notify, UUID... writes) {
            BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            if (notify != null) {
                BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(notify,
                        BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
                n.addDescriptor(new BluetoothGattDescriptor(CCC,
                        BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
                service.addCharacteristic(n);
                characteristics.put(notify, n);
                shadowOf(gatt).allowCharacteristicNotification(n);
            }
            for (UUID w : writes) {
                BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(w,
                        BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                        BluetoothGattCharacteristic.PERMISSION_WRITE);
                service.addCharacteristic(c);
                characteristics.put(w, c);
            }
            shadowOf(gatt).addDiscoverableService(service);
        }

        /**
         * Passes a callback on one connection interval later, on the pen's thread, unless the SDK
         * has closed the link by then.
         */
        private void forward(Runnable callback) {
            air.schedule(() -> {
                if (!shadowOf(gatt).isClosed()) {
                    callback.run();
                }
            }, INTERVAL_MS, TimeUnit.MILLISECONDS);
        }

        boolean listens(UUID notify) {
            byte[] ccc = characteristics.get(notify).getDescriptor(CCC).getValue();
            return shadowOf(gatt).isConnected() && !shadowOf(gatt).isClosed()
                    && Arrays.equals(ccc, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }

        /** Sends a notification now; call on the pen's thread. */
        void notify(UUID uuid, byte[] value) {
            if (listens(uuid)) {
                app.onCharacteristicChanged(gatt, characteristics.get(uuid), value);
            }
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                linkDown(this);
            }
            forward(() -> app.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            forward(() -> app.onServicesDiscovered(g, status));
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            forward(() -> app.onDescriptorWrite(g, descriptor, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue().clone();
            UUID uuid = characteristic.getUuid();
            forward(() -> {
                app.onCharacteristicWrite(g, characteristic, OTA_DATA.equals(uuid) ? otaWrite(value) : status);
                received(this, uuid, value);
            });
        }
    }

    private synchronized void linkDown(Link down) {
        if (link == down) {
            link = null;
            sending = false;
            upgrading = false;
        }
    }

    // ---------------------------------------------------------------- commands

    private void received(Link from, UUID uuid, byte[] value) {
        if (COMMAND_WRITE.equals(uuid)) {
            byte[] reply = command(from, value);
            if (reply != null) {
                from.notify(COMMAND_NOTIFY, reply);
            }
        } else if (OFFLINE_WRITE.equals(uuid)) {
            byte[] reply = mcuPacket(value);
            if (reply != null) {
                from.notify(OFFLINE_NOTIFY, reply);
            }
        }
    }

    private static byte[] reply(int code, byte... payload) {
        byte[] data = new byte[payload.length + 2];
        data[0] = (byte) code;
        data[1] = (byte) payload.length;
        System.arraycopy(payload, 0, data, 2, payload.length);
        return data;
    }

    private static byte[] ack(int code, boolean ok) {
        return reply(code, (byte) (ok ? 0 : 1));
    }

    private static byte on(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    private static int le16(byte[] p, int at) {
        return (p[at] & 0xFF) | ((p[at + 1] & 0xFF) << 8);
    }

    /** Handles one request on the pen's thread and returns the reply, or null for none. */
    private synchronized byte[] command(Link from, byte[] c) {
        int code = c[0] & 0xFF;
        if (ignored.contains(code) || c.length < 2) {
            return null;
        }
        byte[] p = Arrays.copyOfRange(c, 2, Math.min(c.length, 2 + (c[1] & 0xFF)));
        switch (code) {
            case 0x00: // sub-header request: buzzer (type 1, action 4)
                return c.length > 2 && c[1] == 1 && c[2] == 4 ? new byte[]{0, 1, 4, 1, 0} : null;
            case 0x26:
                invalidCode = new String(p, StandardCharsets.UTF_8);
                return ack(0x27, true);
            case 0x28:
                invalidCodeReport = p.length > 0 && p[0] == 1;
                return ack(0x29, true);
            case 0x49:
                return reply(0x4A, (byte) 0, (byte) mcuBuild, (byte) mcuMajor, (byte) mcuMinor);
            case 0x4C:
                reportedMac = p;
                return null;
            case 0x90:
                return ack(0x91, true);
            case 0xA0:
                return reply(0xA1, name.getBytes(StandardCharsets.UTF_8));
            case 0xA2:
                name = new String(p, StandardCharsets.UTF_8);
                return ack(0xA3, true);
            case 0xA4:
                return reply(0xA5, reportedMac);
            case 0xA6:
                return reply(0xA7, btFirmware.getBytes(StandardCharsets.US_ASCII));
            case 0xA8:
                return reply(0xA9, (byte) battery, on(charging));
            case 0xAA: {
                long s = rtcSeconds();
                return reply(0xAB, (byte) s, (byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24));
            }
            case 0xAC:
                rtcSeconds = (p[0] & 0xFFL) | (p[1] & 0xFFL) << 8 | (p[2] & 0xFFL) << 16 | (p[3] & 0xFFL) << 24;
                rtcSetAt = System.currentTimeMillis();
                return ack(0xAD, true);
            case 0xB0:
                return reply(0xB1, (byte) autoOffMinutes, (byte) (autoOffMinutes >> 8));
            case 0xB2:
                autoOffMinutes = le16(p, 0);
                return ack(0xB3, true);
            case 0xB4:
                defaults();
                return ack(0xB5, true);
            case 0xB6:
                return reply(0xB7, (byte) ((long) offlineRecords.size() * 10 * 100 / MEMORY_BYTES));
            case 0xB8:
                return reply(0xB9, on(autoPowerOn));
            case 0xBA:
                autoPowerOn = p[0] == 1;
                return ack(0xBB, true);
            case 0xBC:
                return reply(0xBD, on(beep));
            case 0xBE:
                beep = p[0] == 1;
                return ack(0xBF, true);
            case 0xC0: { // payload 1: only what an interrupted transfer left
                int bytes = (p.length > 0 && p[0] == 1 ? offlineRecords.size() - sentRecords : offlineRecords.size()) * 10;
                return reply(0xC1, (byte) bytes, (byte) (bytes >> 8), (byte) (bytes >> 16), (byte) (bytes >> 24));
            }
            case 0xC2:
                if (sentRecords >= offlineRecords.size()) {
                    sentRecords = 0;
                }
                sending = true;
                paused = false;
                nextPacket(from);
                return ack(0xC3, true);
            case 0xC3:
                sending = false;
                return ack(0xC4, true);
            case 0xC6:
                return ack(0xC7, true);
            case 0xC8:
                offlineRecords.clear();
                sentRecords = 0;
                sending = false;
                return ack(0xC9, true);
            case 0xCB: {
                boolean ok = sending && !paused;
                paused = paused || ok;
                return ack(0xCC, ok);
            }
            case 0xCC: {
                boolean ok = sending && paused;
                if (ok) {
                    paused = false;
                    nextPacket(from);
                }
                return ack(0xCD, ok);
            }
            case 0xD0:
                return reply(0xD1, (byte) sensitivity);
            case 0xD2:
                sensitivity = p[0];
                return ack(0xD3, true);
            case 0xD4:
                return reply(0xD5, (byte) led);
            case 0xD6:
                led = p[0];
                return ack(0xD7, true);
            case 0xD8:
                return reply(0xD9, (byte) pressureLow, (byte) (pressureLow >> 8), (byte) pressureHigh, (byte) (pressureHigh >> 8));
            case 0xDA: // flag, -, major, minor, -, build, flash type
                return reply(0xDB, (byte) mcuFlag, (byte) 0, (byte) mcuMajor, (byte) mcuMinor, (byte) 0, (byte) mcuBuild, (byte) 0);
            case 0xDC:
                return reply(0xDD, (byte) customerIdH, (byte) (customerIdH >> 8), (byte) customerIdL, (byte) (customerIdL >> 8));
            case 0xDE:
                customerIdH = le16(p, 0);
                customerIdL = le16(p, 2);
                return ack(0xDF, true);
            case 0xE4:
                return reply(0xE5, (byte) penType);
            case 0xE6:
                return reply(0xE7, (byte) dotType);
            case 0xE8:
                dotType = p[0];
                return ack(0xE9, true);
            case 0xEA:
                return reply(0xEB, (byte) dataType);
            case 0xEC:
                return reply(0xED, on(enableLed));
            case 0xEE:
                enableLed = p[0] == 1;
                return ack(0xEF, true);
            case 0xF2:
                return ack(0xF3, true);
            case 0xF4: // OTA mode: the Bluetooth module takes the next link to this address
                otaMode = true;
                return ack(0xF5, true);
            case 0xF7: // enter MCU upgrade: the pen asks for the data type (1 = image)
                upgrading = true;
                from.notify(OFFLINE_NOTIFY, new byte[]{(byte) 0xF8, 0, 1});
                return null;
            case 0xF8: // data type given: ready for YMODEM
                if (upgrading) {
                    from.notify(OFFLINE_NOTIFY, new byte[]{(byte) 0xF8, 1, 1});
                }
                return null;
            case 0xF9: // 1 starts a YMODEM session ('C'), 0 ends upgrade mode
                if (upgrading && p.length > 0 && p[0] == 1) {
                    expectHeader = true;
                    from.notify(OFFLINE_NOTIFY, new byte[]{0x43});
                } else {
                    upgrading = false;
                    if (restartDue) { // the pen restarts on its new firmware
                        restartDue = false;
                        air.schedule(() -> shadowOf(from.gatt).notifyDisconnection(mac), LINK_DELAY_MS, TimeUnit.MILLISECONDS);
                    }
                }
                return null;
            default: // heartbeat (0x40) and unknown codes get no reply
                return null;
        }
    }

    // ---------------------------------------------------------------- offline transfer

    private void nextPacket(Link to) {
        air.schedule(() -> sendPacket(to), PACKET_DELAY_MS, TimeUnit.MILLISECONDS);
    }

    private synchronized void sendPacket(Link to) {
        if (!sending || paused || link != to) {
            return;
        }
        if (sentRecords >= offlineRecords.size()) {
            sending = false;
            sentRecords = 0;
            int sum = 0;
            for (byte[] record : offlineRecords) {
                for (byte b : record) {
                    sum += b & 0xFF;
                }
            }
            to.notify(COMMAND_NOTIFY, reply(0xC5, (byte) sum, (byte) (sum >> 8)));
            return;
        }
        int end = Math.min(sentRecords + 2, offlineRecords.size());
        byte[] packet = packets(offlineRecords, sentRecords, end).get(0);
        sentRecords = end;
        to.notify(OFFLINE_NOTIFY, packet);
        nextPacket(to);
    }

    /** Records from..to joined two by two into notification values. */
    private static List<byte[]> packets(List<byte[]> records, int from, int to) {
        List<byte[]> packets = new ArrayList<>();
        for (int i = from; i < to; i += 2) {
            byte[] packet = new byte[Math.min(2, to - i) * 10];
            for (int j = 0; j * 10 < packet.length; j++) {
                System.arraycopy(records.get(i + j), 0, packet, j * 10, 10);
            }
            packets.add(packet);
        }
        return packets;
    }

    // ---------------------------------------------------------------- MCU upgrade

    /**
     * One packet [type, sequence, data..., CRC high, CRC low]; packet 0 holds the image's sum and
     * length (4 bytes each, big-endian). EOT (0x04) ends the image: F8 03 00 if length and sum
     * match, F8 03 08 if not.
     */
    private synchronized byte[] mcuPacket(byte[] d) {
        if (!upgrading) {
            return null;
        }
        if (d.length == 1 && d[0] == 0x04) {
            byte[] image = mcuBuffer.toByteArray();
            int sum = 0;
            for (byte b : image) {
                sum += b & 0xFF;
            }
            boolean ok = image.length == mcuLength && sum == mcuSum;
            if (ok) {
                mcuImage = image;
                restartDue = true;
            }
            upgrading = false;
            return new byte[]{(byte) 0xF8, 3, (byte) (ok ? 0 : 8)};
        }
        if (d.length < 5) {
            return new byte[]{0x18};
        }
        byte[] data = Arrays.copyOfRange(d, 2, d.length - 2);
        int crc = crc16(data);
        if ((byte) (crc >> 8) != d[d.length - 2] || (byte) crc != d[d.length - 1]) {
            return new byte[]{0x18};
        }
        if (expectHeader) {
            if (data.length < 8) {
                return new byte[]{0x18};
            }
            expectHeader = false;
            mcuSum = (data[0] & 0xFF) << 24 | (data[1] & 0xFF) << 16 | (data[2] & 0xFF) << 8 | (data[3] & 0xFF);
            mcuLength = (data[4] & 0xFF) << 24 | (data[5] & 0xFF) << 16 | (data[6] & 0xFF) << 8 | (data[7] & 0xFF);
            mcuBuffer.reset();
        } else {
            mcuBuffer.write(data, 0, data.length);
        }
        return new byte[]{0x06};
    }

    /** CRC-16/XMODEM: polynomial 0x1021, start 0. */
    private static int crc16(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= (b & 0xFF) << 8;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return crc & 0xFFFF;
    }

    // ---------------------------------------------------------------- Bluetooth module OTA

    /**
     * One write to the OTA characteristic, answered with its write status: first the header (image
     * length, 4 bytes big-endian, and the image's CRC-16/XMODEM, high byte first), then pieces of
     * the image. A write fails if the header is not 6 bytes, if a piece runs past the length, or if
     * the last piece completes an image with another CRC. A complete, right image is kept and ends
     * OTA mode; an image that stops short of the length is not kept.
     */
    private synchronized int otaWrite(byte[] d) {
        if (!otaMode) {
            return BluetoothGatt.GATT_FAILURE;
        }
        if (otaLength < 0) {
            if (d.length != 6) {
                return BluetoothGatt.GATT_FAILURE;
            }
            otaLength = (d[0] & 0xFF) << 24 | (d[1] & 0xFF) << 16 | (d[2] & 0xFF) << 8 | (d[3] & 0xFF);
            otaCrc = (d[4] & 0xFF) << 8 | (d[5] & 0xFF);
            otaBuffer.reset();
            return BluetoothGatt.GATT_SUCCESS;
        }
        if (otaBuffer.size() + d.length > otaLength) {
            return BluetoothGatt.GATT_FAILURE;
        }
        otaBuffer.write(d, 0, d.length);
        if (otaBuffer.size() < otaLength) {
            return BluetoothGatt.GATT_SUCCESS;
        }
        byte[] image = otaBuffer.toByteArray();
        if (crc16(image) != otaCrc) {
            return BluetoothGatt.GATT_FAILURE;
        }
        btImage = image;
        otaMode = false;
        return BluetoothGatt.GATT_SUCCESS;
    }

    // ---------------------------------------------------------------- stroke records

    /** The 10-byte records in which the pen sends a stroke (a dot data file holds them in hex). */
    public synchronized List<byte[]> encodeStroke(int book, int page, float[][] points) {
        List<byte[]> records = new ArrayList<>();
        int baseX = 0;
        int baseY = 0;
        int x = 0;
        int y = 0;
        int fx = 0;
        int fy = 0;
        for (int i = 0; i < points.length; i++) {
            float px = points[i][0];
            float py = points[i][1];
            if (px < 0 || py < 0 || px >= 512 || py >= 512) {
                throw new IllegalArgumentException("point off the code area: " + px + "," + py);
            }
            x = (int) px;
            y = (int) py;
            fx = Math.min(127, Math.round((px - x) * 128));
            fy = Math.min(127, Math.round((py - y) * 128));
            if (i == 0 || Math.abs(x - baseX) > 255 || Math.abs(y - baseY) > 255) {
                records.add(base(book, page, x, fx, y, fy));
                baseX = x;
                baseY = y;
            }
            if (i == 0) {
                long s = rtcSeconds();
                records.add(new byte[]{(byte) 0xFE, 0x02, (byte) ((fy & 0x1F) << 3 | (tilt >> 6) & 7),
                        (byte) ((tilt & 0x3F) << 2 | (force >> 8) & 3), (byte) force, (byte) nextCounter(),
                        (byte) s, (byte) (s >> 8), (byte) (s >> 16), (byte) (s >> 24)});
            } else {
                records.add(move(x - baseX, fx, y - baseY, fy, force));
            }
        }
        // Lifting: the camera still reads the last point with no pressure, then loses the code.
        records.add(move(x - baseX, fx, y - baseY, fy, 0));
        records.add(new byte[]{(byte) 0xFC, 10, (byte) 0xB0, 0, 0, 0, (byte) ((tilt >> 6) & 7),
                (byte) ((tilt & 0x3F) << 2), 0, (byte) nextCounter()});
        return records;
    }

    private int nextCounter() {
        int value = counter;
        counter = counter >= 246 ? 0 : counter + 1;
        return value;
    }

    /** Base record, layout 0xA0 with section 0 and owner 0: book 0..1023, page 0..255, x/y 9 bits. */
    private static byte[] base(int book, int page, int x, int fx, int y, int fy) {
        int xb = book & 31;
        int yb = (book >> 5) & 31;
        int xp = page & 15;
        int yp = (page >> 4) & 15;
        return new byte[]{(byte) 0xFE, 0x01, (byte) 0xA0, (byte) ((xb >> 3) & 3),
                (byte) ((xb & 7) << 5 | xp << 1 | (x >> 8) & 1), (byte) x, (byte) (fx << 1),
                (byte) ((yb >> 1) & 0x0F), (byte) ((yb & 1) << 7 | yp << 3 | (y >> 6) & 7),
                (byte) ((y & 0x3F) << 2 | (fy >> 5) & 3)};
    }

    /** Move record, layout 0xA0: signed 8-bit deltas from the base (sign bit set = plus), 10 ms on. */
    private byte[] move(int dx, int fx, int dy, int fy, int f) {
        int ax = Math.abs(dx);
        int ay = Math.abs(dy);
        return new byte[]{(byte) 0xFC, 10, (byte) (0xA0 | (dx >= 0 ? 4 : 0) | (ax >> 6) & 3),
                (byte) ((ax & 0x3F) << 2 | (fx >> 5) & 3), (byte) ((fx & 0x1F) << 3 | (dy >= 0 ? 4 : 0) | (ay >> 6) & 3),
                (byte) ((ay & 0x3F) << 2 | (fy >> 5) & 3), (byte) ((fy & 0x1F) << 3 | (tilt >> 6) & 7),
                (byte) ((tilt & 0x3F) << 2 | (f >> 8) & 3), (byte) f, (byte) nextCounter()};
    }

    // ---------------------------------------------------------------- advertisement

    /** Flags, the 16-bit service list with the command service (0xF100), the complete name. */
    private byte[] advertisement() {
        byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
        int n = Math.min(nameBytes.length, 20);
        byte[] adv = new byte[9 + n];
        byte[] head = {2, 0x01, 0x06, 3, 0x03, 0x00, (byte) 0xF1, (byte) (n + 1), 0x09};
        System.arraycopy(head, 0, adv, 0, head.length);
        System.arraycopy(nameBytes, 0, adv, head.length, n);
        return adv;
    }

    private static byte[] macBytes(String mac) {
        String[] parts = mac.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    private static UUID uuid16(int value) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", value));
    }
}
