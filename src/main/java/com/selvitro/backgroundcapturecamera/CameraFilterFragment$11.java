package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.filterOES.GlOESCatFilter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_item;

public final class CameraFilterFragment$11 implements videoeditor_opengl_arrayadapter.OnClickListener {
    public final /* synthetic */ CameraFilterFragment this$0;

    public CameraFilterFragment$11(CameraFilterFragment cameraMainServiceFragment) {
        this.this$0 = cameraMainServiceFragment;
    }

    @Override // com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter.OnClickListener
    public final void onItemClick(videoeditor_opengl_item videoeditor_opengl_item) {
        CameraFilterFragment cameraMainServiceFragment;
        // Starts as the tapped id, so the default branch also stores whatever id was tapped.
        int akSnowWhite = videoeditor_opengl_item.mFilter;
        switch (videoeditor_opengl_item.mFilter) {
            case 15:
                cameraMainServiceFragment = this.this$0;
                akSnowWhite = 15;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                this.this$0.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                // The service is refreshed only when an instance exists and the bound flag is set.
                // Every path returns after this check.
                if (this.this$0.mBoundService != null) {
                    if (this.this$0.mShouldUnbind.get()) {
                        this.this$0.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            case 16:
                cameraMainServiceFragment = this.this$0;
                akSnowWhite = 16;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                this.this$0.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.this$0.mBoundService != null) {
                    if (this.this$0.mShouldUnbind.get()) {
                        this.this$0.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            case 17:
                cameraMainServiceFragment = this.this$0;
                akSnowWhite = 17;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                this.this$0.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.this$0.mBoundService != null) {
                    if (this.this$0.mShouldUnbind.get()) {
                        this.this$0.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            case 18:
                cameraMainServiceFragment = this.this$0;
                akSnowWhite = 18;
                cameraMainServiceFragment.selectedfilter = new GlOESCatFilter();
                this.this$0.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.this$0.mBoundService != null) {
                    if (this.this$0.mShouldUnbind.get()) {
                        this.this$0.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
            // Unknown ids leave selectedfilter unchanged but still store the id and push shaders.
            default:
                this.this$0.mSharedPreferences.edit().putInt("selectedFilterProp", akSnowWhite).commit();
                if (this.this$0.mBoundService != null) {
                    if (this.this$0.mShouldUnbind.get()) {
                        this.this$0.mBoundService.SetShaderAndVertexCode(true);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
