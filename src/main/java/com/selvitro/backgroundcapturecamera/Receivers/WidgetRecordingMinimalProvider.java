/*
 * Home-screen widget provider that gives each placed widget three buttons, each of which launches
 * MainActivity with its own action string: one to stop, one to start recording and one to start
 * snapshot capture. onUpdate builds a fresh RemoteViews for every widget id and pushes it through
 * AppWidgetManager. onReceive reads a STATE extra and then hands every broadcast to the base
 * class, which routes update broadcasts to onUpdate.
 */
package com.selvitro.backgroundcapturecamera.Receivers;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.selvitro.backgroundcapturecamera.MainActivity;
import com.selvitro.backgroundcapturecamera.R;

public class WidgetRecordingMinimalProvider extends AppWidgetProvider {

    /**
     * Each button has its own request code, so the three activity PendingIntents stay separate
     * entries in the system even though all of them target MainActivity.
     */
    public final int requestIDStopAndKill = 940;
    public final int requestIDStartRecording = 941;
    public final int requestIDStartSnapshotting = 942;

    @Override
        public void onReceive(Context context, Intent intent) {

    int IntentState = -1;
            if(intent.getIntExtra("STATE", -1) != -1){
        IntentState = intent.getIntExtra("STATE", -1);

    }

            // The base AppWidgetProvider dispatches update, delete and enable broadcasts to the
            // matching callbacks, so without this call onUpdate would not run.
            super.onReceive(context, intent);
        }

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                int[] appWidgetIds) {


            final int N = appWidgetIds.length;

            // Perform this loop procedure for each App Widget that belongs to this provider
            for (int i=0; i<N; i++) {
                int appWidgetId = appWidgetIds[i];

                RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_record_minimal);

                Intent stopKillApp = new Intent(context, MainActivity.class);
                stopKillApp.setAction("com.selvitro.backgroundcapturecamera.action.StopAndKill");
                stopKillApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // NEW_TASK is needed because the activity is started from a widget click rather
                // than from an activity. FLAG_UPDATE_CURRENT refreshes the extras of an existing
                // matching PendingIntent. FLAG_IMMUTABLE stops the launcher from altering the
                // intent.
                PendingIntent pendingIntentStop = PendingIntent.getActivity(context, requestIDStopAndKill, stopKillApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.imageStopRecording, pendingIntentStop);

                //region Start Recording
                Intent StartRecordingApp = new Intent(context, MainActivity.class);
                StartRecordingApp.setAction("com.selvitro.backgroundcapturecamera.action.StartAndRecord");
                StartRecordingApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent pendingIntentStartRecording = PendingIntent.getActivity(context, requestIDStartRecording, StartRecordingApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.imageStartRecording, pendingIntentStartRecording);
                //endregion//

                //region Snapshot

                Intent SnapshotCaptureApp = new Intent(context, MainActivity.class);
                SnapshotCaptureApp.setAction("com.selvitro.backgroundcapturecamera.action.StartAndSnapshotListenerAndCapture");
                SnapshotCaptureApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                PendingIntent piSnapShot = PendingIntent.getActivity(context, requestIDStartSnapshotting, SnapshotCaptureApp, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                views.setOnClickPendingIntent(R.id.imageSnapshot, piSnapShot);
                //endregion//

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(appWidgetId, views);
            }
        }
    }
