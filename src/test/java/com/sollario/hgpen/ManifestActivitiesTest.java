/*
 * Robolectric test that reads every activity the installed package declares, builds each one
 * through to resume, and checks that its content view has a child. Failures are collected rather
 * than thrown, so one run reports every broken screen along with its exception.
 */
package com.sollario.hgpen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.sollario.hgpen.app.App;
import com.sollario.hgpen.app.Constants;
import com.sollario.hgpen.config.SPKey;
import com.sollario.hgpen.util.SharePreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Every activity of the manifest opens and shows its layout: no class, layout or resource is missing. */
@RunWith(RobolectricTestRunner.class)
public class ManifestActivitiesTest {

    @Test
    public void everyActivityOpens() throws Exception {
        // a signed-in user with a notebook, as the screens after sign-in expect
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_ID, "7");
        // The stored user info is a JSON reply with code "200" and uid "7", matching USER_ID
        // above.
        SharePreferencesUtils.getInstance().putStringValue(SPKey.USER_INFO, "{\"code\":\"200\",\"data\":{\"uid\":\"7\"}}");
        // The database must exist before screens that query it are created.
        App.initDataBase(true);
        Constants.BACKSTAGE_BOOK_ID = "1";
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        List<String> failed = new ArrayList<>();
        ActivityInfo[] activities = pm.getPackageInfo(BuildConfig.APPLICATION_ID, PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            try {
                // asSubclass throws if a declared name is not an Activity, and that case is
                // recorded like any other failure.
                Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
                // setup() runs create, start, postCreate and resume, so layout inflation and
                // resume-time code both run.
                Activity activity = Robolectric.buildActivity(type, new Intent()).setup().get();
                assertNotNull(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
            } catch (Throwable e) {
                // Catching Throwable also records linkage errors from missing classes or
                // resources.
                failed.add(info.name + ": " + e);
            }
        }
        // The count is checked before the failure list, so a changed manifest is reported even
        // when all screens open.
        assertEquals(35, activities.length);
        assertEquals(new ArrayList<String>(), failed);
    }
}
