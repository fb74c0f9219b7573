/*
 * Handles a tap on a prop filter item. For codes 15 through 18 it sets a new GlOESCatFilter as the
 * fragment's selectedfilter. For every code it saves the item's code under "selectedFilterProp"
 * and then, if the service is bound, asks it to reload its shader and vertex code. Each case ends
 * in its own return, so no case falls through into the next.
 */
package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.filterOES.GlOESCatFilter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_item;

public final class CameraFilterFragment$11 implements videoeditor_opengl_arrayadapter.OnClickListener {
    /**
     * Fragment holding the selected filter, the preferences and the bound service.
     */
    public final /* synthetic */ CameraFilterFragment fragment;

    public CameraFilterFragment$11(CameraFilterFragment cameraMainServiceFragment) {
        this.fragment = cameraMainServiceFragment;
    }

    @Override // com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter.OnClickListener
    public final void onItemClick(videoeditor_opengl_item videoeditor_opengl_item) {
        CameraFilterFragment cameraMainServiceFragment;
        // Starts as the item's code, so the default branch saves that code unchanged. The listed
        // cases reassign the same number they matched.
        int akSnowWhite = videoeditor_opengl_item.mFilter;
        switch (videoeditor_opengl_item.mFilter) {
            // Codes 15, 16, 17 and 18 all build the same GlOESCatFilter type and differ only in
            // the number saved; code 17, for example, stores 17.
            case 15:
                cameraMainServiceFragment = this.fragment;
                akSnowWhite = 15;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                // Saved under "selectedFilterProp", a different key from the one the grey-scale
                // listener writes, so the two selections are stored separately.
                this.fragment.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                // SetShaderAndVertexCode runs only when the service reference is non-null and
                // mShouldUnbind is true. Each path returns either way.
                if (this.fragment.mBoundService != null) {
                    if (this.fragment.mShouldUnbind.get()) {
                        this.fragment.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                cameraMainServiceFragment = this.fragment;
                akSnowWhite = 16;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                this.fragment.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.fragment.mBoundService != null) {
                    if (this.fragment.mShouldUnbind.get()) {
                        this.fragment.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            case 17:
                cameraMainServiceFragment = this.fragment;
                akSnowWhite = 17;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                this.fragment.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.fragment.mBoundService != null) {
                    if (this.fragment.mShouldUnbind.get()) {
                        this.fragment.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            case 18:
                cameraMainServiceFragment = this.fragment;
                akSnowWhite = 18;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                this.fragment.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.fragment.mBoundService != null) {
                    if (this.fragment.mShouldUnbind.get()) {
                        this.fragment.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            // Any other code leaves selectedfilter as it was but still stores that code and
            // triggers the same service reload.
            default:
                this.fragment.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.fragment.mBoundService != null) {
                    if (this.fragment.mShouldUnbind.get()) {
                        this.fragment.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
