package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.webrtc.SurfaceViewRenderer;

/** Job D5: the TV WebRTC viewer, opened from the TV launcher. */
@RunWith(RobolectricTestRunner.class)
public class TvWebRTCViewerTest {
    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        MainService.IS_ACTIVITY_RUNNING = false; // each test is a new process; the JVM keeps the statics
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
    }

    private TvWebRTCFragment launchFromTvLauncher() {
        Intent tvLauncher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER).setPackage(app.getPackageName());
        Intent open = null;
        for (ResolveInfo entry : app.getPackageManager().queryIntentActivities(tvLauncher, 0)) {
            if (entry.activityInfo.name.equals(TvWebRTCFragment.class.getName())) {
                open = new Intent(tvLauncher).setClassName(app, entry.activityInfo.name);
            }
        }
        TvWebRTCFragment viewer = Robolectric.buildActivity(TvWebRTCFragment.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return viewer;
    }

    private static int renderers(View view) {
        if (view instanceof SurfaceViewRenderer) {
            return 1;
        }
        int count = 0;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                count += renderers(((ViewGroup) view).getChildAt(i));
            }
        }
        return count;
    }

    @Test
    public void tileButtonRelaysOutOneTwoFourRenderersAndKeepsTheCount() {
        TvWebRTCFragment viewer = launchFromTvLauncher();
        View content = viewer.findViewById(android.R.id.content);
        assertEquals(1, renderers(content));
        int[] expected = {2, 4, 1};
        for (int tiles : expected) {
            viewer.findViewById(R.id.fabTvTileNumber).performClick();
            assertEquals(tiles, renderers(content));
            assertEquals(tiles, prefs.getInt("WebRTCViewerNumberOfTiles", 0));
        }
        viewer.findViewById(R.id.fabTvTileNumber).performClick();
        viewer.findViewById(R.id.fabTvTileNumber).performClick();
        // the next start lays out the count the buttons left
        assertEquals(4, renderers(launchFromTvLauncher().findViewById(android.R.id.content)));
    }
}
