/*
 * Checks the app's entry point: the package has exactly one launcher activity, PreviewActivity,
 * and MyApplication has an application context. It also checks that the album and settings buttons
 * each open their screen and finish the preview.
 */
package com.prirelio.upc700w;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.huihao.upc700w.R;
import com.prirelio.CameraTestBase;
import com.prirelio.fragment.PlaybackActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest extends CameraTestBase {

    @Test
    public void launcherOpensPreviewAndItsButtonsOpenBothScreens() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // setPackage limits the query to this app's own activities.
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(1, launchers.size());
        assertEquals(PreviewActivity.class.getName(), launchers.get(0).activityInfo.name);
        assertTrue(MyApplication.getAppContext() != null);

        // Buttons and expected screens pair up by index.
        int[] buttons = {R.id.btn_album, R.id.btn_settings};
        Class<?>[] screens = {PlaybackActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh preview is built for each button because a click finishes it.
            ActivityController<PreviewActivity> preview = Robolectric.buildActivity(PreviewActivity.class).setup();
            preview.get().findViewById(buttons[i]).performClick();
            Intent opened = shadowOf(preview.get()).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertTrue(preview.get().isFinishing());
        }
    }
}
