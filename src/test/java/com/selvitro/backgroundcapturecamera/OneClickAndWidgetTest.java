package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.ListPreference;

import com.selvitro.backgroundcapturecamera.Interfaces.MainServiceTimeStampEnum;
import com.selvitro.backgroundcapturecamera.Receivers.WidgetRecordingMinimalProvider;
import com.selvitro.backgroundcapturecamera.Settings.SpecialPreferencesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** The widget's buttons and the one-click icons reach MainService; the icon disguise. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ServiceHost.class)
public class OneClickAndWidgetTest {
    private static final String ACTION = "com.selvitro.backgroundcapturecamera.action.";
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ServiceHost.device(app);
    }

    /** Runs the activity an icon or a widget button opens, then the service's commands; returns the actions MainService got. */
    private List<String> open(Intent intent) {
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> actions = new ArrayList<>();
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) {
            assertEquals(MainService.class.getName(), sent.getComponent().getClassName());
            actions.add(sent.getAction().substring(ACTION.length()));
        }
        if (ServiceHost.RUNNING.containsKey(MainService.class)) {
            shadowOf(service().mBackgroundHandler.getLooper()).idle();
        }
        return actions;
    }

    private MainService service() {
        return (MainService) ServiceHost.RUNNING.get(MainService.class).get();
    }

    private Intent click(View widget, int button) {
        assertTrue(widget.findViewById(button).performClick());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        return opened;
    }

    private static void assertDispatcherKnowsEveryAction() {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BccTAG")) {
            assertFalse(item.msg, item.msg.contains("unknown action"));
        }
    }

    @Test
    @Config(shadows = {CameraStandIn.class, CameraStandIn.Reader.class})
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void widgetButtonsRecordStopAndSnapThroughMainActivity() {
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        int id = shadowOf(widgets).createWidget(WidgetRecordingMinimalProvider.class, R.layout.widget_record_minimal);
        View widget = shadowOf(widgets).getViewFor(id);

        // Record: the service is created (FakeBind), bound (StartAndBind), put in the foreground and told to record.
        assertEquals(List.of("FakeBind", "StartAndBind", "StartAndRecord"), open(click(widget, R.id.imageStartRecording)));
        assertTrue(MainService.IS_ACTIVITY_RUNNING);
        assertEquals(3840, shadowOf(service()).getLastForegroundNotificationId());
        assertEquals(MainServiceTimeStampEnum.MainServiceState.Recording, service().getTimestamp().mEnmState);

        // Stop: the service leaves the foreground and stops.
        MainService running = service();
        assertEquals(List.of("StopAndKill"), open(click(widget, R.id.imageStopRecording)));
        assertTrue(shadowOf(running).isStoppedBySelf());
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
        // Stop with no service running starts nothing.
        assertEquals(List.of(), open(click(widget, R.id.imageStopRecording)));

        // Snapshot: the service is started and bound again and takes one photo, as the snapshot icon does.
        TrimAndEditTest.MediaStoreStandIn.dir = app.getCacheDir();
        TrimAndEditTest.MediaStoreStandIn.files.clear();
        Robolectric.setupContentProvider(TrimAndEditTest.MediaStoreStandIn.class, MediaStore.AUTHORITY);
        CameraStandIn.reset(Bitmap.createBitmap(160, 90, Bitmap.Config.ARGB_8888));
        assertEquals(List.of("FakeBind", "StartAndBind", "FlipStateSnapShotNow"), open(click(widget, R.id.imageSnapshot)));
        assertDispatcherKnowsEveryAction();
        assertEquals(1, TrimAndEditTest.MediaStoreStandIn.files.size());
        assertNotNull("a JPEG", BitmapFactory.decodeFile(TrimAndEditTest.MediaStoreStandIn.files.get(1L).getPath()));
    }

    @Test
    public void disguiseSwitchesTheLauncherFamilyAndRecordNowAlwaysRecords() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SpecialPreferencesFragment special = new SpecialPreferencesFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, special).commitNow();

        ((ListPreference) special.findPreference("listprefIcons")).setValue("2"); // "Settings"
        PackageManager pm = app.getPackageManager();
        for (String family : new String[] {"MainActivity", "GalleryActivity", "RecordNowActivity"}) {
            for (String disguise : new String[] {"", "Book", "Settings", "Clock"}) {
                ComponentName name = new ComponentName(app, app.getPackageName() + "." + family + disguise);
                assertEquals(name.getClassName(), disguise.equals("Settings") ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                        : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(name));
            }
        }
        List<String> icons = new ArrayList<>();
        for (ResolveInfo info : pm.queryIntentActivities(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), 0)) {
            icons.add(info.activityInfo.name.substring(app.getPackageName().length() + 1));
        }
        icons.sort(null);
        assertEquals(List.of("GalleryActivitySettings", "MainActivitySettings", "RecordNowActivitySettings", "SnapshotActivity"), icons);

        // The one-click icon toggles: with the service running it stops it; the record-now icon records.
        Intent recordNow = new Intent(Intent.ACTION_MAIN).setClassName(app, app.getPackageName() + ".RecordNowActivitySettings");
        Intent oneClick = new Intent(Intent.ACTION_MAIN).setClassName(app, app.getPackageName() + ".MainActivitySettings");
        assertEquals(List.of("FakeBind", "StartAndBind", "StartAndRecord"), open(recordNow));
        assertEquals(List.of("StartAndRecord"), open(recordNow));
        assertEquals(List.of("StopAndKill"), open(oneClick));
        assertFalse(MainService.IS_ACTIVITY_RUNNING);
    }
}
