/*
 * Abstract camera helper that caches camera capabilities in the default SharedPreferences and
 * answers queries from those caches. The camera list, video profiles, picture profiles and
 * autofocus modes are stored as serialized arrays under fixed preference keys. Readers deserialize
 * these arrays and, when one is missing or unreadable, run ReloadCameraFirstTime or the subclass
 * reload methods and then read again. Subclasses supply camera enumeration, open and close, and
 * the per-camera reload steps; ReloadCameraFirstTime and GetProfileByID wrap those steps between
 * InitCamera and CloseCamera. Static helpers turn item arrays into parallel key and description
 * arrays and probe Camera2 hardware levels and CamcorderProfile support.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.CamcorderProfile;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.videoeditor.logger.AndroidLogger;

import java.util.ArrayList;

import me.drakeet.support.toast.BadTokenListener;
import me.drakeet.support.toast.ToastCompat;

public abstract class BVRCameraManager {
    /**
     * Takes the selected camera from the "listprefCamera" preference, defaulting to "0", so camID
     * and strCameraID hold the same id from the start; a stored value that is not an integer makes
     * Integer.valueOf throw and the construction fail.
     */
    public BVRCameraManager(Context context) {
        mContext = context;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        strCameraID = mSharedPreferences.getString("listprefCamera", "0");
        camID = Integer.valueOf(strCameraID);
    }

    //Members
    public Context mContext;
    /**
     * Numeric form of strCameraID; the CamcorderProfile lookups in GetInitProfileForCamera use it,
     * and ReloadCameraFirstTime re-reads both fields from the preference.
     */
    public int camID = 0;
    public String strCameraID ="0";
    /**
     * Shared preference store that holds every cache this class reads and writes; several methods
     * reassign it from mContext before reading.
     */
    public SharedPreferences mSharedPreferences;
    /**
     * Chooses the "_API2" or "_API1" suffix in GetCurrentKeyForCameraAndAPI, so settings saved
     * under one API are not read back under the other.
     */
    public boolean IsCamera2 = false;

    //Methods
    public abstract void CloseCamera();

    /**
     * ReloadCameraFirstTime and GetProfileByID call this before each reload step and pair it with
     * CloseCamera afterwards.
     */
    public abstract boolean InitCamera();


    /**
     * GetFirstSelfieCamera calls this once for each stored camera key; a true result marks that
     * camera as a selfie camera.
     */
    public abstract boolean GetSelfieCameraId(int id);

    /**
     * ReloadCameraList serializes the result into "CameraIdsListKey"; GetCameraList also calls
     * this directly when the stored list cannot be read.
     */
    public abstract CameraItem[] GetCameraListFirstTime();

    /**
     * Its boolean counts as success; only when this and ReloadAutofocusForCamera both return true
     * does ReloadCameraFirstTime set the "ReloadedCameraListMultiCamera3" flag.
     */
    public abstract boolean ReloadResolutionForCamera();

    public abstract boolean ReloadAutofocusForCamera();

    /**
     * A true result sets "ReloadedCameraListMultiCamera3Picture", so later non-forced reloads skip
     * the picture step.
     */
    public abstract boolean ReloadPictureResolutionForCamera();

    /**
     * A true result sets "ReloadedCameraListMultiCamera3PictureMotion";
     * GetPictureMotionProfilesForCurrent reads a separate "CameraProfilesPictureMotionListKey"
     * list.
     */
    public abstract boolean ReloadPictureResolutionForCameraMotionDetection();

    /**
     * After a successful first reload the value is stored as a string under "InitProfile", and
     * both profile lookups use it as the legacy fallback key.
     */
    public abstract int GetInitProfileNumber();

    public abstract void ChooseFocusMode(CaptureRequest.Builder builder, int Focus);

    /**
     * Parsing currentkey happens outside the try, so a non-numeric key throws to the caller; any
     * later failure returns the current key unchanged.
     */
    public final int FlingUpCamera(String currentkey) {
        int current = Integer.parseInt(currentkey);
        try {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);


            String cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");

            // A null result from the stored string triggers a forced full reload and a second
            // read; if that is still null, the loop throws and the catch returns current.
            CameraItem[] supportedCameras = (CameraItem[]) AndroidLogger.deserialize(cameraidlist);
            if (supportedCameras == null) {
                ReloadCameraFirstTime(true);
                cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");
                supportedCameras = (CameraItem[]) AndroidLogger.deserialize(cameraidlist);
            }
            // Stays 0 when the current key is not found or is the last entry, so the result wraps
            // to the first camera: with keys [0, 1, 2], current 2 gives 0 and current 7 also gives
            // 0.
            int indexBy = 0;

            for (int i = 0; i < supportedCameras.length; i++) {
                if (supportedCameras[i].Key == current) {
                    if (i < supportedCameras.length - 1) {
                        indexBy = i + 1;
                    }
                    break;
                }
            }
            // An empty list makes this index out of range, and the catch then returns the current
            // key.
            return supportedCameras[indexBy].Key;

        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
            return current;
        }
    }

    /**
     * Mirror of FlingUpCamera that steps backwards through the stored camera list, with the same
     * reload-on-null and return-current-on-failure rules.
     */
    public final int FlingDownCamera(String currentkey) {
        int current = Integer.parseInt(currentkey);
        try {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

            String cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");

            CameraItem[] supportedCameras = (CameraItem[]) AndroidLogger.deserialize(cameraidlist);

            if (supportedCameras == null) {
                ReloadCameraFirstTime(true);
                cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");
                supportedCameras = (CameraItem[]) AndroidLogger.deserialize(cameraidlist);
            }
            // An unknown current key leaves this at 0 and returns the first camera, not the last.
            int indexBy = 0;

            for (int i = 0; i < supportedCameras.length; i++) {
                if (supportedCameras[i].Key == current) {
                    // The first entry wraps to the last: with keys [0, 1, 2], current 0 gives
                    // index 2 and returns key 2, while current 1 returns key 0.
                    if (i != 0) {
                        indexBy = i - 1;
                    } else {
                        indexBy = supportedCameras.length - 1;
                    }
                    break;
                }
            }
            return supportedCameras[indexBy].Key;

        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
            return current;
        }
    }


    /**
     * Returns the first stored camera whose selfie test equals wantedSelfie; any failure,
     * including an empty list, returns camera 0.
     */
    public final int GetFirstSelfieCamera(boolean wantedSelfie) {
        try {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);


            String cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");

            CameraItem[] supportedCameras = (CameraItem[]) AndroidLogger.deserialize(cameraidlist);

            if (supportedCameras == null) {
                ReloadCameraFirstTime(true);
                cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");
                supportedCameras = (CameraItem[]) AndroidLogger.deserialize(cameraidlist);
            }
            // Tracks the last index visited, so when no camera matches, the last camera is
            // returned: for keys [0, 1] with no selfie camera and wantedSelfie true, the result is
            // key 1.
            int Index = 0;
            for (int i = 0; i < supportedCameras.length; i++) {
                boolean thisSelfie = GetSelfieCameraId(supportedCameras[i].Key);
                if (thisSelfie == wantedSelfie)
                    return supportedCameras[i].Key;

                Index = i;
            }
            return supportedCameras[Index].Key;
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
            return 0;
        }
    }

    //Camera List
    public final CameraItem[] GetCameraList() {
        // Returns the cached camera list; an empty or absent preference forces a full reload
        // before deserializing.
        try {
            if (mSharedPreferences == null) {
                mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
            }
            String cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");
            // Only the string is tested here, so a non-empty string that deserializes to null is
            // returned as null without a reload.
            if (cameraidlist == null || cameraidlist.equals("")) {
                ReloadCameraFirstTime(true);
                cameraidlist = mSharedPreferences.getString("CameraIdsListKey", "");
                return (CameraItem[]) AndroidLogger.deserialize(cameraidlist);
            }
            return (CameraItem[]) AndroidLogger.deserialize(cameraidlist);
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
            // When reading the cache fails, it reloads and then enumerates directly; if the reload
            // itself throws, it tries one more direct enumeration before giving up with null.
            try {
                ReloadCameraFirstTime(true);
                return GetCameraListFirstTime();
            } catch (Exception ex2) {
                try {
                    return GetCameraListFirstTime();
                } catch (Exception ex3) {
                    Log.e("BccTAG", ex3.toString());
                    Log.e("BccTAG", ex2.toString());
                }
            }
        }
        return null;
    }

    /**
     * Runs three independent cache stages (camera list with video resolutions and autofocus,
     * picture resolutions, motion picture resolutions), each skipped when its done flag is set and
     * force is false.
     */
    public final boolean ReloadCameraFirstTime(boolean force) {
        boolean cameraResolutionReloaded = false;
        boolean cameraAutofocusReloaded = false;
        boolean cameraPictureReloaded = false;
        boolean cameraPictureReloadedMotion = false;
        // A skipped stage counts as success through the else branch, so a non-forced call after a
        // full success returns true without opening any camera.
        if (mSharedPreferences.getBoolean("ReloadedCameraListMultiCamera3", false) == false || force) {
            boolean cameraListReloaded = ReloadCameraList();
            if (!cameraListReloaded) {
                try {
                    // The cast needs mContext to be an Activity; with any other context it throws,
                    // is logged, and the reload carries on without the toast.
                    ToastMe(((Activity) mContext).getString(R.string.bvr_camera_restart_no_cameras_found));
                } catch (Exception ex) {
                    Log.e("BccTAG", ex.toString());
                }
            }
            // Refreshes the selected camera before InitCamera, because ReloadCameraList may have
            // rewritten the camera list the selection refers to.
            strCameraID = mSharedPreferences.getString("listprefCamera", "0");
            camID = Integer.valueOf(strCameraID);
            //Next step, get all he supported resolutions
            InitCamera();
            cameraResolutionReloaded = ReloadResolutionForCamera();
            cameraAutofocusReloaded = ReloadAutofocusForCamera();
            // The done flag and "InitProfile" are written only when both steps succeed, so a
            // partial failure repeats this stage on the next non-forced call.
            if (cameraResolutionReloaded && cameraAutofocusReloaded) {
                mSharedPreferences.edit().putBoolean("ReloadedCameraListMultiCamera3", true).commit();
                int initProfile = GetInitProfileNumber();
                mSharedPreferences.edit().putString("InitProfile", String.valueOf(initProfile)).commit();
            }
            // Each stage closes the camera it opened, so the next stage's InitCamera starts from a
            // closed camera.
            CloseCamera();
        } else {
            cameraResolutionReloaded = true;
            cameraAutofocusReloaded = true;
        }
        if (mSharedPreferences.getBoolean("ReloadedCameraListMultiCamera3Picture", false) == false || force) {

            //Next step, get all he supported resolutions
            InitCamera();
            strCameraID = mSharedPreferences.getString("listprefCamera", "0");
            camID = Integer.valueOf(strCameraID);

            cameraPictureReloaded = ReloadPictureResolutionForCamera();

            if (cameraPictureReloaded) {
                mSharedPreferences.edit().putBoolean("ReloadedCameraListMultiCamera3Picture", true).commit();
            }
            CloseCamera();
        } else {
            cameraPictureReloaded = true;
        }
        if (mSharedPreferences.getBoolean("ReloadedCameraListMultiCamera3PictureMotion", false) == false || force) {

            //Next step, get all he supported resolutions
            InitCamera();
            strCameraID = mSharedPreferences.getString("listprefCamera", "0");
            camID = Integer.valueOf(strCameraID);

            cameraPictureReloadedMotion = ReloadPictureResolutionForCameraMotionDetection();

            if (cameraPictureReloadedMotion) {
                mSharedPreferences.edit().putBoolean("ReloadedCameraListMultiCamera3PictureMotion", true).commit();
            }
            CloseCamera();
        } else {
            cameraPictureReloadedMotion = true;
        }
        // Written only once, when the key is absent, so a value the user changes later is kept;
        // the default follows IsLegacy.
        if (mSharedPreferences.contains("chkmotionusetheoldsystem") == false) {//we need to initial with the context.
            if (IsLegacy(mContext)) {
                mSharedPreferences.edit().putBoolean("chkmotionusetheoldsystem", true).commit();
            } else {
                mSharedPreferences.edit().putBoolean("chkmotionusetheoldsystem", false).commit();
            }
        }
        // True only when all four steps succeeded or were skipped as already done.
        if (cameraResolutionReloaded && cameraAutofocusReloaded && cameraPictureReloaded && cameraPictureReloadedMotion)
            return true;
        return false;
    }

    /**
     * Enumerates cameras and stores the serialized array under "CameraIdsListKey" even when it is
     * empty; returns true only when at least one camera was found.
     */
    public final boolean ReloadCameraList() {
        try {
            CameraItem[] cameraIDS = GetCameraListFirstTime();
            mSharedPreferences.edit().putString("CameraIdsListKey", AndroidLogger.serialize(cameraIDS)).commit();
            if (cameraIDS.length != 0)
                return true;
        } catch (Exception ex) {
            // A null enumeration or a serialization failure ends here, and the method returns
            // false.
            Log.e("BccTAG", ex.toString());
        }
        return false;
    }

    /**
     * Builds a per-camera, per-API preference key: Key "VideoSize" with strCameraID "1" and
     * IsCamera2 true gives "VideoSize_ID1_API2".
     */
    public final String GetCurrentKeyForCameraAndAPI(String Key) {
        if (IsCamera2)
            return Key + "_ID" + strCameraID + "_API2";

        else
            return Key + "_ID" + strCameraID + "_API1";
    }

    /**
     * Returns the camera keys as strings in list order, so index i lines up with index i of
     * GetCameraValuesFromList; a null list throws and an empty list gives an empty array.
     */
    public static CharSequence[] GetCameraIdsKeysFromList(CameraItem[] cameraList) {
        ArrayList<CharSequence> Keys = new ArrayList<CharSequence>();
        for (int i = 0; i < cameraList.length; i++)
            Keys.add(String.valueOf(cameraList[i].Key));

        return Keys.toArray(new CharSequence[Keys.size()]);
    }

    /**
     * Descriptions in list order, parallel to GetCameraIdsKeysFromList.
     */
    public static CharSequence[] GetCameraValuesFromList(CameraItem[] videoResolutions) {
        ArrayList<CharSequence> Values = new ArrayList<CharSequence>();

        for (int i = 0; i < videoResolutions.length; i++)
            Values.add(videoResolutions[i].Description);
        return Values.toArray(new CharSequence[Values.size()]);
    }

    //profile list
    public final CameraQualityItem GetProfileByID(int profileID, int camera_id) {
        // Looks up a video profile by key in the cached list, then falls back to the legacy init
        // profile, then to a CamcorderProfile for camera_id; it returns null only if every
        // fallback throws.
        CameraQualityItem[] profiles = null;
        CameraQualityItem selectedProfile = null;
        try {
            profiles = GetProfilesForCurrent();
            // An unreadable cache triggers a full reload of all four capability lists for the
            // current camera, between InitCamera and CloseCamera, before reading again; the reload
            // results are only logged.
            if (profiles == null) {
                InitCamera();
                boolean cameraResolutionReloaded = ReloadResolutionForCamera();
                boolean cameraAutofocusReloaded = ReloadAutofocusForCamera();
                boolean cameraPictureReloaded = ReloadPictureResolutionForCamera();
                ReloadPictureResolutionForCameraMotionDetection();
                CloseCamera();
                Log.e("BccTAG", "GetProfileID all reloaded " + cameraResolutionReloaded + " : " + cameraAutofocusReloaded + " :  " + cameraPictureReloaded);
                profiles = GetProfilesForCurrent();
            }

            if (profiles != null) {
                for (CameraQualityItem thisProfile : profiles) {
                    if (thisProfile.Key == profileID) {
                        selectedProfile = thisProfile;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
        if (selectedProfile != null) {
            return selectedProfile;
        }

        try {
            // On devices flagged as legacy in preferences, the profile whose key equals
            // GetInitProfileNumber is preferred over the CamcorderProfile fallback.
            if (mSharedPreferences.getBoolean("IsLegacy", false)) {
                if (profiles != null) {
                    int initProfileNumber = GetInitProfileNumber();
                    CameraQualityItem highArraySelection = null;
                    for (CameraQualityItem thisProfile : profiles) {
                        if (thisProfile.Key == initProfileNumber) {
                            highArraySelection = thisProfile;
                            break;
                        }
                    }
                    if (highArraySelection != null) {
                        return highArraySelection;
                    }
                }
            }
            CamcorderProfile camcorderProfile2 = null;
            // Tries HIGH, then 720P, then LOW for camera_id, but the item built below is always
            // keyed QUALITY_HIGH and described "Highest", whichever tier matched.
            if (CamcorderProfile.hasProfile(camera_id, CamcorderProfile.QUALITY_HIGH)) {
                camcorderProfile2 = CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_HIGH);
            } else {
                if (CamcorderProfile.hasProfile(camera_id, CamcorderProfile.QUALITY_720P)) {
                    camcorderProfile2 = CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_720P);
                } else if (CamcorderProfile.hasProfile(camera_id, CamcorderProfile.QUALITY_LOW)) {
                    camcorderProfile2 = CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_LOW);
                }
            }
            if (camcorderProfile2 != null) {
                // The constructor receives height before width, and then frame rate, video bit
                // rate, audio sample rate and audio bit rate.
                return new CameraQualityItem(CamcorderProfile.QUALITY_HIGH, "Highest", camcorderProfile2.videoFrameHeight, camcorderProfile2.videoFrameWidth, camcorderProfile2.videoFrameRate, camcorderProfile2.videoBitRate, camcorderProfile2.audioSampleRate, camcorderProfile2.audioBitRate);
            } else {
                //if fails, GIVE The simplest
                camcorderProfile2 = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
                return new CameraQualityItem(CamcorderProfile.QUALITY_HIGH, "Highest", camcorderProfile2.videoFrameHeight, camcorderProfile2.videoFrameWidth, camcorderProfile2.videoFrameRate, camcorderProfile2.videoBitRate, camcorderProfile2.audioSampleRate, camcorderProfile2.audioBitRate);
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
        return null;
    }

    // Picks the first available profile, preferring higher qualities on non-legacy devices
    public final CameraQualityItem GetInitProfileForCamera() {
        // Returns the first quality in a fixed preference order that CamcorderProfile supports for
        // camID, or null when none is supported.
        if (mContext == null) {
            mContext = BVRApplication.context;
        }
        int[] qualities;
        if (!IsLegacy(mContext)) {
            // Non-legacy devices try 1080P before 2160P and then fall to smaller sizes; legacy
            // devices start at 720P and try 1080P and 2160P only after every smaller size.
            qualities = new int[]{CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_2160P, CamcorderProfile.QUALITY_720P,
                    CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_QCIF, CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_CIF};
        } else {
            qualities = new int[]{CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_480P, CamcorderProfile.QUALITY_QCIF,
                    CamcorderProfile.QUALITY_QVGA, CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_2160P};
        }
        for (int quality : qualities) {
            if (CamcorderProfile.hasProfile(camID, quality)) {
                CamcorderProfile camcorderProfile = CamcorderProfile.get(camID, quality);
                // The description is the numeric quality constant as text, unlike the "Highest"
                // label used by the fallbacks.
                return new CameraQualityItem(quality, String.valueOf(quality), camcorderProfile.videoFrameHeight, camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameRate, camcorderProfile.videoBitRate, camcorderProfile.audioSampleRate, camcorderProfile.audioBitRate);
            }
        }
        return null;
    }

    /**
     * Deserializes the cached video profile list from "CameraProfilesListKey"; any exception is
     * logged and gives null, which GetProfileByID treats as a cache miss.
     */
    public final CameraQualityItem[] GetProfilesForCurrent() {
        try {
            String cameraidlist = mSharedPreferences.getString("CameraProfilesListKey", "");
            return (CameraQualityItem[]) AndroidLogger.deserialize(cameraidlist);
        } catch (Exception ex) {
            Log.e("BccTAG", "BVRCamaeraManager::GetProfiles::" + ex.toString());

        }
        return null;
    }

    /**
     * Profile keys as strings in array order, index-aligned with GetProfilesValuesFromQualityList.
     */
    public static CharSequence[] GetProfilesKeysFromQualityList(CameraQualityItem[] videoResolutions) {
        ArrayList<CharSequence> Keys = new ArrayList<CharSequence>();
        for (int i = 0; i < videoResolutions.length; i++)
            Keys.add(String.valueOf(videoResolutions[i].Key));

        return Keys.toArray(new CharSequence[Keys.size()]);
    }

    /**
     * Profile descriptions in the same order as GetProfilesKeysFromQualityList.
     */
    public static CharSequence[] GetProfilesValuesFromQualityList(CameraQualityItem[] videoResolutions) {
        ArrayList<CharSequence> Values = new ArrayList<CharSequence>();

        for (int i = 0; i < videoResolutions.length; i++)
            Values.add(videoResolutions[i].Description);
        return Values.toArray(new CharSequence[Values.size()]);
    }

    /**
     * Checks sizes from 2160P down to CIF and returns the first one the camera supports, with QVGA
     * checked before QCIF.
     */
    public static int GetHighedAvailableProfile(int id) {
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_2160P))
            return CamcorderProfile.QUALITY_2160P;
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_1080P))
            return CamcorderProfile.QUALITY_1080P;
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_720P))
            return CamcorderProfile.QUALITY_720P;
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_480P))
            return CamcorderProfile.QUALITY_480P;
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_QVGA))
            return CamcorderProfile.QUALITY_QVGA;
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_QCIF))
            return CamcorderProfile.QUALITY_QCIF;
        if (CamcorderProfile.hasProfile(id, CamcorderProfile.QUALITY_CIF))
            return CamcorderProfile.QUALITY_CIF;

        // With no supported size, 720P is returned without a check, so callers must not assume the
        // camera supports the result.
        return CamcorderProfile.QUALITY_720P;

    }


    //picture

    public final CameraPictureQualityItem GetPictureProfileByID(int profileID, int camera_id) {
        // Picture counterpart of GetProfileByID: cached lookup, then the legacy init profile, then
        // a CamcorderProfile-based item; returns null when nothing applies.
        CameraPictureQualityItem[] profiles = null;
        CameraPictureQualityItem selectedProfile = null;
        try {
            profiles = GetPictureProfilesForCurrent();
            if (profiles == null) {
                // Only the picture list is reloaded here, without the InitCamera and CloseCamera
                // calls that GetProfileByID makes around its reload.
                ReloadPictureResolutionForCamera();
                profiles = GetPictureProfilesForCurrent();
            }
            if (profiles != null) {
                for (CameraPictureQualityItem thisProfile : profiles) {
                    if (thisProfile.Key == profileID) {
                        selectedProfile = thisProfile;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }
        if (selectedProfile != null) {
            return selectedProfile;
        }

        try {
            if (mSharedPreferences.getBoolean("IsLegacy", false)) {
                if (profiles != null) {
                    int initProfileNumber = GetInitProfileNumber();
                    CameraPictureQualityItem highArraySelection = null;
                    for (CameraPictureQualityItem thisProfile : profiles) {
                        if (thisProfile.Key == initProfileNumber) {
                            highArraySelection = thisProfile;
                            break;
                        }
                    }
                    if (highArraySelection != null) {
                        return highArraySelection;
                    }
                }
            }
            // Picture width and height are taken from the video frame size of the first
            // CamcorderProfile tier found (HIGH, then 720P, then LOW).
            if (CamcorderProfile.hasProfile(camera_id, CamcorderProfile.QUALITY_HIGH)) {
                CamcorderProfile camcorderProfile2 = CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_HIGH);
                return new CameraPictureQualityItem(CamcorderProfile.QUALITY_HIGH, camcorderProfile2.videoFrameHeight, camcorderProfile2.videoFrameWidth, "Highest");
            }
            if (CamcorderProfile.hasProfile(camera_id, CamcorderProfile.QUALITY_720P)) {
                CamcorderProfile camcorderProfile2 = CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_720P);
                return new CameraPictureQualityItem(CamcorderProfile.QUALITY_720P, camcorderProfile2.videoFrameHeight, camcorderProfile2.videoFrameWidth, "Highest");
            }
            if (CamcorderProfile.hasProfile(camera_id, CamcorderProfile.QUALITY_LOW)) {
                CamcorderProfile camcorderProfile2 = CamcorderProfile.get(camera_id, CamcorderProfile.QUALITY_LOW);
                // The LOW tier is keyed QUALITY_HIGH, so a caller sees the same key as the HIGH
                // tier.
                return new CameraPictureQualityItem(CamcorderProfile.QUALITY_HIGH, camcorderProfile2.videoFrameHeight, camcorderProfile2.videoFrameWidth, "Highest");
            }
        } catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }

        return null;
    }

    /**
     * Deserializes "CameraProfilesPictureListKey"; exceptions are logged and give null.
     */
    public final CameraPictureQualityItem[] GetPictureProfilesForCurrent() {
        try {
            String cameraidlist = mSharedPreferences.getString("CameraProfilesPictureListKey", "");
            return (CameraPictureQualityItem[]) AndroidLogger.deserialize(cameraidlist);
        } catch (Exception ex) {
            Log.e("BccTAG", "BVRCamaeraManager::GetPicturesForCurrent::" + ex.toString());

        }
        return null;
    }

    /**
     * Deserializes "CameraProfilesPictureMotionListKey", the picture list kept for motion
     * detection; exceptions give null.
     */
    public final CameraPictureQualityItem[] GetPictureMotionProfilesForCurrent() {
        try {
            String cameraidlist = mSharedPreferences.getString("CameraProfilesPictureMotionListKey", "");
            return (CameraPictureQualityItem[]) AndroidLogger.deserialize(cameraidlist);
        } catch (Exception ex) {
            Log.e("BccTAG", "BVRCamaeraManager::GetPicturesMotionForCurrent::" + ex.toString());

        }
        return null;
    }

    /**
     * Picture profile keys as strings, index-aligned with GetPictureProfilesValuesFromQualityList.
     */
    public static CharSequence[] GetPictureProfilesKeysFromQualityList(CameraPictureQualityItem[] videoResolutions) {
        ArrayList<CharSequence> Keys = new ArrayList<CharSequence>();
        for (int i = 0; i < videoResolutions.length; i++)
            Keys.add(String.valueOf(videoResolutions[i].Key));

        return Keys.toArray(new CharSequence[Keys.size()]);
    }

    /**
     * Picture profile descriptions in array order.
     */
    public static CharSequence[] GetPictureProfilesValuesFromQualityList(CameraPictureQualityItem[] videoResolutions) {
        ArrayList<CharSequence> Values = new ArrayList<CharSequence>();

        for (int i = 0; i < videoResolutions.length; i++)
            Values.add(videoResolutions[i].Description);
        return Values.toArray(new CharSequence[Values.size()]);
    }

    //Autofocus
    public static CharSequence[] GetValuesFromAutoFocusList(CameraAutofocusItem[] videoResolutions) {
        // Autofocus descriptions in array order, parallel to GetKeysFromAutoFocusList.
        ArrayList<CharSequence> Values = new ArrayList<CharSequence>();

        for (int i = 0; i < videoResolutions.length; i++)
            Values.add(videoResolutions[i].Description);
        return Values.toArray(new CharSequence[Values.size()]);
    }

    /**
     * Autofocus keys as strings in array order.
     */
    public static CharSequence[] GetKeysFromAutoFocusList(CameraAutofocusItem[] videoResolutions) {
        ArrayList<CharSequence> Keys = new ArrayList<CharSequence>();
        for (int i = 0; i < videoResolutions.length; i++)
            Keys.add(String.valueOf(videoResolutions[i].Key));

        return Keys.toArray(new CharSequence[Keys.size()]);
    }

    /**
     * Deserializes "CameraAutofocusListKey"; a read failure is logged and returns null.
     */
    public final CameraAutofocusItem[] GetAutofocusForCurrent() {
        try {
            String autofocusidlist = mSharedPreferences.getString("CameraAutofocusListKey", "");
            return (CameraAutofocusItem[]) AndroidLogger.deserialize(autofocusidlist);
        } catch (Exception ex) {
            Log.e("BccTAG", "BVRCamaeraManager::GetAutofocus::" + ex.toString());
        }
        return null;
    }

    //exposure
    public static int GetExposureMin(Context context, String CameraID, SharedPreferences sharedPreferences) {
        // Cached per camera id, for example "ExposureCompensationMin0"; the first call reads the
        // Camera2 AE compensation range and stores its lower bound.
        String keyname = "ExposureCompensationMin" + CameraID;
        if (sharedPreferences.contains(keyname)) {
            return sharedPreferences.getInt(keyname, 0);
        } else {
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics
                        = manager.getCameraCharacteristics(CameraID);
                Range<Integer> aeFpsRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                int min = aeFpsRange.getLower();
                int max = aeFpsRange.getUpper();
                sharedPreferences.edit().putInt(keyname, min).commit();
                return min;
            } catch (Exception ex) {
                Log.e("BccTAG", "Camera2Helper::" + ex.toString());
                return 0;
            }
        }
    }

    /**
     * Same per-camera cache as GetExposureMin, keyed "ExposureCompensationMax" plus the id and
     * storing the upper bound.
     */
    public static int GetExposureMax(Context context, String CameraID, SharedPreferences sharedPreferences) {
        String keyname = "ExposureCompensationMax" + CameraID;
        if (sharedPreferences.contains(keyname)) {
            return sharedPreferences.getInt(keyname, 0);
        } else {
            try {
                CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
                CameraCharacteristics characteristics
                        = manager.getCameraCharacteristics(CameraID);
                Range<Integer> aeFpsRange = characteristics.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
                int min = aeFpsRange.getLower();
                int max = aeFpsRange.getUpper();
                sharedPreferences.edit().putInt(keyname, max).commit();
                return max;

            } catch (CameraAccessException ex) {
                Log.e("BccTAG", "Camera2Helper::" + ex.toString());
                return 0;
            }
        }
    }

//Legacy

    public static boolean IsFrontCameraLevelAtLeastFull(Context context) {
        // True when the first listed camera is FULL or LEVEL_3, or else when a second camera is; a
        // lone non-full camera gives false.
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            String[] cameraIdList = cameraManager.getCameraIdList();
            if (cameraIdList != null && cameraIdList.length >= 1) {
                // Starts at LEGACY so that a null characteristics object counts as the lowest
                // level.
                int backLevel = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                CameraCharacteristics backCam = cameraManager.getCameraCharacteristics(cameraIdList[0]);
                if (backCam != null)
                    backLevel = backCam.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();

                if (backLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                        && backLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3) {
                    if (cameraIdList.length < 2)
                        return false;
                    //the first camera is not full, check the second one.
                    int frontLevel = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                    CameraCharacteristics frontCam = cameraManager.getCameraCharacteristics(cameraIdList[1]);
                    if (frontCam != null)
                        frontLevel = frontCam.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();

                    if (frontLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL
                            && frontLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3)
                        return false;
                }
            }
            // An empty camera list skips every check and reaches this true.
            return true;
        } catch (Exception ex) {
            Log.e("BccTAG", "BVRCameraManager::" + ex.toString());
        }
        return false;
    }

    /**
     * Checks the first two listed cameras and returns false only when neither is LEGACY, except
     * that a single camera is legacy when it is LEGACY or LIMITED.
     */
    public static boolean IsLegacy(Context context) {
        try {
            CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

            String[] cameraIdList = cameraManager.getCameraIdList();
            if (cameraIdList != null && cameraIdList.length >= 1) {
                int backLevel = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                CameraCharacteristics backCam = cameraManager.getCameraCharacteristics(cameraIdList[0]);
                if (backCam != null)
                    backLevel = backCam.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();

                if (cameraIdList.length < 2) {
                    //a single camera counts as legacy when it is legacy or limited.
                    return backLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY
                            || backLevel == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED;
                }
                int frontLevel = CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY;
                CameraCharacteristics frontCam = cameraManager.getCameraCharacteristics(cameraIdList[1]);
                if (frontCam != null)
                    frontLevel = frontCam.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL).intValue();

                // For two or more cameras a LIMITED level counts as non-legacy, so LIMITED back
                // and FULL front give false, while a LEGACY front makes the result true.
                if (backLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY && frontLevel != CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
        } catch (CameraAccessException ex) {
            Log.e("BccTAG", "BVRMAnager:IsLegacy" + ex.toString());
            // Every failure path, including AssertionError, reports the device as legacy.
            return true;
        } catch (Exception ex) {
            Log.e("BccTAG", "BVRManager::IsLegacy" + ex.toString());
            return true;
        } catch (AssertionError ex) {
            Log.e("BccTAG", "AssertionError::BVRManager::IsLegacy" + ex.toString());
            return true;
        }
        // Reached when the camera list is empty or at least one of the first two cameras is
        // LEGACY.
        return true;
    }

    /**
     * Runs its check once: while "IsLegacy" is absent it stores the IsLegacy result and sets
     * "chkcamera2" to true, and later calls leave the stored values as they are.
     */
    public static void CheckIfLegacy(Context context) {
        if (context == null) {
            context = BVRApplication.context;
        }
        //get the preferences.
        SharedPreferences mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        if (mSharedPreferences.contains("IsLegacy") == false) {
            ////we never did this initialization, do it now
            boolean Isit = IsLegacy(context);
            SharedPreferences.Editor editor = mSharedPreferences.edit();
            editor.putBoolean("IsLegacy", Isit);
            String truefalse = String.valueOf(Isit);
            // Non-legacy devices also get "chkallowsnapshot" set to false; legacy devices leave it
            // untouched.
            if (Isit)
                editor.putBoolean("chkcamera2", true);
            else {
                if (IsFrontCameraLevelAtLeastFull(context)) {
                    editor.putBoolean("chkcamera2", true);
                    editor.putBoolean("chkallowsnapshot", false);
                } else {
                    editor.putBoolean("chkcamera2", true);
                    editor.putBoolean("chkallowsnapshot", false);
                }
            }
            // Written synchronously with commit so the flag exists before any later read in this
            // process.
            editor.commit();
        } else {
            String truefalse = String.valueOf(mSharedPreferences.getBoolean("IsLegacy", true));

        }
    }

    /**
     * Shows a long toast using mContext, or the application context when it is null; every failure
     * is logged rather than thrown.
     */
    public final void ToastMe(String input) {
        try {
            if (mContext == null) {
                mContext = BVRApplication.context;
            }
            // On Android 7.1 (N_MR1) it uses ToastCompat, whose listener logs the message when the
            // toast hits a bad window token instead of letting that error escape.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat mytoast = ToastCompat.makeText(mContext, input, Toast.LENGTH_LONG);
                mytoast.setBadTokenListener(new BadTokenListener() {
                    @Override
                    public void onBadTokenCaught(Toast badToast) {
                        Log.e("failed toast", input);
                    }
                });
                mytoast.show();
            } else {
                Toast.makeText(mContext, input, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Log.e("BccTAG", "CameraFragement::" + ex.toString());
        }
    }
}
