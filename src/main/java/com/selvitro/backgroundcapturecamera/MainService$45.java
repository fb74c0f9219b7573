/*
 * Lets the user drag the floating preview window, resize it from its far corner, or hide it with a
 * double tap, and saves the window's position and size when the finger lifts. On ACTION_DOWN it
 * records the offset between the finger and the window origin and picks move or resize mode. On
 * ACTION_MOVE it applies that mode to the shared layout params and pushes them to the
 * WindowManager. On ACTION_UP it stamps the time used for double-tap detection and writes the
 * params to the default SharedPreferences, and all of this state lives in fields of the
 * MainService passed in.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import androidx.preference.PreferenceManager;

public final class MainService$45 implements View.OnTouchListener{
        public final MainService mainService;

        public MainService$45(MainService mainService) {
            this.mainService = mainService;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            MainService m = mainService;
            if (event!=null) {
                try {
                    event.getAction();
                    final int X = (int) event.getRawX();
                    final int Y = (int) event.getRawY();
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_DOWN:
                            // startTime is set on every ACTION_UP, so a down within 500 ms of the
                            // previous up counts as a double tap; that hides the preview and root
                            // view, but the offset and mode logic below still runs.
                            if ((System.currentTimeMillis() - m.startTime) <= 500) {
                                m.AppendLogDebug("MainService::Double tap");
                                m.texturePreview.setVisibility(View.GONE);
                                m.rootView.setVisibility(View.GONE);
                                m.IsPreviewStoppedFromDoubleClick = true;
                            }
                            // The offset between the finger and the window origin: a touch at
                            // X=300 with params.x=250 gives 50, so later moves keep that same gap.
                            m._xDelta = X - m.params.x;
                            m._yDelta = Y - m.params.y;
                            //check if resize
                            if (((m.params.width - m._xDelta) < 80) && ((m.params.height - m._yDelta) < 80)) {
                                // Resize mode is chosen only when the touch is less than 80 px
                                // inside both the width and the height, e.g. width 400 with
                                // _xDelta 350 leaves 50.
                                m.IsPreviewMoving = true;
                            } else {
                                m.IsPreviewMoving=false;
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Recorded on each lift so the next ACTION_DOWN can measure the gap
                            // from it.
                            m.startTime = System.currentTimeMillis();
                            // The preferences are created here if MainService has not loaded them
                            // yet.
                            if (m.mSharedPreferences==null) {
                                m.mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(m.mContext);
                            }
                            SharedPreferences.Editor edit = m.mSharedPreferences.edit();
                            edit.putInt("PreviewLocationX", m.params.x);
                            edit.putInt("PreviewLocationY", m.params.y);
                            edit.putInt("PreviewLocationHeight", m.params.height);
                            edit.putInt("PreviewLocationWidth", m.params.width);
                            // commit writes synchronously, so the geometry is stored before this
                            // call returns.
                            edit.commit();
                            m.IsPreviewMoving = false;
                            m.AppendLogDebug("MainService::" + "ACTION UP ");
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // In move mode the window origin follows the finger minus the offset
                            // captured on down.
                            if (!m.IsPreviewMoving) {
                                m.params.x = X - m._xDelta;
                                m.params.y = Y - m._yDelta;
                            } else {
                                //resize
                                final int newWidth = (X - m.params.x);
                                // The size is measured from the window origin to the finger and
                                // only applied above 100 px, so X=180 with params.x=100 gives 80
                                // and leaves the width unchanged.
                                if (newWidth > 100) {
                                    m.params.width = newWidth;
                                }
                                final int newHeight = (Y - m.params.y);
                                if (newHeight > 100) {
                                    m.params.height = newHeight;
                                }
                            }
                            // windowmanager
                            WindowManager mWindowManager = (WindowManager) m.getSystemService(Context.WINDOW_SERVICE);
                            // Changes to params show on screen only after the window manager lays
                            // out rootView again.
                            mWindowManager.updateViewLayout(m.rootView, m.params);
                            break;
                    }
                } catch (Exception ex) {
                    m.AppendLogDebug("MainService::" + ex.toString());
                }
            } else {
                //event is null
                m.AppendLogDebug("MainService::" + "event is NULL");
            }
            // Returns true for every event, including null and failed ones, so the rest of the
            // gesture keeps coming to this listener.
            return true;
        }
    }
