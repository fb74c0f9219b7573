/*
 * Adapts the legacy android.hardware.Camera API to the BVRCameraManager contract. It opens and
 * releases one camera, lists its video recording profiles, picture sizes and focus modes, and
 * saves them to shared preferences as serialized arrays, along with a selected value kept under a
 * key from GetCurrentKeyForCameraAndAPI. InitCamera must succeed first: it opens the device and
 * caches its Parameters, which the Reload methods and the Get...Camera1API builders then read. The
 * builders fetch params again from mCamera when it is null. The camera handle is static, so all
 * instances share it, and CloseCamera clears both the handle and params. The static helpers pick
 * the largest size by pixel area or walk fixed lists of preferred sizes or focus modes.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.util.Log;
import android.util.Size;

import com.selvitro.videoeditor.logger.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class BVRCamera1APIManager extends BVRCameraManager {

    /**
     * The open legacy camera, shared by every instance because it is static. It stays null until
     * InitCamera opens a camera and becomes null again after CloseCamera; the helpers that refetch
     * params dereference it.
     */
    public static Camera mCamera;
    /**
     * Parameters snapshot taken when the camera opens and reused by the size and focus checks.
     * Methods that find it null fetch it again from mCamera.
     */
    public Camera.Parameters params = null;
    public BVRCamera1APIManager(Context context) {
        super(context);
        // Tells base-class code that this manager uses the legacy API rather than camera2.
        IsCamera2 = false;
    }

    /**
     * Returns true when there is nothing to check against, that is when params is null or neither
     * size list is available, so unknown capabilities count as supported. Otherwise it needs an
     * exact width and height match: 1920x1080 passes only if that pair is listed, and a list
     * holding only 1280x720 gives false.
     */
    public static boolean CheckIfExists(Camera.Parameters params, int videoWidth, int VideoHeight){
        if(params==null) {
            return true;
        }
        // A null video-size list means video uses the preview sizes, so the preview list is
        // checked instead.
        List<Camera.Size> mSupportedPreviewSizes = params.getSupportedVideoSizes();
        if (mSupportedPreviewSizes == null)
            mSupportedPreviewSizes = params.getSupportedPreviewSizes();
        if (mSupportedPreviewSizes == null) {
            return true;
        }
        else {
            for (int i = 0; i < mSupportedPreviewSizes.size(); i++) {
                if(mSupportedPreviewSizes.get(i).width==videoWidth&&mSupportedPreviewSizes.get(i).height==VideoHeight)
                    return true;
            }
            return false;
        }

    }

    /**
     * Picks the supported video size (or preview size when video sizes are null) with the largest
     * width*height. Because the comparison is strict, the first of equal areas wins; for example,
     * 1920x1080 (2,073,600) beats 1440x1080 (1,555,200). getParameters runs outside the try, so a
     * failure there reaches the caller. An empty list makes get(0) throw, which is logged and
     * returns null.
     */
    public static Size GetBestResolutions(Camera mCarmera) {
        Camera.Parameters params = mCarmera.getParameters();


        try {
            List<Camera.Size> mSupportedPreviewSizes = params.getSupportedVideoSizes();
            if (mSupportedPreviewSizes == null)
                mSupportedPreviewSizes = params.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes == null) {
                return null;
            } else {
                // Starts from the first entry and compares the rest against it, so the list must
                // not be empty.
                Camera.Size SavedPreviewSize = mSupportedPreviewSizes.get(0);
                for (int i = 1; i < mSupportedPreviewSizes.size(); i++) {
                    if (mSupportedPreviewSizes.get(i).width * mSupportedPreviewSizes.get(i).height > SavedPreviewSize.width * SavedPreviewSize.height) {
                        SavedPreviewSize = mSupportedPreviewSizes.get(i);
                    }
                }
                return new Size(SavedPreviewSize.width, SavedPreviewSize.height);
            }

        } catch (Exception ex)
        {
            Log.e("BccTAG",ex.toString());
            return null;
        }
    }


    /**
     * Builds the extra "Highest Beta" video entry under key 2001. Its frame size is the largest
     * supported video or preview size, and its frame rate and bitrates come from the camera's
     * QUALITY_HIGH profile. Height is passed before width, matching the order
     * GetProfilesCamera1API uses. If params is null, if the list is empty, or if the profile
     * lookup fails, the exception is logged and null is returned, so callers must skip a null
     * entry.
     */
    public static CameraQualityItem GetBestVideoSizeCamera1API(int cameraId, Camera.Parameters params) {

        try {
            List<Camera.Size> mSupportedPreviewSizes = params.getSupportedVideoSizes();
            if (mSupportedPreviewSizes == null)
                mSupportedPreviewSizes = params.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes == null) {
                return null;
            } else {
                Camera.Size SavedPreviewSize = mSupportedPreviewSizes.get(0);
                for (int i = 1; i < mSupportedPreviewSizes.size(); i++) {
                    if (mSupportedPreviewSizes.get(i).width * mSupportedPreviewSizes.get(i).height > SavedPreviewSize.width * SavedPreviewSize.height) {
                        SavedPreviewSize = mSupportedPreviewSizes.get(i);
                    }
                }

                // Rates and bitrates come from the high-quality profile; the size is the largest supported one
                final CamcorderProfile camcorderProfile = CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH);
                return new CameraQualityItem(2001, "Highest Beta(" + SavedPreviewSize.width + " x " + SavedPreviewSize.height + ")", SavedPreviewSize.height
                        , SavedPreviewSize.width, camcorderProfile.videoFrameRate, camcorderProfile.videoBitRate,
                        camcorderProfile.audioSampleRate, camcorderProfile.audioBitRate);
            }

        } catch (Exception ex)
        {
            Log.e("BccTAG",ex.toString());
            return null;
        }
    }

    /**
     * Picks the largest picture size by area from the given list and wraps it as key 2001,
     * labelled "Highest Beta(w x h)". The constructor takes height before width. A null or empty
     * list throws inside the try and gives null.
     */
    public static CameraPictureQualityItem GetBetaPictureSizeCamera1API(List<Camera.Size> Pictures) {
        try {
            Camera.Size SavedPreviewSize = Pictures.get(0);
            for (int i = 1; i < Pictures.size(); i++) {
                if (Pictures.get(i).width * Pictures.get(i).height > SavedPreviewSize.width * SavedPreviewSize.height) {
                    SavedPreviewSize = Pictures.get(i);
                }
            }
            return new CameraPictureQualityItem(2001, SavedPreviewSize.height, SavedPreviewSize.width, "Highest Beta(" + SavedPreviewSize.width + " x " + SavedPreviewSize.height + ")");

        } catch (Exception ex)
        {
            Log.e("BccTAG",ex.toString());
            return null;
        }
    }

    /**
     * Default focus mode for video: continuous-video, then continuous-picture, infinity, auto and
     * fixed, returning the first one supported. For example, [auto, fixed, infinity] gives
     * "infinity". It returns "off" when params is null, and "noautofocus" when the mode list is
     * null or none of these modes is present.
     */
    public static String GetDeafultAutofocusValue(Camera.Parameters params){
        if(params==null)
        {
            return "off";
        }
        List<String> mSupportedFocusModes = params.getSupportedFocusModes();
        if(mSupportedFocusModes==null){ return "noautofocus"; }

        if (mSupportedFocusModes.contains("continuous-video"))
            return "continuous-video";

        if (mSupportedFocusModes.contains("continuous-picture"))
            return "continuous-picture";

        if (mSupportedFocusModes.contains("infinity"))
            return "infinity";

        if (mSupportedFocusModes.contains("auto"))
            return "auto";

        if (mSupportedFocusModes.contains("fixed"))
            return "fixed";

        return "noautofocus";
    }

    /**
     * Default focus mode for still images. It uses a different priority: continuous-picture, auto,
     * continuous-video, infinity, fixed. With [auto, fixed, infinity] this gives "auto", where the
     * video default gives "infinity". The null cases return the same values as the video version.
     */
    public static String GetDeafultAutofocusValueForSnapShot(Camera.Parameters params){
        if(params==null)
        {
            return "off";
        }
        List<String> mSupportedFocusModes = params.getSupportedFocusModes();
        if(mSupportedFocusModes==null){ return "noautofocus"; }

        if (mSupportedFocusModes.contains("continuous-picture"))
            return "continuous-picture";

        if (mSupportedFocusModes.contains("auto"))
            return "auto";

        if (mSupportedFocusModes.contains("continuous-video"))
            return "continuous-video";

        if (mSupportedFocusModes.contains("infinity"))
            return "infinity";

        if (mSupportedFocusModes.contains("fixed"))
            return "fixed";

        return "noautofocus";
    }

    /**
     * Linear scan for an exact width and height pair. An empty list gives false, and a null list
     * throws NullPointerException to the caller.
     */
    public static boolean SearchSize(int filterWidth,int filterHeight, List<Camera.Size> ArrSize) {
        for(int i=0; i<ArrSize.size();i++)
        {
            if(ArrSize.get(i).width==filterWidth&& ArrSize.get(i).height==filterHeight)return true;
        }
        return false;
    }

    /**
     * Prefers small picture sizes for motion frames: 640x480, then 720x480, 800x600, 1280x720. If
     * none is listed it uses whatever size the camera lists first. A null list gives 640x480
     * without checking, and an empty list makes the final get(0) throw, which is not caught here.
     */
    public static Size GetBestImageSizeCameraForMotion(Camera.Parameters params) {
        List<Camera.Size> adapterCameraFormat = params.getSupportedPictureSizes();
        if(adapterCameraFormat==null){
            return new Size(640,480);
        }
        if(SearchSize(640,480, adapterCameraFormat)){
            return new Size(640,480);
        }
        if(SearchSize(720,480, adapterCameraFormat)){
            return new Size(720,480);
        }
        if(SearchSize(800,600, adapterCameraFormat)){
            return new Size(800,600);
        }
        if(SearchSize(1280,720, adapterCameraFormat)){
            return new Size(1280,720);
        }
        return new Size(adapterCameraFormat.get(0).width, adapterCameraFormat.get(0).height);
    }

    /**
     * Opens the camera selected by the base-class camID and caches its parameters. Camera.open
     * throws a RuntimeException when the camera is busy or missing; that is logged and false is
     * returned. If open succeeds but getParameters fails, mCamera stays set even though the result
     * is false.
     */
    @Override
    public final boolean InitCamera() {

        try {
            mCamera = Camera.open(camID);
            this.params = mCamera.getParameters();
            return true;
        }catch (RuntimeException ex)
        {
            Log.e("BccTAG",ex.toString());
        }
        catch (Exception ex)
        {
            Log.e("BccTAG",ex.toString());
        }
        return false;
    }

    /**
     * Drops the cached parameters and releases the hardware so other clients can open it. After
     * this, the builders that refetch params through mCamera fail inside their try blocks until
     * InitCamera runs again.
     */
    @Override
    public final void CloseCamera() {

        if (params != null) {
            params = null;
        }
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }

    }

    /**
     * Does nothing for this manager; the camera2 request builder it receives is not used on the
     * legacy path.
     */
    @Override
    public final void ChooseFocusMode(CaptureRequest.Builder mPreviewRequestBuilder, int orientation) {

        return;
    }

    /**
     * Chooses the starting CamcorderProfile quality. The "IsLegacy" preference, which defaults to
     * true, selects one of two orders. The legacy order is 1080P, 2160P, 480P, 720P, CIF, QVGA,
     * QCIF. The other order runs from 2160P down to QCIF. 1080P, 480P and 720P also need their
     * exact frame size in the supported list. For example, a legacy device with a 1080P profile
     * but no 1920x1080 size and no 2160P moves on to 480P.
     */
    @Override
    public final int GetInitProfileNumber(){

        if (mSharedPreferences.getBoolean("IsLegacy",true)==true) {


            // CheckIfExists returns true while params is null, so before InitCamera only the
            // profile check decides.
            if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_1080P)&&CheckIfExists(this.params,1920,1080)) {
                return CamcorderProfile.QUALITY_1080P;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_2160P)) {
                return CamcorderProfile.QUALITY_2160P;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_480P)&&CheckIfExists(this.params,720,480)) {
                return CamcorderProfile.QUALITY_480P;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_720P)&&CheckIfExists(this.params,1280,720)) {
                return CamcorderProfile.QUALITY_720P;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_CIF)) {
                return CamcorderProfile.QUALITY_CIF;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QVGA)) {
                return CamcorderProfile.QUALITY_QVGA;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QCIF)) {
                return CamcorderProfile.QUALITY_QCIF;
            }
        }
        else {
            // In this order 1080P is accepted on the profile alone, with no size check.
            if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_2160P)) {
                return CamcorderProfile.QUALITY_2160P;
            }
            else
            if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_1080P)) {
                return CamcorderProfile.QUALITY_1080P;
            }
            else
            if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_720P)&&CheckIfExists(this.params,1280,720)) {
                return CamcorderProfile.QUALITY_720P;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_480P)&&CheckIfExists(this.params,720,480)) {
                return CamcorderProfile.QUALITY_480P;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_CIF)) {
                return CamcorderProfile.QUALITY_CIF;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QVGA)) {
                return CamcorderProfile.QUALITY_QVGA;
            } else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QCIF)) {
                return CamcorderProfile.QUALITY_QCIF;
            }

        }


        // Reached only when none of the listed profiles exists; 720P is returned without being
        // checked.
        return CamcorderProfile.QUALITY_720P;
    }

    /**
     * Saves the picture-size list and makes sure a selection exists. The serialized list is
     * written only when it was built. The selected entry is stored only when no value exists yet,
     * so a user's earlier choice is kept. commit() writes synchronously before the next step.
     */
    @Override
    public final boolean ReloadPictureResolutionForCamera() {
        try {

            CameraPictureQualityItem[] profileList = GetProfilesPictureCamera1API();

            if (profileList != null)
                mSharedPreferences.edit().putString("CameraProfilesPictureListKey", AndroidLogger.serialize(profileList)).commit();

            String SelectedProfile = GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureListKey");

            if (!mSharedPreferences.contains(SelectedProfile)) {
                // If no standard or largest size can be found this is null, and reading
                // profile.Key throws. The catch then returns false, though the list may already
                // have been written.
                CameraPictureQualityItem profile = GetInitProfilePictureForCamera();
                mSharedPreferences.edit().putString(SelectedProfile, String.valueOf(profile.Key)).commit();
            } else {
                String prefProfile = mSharedPreferences.getString(SelectedProfile, "000");
            }

            // Success depends only on the list being built, not on whether a selection was
            // written.
            if (profileList != null)
                return true;
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        return false;

    }

    /**
     * Same flow as the picture version, using the motion lists and keys. The motion default
     * returns null when none of 640x480, 720x480 or 1280x720 is listed. Reading its Key then
     * throws, so the method returns false with no selection stored, even though an empty list was
     * saved.
     */
    @Override
    public final boolean ReloadPictureResolutionForCameraMotionDetection() {
        try {

            CameraPictureQualityItem[] profileList = GetProfilesPictureMotionCamera1API();
            if (profileList != null)
                mSharedPreferences.edit().putString("CameraProfilesPictureMotionListKey", AndroidLogger.serialize(profileList)).commit();

            String SelectedProfile = GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureMotionListKey");
            if (!mSharedPreferences.contains(SelectedProfile)) {
                CameraPictureQualityItem profile = GetInitProfilePictureMotionForCamera();
                mSharedPreferences.edit().putString(SelectedProfile, String.valueOf(profile.Key)).commit();
            } else {
                String prefProfile = mSharedPreferences.getString(SelectedProfile, "0");
            }
            if (profileList != null)
                return true;
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        return false;

    }



    /**
     * Same save-list-then-default flow for video profiles. The default comes from
     * GetInitProfileForCamera, and a selection already stored is left as is.
     */
    @Override
    public final boolean ReloadResolutionForCamera() {

        try {

            CameraQualityItem[] profileList = GetProfilesCamera1API();
            if (profileList != null)
                mSharedPreferences.edit().putString("CameraProfilesListKey", AndroidLogger.serialize(profileList)).commit();

            String SelectedProfile = GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesListKey");
            if (!mSharedPreferences.contains(SelectedProfile)) {
                CameraQualityItem profile = GetInitProfileForCamera();
                mSharedPreferences.edit().putString(SelectedProfile, String.valueOf(profile.Key)).commit();
            } else {
                String prefProfile = mSharedPreferences.getString(SelectedProfile, "000");
            }
            if (profileList != null)
                return true;
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
        return false;
    }

    /**
     * Builds the focus-mode list, saves it, and stores separate default selections for video and
     * for images. Each default is written only when that key has no value yet. A failure while
     * building, for example no open camera or a null mode list, leaves the list null, so nothing
     * is saved and false is returned. The defaults are still written, and the video and image
     * helpers return "off" when params stayed null.
     */
    @Override
    public final boolean ReloadAutofocusForCamera() {
        CameraAutofocusItem[] AutofocusList = null;
        try {
            ArrayList<CameraAutofocusItem> lstAutofocusList = new ArrayList<>();
            // Refetching needs an open camera; without one this throws into the catch below.
            if(params==null)
                params = mCamera.getParameters();
            // Display labels for each mode value. The "noautofocus" label is never added to the
            // list here, since that value is not a supported mode.
            HashMap<String, String> AutofocusNames = new HashMap<>();
            AutofocusNames.put("continuous-video", new String("Continuous video"));
            AutofocusNames.put("continuous-picture", new String("Continuous picture"));
            AutofocusNames.put("infinity", new String("Infinity"));
            AutofocusNames.put("auto", new String("Auto"));
            AutofocusNames.put("fixed", new String("Fixed"));
            AutofocusNames.put("noautofocus", new String("No Autofocus"));
            List<String> mSupportedFocusModes = params.getSupportedFocusModes();
            // Entries are added in the same order as the video default priority. An empty result
            // is still a valid list and returns true.
            if (mSupportedFocusModes.contains("continuous-video"))
                lstAutofocusList.add(new CameraAutofocusItem("continuous-video", AutofocusNames.get("continuous-video")));
            if (mSupportedFocusModes.contains("continuous-picture"))
                lstAutofocusList.add(new CameraAutofocusItem("continuous-picture", AutofocusNames.get("continuous-picture")));
            if (mSupportedFocusModes.contains("infinity"))
                lstAutofocusList.add(new CameraAutofocusItem("infinity", AutofocusNames.get("infinity")));
            if (mSupportedFocusModes.contains("auto"))
                lstAutofocusList.add(new CameraAutofocusItem("auto", AutofocusNames.get("auto")));
            if (mSupportedFocusModes.contains("fixed"))
                lstAutofocusList.add(new CameraAutofocusItem("fixed", AutofocusNames.get("fixed")));
            AutofocusList = lstAutofocusList.toArray(new CameraAutofocusItem[0]);
        }catch (Exception ex){
            Log.e("BccTAG","BVRCamera1APIManager::"+ex.toString());
        }

        if (AutofocusList != null)
            mSharedPreferences.edit().putString("CameraAutofocusListKey", AndroidLogger.serialize(AutofocusList)).commit();

        // The video and image defaults are kept under separate keys because their priority orders
        // differ.
        String SelectedautofocusKey = GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusListKey");
        if (!mSharedPreferences.contains(SelectedautofocusKey)) {
            String AutofocusForCamera = GetDeafultAutofocusValue(params);
            mSharedPreferences.edit().putString(SelectedautofocusKey, AutofocusForCamera).commit();
        }
        String SelectedautofocusKeyForImages = GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusImagesListKey");
        if (!mSharedPreferences.contains(SelectedautofocusKeyForImages)) {
            String AutofocusForCamera = GetDeafultAutofocusValueForSnapShot(params);
            mSharedPreferences.edit().putString(SelectedautofocusKeyForImages, AutofocusForCamera).commit();
        }

        if (AutofocusList != null)
            return true;
        return false;
    }

    /**
     * Builds the video quality list. First it finds which standard size QUALITY_HIGH matches, adds
     * that entry first and sets a flag so it is not added again. Then it adds every remaining
     * standard profile from 2160P down to QCIF. Next come the 640x480 and 320x240 entries, and
     * last the Beta entry. For example, if QUALITY_HIGH is 1920x1080 and 720P and 480P exist, the
     * list is 1080P, 720P, 480P, then the 640x480 entry, then Beta. Any uncaught failure returns
     * null.
     */
    public final CameraQualityItem[] GetProfilesCamera1API() {
        CamcorderProfile pBestProfile;
        try {
            if(this.params==null)
                this.params = mCamera.getParameters();

            // One flag per standard quality. A flag set by the QUALITY_HIGH match stops the second
            // pass from adding a duplicate entry.
            boolean IsSet4K=false;
            boolean IsSet1080=false;
            boolean IsSet720=false;
            boolean IsSet480=false;
            boolean IsSetCIF=false;
            boolean IsSetQVGA=false;
            boolean IsSetQCIF=false;

            // Display labels by quality key. Keys 9 and 10 label the extra 640x480 and 320x240
            // entries, and key 2001 labels Beta.
            HashMap<Integer, String> HashQualitysNames = new HashMap<>();

            HashQualitysNames.put(CamcorderProfile.QUALITY_HIGH, new String("Highest"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_2160P, new String("4K UHD(3840 x 2160)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_QVGA, new String("QVGA(320 x 240)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_1080P, new String("Full HD(1920 x 1080)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_720P, new String("HD(1280 x 720)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_480P, new String("480p(720 x 480)"));
            HashQualitysNames.put(9, new String("480p(640 x 480)"));
            HashQualitysNames.put(10, new String("240p(320 x 240)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_CIF, new String("cif(352 x 288)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_QCIF, new String("qcif(176 x 144)"));
            HashQualitysNames.put(2001, new String("Beta"));

            ArrayList<CameraQualityItem> lstProfiles = new ArrayList<>();

            CamcorderProfile curCamcorderProfile = null;
            if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_HIGH)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_HIGH);
                // When QUALITY_HIGH has a standard size, the matching named profile replaces it if
                // present. Its rates then come from that profile, while the entry keeps the
                // standard key.
                if (curCamcorderProfile.videoFrameHeight == 2160 && curCamcorderProfile.videoFrameWidth == 3840) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_2160P))
                        curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_2160P);
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_2160P, HashQualitysNames.get(CamcorderProfile.QUALITY_2160P), curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
                    IsSet4K = true;
                } else if (curCamcorderProfile.videoFrameHeight == 1080 && curCamcorderProfile.videoFrameWidth == 1920) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_1080P))
                        curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_1080P);
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_1080P, HashQualitysNames.get(CamcorderProfile.QUALITY_1080P), curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));

                    IsSet1080 = true;
                } else if (curCamcorderProfile.videoFrameHeight == 720 && curCamcorderProfile.videoFrameWidth == 1280) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_720P))
                        curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_720P);
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_720P, HashQualitysNames.get(CamcorderProfile.QUALITY_720P), curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));


                    IsSet720 = true;
                } else if (curCamcorderProfile.videoFrameHeight == 480 && curCamcorderProfile.videoFrameWidth == 720) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_480P))
                        curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_480P);
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_480P, HashQualitysNames.get(CamcorderProfile.QUALITY_480P), curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));



                    IsSet480 = true;
                } else if (curCamcorderProfile.videoFrameHeight == 288 && curCamcorderProfile.videoFrameWidth == 352) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_CIF))
                        curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_CIF);
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_CIF, HashQualitysNames.get(CamcorderProfile.QUALITY_CIF), curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));


                    IsSetCIF = true;
                } else if (curCamcorderProfile.videoFrameHeight == 240 && curCamcorderProfile.videoFrameWidth == 320) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_QVGA))
                        curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_QVGA);
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QVGA, HashQualitysNames.get(CamcorderProfile.QUALITY_QVGA), curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));


                    IsSetQVGA = true;
                } else if (curCamcorderProfile.videoFrameHeight == 144 && curCamcorderProfile.videoFrameWidth == 176) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_QCIF))
                        curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_QCIF);
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QCIF, HashQualitysNames.get(CamcorderProfile.QUALITY_QCIF), curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));


                    IsSetQCIF = true;
                } else {
                    // A QUALITY_HIGH size that matches none of the standard sizes is listed under
                    // its own key, with the actual dimensions in the label.
                    lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_HIGH, "Highest (" + curCamcorderProfile.videoFrameWidth + " x " + curCamcorderProfile.videoFrameHeight + ")", curCamcorderProfile.videoFrameHeight
                            , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
                }

            }

            // Second pass, from largest to smallest. Each profile not already added by the
            // QUALITY_HIGH match is added if the device has it. curCamcorderProfile ends up
            // holding the last profile read.
            if (!IsSet4K && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_2160P)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_2160P);
                lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_2160P, HashQualitysNames.get(CamcorderProfile.QUALITY_2160P), curCamcorderProfile.videoFrameHeight
                        , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
            }

            if (!IsSet1080 && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_1080P)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_1080P);
                lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_1080P, HashQualitysNames.get(CamcorderProfile.QUALITY_1080P), curCamcorderProfile.videoFrameHeight
                        , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
            }

            if (!IsSet720 && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_720P)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_720P);
                lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_720P, HashQualitysNames.get(CamcorderProfile.QUALITY_720P), curCamcorderProfile.videoFrameHeight
                        , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
            }


            if (!IsSet480 && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_480P)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_480P);
                lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_480P, HashQualitysNames.get(CamcorderProfile.QUALITY_480P), curCamcorderProfile.videoFrameHeight
                        , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
            }

            if (!IsSetCIF && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_CIF)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_CIF);
                lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_CIF, HashQualitysNames.get(CamcorderProfile.QUALITY_CIF), curCamcorderProfile.videoFrameHeight
                        , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
            }

            if (!IsSetQVGA && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_QVGA)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_QVGA);
                lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QVGA, HashQualitysNames.get(CamcorderProfile.QUALITY_QVGA), curCamcorderProfile.videoFrameHeight
                        , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
            }

            if (!IsSetQCIF && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_QCIF)) {
                curCamcorderProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_QCIF);
                lstProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QCIF, HashQualitysNames.get(CamcorderProfile.QUALITY_QCIF), curCamcorderProfile.videoFrameHeight
                        , curCamcorderProfile.videoFrameWidth, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
            }

            // Extra sizes without a profile of their own reuse the rates of the last profile read
            try {
                // The 640x480 entry needs that size to be listed and a 480P profile to exist. The
                // 480P profile only acts as a gate. The rates come from curCamcorderProfile, which
                // is the last profile read in the pass above, so with 720P and 480P present they
                // are the 480P rates.
                if (this.params != null && CheckIfExists(this.params, 640, 480) && CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_480P))
                    pBestProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_480P);
                else
                    pBestProfile = null;

                if (pBestProfile != null) {
                lstProfiles.add(new CameraQualityItem(9, "480p(640 x 480)", 480, 640, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                        curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
                pBestProfile = null;
                }
                // The 320x240 entry needs that size plus a QCIF or QVGA profile, and also takes
                // curCamcorderProfile's rates. This inner try keeps a failure here from dropping
                // the list built so far.
                if (this.params != null && CheckIfExists(this.params, 320, 240)) {
                    if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_QCIF))
                        pBestProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_QCIF);
                    else if (CamcorderProfile.hasProfile(this.camID, CamcorderProfile.QUALITY_QVGA))
                        pBestProfile = CamcorderProfile.get(this.camID, CamcorderProfile.QUALITY_QVGA);
                }

                if (pBestProfile != null) {
                    lstProfiles.add(new CameraQualityItem(10, "240p(320 x 240)", 240, 320, curCamcorderProfile.videoFrameRate, curCamcorderProfile.videoBitRate,
                            curCamcorderProfile.audioSampleRate, curCamcorderProfile.audioBitRate));
                }
            }catch (Exception ex){
                Log.e("BccTAG",ex.toString());
            }

            // Beta is appended last. It is skipped when GetBestVideoSizeCamera1API returns null.
            CameraQualityItem addProfilles = GetBestVideoSizeCamera1API(this.camID,this.params);
            if(addProfilles!=null)
                lstProfiles.add(addProfilles);


            // The result can be an empty array when the device reports no profiles, which callers
            // still treat as success.
            return lstProfiles.toArray(new CameraQualityItem[0]);
        }catch (Exception ex){
            Log.e("BccTAG",ex.toString());
        }
        return null;
    }

    /**
     * Chooses the default picture size, picking the first listed size among 3840x2160, 1920x1080,
     * 1280x720 and 720x480. Otherwise it falls back to the largest size by area. CamcorderProfile
     * quality constants are used as entry keys to identify these sizes. Preview sizes replace
     * picture sizes when the latter are null. Any exception, including having no camera to refetch
     * params from, returns null.
     */
    public final CameraPictureQualityItem GetInitProfilePictureForCamera() {
        try {
            if(this.params==null)
                this.params = mCamera.getParameters();


            HashMap<Integer, String> HashQualitysNames = new HashMap<>();
            HashQualitysNames.put(CamcorderProfile.QUALITY_HIGH, new String("Highest"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_2160P, new String("4K UHD(3840 x 2160)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_QVGA, new String("QVGA(320 x 240)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_1080P, new String("Full HD(1920 x 1080)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_720P, new String("HD(1280 x 720)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_480P, new String("480p(720 x 480)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_CIF, new String("cif(352 x 288)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_QCIF, new String("qcif(176 x 144)"));
            HashQualitysNames.put(2001, new String("Beta"));

            ArrayList<CameraQualityItem> lstProfiles = new ArrayList<>();
            List<Camera.Size> mSupportedPreviewSizes = this.params.getSupportedPictureSizes();
            if (mSupportedPreviewSizes == null)
                mSupportedPreviewSizes = this.params.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes == null) {
                return null;
            }
            else {
                if (SearchSize(3840, 2160, mSupportedPreviewSizes)) {
                    return new CameraPictureQualityItem(CamcorderProfile.QUALITY_2160P, 2160, 3840, HashQualitysNames.get(CamcorderProfile.QUALITY_2160P));
                } else if (SearchSize(1920, 1080, mSupportedPreviewSizes)) {
                    return new CameraPictureQualityItem(CamcorderProfile.QUALITY_1080P, 1080, 1920, HashQualitysNames.get(CamcorderProfile.QUALITY_1080P));

                } else if (SearchSize(1280, 720, mSupportedPreviewSizes)) {
                    return new CameraPictureQualityItem(CamcorderProfile.QUALITY_720P, 720, 1280, HashQualitysNames.get(CamcorderProfile.QUALITY_720P));

                } else if (SearchSize(720, 480, mSupportedPreviewSizes)) {
                    return new CameraPictureQualityItem(CamcorderProfile.QUALITY_480P, 480, 720, HashQualitysNames.get(CamcorderProfile.QUALITY_480P));

                } else {
                    CameraPictureQualityItem betaProfile = GetBetaPictureSizeCamera1API(mSupportedPreviewSizes);

                    if (betaProfile != null)
                        return betaProfile;

                }
            }
        }catch (Exception ex){
            ex.toString();
        }
        return null;
    }

    /**
     * Motion default, starting from the smallest: 640x480 (key 9), then 720x480, then 1280x720. It
     * returns null when none of these sizes is listed; there is no largest-size fallback.
     */
    public final CameraPictureQualityItem GetInitProfilePictureMotionForCamera() {
        try {
            if(this.params==null)
                this.params = mCamera.getParameters();


            HashMap<Integer, String> HashQualitysNames = new HashMap<>();
            HashQualitysNames.put(CamcorderProfile.QUALITY_720P, new String("HD(1280 x 720)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_480P, new String("480p(720 x 480)"));
            HashQualitysNames.put(9, new String("480p(640 x 480)"));

            ArrayList<CameraQualityItem> lstProfiles = new ArrayList<>();
            List<Camera.Size> mSupportedPreviewSizes = this.params.getSupportedPictureSizes();
            if (mSupportedPreviewSizes == null)
                mSupportedPreviewSizes = this.params.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes == null) {
                return null;
            }
            else {

                if (SearchSize(640, 480, mSupportedPreviewSizes)) {
                    return new CameraPictureQualityItem(9, 480, 640, HashQualitysNames.get(9));

                } else if (SearchSize(720, 480, mSupportedPreviewSizes)) {
                    return new CameraPictureQualityItem(CamcorderProfile.QUALITY_480P, 480, 720, HashQualitysNames.get(CamcorderProfile.QUALITY_480P));

                } else if (SearchSize(1280, 720, mSupportedPreviewSizes)) {
                    return new CameraPictureQualityItem(CamcorderProfile.QUALITY_720P, 720, 1280, HashQualitysNames.get(CamcorderProfile.QUALITY_720P));

                } else {
                    return null;
                }
            }
        }catch (Exception ex){
            ex.toString();
        }
        return null;
    }



    /**
     * Lists every standard picture size the camera supports, from 3840x2160 down to 640x480, then
     * always appends the largest size as Beta. That Beta entry can repeat a standard size. For
     * example, sizes [4000x3000, 1920x1080, 640x480] give 1080P, the 640x480 entry (key 9) and
     * Beta(4000 x 3000). Preview sizes are used when picture sizes are null.
     */
    public final CameraPictureQualityItem[] GetProfilesPictureCamera1API() {
        try {
            if(this.params==null)
                this.params = mCamera.getParameters();


            HashMap<Integer, String> HashQualitysNames = new HashMap<>();

            HashQualitysNames.put(CamcorderProfile.QUALITY_HIGH, new String("Highest"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_2160P, new String("4K UHD(3840 x 2160)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_QVGA, new String("QVGA(320 x 240)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_1080P, new String("Full HD(1920 x 1080)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_720P, new String("HD(1280 x 720)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_480P, new String("480p(720 x 480)"));
            HashQualitysNames.put(9, new String("480p(640 x 480)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_CIF, new String("cif(352 x 288)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_QCIF, new String("qcif(176 x 144)"));
            HashQualitysNames.put(2001, new String("Beta"));

            ArrayList<CameraPictureQualityItem> lstProfiles = new ArrayList<>();

            List<Camera.Size> mSupportedPreviewSizes = this.params.getSupportedPictureSizes();
            if (mSupportedPreviewSizes == null)
                mSupportedPreviewSizes = this.params.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes == null) {
                return null;
            }
            else {

                if (SearchSize(3840, 2160, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_2160P, 2160, 3840, HashQualitysNames.get(CamcorderProfile.QUALITY_2160P)));

                if (SearchSize(1920, 1080, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_1080P, 1080, 1920, HashQualitysNames.get(CamcorderProfile.QUALITY_1080P)));

                if (SearchSize(1280, 720, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_720P, 720, 1280, HashQualitysNames.get(CamcorderProfile.QUALITY_720P)));

                if (SearchSize(720, 480, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_480P, 480, 720, HashQualitysNames.get(CamcorderProfile.QUALITY_480P)));

                if (SearchSize(640, 480, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(9, 480, 640, HashQualitysNames.get(9)));

                // Appended even when it repeats a size already listed, so the largest size can
                // show up twice under different keys.
                CameraPictureQualityItem betaProfile = GetBetaPictureSizeCamera1API(mSupportedPreviewSizes);
                if (betaProfile != null)
                    lstProfiles.add(betaProfile);
            }

            return lstProfiles.toArray(new CameraPictureQualityItem[0]);
        }catch (Exception ex){
            ex.toString();
        }
        return null;
    }

    /**
     * Motion picture list limited to 1280x720, 720x480 and 640x480, in that order. It may be
     * empty, which is still returned as an array rather than null.
     */
    public final CameraPictureQualityItem[] GetProfilesPictureMotionCamera1API() {
        try {
            if(this.params==null)
                this.params = mCamera.getParameters();


            HashMap<Integer, String> HashQualitysNames = new HashMap<>();

            HashQualitysNames.put(CamcorderProfile.QUALITY_720P, new String("HD(1280 x 720)"));
            HashQualitysNames.put(CamcorderProfile.QUALITY_480P, new String("480p(720 x 480)"));
            HashQualitysNames.put(9, new String("480p(640 x 480)"));

            ArrayList<CameraPictureQualityItem> lstProfiles = new ArrayList<>();

            List<Camera.Size> mSupportedPreviewSizes = this.params.getSupportedPictureSizes();
            if (mSupportedPreviewSizes == null)
                mSupportedPreviewSizes = this.params.getSupportedPreviewSizes();
            if (mSupportedPreviewSizes == null) {
                return null;
            }
            else {

                if (SearchSize(1280, 720, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_720P, 720, 1280, HashQualitysNames.get(CamcorderProfile.QUALITY_720P)));

                if (SearchSize(720, 480, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_480P, 480, 720, HashQualitysNames.get(CamcorderProfile.QUALITY_480P)));

                if (SearchSize(640, 480, mSupportedPreviewSizes))
                    lstProfiles.add(new CameraPictureQualityItem(9, 480, 640, HashQualitysNames.get(9)));

            }

            return lstProfiles.toArray(new CameraPictureQualityItem[0]);
        }catch (Exception ex){
            ex.toString();
        }
        return null;
    }

    /**
     * Labels each camera reported by the device. The first back-facing camera is "Main" and its id
     * is written to "listprefCamera", replacing any stored value. The first front-facing camera is
     * "Selfie". Every other camera, including further back or front ones, is "Wide or Other". For
     * example, ids 0 back, 1 front and 2 back give Main, Selfie, Wide or Other, and "0" is stored.
     */
    @Override
    public final CameraItem[] GetCameraListFirstTime() {
        ArrayList<CameraItem> lstCameraItems = new ArrayList<>();
        boolean bExistsBackHigh=false;
        boolean bExistsSelfeHigh=false;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            // The flag makes only the first back camera count as Main; later back cameras fall
            // through to the last branch.
            if(bExistsBackHigh==false&&info.facing == Camera.CameraInfo.CAMERA_FACING_BACK){
                lstCameraItems.add(new CameraItem(i, "Main"));
                if (mSharedPreferences != null) {
                    String prefProfile = mSharedPreferences.getString("listprefCamera", "0");
                    mSharedPreferences.edit().putString("listprefCamera", String.valueOf(i)).commit();
                }
                bExistsBackHigh=true;
            }
            else if(bExistsSelfeHigh==false&&info.facing==Camera.CameraInfo.CAMERA_FACING_FRONT){
                lstCameraItems.add(new CameraItem(i, "Selfie"));
                bExistsSelfeHigh=true;
            }
            else {
                lstCameraItems.add(new CameraItem(i, "Wide or Other"));
            }
        }

        return lstCameraItems.toArray(new CameraItem[0]);
    }

    /**
     * Returns true only when the given id is a front-facing camera. Despite the name, no id is
     * returned. An invalid id makes getCameraInfo throw, which is logged and returns false.
     */
    @Override
    public final boolean GetSelfieCameraId(int cameraId) {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }catch (Exception ex){
            Log.e("BccTAG",ex.toString());
        }

        return false;
    }
}
