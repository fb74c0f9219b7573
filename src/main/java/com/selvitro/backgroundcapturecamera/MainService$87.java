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
        this.mainService = service;
    }

    public final MainService mainService;

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (this.mainService.mVideoFragment == null) {
            // Returning true consumes the touch even when there is no video fragment.
            return true;
        }

        try {
            // Maps raw X from 140..930 onto 1..0, inverted. For example, 140 gives 1.0, 535 gives
            // 0.5 and 930 gives 0.0. Points outside that range are not clamped.
            this.mainService.posX = 1.0f - (motionEvent.getRawX() - 140.0f) / (930.0f - 140.0f);
            // Maps raw Y from 450..2099 onto 0..1 without clamping. For example, 1274.5 gives 0.5.
            this.mainService.posY = (motionEvent.getRawY() - 450.0f) / (2099.0f - 450.0f);
            this.mainService.mSharedPreferences.edit().putFloat("posX", this.mainService.posX).apply();
            this.mainService.mSharedPreferences.edit().putFloat("posY", this.mainService.posY).apply();
            motionEvent.getRawX();
            motionEvent.getRawY();
            // The renderer takes the axes swapped
            VideoRenderer mVideoRenderer = this.mainService.mVideoFragment.mVideoRenderer;
            if (mVideoRenderer != null) {
                mVideoRenderer.posX = this.mainService.posY;
                mVideoRenderer.posY = this.mainService.posX;
            }
            // X here is relative to the view, while Y is a raw screen coordinate.
            this.mainService.posXNew = (int) motionEvent.getX();
            this.mainService.posYNew = (int) motionEvent.getRawY();
            this.mainService.mSharedPreferences.edit().putInt("posXNew", this.mainService.posXNew).apply();
            this.mainService.mSharedPreferences.edit().putInt("posYNew", this.mainService.posYNew).apply();

        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
            return false;
        }
        return true;
    }
}
