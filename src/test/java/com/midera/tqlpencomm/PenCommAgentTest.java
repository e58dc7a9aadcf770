/*
 * Drives the pen SDK end to end under Robolectric. Each test talks to PenCommAgent while a
 * StandInPen, installed under one MAC and name, answers it, and every listener callback is
 * captured by a dynamic proxy into one queue that the test reads in order. await reads the queue
 * in real time for answers that arrive by themselves, while idleUntil also advances the paused
 * main looper's clock for results that wait on a scheduled time-out. Callbacks must be awaited in
 * delivery order, since calls skipped on the way are discarded.
 */
package com.midera.tqlpencomm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import com.midera.tqlpencomm.bean.Dot;
import com.midera.tqlpencomm.firmware.UpdateFirmwareUtil;
import com.midera.tqlpencomm.listener.OnUpdateFirmwareListener;
import com.midera.tqlpencomm.listener.TQLPenSignal;
import com.midera.tqlpencomm.pen.AngleUtil;
import com.midera.tqlpencomm.pen.PenCommand;
import com.midera.tqlpencomm.standin.StandInPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The SDK as the app uses it, from PenCommAgent to TQLPenSignal, against the stand-in pen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PenCommAgentTest {
    private static final String MAC = "C0:11:22:33:44:55";
    private final LinkedBlockingQueue<Object[]> calls = new LinkedBlockingQueue<>();
    private PenCommAgent agent;
    private StandInPen pen;

    @Before
    public void setUp() {
        agent = PenCommAgent.GetInstance(RuntimeEnvironment.getApplication());
        agent.setLogStatus(false);
        agent.setTQLPenSignalListener(recorder(TQLPenSignal.class));
        // Installed after the listener is set; tests change its fields (battery, power, ignored
        // commands, stored strokes) before connecting so the start-up answers already reflect
        // them.
        pen = StandInPen.install(MAC, "Pen-A1");
    }

    @After
    public void tearDown() {
        // Detaches the listener and empties the device list of the agent obtained through
        // GetInstance, so the next test starts without them.
        agent.setDeviceListener(null);
        agent.clearBleDevices();
    }

    /** A listener that queues each call as {method name, arguments}. */
    private <T> T recorder(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(new Object[]{method.getName(), args});
            // Every intercepted method returns null, and args is null for a method with no
            // parameters, so await yields null for such a call.
            return null;
        }));
    }

    /** Waits for the named call, skipping others, and returns its arguments. */
    private Object[] await(String name) throws InterruptedException {
        // The 5-second limit applies to each gap between calls, not to the whole wait; calls with
        // other names are consumed and lost.
        for (Object[] call; (call = calls.poll(5, TimeUnit.SECONDS)) != null; ) {
            if (call[0].equals(name)) {
                return (Object[]) call[1];
            }
        }
        throw new AssertionError("no " + name);
    }

    /** Lets the main looper's clock run until the named call arrives. */
    private Object[] idleUntil(String name) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            // Advances the main looper's virtual clock by 500 ms and runs what became due; 100
            // rounds allow 50 s of simulated time, and the 20 ms polls drain whatever those tasks
            // reported.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            for (Object[] call; (call = calls.poll(20, TimeUnit.MILLISECONDS)) != null; ) {
                if (call[0].equals(name)) {
                    return (Object[]) call[1];
                }
            }
        }
        throw new AssertionError("no " + name);
    }

    private void connect() throws InterruptedException {
        agent.connect(MAC);
        await("onConnected");
        await("onReceivePenDotType"); // the last of the SDK's own start-up requests
    }

    @Test
    public void connectsAndHearsThePenAnswer() throws Exception {
        // Set before connecting so the battery answer during start-up reports 60.
        pen.battery = 60;
        agent.connect(MAC);
        await("onConnected");
        assertEquals(MAC, await("onReceivePenMac")[0]);
        assertArrayEquals(new Object[]{60, false}, await("onReceivePenBattery"));

        agent.setPenName("Desk pen");
        assertEquals(true, await("onPenNameSetupResponse")[0]);
        agent.getPenName();
        assertEquals("Desk pen", await("onReceivePenName")[0]);
    }

    @Test
    public void findsThePenByScanningUntilTimeOut() throws Exception {
        agent.FindAllDevices(recorder(BLEScanner.OnBLEScanListener.class));
        assertEquals("Pen-A1", ((BluetoothDevice) await("onScanResult")[0]).getName());
        // The scan only stops on its time-out, so the failure needs the virtual clock to run; the
        // exception's message is compared as an exact string.
        assertEquals("扫描超时", ((BLEException) idleUntil("onScanFailed")[0]).getMessage());
    }

    @Test
    public void liveStrokeArrivesAsDownMovesAndUp() throws Exception {
        connect();
        float[][] points = {{100, 100}, {100.5f, 100.25f}, {101, 100.5f}, {101.5f, 100.75f}, {102, 101}};
        pen.writeStroke(3, 17, points);
        double offsetX = AngleUtil.AngleToOffsetX(pen.tilt);
        double offsetY = AngleUtil.AngleToOffsetY(pen.tilt);
        for (int i = 0; i < points.length; i++) {
            Dot dot = (Dot) await("onReceiveDot")[0];
            assertEquals(i == 0 ? Dot.DotType.PEN_DOWN : Dot.DotType.PEN_MOVE, dot.type);
            assertEquals(3, dot.BookID);
            assertEquals(17, dot.PageID);
            assertEquals(points[i][0] - offsetX, dot.ab_x, 0.011);
            assertEquals(points[i][1] - offsetY, dot.ab_y, 0.011);
        }
        Dot up = (Dot) await("onReceiveDot")[0];
        // Extra PEN_MOVE dots may come before the lift; only the final PEN_UP is checked, at the
        // last point's x.
        while (up.type == Dot.DotType.PEN_MOVE) {
            up = (Dot) await("onReceiveDot")[0];
        }
        assertEquals(Dot.DotType.PEN_UP, up.type);
        assertEquals(points[4][0] - offsetX, up.ab_x, 0.011);
    }

    @Test
    public void tapArrivesAsOneDownAndOneUp() throws Exception {
        connect();
        pen.writeStroke(3, 17, new float[]{100, 100});
        // The second stroke is there only for its PEN_DOWN, which ends the loop below after the
        // tap's dots.
        pen.writeStroke(3, 17, new float[]{110, 100}, new float[]{110.5f, 100}, new float[]{111, 100}, new float[]{111.5f, 100});
        List<String> tap = new ArrayList<>();
        // The isEmpty test keeps the loop from stopping on the tap's own PEN_DOWN; it stops at the
        // next stroke's PEN_DOWN.
        for (Dot dot = (Dot) await("onReceiveDot")[0]; tap.isEmpty() || dot.type != Dot.DotType.PEN_DOWN; dot = (Dot) await("onReceiveDot")[0]) {
            tap.add(dot.type + "/" + dot.force);
        }
        assertEquals(List.of("PEN_DOWN/300", "PEN_MOVE/1", "PEN_UP/0"), tap);
    }

    @Test
    public void offlineStrokesComeWithProgressAndFinish() throws Exception {
        pen.writeStroke(1, 2, new float[]{50, 60}, new float[]{50.5f, 60}, new float[]{51, 60}, new float[]{51.5f, 60});
        pen.writeStroke(1, 2, new float[]{70, 80}, new float[]{70, 80.5f}, new float[]{70, 81}, new float[]{70, 81.5f});
        connect();
        agent.getPenOfflineDataList();
        assertEquals(pen.offlineRecordCount() * 10, await("onOfflineDataList")[0]);

        agent.ReqOfflineDataTransfer(true);
        assertEquals(true, await("onStartOfflineDownload")[0]);
        int downs = 0;
        int ups = 0;
        int progress = 0;
        // Runs until both strokes have ended and progress reached 100, in whatever order the two
        // kinds of callbacks interleave; a 5-second silence fails with the last percentage.
        while (ups < 2 || progress < 100) {
            Object[] call = calls.poll(5, TimeUnit.SECONDS);
            if (call == null) {
                throw new AssertionError("transfer stalled at " + progress + "%");
            } else if (call[0].equals("onReceiveOfflineStrokes")) {
                Dot dot = (Dot) ((Object[]) call[1])[0];
                assertEquals(2, dot.PageID);
                downs += dot.type == Dot.DotType.PEN_DOWN ? 1 : 0;
                ups += dot.type == Dot.DotType.PEN_UP ? 1 : 0;
            } else if (call[0].equals("onReceiveOfflineProgress")) {
                progress = (Integer) ((Object[]) call[1])[0];
            }
        }
        assertEquals(2, downs);
        assertEquals(true, idleUntil("onFinishedOfflineDownload")[0]);

        agent.RemoveOfflineData();
        assertEquals(true, await("onPenDeleteOfflineDataResponse")[0]);
        assertEquals(0, pen.offlineRecordCount());
    }

    @Test
    public void requestWithoutReplyEndsInItsTimeOut() throws Exception {
        // With REQ_PRESSURE ignored the pen never answers, so the only result is the SDK's write
        // result after its time-out, carrying that command code.
        pen.ignore(PenCommand.REQ_PRESSURE);
        connect();
        agent.getPenPressure();
        assertEquals(PenCommand.REQ_PRESSURE, idleUntil("onWriteCmdResult")[0]);
    }

    @Test
    public void connectToSwitchedOffPenEndsInTimeOut() throws Exception {
        // A powered-off pen never answers the connect, so onConnectFailed comes only once the
        // virtual clock passes the connect time-out.
        pen.setPowered(false);
        agent.connect(MAC);
        idleUntil("onConnectFailed");
        assertEquals(false, agent.isConnect(MAC));
    }

    @Test
    public void mcuUpdateSendsTheImageWithProgress() throws Exception {
        connect();
        byte[] bt = {9, 9, 9, 9};
        byte[] mcu = new byte[200];
        for (int i = 0; i < mcu.length; i++) {
            // Each byte is i * 7 cut to 8 bits, e.g. i = 40 gives 280, stored as 24, so a shifted
            // or truncated copy would not match.
            mcu[i] = (byte) (i * 7);
        }
        byte[] md5s = new byte[32];
        Arrays.fill(md5s, (byte) 0x5A);
        // A 64-byte header is followed by the 4 BT bytes and the 200 MCU bytes, 268 in all; byte
        // 17 holds the BT length, bytes 46 and 47 the MCU length high byte first (0 and 200), and
        // bytes 18 to 33 and 48 to 63 the two halves of md5s.
        byte[] image = new byte[64 + bt.length + mcu.length];
        image[17] = (byte) bt.length;
        image[46] = (byte) (mcu.length >> 8);
        image[47] = (byte) mcu.length;
        System.arraycopy(md5s, 0, image, 18, 16);
        System.arraycopy(md5s, 16, image, 48, 16);
        System.arraycopy(bt, 0, image, 64, bt.length);
        System.arraycopy(mcu, 0, image, 64 + bt.length, mcu.length);
        File dir = Files.createTempDirectory("fw").toFile();
        File bin = new File(dir, "pen.bin");
        File key = new File(dir, "pen.tqlotakey");
        Files.write(bin.toPath(), image);
        Files.write(key.toPath(), md5s);

        UpdateFirmwareUtil util = agent.updateMCUAndBTWith(recorder(OnUpdateFirmwareListener.class));
        assertEquals(0, util.SplitBinKeyFile(key.getPath()));
        assertEquals(0, util.SplitBinData(bin.getPath()));
        assertEquals(0, util.startMcuUpdate());
        int last = -1;
        // Progress must never fall and must end at 100 before updateMcuSuccess arrives.
        for (Object[] call; !(call = calls.poll(5, TimeUnit.SECONDS))[0].equals("updateMcuSuccess"); ) {
            if (call[0].equals("updateMcuProgress")) {
                int progress = (Integer) ((Object[]) call[1])[0];
                assertEquals(true, progress >= last);
                last = progress;
            }
        }
        assertEquals(100, last);
        assertArrayEquals(mcu, pen.mcuImage());
        // isBtRunning is static, so it is reset here to keep it from carrying over into later
        // tests in the same JVM.
        UpdateFirmwareUtil.isBtRunning = false;
    }
}
