/*
 * Drives the account screens end to end on Robolectric against a local ReplacementServer. Each
 * test begins at SplashActivity through start, follows every screen the app launches with next,
 * and checks the outcome through views, toasts, preferences and the open database. Controllers are
 * kept in screens so that finished ones are destroyed as Android would, and the rest are torn down
 * after each test. Accounts a test needs beforehand are made directly on the server by account,
 * using the same register calls the app makes. Setup clears the preferences and the event bus's
 * internal map, starts the server and grants every requested permission.
 */
package com.sollario.hgpen.jobs;

import static com.sollario.hgpen.JobSupport.click;
import static com.sollario.hgpen.JobSupport.idle;
import static com.sollario.hgpen.JobSupport.waitTicking;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.jeremyliao.liveeventbus.core.LiveEventBusCore;
import com.sollario.hgpen.JobSupport;
import com.sollario.hgpen.R;
import com.sollario.hgpen.activity.*;
import com.sollario.hgpen.api.Api;
import com.sollario.hgpen.api.ApiConfig;
import com.sollario.hgpen.app.App;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.server.ReplacementServer;
import com.sollario.hgpen.util.SPUtils;
import com.sollario.hgpen.util.SharePreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Sign-in, registration, password reset, profile and settings, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * Started for each test; lastCode exposes the verification code it issued for an account name.
     */
    private ReplacementServer server;
    /**
     * Every controller built here, in start order; next and tearDown walk this list to destroy
     * screens.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // A fresh install in a fresh process: these singletons outlive each test's App, and the event bus
        // would still hold the screens that earlier test classes left alive.
        SharePreferencesUtils.getInstance().clear();
        // The map is reached by reflection on the private field named bus, so setup depends on
        // that field's name in the library.
        Field bus = LiveEventBusCore.class.getDeclaredField("bus");
        bus.setAccessible(true);
        ((Map<?, ?>) bus.get(LiveEventBusCore.get())).clear();
        server = JobSupport.startServer();
        Application app = RuntimeEnvironment.getApplication();
        // Grants every permission listed in the package info, so the permission checks the screens
        // make succeed.
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    @After
    public void tearDown() {
        // Only screens not yet destroyed go through pause, stop and destroy; those that next
        // already destroyed are skipped.
        for (ActivityController<?> c : screens) if (!c.get().isDestroyed()) c.pause().stop().destroy(); // the process ends
        server.stop();
    }

    @Test
    public void chooseSignInByPhoneOrEmail() throws Exception {
        Activity chose = start();
        // The choice screen stays alive, so its second button is clicked after the first login
        // screen opened; each login screen's account label must match the button used.
        click(chose, R.id.btn_login_phone);
        Activity login = next(ZYLoginActivity.class);
        assertEquals(login.getString(R.string.account_number), text(login, R.id.tv_account_text));
        click(chose, R.id.btn_login_email);
        login = next(ZYLoginActivity.class);
        assertEquals(login.getString(R.string.email_address), text(login, R.id.tv_account_text));
    }

    @Test
    public void registerByPhoneWithCountryCodeAndCountdown() throws Exception {
        click(start(), R.id.btn_login_phone);
        click(next(ZYLoginActivity.class), R.id.tv_registered_account);
        Activity a = next(ZYRegisterActivity.class);
        click(a, R.id.ccp);
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Every item whose text starts with that flag gets clicked.
        for (int i = 0; i < list.getItems().length; i++) if (list.getItems()[i].toString().startsWith("🇺🇸")) list.clickOnItem(i); // by flag: names follow the language
        // The picker's text then includes the +1 code with a space on each side.
        assertTrue(text(a, R.id.ccp).contains(" +1 "));
        type(a, R.id.edit_account_number, "2025550123");
        click(a, R.id.tv_get_code);
        // The server having issued a code shows that the request was sent.
        JobSupport.waitUntil(() -> server.lastCode("2025550123") != null);
        // The countdown starts at 60s with the button disabled; 60 seconds of idle time on
        // Robolectric's clock brings back the resend label and enables it.
        assertEquals("60s", text(a, R.id.tv_get_code));
        assertFalse(a.findViewById(R.id.tv_get_code).isEnabled());
        idle(Duration.ofSeconds(60));
        assertEquals(a.getString(R.string.resend), text(a, R.id.tv_get_code));
        assertTrue(a.findViewById(R.id.tv_get_code).isEnabled());
        // The code the server issued is typed back, as a user would from the message.
        type(a, R.id.edit_verify_code, server.lastCode("2025550123"));
        type(a, R.id.edit_password, "secret1");
        click(a, R.id.btn_confirm);
        ZYHomeActivity home = next(ZYHomeActivity.class);
        // After registration the app must have opened this user's own database file and created
        // exactly one notebook in it.
        assertUsersNotebook();
        // A newly registered user sees the welcome tips on the home screen.
        assertEquals(View.VISIBLE, home.findViewById(R.id.rl_welcome_tips).getVisibility());
    }

    @Test
    public void unregisteredEmailLeadsToRegistrationByEmail() throws Exception {
        click(start(), R.id.btn_login_email);
        Activity a = next(ZYLoginActivity.class);
        type(a, R.id.edit_account_number, "ann@example.com");
        type(a, R.id.edit_password, "secret1");
        click(a, R.id.btn_confirm);
        // An unknown e-mail draws a toast asking the user to register, then opens registration
        // with the address filled in and the country picker hidden.
        JobSupport.waitUntil(() -> toasted(a, R.string.please_register_your_account_first));
        Activity reg = next(ZYRegisterActivity.class);
        assertEquals("ann@example.com", text(reg, R.id.edit_account_number));
        assertEquals(View.GONE, reg.findViewById(R.id.ccp).getVisibility());
        click(reg, R.id.tv_get_code);
        JobSupport.waitUntil(() -> server.lastCode("ann@example.com") != null);
        type(reg, R.id.edit_verify_code, server.lastCode("ann@example.com"));
        type(reg, R.id.edit_password, "secret1");
        click(reg, R.id.btn_confirm);
        next(ZYHomeActivity.class);
        assertUsersNotebook();
    }

    @Test
    public void logInByPhoneWithChecksAndWrongPassword() throws Exception {
        account("2025550123");
        Activity chose = start();
        click(chose, R.id.btn_login_phone);
        Activity a = next(ZYLoginActivity.class);
        // Confirming with empty fields must toast the phone check first.
        click(a, R.id.btn_confirm);
        assertTrue(toasted(a, R.string.please_fill_the_true_phone));
        type(a, R.id.edit_account_number, "2025550123");
        type(a, R.id.edit_password, "wrong12");
        click(a, R.id.btn_confirm);
        // A wrong password must draw its own toast and leave the user on the login screen for the
        // retry below.
        JobSupport.waitUntil(() -> toasted(a, R.string.wrong_account_or_password));
        type(a, R.id.edit_password, "secret1");
        click(a, R.id.btn_confirm);
        next(ZYHomeActivity.class);
        // Both the choice and login screens are finishing once home opens.
        assertTrue(chose.isFinishing() && a.isFinishing());
        assertUsersNotebook(); // there is no backup on the server yet
    }

    @Test
    public void resetForgottenPasswordThenLogIn() throws Exception {
        // The account already exists with password secret1; the reset replaces it with newpass1,
        // and only newpass1 is used afterwards.
        account("bob@example.com");
        click(start(), R.id.btn_login_email);
        Activity login = next(ZYLoginActivity.class);
        click(login, R.id.tv_forget_password);
        Activity f = next(ZYForgetPasswordActivity.class);
        type(f, R.id.edit_account_number, "bob@example.com");
        click(f, R.id.tv_get_code);
        JobSupport.waitUntil(() -> server.lastCode("bob@example.com") != null);
        type(f, R.id.edit_verify_code, server.lastCode("bob@example.com"));
        type(f, R.id.edit_password, "newpass1");
        type(f, R.id.edit_confirm_password, "newpass1");
        click(f, R.id.btn_confirm);
        // The reset screen closes itself on success, and the login screen still under it is reused
        // for the new password.
        JobSupport.waitUntil(f::isFinishing);
        assertTrue(toasted(f, R.string.modify_success));
        type(login, R.id.edit_account_number, "bob@example.com");
        type(login, R.id.edit_password, "newpass1");
        click(login, R.id.btn_confirm);
        next(ZYHomeActivity.class);
    }

    @Test
    public void editNicknameAndAvatarFromGallery() throws Exception {
        View header = ((NavigationView) signIn("cat@example.com").findViewById(R.id.navigation_view)).getHeaderView(0);
        header.findViewById(R.id.ll_menu_header).performClick();
        Activity info = next(ZYUserInfoActivity.class);
        type(info, R.id.edit_nickname, "Cat");
        click(info, R.id.tv_change_avatar);
        // Choosing the album in the avatar dialog must start a content pick for a result.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), info.getString(R.string.album));
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File png = new File(info.getCacheDir(), "cat.png");
        // A 40 by 30 PNG written to the cache directory is handed back as the picked image.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        click(info, R.id.btn_confirm);
        JobSupport.waitUntil(() -> toasted(info, R.string.modify_success));
        assertEquals("Cat", text(header, R.id.tv_name));
        ImageView head = header.findViewById(R.id.iv_head); // the upload, cut to a circle
        // A width of 30 is the shorter side of the 40 by 30 upload, which the circular crop keeps;
        // waitTicking leaves time for the image to load.
        waitTicking(() -> head.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 30);
        // The saved avatar points into the server's upload folder under the current host.
        assertTrue(SharePreferencesUtils.getInstance().getUserInfo().getAvatar().startsWith(ApiConfig.HOST + "/Uploads/img/"));
    }

    @Test
    public void settingsVersionPrivacyAndLanguage() throws Exception {
        click(start(), R.id.iv_setting);
        Activity s = next(ZYSettingActivity.class);
        assertEquals("1.2.23", text(s, R.id.tv_version_name));
        // With no one signed in, the settings screen hides the sign-out button.
        assertEquals(View.GONE, s.findViewById(R.id.btn_sign_out).getVisibility());
        // rows and shown are parallel arrays: picking row i must store the language code
        // shown[i][0] and show the settings title shown[i][1].
        int[] rows = {R.id.rl_selected_english, R.id.rl_selected_chinese, R.id.rl_selected_korean};
        String[][] shown = {{"en", "Settings"}, {"zh", "设置"}, {"ko", "설정"}};
        for (int i = 0; i < rows.length; i++) {
            click(s, R.id.setting_language);
            Activity lang = next(ZYLanguageActivity.class);
            click(lang, rows[i]);
            clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), lang.getString(R.string.confirm));
            // Confirming a language starts settings again, so s is replaced by the new screen on
            // each round.
            s = next(ZYSettingActivity.class);
            assertEquals(shown[i][0], SPUtils.get(s, App.SP_LANGUAGE, ""));
            assertNotNull(find(s.getWindow().getDecorView(), shown[i][1]));
        }
        click(s, R.id.setting_agreement);
        Activity web = next(ZYWebActivity.class);
        // Korean is the last language chosen, so the privacy page opens with its Korean title and
        // URL.
        assertEquals("개인정보 처리방침", text(web, R.id.tv_zy_title_text));
        assertEquals(ApiConfig.PRIVACY_AGREEMENT_URL_KO, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        RuntimeEnvironment.setQualifiers("zh"); // the next start begins in the system language
        // The assertion expects the Korean label, so the stored choice applies at start even with
        // the system language set to zh.
        assertEquals("휴대폰으로 로그인", text(start(), R.id.btn_login_phone));
    }

    @Test
    public void feedbackFaqAndSignOut() throws Exception {
        ZYHomeActivity home = signIn("dan@example.com");
        ((NavigationView) home.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.menu_setting, 0);
        Activity s = next(ZYSettingActivity.class);
        click(s, R.id.rl_server);
        Activity fb = next(ZYFeedbackActivity.class);
        RecyclerView faq = fb.findViewById(R.id.recyclerview_help_list);
        // Waits until the help list holds two entries before looking for a question in it.
        JobSupport.waitUntil(() -> faq.getAdapter().getItemCount() == 2);
        assertNotNull(find(faq, "How do I connect the pen?"));
        type(fb, R.id.edit_feedback_content, "The pen is great");
        // The top-right action sends the feedback; the screen closes and toasts on success.
        click(fb, R.id.tv_right);
        JobSupport.waitUntil(fb::isFinishing);
        assertTrue(toasted(fb, R.string.feedback_success));
        click(s, R.id.btn_sign_out);
        // Sign-out asks for confirmation in a dialog, found by its confirm text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), s.getString(R.string.confirm));
        next(ZYLoginChoseActivity.class);
        // Home is destroyed by next, because it was finishing when the login choice started.
        assertTrue(home.isDestroyed());
        // Signing out empties the stored token.
        assertEquals("", SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_TOKEN));
        // A second sign-in on the same process must switch to the new user's database file, which
        // signIn checks.
        signIn("eve@example.com"); // the next user gets her own database
    }

    // ---- helpers ----

    /** Makes an account (password secret1) on the server through the app's own Api. */
    private void account(String name) throws Exception {
        // A name with @ uses e-mail; any other name uses sendPhone and phoneReg with the key
        // mobile.
        String key = name.contains("@") ? "email" : "mobile";
        post(key.equals("email") ? "/api/index/sendEmail" : "/api/index/sendPhone", key, name, null);
        // The register call needs the code the server issued for the send call just before it.
        post(key.equals("email") ? "/api/index/emailReg" : "/api/index/phoneReg", key, name, server.lastCode(name));
    }

    private static void post(String path, String key, String name, String code) throws Exception {
        // Success is judged by the quoted "200" appearing anywhere in the reply body.
        assertTrue(JobSupport.post(path, key, name, "code", code, "password", "secret1").contains("\"200\""));
    }

    /** Signs in with a new e-mail account from the app's start; returns the home screen. */
    private ZYHomeActivity signIn(String mail) throws Exception {
        account(mail);
        click(start(), R.id.btn_login_email);
        Activity login = next(ZYLoginActivity.class);
        type(login, R.id.edit_account_number, mail);
        type(login, R.id.edit_password, "secret1");
        click(login, R.id.btn_confirm);
        ZYHomeActivity home = next(ZYHomeActivity.class);
        assertUsersNotebook();
        return home;
    }

    /** The open database is the signed-in user's own file, and it holds the user's one notebook. */
    private static void assertUsersNotebook() throws Exception {
        String uid = SharePreferencesUtils.getInstance().getStringValue(SPKey.USER_ID);
        // The raw SQLite handle gives the file path, which must be files/<uid>/SmartPenDB.sqlite,
        // one file per user.
        SQLiteDatabase db = (SQLiteDatabase) App.getDaoSession().getDatabase().getRawDatabase();
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir() + "/" + uid + "/SmartPenDB.sqlite", db.getPath());
        // Polls while the clock ticks, because the notebook may be created after the home screen
        // opens.
        waitTicking(() -> App.greenDaoManager.selectBookByUserId(uid).size() == 1);
    }

    /** Starts the app as the launcher does; returns the login choice that follows the splash. */
    private Activity start() throws InterruptedException {
        // The splash is set up as a launch would do it, then the looper idles with zero time so
        // the splash can start the next screen.
        screens.add(Robolectric.buildActivity(SplashActivity.class).setup());
        idle(Duration.ZERO);
        return next(ZYLoginChoseActivity.class);
    }

    /** The next screen, once the app has started it; finished screens are destroyed first, as Android does. */
    private <T extends Activity> T next(Class<T> type) throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Waits until the app has recorded a started intent, without consuming it.
        JobSupport.waitUntil(() -> app.peekNextStartedActivity() != null);
        // Finishing screens are destroyed before the new one is built, as Android does; this is
        // what destroys home after sign-out.
        for (ActivityController<?> c : screens) if (c.get().isFinishing() && !c.get().isDestroyed()) c.pause().stop().destroy();
        Intent intent = app.getNextStartedActivity();
        // Fails if the app started a different screen from the one the test expects.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        screens.add(Robolectric.buildActivity(type, intent).setup());
        return type.cast(screens.get(screens.size() - 1).get());
    }

    /**
     * Sets the text directly, with no key events.
     */
    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * True if any toast shown during the test had that text, not only the latest.
     */
    private static boolean toasted(Activity a, int message) {
        return ShadowToast.showedToast(a.getString(message));
    }

    /**
     * The click is followed by an idle of zero time, so work it posts to the main looper runs
     * before the test goes on.
     */
    private static void clickText(View root, String text) {
        View v = find(root, text);
        assertNotNull("no " + text, v);
        v.performClick();
        idle(Duration.ZERO);
    }

    /**
     * Depth-first search for the first view whose text equals the given text exactly; returns null
     * if none matches.
     */
    private static View find(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }
}
