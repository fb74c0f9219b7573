/*
 * Handles a tap on a grey-scale filter item. It records the item's filter code on the fragment and
 * builds the matching OES filter into selectedfilter. It then saves a code under
 * "selectedFilterType" in the fragment's SharedPreferences and, when a service is bound, asks that
 * service to reload its shader and vertex code. The preference write always happens before the
 * reload call.
 */
package com.selvitro.backgroundcapturecamera;

import com.selvitro.backgroundcapturecamera.filterOES.GlOESGrayScaleFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESGrayScaleFirstFilter;
import com.selvitro.backgroundcapturecamera.filterOES.GlOESGrayScaleSecondFilter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter;
import com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_item;

public final class CameraFilterFragment$10 implements videoeditor_opengl_arrayadapter.OnClickListener {
    /**
     * Enclosing fragment whose filter fields, preferences and bound service each click updates.
     */
    public final /* synthetic */ CameraFilterFragment fragment;

    public CameraFilterFragment$10(CameraFilterFragment cameraMainServiceFragment) {
        this.fragment = cameraMainServiceFragment;
    }

    @Override // com.selvitro.backgroundcapturecamera.filterOES.videoeditor_opengl_arrayadapter.OnClickListener
    public final void onItemClick(videoeditor_opengl_item videoeditor_opengl_item) {
        CameraFilterFragment cameraMainServiceFragment = this.fragment;
        // Value saved to preferences. It stays 3 for code 12 and for any code not listed; only
        // codes 13 and 14 store their own number. Example: an item with mFilter 12 saves 3, and
        // one with 14 saves 14.
        int akGrey = 3;
        // selectedFilterType always takes the raw item code, even for codes with no case, so it
        // can differ from the number saved below.
        cameraMainServiceFragment.selectedFilterType = videoeditor_opengl_item.mFilter;
        switch (videoeditor_opengl_item.mFilter) {
            case 12:
                cameraMainServiceFragment.selectedfilter = new GlOESGrayScaleFilter();
                break;
            case 13:
                // The fragment shader takes the dot product of the camera colour with 0.5 per
                // channel, so a pixel of 0.4 in each channel becomes a grey of 0.6.
                cameraMainServiceFragment.selectedfilter = new GlOESGrayScaleFirstFilter("attribute highp vec4 aPosition;\nattribute highp vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n",
                        "#extension GL_OES_EGL_image_external : require\nprecision mediump float;uniform samplerExternalOES camTexture;\n varying vec2 v_CamTexCoordinate;\nconst highp vec3 weight = vec3(0.5, 0.5, 0.5);void main() {float luminance = dot(texture2D(camTexture, v_CamTexCoordinate).rgb, weight);gl_FragColor = vec4(vec3(luminance), 1.0);}");
                akGrey = 13;
                break;
            case 14:
                // The fragment shader averages the three channels. At 0.2 or below the pixel turns
                // white, above 0.8 it turns black, and in between it gets a weighted luminance; an
                // average of 0.5, for example, takes the luminance path.
                cameraMainServiceFragment.selectedfilter = new GlOESGrayScaleSecondFilter("attribute highp vec4 aPosition;\nattribute highp vec4 aTextureCoord;\nvarying highp vec2 vTextureCoord;\nvoid main() {\ngl_Position = aPosition;\nvTextureCoord = aTextureCoord.xy;\n}\n",
                        "#extension GL_OES_EGL_image_external : require\nprecision mediump float;uniform samplerExternalOES camTexture;\n varying vec2 v_CamTexCoordinate;\nconst highp vec3 weight = vec3(0.2125, 0.7154, 0.0721);void main() {     lowp vec4 textureColor = texture2D(camTexture, v_CamTexCoordinate);\n float average = (textureColor.r + textureColor.g + textureColor.b)/3.0;\n if (average <= 0.2){gl_FragColor =  vec4(1, 1, 1, 1);} else if (average <= 0.8){float luminance = dot(texture2D(camTexture, v_CamTexCoordinate).rgb, weight);gl_FragColor = vec4(vec3(luminance), 1.0);} else {gl_FragColor =  vec4(0, 0, 0, 1);}}");
                akGrey = 14;
                break;
            // Other codes leave selectedfilter unchanged but still reach the preference write
            // below.
            default:
                break;
        }
        // commit() writes synchronously on this thread, so the value is stored before the service
        // is asked to reload.
        this.fragment.mSharedPreferences.edit().putInt("selectedFilterType", akGrey).commit();
        // The reload is requested only when the service object exists and mShouldUnbind reports
        // true. Otherwise the new filter just stays in selectedfilter and preferences.
        if (this.fragment.mBoundService != null) {
            if (this.fragment.mShouldUnbind.get()) {
                this.fragment.mBoundService.SetShaderAndVertexCode(true);
            }
        }
    }
}
