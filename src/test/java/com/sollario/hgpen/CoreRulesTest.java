package com.sollario.hgpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;

import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.surfaceview.DrawView;
import com.sollario.hgpen.util.ColorUtil;
import com.sollario.hgpen.util.DotUtils;
import com.sollario.hgpen.util.FileUtils;
import com.sollario.hgpen.util.MultiLanguageUtils;
import com.sollario.hgpen.util.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CoreRulesTest {

    @Test
    public void dotUtilsMapsPaperCoordinatesToTheCanvasAndBetweenCanvases() {
        DrawView view = new DrawView(RuntimeEnvironment.getApplication());
        // The page image gives the paper in mm; a pen coordinate at the paper's edge lands on the canvas edge.
        float edge = (float) (view.getPAPER_WIDTH() / 1.524);
        assertEquals(view.getBG_WIDTH(), DotUtils.getPoint(edge, view.getBG_WIDTH(), view.getPAPER_WIDTH(), 1.524), 0.5f);
        // 20 units + 50 hundredths = 31.242 mm of a 152.4 mm paper drawn 1000 px wide.
        float x = DotUtils.getPoint(DotUtils.joiningTogether(20, 50), 1000, 152.4, 1.524);
        assertEquals(205f, x, 0.01f);
        // A point stored on a 1000 px canvas is redrawn on a 1080 px one, and back.
        float moved = DotUtils.getScreenPoint(x, 1000, 1080);
        assertEquals(221.4f, moved, 0.01f);
        assertEquals(x, DotUtils.getScreenPoint(moved, 1080, 1000), 0.01f);
    }

    @Test
    public void colorUtilGivesAlphaFirstHexThatParsesBack() {
        assertEquals("#FFFF0000", ColorUtil.int2Hex(Color.RED));
        // The eraser marker that NormalPen and the recogniser compare with.
        assertEquals("#00000000", ColorUtil.int2Hex(Color.TRANSPARENT));
        int yellow = Color.rgb(254, 208, 47);
        assertEquals("#FFFED02F", ColorUtil.int2Hex(yellow));
        assertEquals(yellow, Color.parseColor(ColorUtil.int2Hex(yellow)));
    }

    @Test
    public void fileUtilsRenamesDeletesAndReadsAsTheCallersExpect() {
        // App moves the guest's recordings (folder "0") to the user's folder on first login.
        App.USER_ID = "0";
        File guest = new File(App.RECORD_PATH, "0");
        guest.mkdirs();
        FileUtils.writeTxtToFile("dots", guest.getPath(), "a1.mp3");
        App.reSetUserIdFileName("42");
        File user = new File(App.RECORD_PATH, "42");
        assertFalse(guest.exists());
        // PopupRecord.renameFile: the recording becomes "<vid>.mp3" beside the old one.
        String old = new File(user, "a1.mp3").getPath();
        assertTrue(FileUtils.chageFileName(old, "7.mp3"));
        String renamed = FileUtils.getFileHead(old, "7");
        assertEquals(new File(user, "7.mp3").getPath(), renamed);
        // UpdateSynchronizeManage reads the text back and checks deleteFile for "success".
        assertEquals("dots", FileUtils.readRate(renamed));
        assertEquals("fail", FileUtils.deleteFile(user.getPath()));
        assertEquals("success", FileUtils.deleteFile(renamed));
        assertFalse(new File(renamed).exists());
        assertNull(FileUtils.readRate(renamed));
    }

    @Test
    public void multiLanguageUtilsSwitchesAndRemembersTheLanguage() {
        App app = (App) RuntimeEnvironment.getApplication();
        // What ZYLanguageActivity does on "English".
        MultiLanguageUtils.changeAppLanguage(app, new Locale(Constants.LANGUAGE_ENGLISH, "EN"), true);
        assertEquals("Back", app.getString(R.string.core_back));
        assertEquals("en", SPUtils.get(app, App.SP_LANGUAGE, ""));
        assertTrue(MultiLanguageUtils.isSameWithSetting(app));
        // After a restart the base context is Chinese again; App.attachBaseContext applies the saved choice.
        Configuration zh = new Configuration(app.getResources().getConfiguration());
        zh.setLocale(Locale.CHINA);
        Context restarted = app.createConfigurationContext(zh);
        assertEquals("返回", restarted.getString(R.string.core_back));
        assertFalse(MultiLanguageUtils.isSameWithSetting(restarted));
        assertEquals("Back", MultiLanguageUtils.attachBaseContext(restarted).getString(R.string.core_back));
        MultiLanguageUtils.changeAppLanguage(app, new Locale("ko", "KO"), true);
        assertEquals("뒤로", MultiLanguageUtils.attachBaseContext(restarted).getString(R.string.core_back));
    }
}
