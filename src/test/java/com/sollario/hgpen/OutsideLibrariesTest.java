/*
 * Robolectric tests drive each outside library the way the app calls it: input and bottom-menu
 * dialogs, calendar, country picker, audio recorder, runtime permissions, countdown timer, system
 * share and the ink engine. Each test gets a fresh, resumed, bare FragmentActivity as its host,
 * and the plain Application in @Config keeps the app's own App class from starting. Library
 * callbacks write into local arrays or lists, and the assertions compare those against the
 * expected sequence. The find helper walks the real view tree of dialogs and widgets, so clicks go
 * through the libraries' own listeners.
 */
package com.sollario.hgpen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.haibin.calendarview.Calendar;
import com.haibin.calendarview.CalendarView;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.myscript.iink.Engine;
import com.rilixtech.widget.countrycodepicker.Country;
import com.rilixtech.widget.countrycodepicker.CountryCodePicker;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper.RecordState;
import com.zlw.main.recorderlib.recorder.listener.RecordStateListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;
import in.xiandan.countdowntimer.CountDownTimerSupport;
import in.xiandan.countdowntimer.OnCountDownTimerListener;

/** The stand-ins of stubs/libs, each used as the app calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OutsideLibrariesTest {
    /**
     * Rebuilt before every test, so no dialog or permission state carries over between tests.
     */
    private FragmentActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void inputDialogOkGivesTheTextAndBottomMenuTheItem() {
        // The lambdas can only capture effectively final locals, so results go into slots of this
        // array: 0 for the input text, 1 for the menu choice.
        String[] got = new String[2];
        InputDialog.show(activity, "Rename", "", "OK", "Cancel")
                .setOnOkButtonClickListener((dialog, v, text) -> {
                    got[0] = text;
                    // With false returned, the dialog is expected to close, as the isShowing check
                    // below requires.
                    return false;
                })
                .setCancelButton((dialog, v, text) -> false)
                .show();
        Dialog input = ShadowDialog.getLatestDialog();
        // Takes the first EditText found depth-first in the dialog window.
        find(input.getWindow().getDecorView(), EditText.class, null).setText("Meeting 7");
        find(input.getWindow().getDecorView(), TextView.class, "OK").performClick();
        assertEquals("Meeting 7", got[0]);
        assertFalse(input.isShowing());

        // The listener receives the item text and its index, so picking "en" at index 1 records
        // "en1".
        BottomMenu menu = BottomMenu.show(activity, new String[]{"ko", "en", "zh"}, (text, index) -> got[1] = text + index)
                .setTitle("Language").setCancelButtonText("Cancel");
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, "en").performClick();
        assertEquals("en1", got[1]);
        // isShow is the menu's own flag and must be cleared once an item is chosen.
        assertFalse(menu.isShow);
    }

    @Test
    public void calendarReportsThePickedDayAndAMonthChange() {
        // Built in code with no attributes, so the calendar starts on the current month.
        CalendarView calendar = new CalendarView(activity, null);
        List<String> picked = new ArrayList<>();
        calendar.setOnCalendarSelectListener(new CalendarView.OnCalendarSelectListener() {
            @Override
            public void onCalendarOutOfRange(Calendar c) {
            }

            @Override
            public void onCalendarSelect(Calendar c, boolean isClick) {
                picked.add(c.getYear() + "-" + c.getMonth() + "-" + c.getDay() + " " + isClick);
            }
        });
        // The first view reading "15" found depth-first is clicked, and it must be the 15th of the
        // current month for the first expected entry to hold.
        find(calendar, TextView.class, "15").performClick();
        // The "›" arrow moves to the next month, and the calendar then selects that month's first
        // day without a click.
        find(calendar, TextView.class, "\u203A").performClick();
        int y = calendar.getCurYear(), m = calendar.getCurMonth();
        // The next month wraps at December: with m = 12 it gives m % 12 + 1 = 1 and y + 1, while
        // with m = 5 it gives 6 and the same y.
        assertEquals(Arrays.asList(y + "-" + m + "-15 true",
                (m == 12 ? y + 1 : y) + "-" + (m % 12 + 1) + "-1 false"), picked);
    }

    @Test
    public void countryPickerReportsDiallingAndIsoCode() {
        // Clicking the picker opens an AlertDialog listing countries, read through its shadow
        // below.
        CountryCodePicker picker = new CountryCodePicker(activity, null);
        Country[] got = new Country[1];
        picker.setOnCountryChangeListener(country -> got[0] = country);
        picker.performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        CharSequence[] items = list.getItems();
        // Every item containing "(+81)" is clicked, and the assertions expect the last selection
        // to be Japan.
        for (int i = 0; i < items.length; i++) {
            if (items[i].toString().contains("(+81)")) {
                list.clickOnItem(i);
            }
        }
        assertEquals("JP", got[0].getIso());
        // The phone code comes back without the plus sign, while the picker's text shows it with
        // one.
        assertEquals("81", got[0].getPhoneCode());
        assertTrue(picker.getText().toString().contains("+81"));
    }

    @Test
    public void recordingWritesAFileAndFinishes() throws Exception {
        // Feeds the recorder a sine wave of amplitude 8000 that advances 0.3 radians per sample
        // and fills each requested buffer.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    data[offset + i] = (short) (8000 * Math.sin(i * 0.3));
                }
                try {
                    // size / 16 milliseconds matches 16 samples per millisecond, so a 1600-sample
                    // read sleeps 100 ms.
                    Thread.sleep(size / 16); // as fast as a 16 kHz microphone
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the recorder's thread can still see the stop
                    // request.
                    Thread.currentThread().interrupt();
                }
                return size;
            }
        });
        RecordManager recorder = RecordManager.getInstance();
        recorder.init(activity.getApplication(), false);
        recorder.changeFormat(RecordConfig.RecordFormat.MP3);
        recorder.changeRecordDir(activity.getFilesDir() + "/rec/");
        List<Object> events = new ArrayList<>();
        File[] file = new File[1];
        recorder.setRecordStateListener(new RecordStateListener() {
            @Override
            public void onStateChange(RecordState state) {
                events.add(state);
            }

            @Override
            public void onError(String error) {
                events.add(error);
            }
        });
        // Each reported sound level is labeled by the threshold 70, and the test expects every
        // report to be "loud".
        recorder.setRecordSoundSizeListener(size -> events.add(size > 70 ? "loud" : "quiet"));
        recorder.setRecordResultListener(result -> file[0] = result);
        recorder.start();
        // Roughly 300 ms of the sine is recorded before stop.
        Thread.sleep(300);
        recorder.stop();
        // Polls for at most 1000 × 10 ms, idling the main looper each round so callbacks posted
        // there can run and deliver the file.
        for (int i = 0; i < 1000 && file[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The file must end in ".mp3" and be longer than 44 + 3200 = 3244 bytes.
        assertTrue(file[0].getName().endsWith(".mp3") && file[0].length() > 44 + 3200);
        assertEquals(RecordState.RECORDING, events.get(0));
        assertTrue(events.contains("loud") && !events.contains("quiet"));
        // The last two state events must be STOP followed by FINISH, whatever sound-level events
        // came before.
        assertEquals(Arrays.asList(RecordState.STOP, RecordState.FINISH), events.subList(events.size() - 2, events.size()));
    }

    @Test
    public void permissionRequestEmitsWhetherAllWereGranted() {
        List<Boolean> answers = new ArrayList<>();
        RxPermissions permissions = new RxPermissions(activity);
        // A combined request emits one Boolean, which is true only when every listed permission is
        // granted.
        permissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(answers::add);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        // Answering as the system would, with camera granted and audio denied, makes the first
        // request emit false.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});

        // Once both are granted at the application level, the second request emits true with no
        // further result callback.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        permissions.request(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO).subscribe(answers::add);
        assertEquals(Arrays.asList(false, true), answers);
    }

    @Test
    public void countdownTicksThenFinishes() {
        List<Object> events = new ArrayList<>();
        // 3000 ms total with a tick every 1000 ms.
        CountDownTimerSupport timer = new CountDownTimerSupport(3000, 1000);
        timer.setOnCountDownTimerListener(new OnCountDownTimerListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                events.add(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        timer.start();
        // Advancing the looper clock 4 s covers the full 3 s, so the finish callback fires inside
        // this call.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Ticks report 3000, 2000 and 1000 remaining, then finish follows, with no tick at 0 and
        // no cancel.
        assertEquals(Arrays.asList(3000L, 2000L, 1000L, "finish"), events);
    }

    @Test
    public void shareStartsAChooserForTheFile() {
        // The file does not need to exist for a URI to be built, and the assertion below expects a
        // content scheme.
        Uri uri = FileUtil.getFileUri(activity, "image/*", new File(activity.getFilesDir(), "NoteImage.png"));
        new Share2.Builder(activity).setContentType("image/*").setShareFileUri(uri).setTitle("Share").build().shareBySystem();
        // shareBySystem starts a chooser wrapping the real ACTION_SEND intent, which is pulled out
        // below.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("content", uri.getScheme());
    }

    @Test
    public void engineRefusesTheAppsCertificate() {
        // Engine creation with the app's certificate bytes is expected to fail with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> Engine.create(MyCertificate.getBytes()));
    }

    /**
     * Pre-order search that returns the first view of the given type and, when text is non-null,
     * with exactly that text, or null if none matches.
     */
    private static <T extends View> T find(View view, Class<T> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
            return type.cast(view);
        }
        // The instanceof test in the condition ends the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
