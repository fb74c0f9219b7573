package com.selvitro.backgroundcapturecamera;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.selvitro.shadercam.gl.VideoRenderer;

/**
 * Stores the touched point and passes it to the renderer as its position.
 */
public final class MainService$87 implements View.OnTouchListener {
    public MainService$87(MainService service) {
        this.service = service;
    }

    public final MainService service;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.service.mVideoFragment == null) {
            // Returning true consumes the touch even when there is no video fragment.
            return true;
        }

        try {
            // Maps raw X from 140..930 onto 1..0, inverted. For example, 140 gives 1.0, 535 gives
            // 0.5 and 930 gives 0.0. Points outside that range are not clamped.
            this.service.posX = 1.0f - (motionEvent.getRawX() - 140.0f) / (930.0f - 140.0f);
            // Maps raw Y from 450..2099 onto 0..1 without clamping. For example, 1274.5 gives 0.5.
            this.service.posY = (motionEvent.getRawY() - 450.0f) / (2099.0f - 450.0f);
            this.service.mSharedPreferences.edit().putFloat("posX", this.service.posX).apply();
            this.service.mSharedPreferences.edit().putFloat("posY", this.service.posY).apply();
            motionEvent.getRawX();
            motionEvent.getRawY();
            // The renderer takes the axes swapped
            VideoRenderer mVideoRenderer = this.service.mVideoFragment.mVideoRenderer;
            if (mVideoRenderer != null) {
                mVideoRenderer.posX = this.service.posY;
                mVideoRenderer.posY = this.service.posX;
            }
            // X here is relative to the view, while Y is a raw screen coordinate.
            this.service.posXNew = (int) motionEvent.getX();
            this.service.posYNew = (int) motionEvent.getRawY();
            this.service.mSharedPreferences.edit().putInt("posXNew", this.service.posXNew).apply();
            this.service.mSharedPreferences.edit().putInt("posYNew", this.service.posYNew).apply();

        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
            return false;
        }
        return true;
    }
}
