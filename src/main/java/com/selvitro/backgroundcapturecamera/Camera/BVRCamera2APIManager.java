/*
 * Queries Camera2 capabilities for the camera chosen by the inherited camera ids. It turns the
 * answers into lists that are serialized into SharedPreferences: camera labels, video qualities,
 * still-picture sizes, motion-detection picture sizes and autofocus modes. Each Reload method
 * stores a full list under a fixed key, then writes a per-camera default under the key from
 * GetCurrentKeyForCameraAndAPI only when that key is missing, so an earlier choice survives a
 * reload. The reload, autofocus and distortion queries read characteristicsCamera2, which
 * InitCamera or GetSelfieCameraId must fill first and CloseCamera clears. The static helpers work
 * only on the characteristics or builders passed in: zoom crop, field of view, stabilization,
 * focus defaults, cached exposure ranges and display labels.
 */
package com.selvitro.backgroundcapturecamera.Camera;

import static android.media.CamcorderProfile.QUALITY_1080P;
import static android.media.CamcorderProfile.QUALITY_2160P;
import static android.media.CamcorderProfile.QUALITY_480P;
import static android.media.CamcorderProfile.QUALITY_720P;
import static android.media.CamcorderProfile.QUALITY_CIF;
import static android.media.CamcorderProfile.QUALITY_HIGH;
import static android.media.CamcorderProfile.QUALITY_QCIF;
import static android.media.CamcorderProfile.QUALITY_QVGA;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.util.SizeF;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.videoeditor.logger.AndroidLogger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The constructor sets the inherited IsCamera2 flag to true. The context, preferences, strCameraID
 * and camID fields used throughout come from BVRCameraManager.
 */
public final class BVRCamera2APIManager extends BVRCameraManager
{
	/**
	 * Holds the characteristics of the camera in use. InitCamera sets it for strCameraID,
	 * GetSelfieCameraId overwrites it for whatever id it checks, ChooseFocusMode loads it when
	 * null, and CloseCamera sets it back to null.
	 */
	public CameraCharacteristics characteristicsCamera2;
	/**
	 * Camera service handle. InitCamera sets it, and GetCameraListFirstTime and GetSelfieCameraId
	 * create it when null. ReloadAutofocusForCamera uses it without a null check, so it fails
	 * there (returning false) unless one of those ran first.
	 */
	public CameraManager manager;

	/**
	 * Only passes the context up to the base class; no camera service is touched until InitCamera
	 * or a query method runs.
	 */
	public BVRCamera2APIManager(Context context) {
		super(context);
		IsCamera2 = true;
	}

	/**
	 * Looks up the characteristics for the inherited strCameraID. Any failure, such as an id the
	 * service does not know, returns false. In that case manager may already be set while
	 * characteristicsCamera2 keeps its previous value.
	 */
	@Override
	public boolean InitCamera()
	{
		try {
			manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
			characteristicsCamera2 = manager.getCameraCharacteristics(strCameraID);
			return true;
		} catch (Exception e) {
			e.toString();
			return false;
		}
	}

	/**
	 * Only drops the two references; no device or session is opened in this class, so nothing else
	 * needs releasing. Calls that read characteristicsCamera2 need InitCamera again afterwards.
	 */
	@Override
	public void CloseCamera()
	{
		manager = null;
		characteristicsCamera2 = null;
	}

	/**
	 * Labels every camera id by lens facing. The first back camera is "Main", later ones "Main
	 * Wide"; the first front camera is "Selfie", later ones "Selfie Wide". Unknown facings become
	 * "Other". Ids are parsed as integers for CameraItem keys. A non-numeric id throws inside the
	 * loop, the catch at the end stops the walk, and the items gathered so far are returned.
	 */
	@Override
	public CameraItem[] GetCameraListFirstTime() {

		ArrayList<CameraItem> cameraIdsList = new ArrayList<>();

		// Falls back to the application-wide context so the method can run before a context was
		// passed in.
		if (mContext == null)
		{
			mContext = BVRApplication.context;
		}
		if (mSharedPreferences == null)
		{
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		}

		boolean bMain = false;
		boolean bMainStep = false;
		boolean bSelfie = false;
		boolean bSelfieStep = false;
		boolean bExternal = false;
		int ExternalCounter=0;

		// If the service lookup fails, manager stays null. getCameraIdList below then throws, the
		// outer catch logs it, and an empty array is returned.
		try
		{
			if (manager == null) {
				manager = (CameraManager)mContext.getSystemService(Context.CAMERA_SERVICE);
			}
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
		}

		try {
			String[] cameraIdList = manager.getCameraIdList();

			for (String camId : cameraIdList) {
				CameraCharacteristics characteristics = manager.getCameraCharacteristics(camId);
				// Also records a default camera in "listprefCamera". Back cameras write only while
				// no back camera has been seen, so the first back camera wins over later ones.
				// Example with ids 0 front and 1 back on API 28+: the front writes "0", then the
				// back overwrites it with "1".
				if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						if (bMainStep) {
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Main Wide "));
						} else {
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Main"));
							bMainStep = true;
						}
						if (!bMain) {
							// bMain is still false here only for the first back camera, because it
							// is set true at the end of this branch.
							mSharedPreferences.edit().putString("listprefCamera", camId).commit();
						}
					} else {
						if (bMainStep)
						{
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Main Wide"));
						}
						else
						{
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Main"));
							bMainStep = true;
						}

						if (!bMain) {
							mSharedPreferences.edit().putString("listprefCamera", camId).commit();
						}
					}
					bMain = true;
				} else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
						// Only on API 28 and later, and only until a back camera has been seen.
						// With fronts 0 and 1 and no back camera, the value ends as "1" because
						// each front overwrites the last.
						if (!bMain) {
							mSharedPreferences.edit().putString("listprefCamera", camId).commit();
						}
						if (bSelfieStep) {
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Selfie Wide"));
						} else {
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Selfie"));
							bSelfieStep = true;
						}
					} else {
						if (bSelfieStep)
						{
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Selfie Wide"));
						}
						else
						{
							cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Selfie"));
							bSelfieStep = true;
						}
					}
					bSelfie = true;
				}

				else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_EXTERNAL) {

					// An external camera becomes the stored default only when neither a back nor a
					// front camera came before it in the id order.
					if (!bMain && (!bSelfie)) {
						mSharedPreferences.edit().putString("listprefCamera", camId).commit();
					}

					// Numbering trace: the first external camera is "External" and leaves the
					// counter at 1, so the second is "External 1" and the third "External 2".
					if (!bExternal)
					{
						cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "External"));
						bExternal = true;
						ExternalCounter++;
					}
					else
					{
						cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "External "+ExternalCounter));
						ExternalCounter++;
					}

				}
				else
				{
					cameraIdsList.add(new CameraItem(Integer.parseInt(camId), "Other"));
				}
			}
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
		}

		// Items keep the order of getCameraIdList; the array is empty when nothing could be read.
		return cameraIdsList.toArray(new CameraItem[0]);
	}

	/**
	 * Picks the first CamcorderProfile quality the inherited camID has, in the order 1080P, 2160P,
	 * 720P, 480P, QVGA, QCIF. If none match it still returns QUALITY_720P, so callers get a value
	 * the camera may not have.
	 */
	@Override
	public int GetInitProfileNumber() {
		if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_1080P))
		{
			return CamcorderProfile.QUALITY_1080P;
		}
		else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_2160P))
		{
			return CamcorderProfile.QUALITY_2160P;
		}
		else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_720P))
		{
			return CamcorderProfile.QUALITY_720P;
		}
		else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_480P))
		{
			return CamcorderProfile.QUALITY_480P;
		}
		else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QVGA))
		{
			return CamcorderProfile.QUALITY_QVGA;
		}
		else if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QCIF))
		{
			return CamcorderProfile.QUALITY_QCIF;
		}
		return CamcorderProfile.QUALITY_720P;
	}


	/**
	 * Returns the largest JPEG output size (by width times height) as a picture item keyed 2001,
	 * through GetBetaPictureSizeCamera2API. Returns null when the characteristics lookup fails.
	 */
	public CameraPictureQualityItem GetInitProfilePictureForCamera() {

		CameraCharacteristics characteristics;

		// Uses its own local CameraManager instead of the field, so it only needs mContext and
		// strCameraID, not a prior InitCamera.
		CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

		try {
			characteristics = manager.getCameraCharacteristics(strCameraID);
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
			return null;
		}

		HashMap<Integer, String> CamCorderProfileMap = new HashMap<>();
		CamCorderProfileMap.put(QUALITY_HIGH, new String("Highest"));
		CamCorderProfileMap.put(QUALITY_2160P, new String("4K UHD(3840 x 2160)"));
		CamCorderProfileMap.put(QUALITY_QVGA, new String("QVGA(320 x 240)"));
		CamCorderProfileMap.put(QUALITY_1080P, new String("Full HD(1920 x 1080)"));
		CamCorderProfileMap.put(QUALITY_720P, new String("HD(1280 x 720)"));
		CamCorderProfileMap.put(QUALITY_480P, new String("480p(720 x 480)"));
		CamCorderProfileMap.put(QUALITY_CIF, new String("cif(352 x 288)"));
		CamCorderProfileMap.put(QUALITY_QCIF, new String("qcif(176 x 144)"));
		CamCorderProfileMap.put(2001, new String("Beta"));

		ArrayList<CamcorderProfile> supportedVideoProfiles = new ArrayList<>();

		Size[] outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
		return GetBetaPictureSizeCamera2API(outputSizes);
	}

	/**
	 * Returns the smallest of four fixed JPEG sizes the camera offers, checked in the order
	 * 640x480, 720x480, 1280x720, 1920x1080. Returns null when none is present or the lookup
	 * fails. Key 9 marks the 640x480 entry, matching PopulatePictureMotionCamera2APIParams.
	 */
	public CameraPictureQualityItem GetInitProfilePictureMotionForCamera() {
		CameraCharacteristics characteristics;

		CameraManager manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);

		try {
			characteristics = manager.getCameraCharacteristics(strCameraID);
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
			return null;
		}

		// Labels used for the returned items; keys are the same ones the motion picture list
		// stores.
		HashMap<Integer, String> CamCorderProfileMap = new HashMap<>();
		CamCorderProfileMap.put(QUALITY_480P, new String("480p(720 x 480)"));
		CamCorderProfileMap.put(9, new String("480p(640 x 480)"));
		CamCorderProfileMap.put(QUALITY_1080P, new String("1080p(1920 x 1080)"));
		CamCorderProfileMap.put(QUALITY_720P, new String("720p(1280 x 720)"));


		ArrayList<CamcorderProfile> supportedVideoProfiles = new ArrayList<>();

		Size[] outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);

		if (SearchSize(640, 480, outputSizes))
		{
			// CameraPictureQualityItem takes height before width, so 480 then 640 describes a
			// 640x480 picture.
			return new CameraPictureQualityItem(9, 480, 640, CamCorderProfileMap.get(9));
		}

		if (SearchSize(720, 480, outputSizes))
		{
			return new CameraPictureQualityItem(QUALITY_480P, 480, 720,CamCorderProfileMap.get(QUALITY_480P));
		}

		if (SearchSize(1280, 720, outputSizes))
		{
			return new CameraPictureQualityItem(QUALITY_720P, 720, 1280,CamCorderProfileMap.get(QUALITY_720P));
		}

		if (SearchSize(1920, 1080, outputSizes))
		{
			return new CameraPictureQualityItem(QUALITY_1080P, 1080, 1920, CamCorderProfileMap.get(QUALITY_1080P));
		}

		return null;
	}

	/**
	 * Returns the camera's maximum digital zoom factor. A missing entry or null characteristics
	 * fails while unboxing and yields -1.
	 */
	public static float GetMaxZoom(CameraCharacteristics characteristics) {
		try {
			return characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
		} catch (Exception e) {
			Log.e("BccTAG", "Error during camera init");
			return -1f;
		}
	}

	/**
	 * Builds a centred crop of the active sensor array whose size is 1/zoomLevel of the full
	 * array. Trace for a 4000x3000 array at zoom 2: ratio 0.5, croppedWidth 2000, croppedHeight
	 * 1500, result Rect(1000, 750, 3000, 2250). Zoom of 1 or less returns the full array, and any
	 * failure returns null.
	 */
	public static Rect getZoomRect(float zoomLevel, CameraCharacteristics characteristics) {
		Rect rect = null;
		try {
			rect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
			if (zoomLevel <= 1)
				return rect;
			// Math.round keeps the cropped size an integer pixel count before halving; halving
			// with integer division splits any odd remainder toward the left and top edge.
			float ratio = (float) 1 / zoomLevel;
			int croppedWidth = rect.width() - Math.round((float) rect.width() * ratio);
			int croppedHeight = rect.height() - Math.round((float) rect.height() * ratio);
			return new Rect(croppedWidth / 2, croppedHeight / 2,
					rect.width() - croppedWidth / 2, rect.height() - croppedHeight / 2);
		} catch (Exception e) {
			Log.e("BccTAG", "Error during camera init");
		}

		return null;
	}

	/**
	 * Stores the full video quality list under "CameraProfilesListKey", then seeds the selected
	 * quality for this camera and API if none is stored. The seed is GetInitProfileForCamera's
	 * key, or, when that returns null, the first entry of a rebuilt list. Any exception, including
	 * one from the seeding, returns false.
	 */
	@Override
	public boolean ReloadResolutionForCamera() {
		boolean bRet = false;

		try {
			CameraQualityItem[] cameraProfilesItems = GetProfilesKeysCamera2API(camID, characteristicsCamera2);

			if (cameraProfilesItems != null) {
				mSharedPreferences.edit().putString("CameraProfilesListKey", AndroidLogger.serialize(cameraProfilesItems)).commit();
				bRet = true;
			}

			String camProfilesKeyByAPI = GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesListKey");
			// contains() rather than an empty-value check keeps a user's earlier selection
			// untouched across reloads.
			if (!mSharedPreferences.contains(camProfilesKeyByAPI)) {
				CameraQualityItem defaultCameraQualityItem = GetInitProfileForCamera();
				if (defaultCameraQualityItem != null) {
					mSharedPreferences.edit().putString(camProfilesKeyByAPI, String.valueOf(defaultCameraQualityItem.Key)).commit();
				} else {
					cameraProfilesItems = GetProfilesKeysCamera2API(camID, characteristicsCamera2);
					// The first entry is the QUALITY_HIGH-derived item when the camera has that
					// profile, since it is added first.
					CameraQualityItem cameraProfilesItem = cameraProfilesItems[0];
					mSharedPreferences.edit().putString(camProfilesKeyByAPI, String.valueOf(cameraProfilesItem.Key)).commit();
				}
			}
		}
		catch (Exception e)
		{
			e.toString();
			return false;
		}

		return bRet;
	}

	/**
	 * Builds and stores the still-picture size list, then seeds the per-camera selection with the
	 * largest JPEG size's key (2001) when no selection exists yet. Returns the result of the list
	 * build, or false on any exception.
	 */
	@Override
	public boolean ReloadPictureResolutionForCamera() {
		boolean bRet = false;

		try {
			bRet = PopulatePictureCamera2APIParams(this.characteristicsCamera2);

			String camPictureProfilesKeyByAPI = GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureListKey");
			if (!mSharedPreferences.contains(camPictureProfilesKeyByAPI)) {
				CameraPictureQualityItem pictureDefaultCameraQualityItem = GetInitProfilePictureForCamera();
				if (pictureDefaultCameraQualityItem != null) {
					mSharedPreferences.edit().putString(camPictureProfilesKeyByAPI, String.valueOf(pictureDefaultCameraQualityItem.Key)).commit();
				}
				String description = pictureDefaultCameraQualityItem.Description;
			}

		}
		catch (Exception e)
		{
			e.toString();
			return false;
		}

		return bRet;
	}

	/**
	 * Same flow as the picture reload but for the motion-detection list and its own selection key.
	 * Here the default is the smallest of the fixed sizes and is written only when one exists.
	 */
	@Override
	public boolean ReloadPictureResolutionForCameraMotionDetection() {
		boolean bRet = false;

		try {
			bRet = PopulatePictureMotionCamera2APIParams(this.characteristicsCamera2);

			String camPictureProfilesKeyByAPI = GetCurrentKeyForCameraAndAPI("SelectedCameraProfilesPictureMotionListKey");
			if (!mSharedPreferences.contains(camPictureProfilesKeyByAPI)) {
				CameraPictureQualityItem pictureDefaultCameraQualityItem = GetInitProfilePictureMotionForCamera();
				if (pictureDefaultCameraQualityItem != null) {
					mSharedPreferences.edit().putString(camPictureProfilesKeyByAPI, String.valueOf(pictureDefaultCameraQualityItem.Key)).commit();
					String description = pictureDefaultCameraQualityItem.Description;
				}
			}

		}
		catch (Exception e)
		{
			e.toString();
			return false;
		}

		return bRet;
	}


	/**
	 * Stores the supported autofocus list, then seeds two separate per-camera defaults when
	 * missing: one for video that prefers continuous video focus, and one for stills that prefers
	 * continuous picture focus. Returns true only when the list could be built.
	 */
	@Override
	public boolean ReloadAutofocusForCamera() {
		boolean bRet = false;

		try {
			CameraAutofocusItem[] cameraAutofocusItems = GetCamera2APISupportedAutoFocus();

			if (cameraAutofocusItems != null) {
				mSharedPreferences.edit().putString("CameraAutofocusListKey", AndroidLogger.serialize(cameraAutofocusItems)).commit();
			}

			String camAutofocusKeyByAPI = GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusListKey");
			if (!mSharedPreferences.contains(camAutofocusKeyByAPI)) {
				// Uses the manager field, so this step fails and the method returns false unless
				// manager was set by InitCamera or another lazy setter.
				String deafultAutofocusValue = BVRCamera2APIManager.GetDeafultAutofocusValue(manager.getCameraCharacteristics(String.valueOf(strCameraID)));
				mSharedPreferences.edit().putString(camAutofocusKeyByAPI, deafultAutofocusValue).commit();
			}

			String camAutofocusImagesKeyByAPI = GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusImagesListKey");
			if (!mSharedPreferences.contains(camAutofocusImagesKeyByAPI)) {
				String deafultAutofocusValueForSnapShotting = BVRCamera2APIManager.GetDeafultAutofocusValueForSnapShotting(manager.getCameraCharacteristics(String.valueOf(strCameraID)));
				mSharedPreferences.edit().putString(camAutofocusImagesKeyByAPI, deafultAutofocusValueForSnapShotting).commit();
			}

			bRet = cameraAutofocusItems != null;
		}
		catch (Exception e)
		{
			Log.e("BccTAG","BVRCameraAPI2::"+e.toString());
			return false;
		}

		return bRet;
	}



	/**
	 * Builds the video quality list for one camera. First, the QUALITY_HIGH profile is matched to
	 * a standard size. Next, every other standard CamcorderProfile quality the camera has is
	 * added. Then a key-2001 item is added for the largest recorder output size. Last come best
	 * sizes for 4:3, 16:9 and 1:1 (keys 2002-2004) and exact 1600x1200, 2560x1920 and 2560x1440
	 * entries (keys 2005-2007). Items take height before width.
	 */
	public static CameraQualityItem[] GetProfilesKeysCamera2API(int camID, CameraCharacteristics characteristics) {
		// Each flag records that a standard quality was already added from the QUALITY_HIGH match,
		// so the second pass does not add it twice.
		boolean b1080 = false;
		boolean bLow = false;
		boolean b720 = false;
		boolean bCif = false;
		boolean bQvga = false;
		boolean bQcif = false;

		boolean bUltraHD = false;

		// Labels for the standard and extra entries; only the standard ones are read from this
		// map, while extra entries build their labels from their sizes.
		HashMap<Integer, String> CamCorderProfileMap = new HashMap<>();
		CamCorderProfileMap.put(QUALITY_HIGH, new String("Highest"));
		CamCorderProfileMap.put(QUALITY_2160P, new String("4K UHD(3840 x 2160)"));
		CamCorderProfileMap.put(QUALITY_1080P, new String("Full HD(1920 x 1080)"));
		CamCorderProfileMap.put(QUALITY_720P, new String("HD(1280 x 720)"));
		CamCorderProfileMap.put(QUALITY_480P, new String("480p(720 x 480)"));
		CamCorderProfileMap.put(QUALITY_CIF, new String("cif(352 x 288)"));
		CamCorderProfileMap.put(QUALITY_QCIF, new String("qcif(176 x 144)"));
		CamCorderProfileMap.put(2001, new String("Beta"));
		CamCorderProfileMap.put(2002, new String("Beta4on3"));
		CamCorderProfileMap.put(2003, new String("Beta16on9"));
		CamCorderProfileMap.put(2004, new String("Beta1on1"));
		CamCorderProfileMap.put(QUALITY_QVGA, new String("QVGA(320 x 240)"));
		CamCorderProfileMap.put(2005, new String("Beta1600"));
		CamCorderProfileMap.put(2006, new String("Beta2560x1920"));
		CamCorderProfileMap.put(2007, new String("Beta2560x1440"));

		ArrayList<CameraQualityItem> supportedVideoProfiles = new ArrayList<>();

		if (CamcorderProfile.hasProfile(camID, QUALITY_HIGH))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, QUALITY_HIGH);

			int nWidth = profile.videoFrameWidth;
			int nHeight = profile.videoFrameHeight;

			// QUALITY_HIGH is matched by exact frame size. On a match the item uses the named
			// quality's key and, if present, that profile's rates. Example: a 1920x1080 high
			// profile produces a QUALITY_1080P "Full HD" item and sets b1080.
			if ((nHeight == 2160) && (nWidth == 3840)) {

				if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_2160P))
				{
					profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_2160P);
				}

				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_2160P, CamCorderProfileMap.get(QUALITY_2160P), profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
				bUltraHD = true;

			}

			else if ((nHeight == 1080) && (nWidth == 1920)) {
				if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_1080P))
				{
					profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_1080P);
				}
				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_1080P, CamCorderProfileMap.get(QUALITY_1080P), profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
				b1080 = true;
			}
			else if ((nHeight == 720) && (nWidth == 1280)) {
				if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_720P))
				{
					profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_720P);
				}
				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_720P, CamCorderProfileMap.get(QUALITY_720P), profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
				b720 = true;
			}
			else if ((nHeight == 480) && (nWidth == 720)) {
				if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_480P))
				{
					profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_480P);
				}
				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_480P, CamCorderProfileMap.get(QUALITY_480P), profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
				bLow = true;
			}
			else if ((nHeight == 288) && (nWidth == 352)) {
				if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_CIF))
				{
					profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_CIF);
				}
				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_CIF, CamCorderProfileMap.get(QUALITY_CIF), profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
				bCif = true;
			}
			else if ((nHeight == 240) && (nWidth == 320)) {
				if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QVGA))
				{
					profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_QVGA);
				}
				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QVGA, CamCorderProfileMap.get(QUALITY_QVGA), profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
				bQvga = true;
			}
			else if ((nHeight == 144) && (nWidth == 176)) {
				if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QCIF))
				{
					profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_QCIF);
				}
				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QCIF, CamCorderProfileMap.get(QUALITY_QCIF), profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
				bQcif = true;
			}
			else {
				// No standard size matched, so the item keeps the QUALITY_HIGH key and shows its
				// actual size, for example "Highest (2560 x 1440)".
				supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_HIGH, "Highest"+" (" + profile.videoFrameWidth + " x " + profile.videoFrameHeight + ")",
						profile.videoFrameHeight,profile.videoFrameWidth,
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));


			}

		}

		Size[] outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(MediaRecorder.class);
		if (outputSizes == null) {
			outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
		}
		// Second pass in descending size order: 2160P, 1080P, 720P, 480P, CIF, QVGA, QCIF. Each is
		// added only if the camera has the profile and the first pass did not already add it.
		if ((!bUltraHD) && (CamcorderProfile.hasProfile(camID, QUALITY_2160P)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, QUALITY_2160P);
			supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_2160P, CamCorderProfileMap.get(QUALITY_2160P), profile.videoFrameHeight, profile.videoFrameWidth,
					profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate));
		}

		if ((!b1080) && (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_1080P)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_1080P);
			supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_1080P, CamCorderProfileMap.get(QUALITY_1080P), profile.videoFrameHeight,profile.videoFrameWidth,
					profile.videoFrameRate,profile.videoBitRate,profile.audioSampleRate,profile.audioBitRate));
		}
		if ((!b720) && (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_720P)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_720P);
			supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_720P, CamCorderProfileMap.get(QUALITY_720P), profile.videoFrameHeight,profile.videoFrameWidth,
					profile.videoFrameRate,profile.videoBitRate,profile.audioSampleRate,profile.audioBitRate));
		}

		if ((!bLow) && (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_480P)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_480P);
			supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_480P, CamCorderProfileMap.get(QUALITY_480P), profile.videoFrameHeight,profile.videoFrameWidth,
					profile.videoFrameRate,profile.videoBitRate,profile.audioSampleRate,profile.audioBitRate));
		}

		if ((!bCif) && (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_CIF)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_CIF);
			supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_CIF, CamCorderProfileMap.get(QUALITY_CIF), profile.videoFrameHeight,profile.videoFrameWidth,
					profile.videoFrameRate,profile.videoBitRate,profile.audioSampleRate,profile.audioBitRate));
		}

		if ((!bQvga) && (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_QVGA)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_QVGA);
			supportedVideoProfiles.add(new CameraQualityItem(CamcorderProfile.QUALITY_QVGA, CamCorderProfileMap.get(QUALITY_QVGA), profile.videoFrameHeight,profile.videoFrameWidth,
					profile.videoFrameRate,profile.videoBitRate,profile.audioSampleRate,profile.audioBitRate));
		}


		if ((!bQcif) && (CamcorderProfile.hasProfile(camID, QUALITY_QCIF)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, QUALITY_QCIF);
			supportedVideoProfiles.add(new CameraQualityItem(QUALITY_QCIF, CamCorderProfileMap.get(QUALITY_QCIF), profile.videoFrameHeight,profile.videoFrameWidth,
					profile.videoFrameRate,profile.videoBitRate,profile.audioSampleRate,profile.audioBitRate));
		}

		// Recorder sizes are preferred; the preview-texture sizes are used only when the map lists
		// none for MediaRecorder.
		Size[] outputSizes2 = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(MediaRecorder.class);
		if (outputSizes2 == null) {
			outputSizes2 = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(SurfaceTexture.class);
		}

		CameraQualityItem bestProfile;

		// With no output sizes at all, the extra slot holds a plain QUALITY_HIGH "Highest" item
		// instead of a key-2001 entry.
		if ((outputSizes2 == null) && (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_HIGH)))
		{
			CamcorderProfile profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_HIGH);
			bestProfile = new CameraQualityItem(CamcorderProfile.QUALITY_HIGH, "Highest",profile.videoFrameHeight ,profile.videoFrameWidth ,
					profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate);
		}
		else
		{
			Size bestSurfaceTextureSize = outputSizes2[0];
			Log.e("BccTAG", "GetBestVideoSizeCamera2API::Params:" + outputSizes2[0].getWidth() + " h:" + outputSizes2[0].getHeight());
			CamcorderProfile profile = null;
			if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_HIGH))
			{
				profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_HIGH);
			}



			// Keeps the largest area; on equal areas the earlier size stays. Example: 1920x1080
			// and 1440x1440 both give 2073600, so whichever is listed first wins.
			for (int i = 1; i < outputSizes2.length; i++) {
				Log.e("BccTAG", "GetBestVideoSizeCamera2API::Params:" + outputSizes2[i].getWidth() + " h:" + outputSizes2[i].getHeight());
				if (outputSizes2[i].getWidth() * outputSizes2[i].getHeight() > bestSurfaceTextureSize.getWidth() * bestSurfaceTextureSize.getHeight()) {
					bestSurfaceTextureSize = outputSizes2[i];
				}
			}

			// Frame rate and bit rates come from the QUALITY_HIGH profile when it exists.
			// Otherwise fixed values are used: 30 fps, 36000000 bps video, 48000 Hz audio sampling
			// and 96000 bps audio.
			if (profile != null) {
				bestProfile = new CameraQualityItem(2001, "Highest Beta(" + bestSurfaceTextureSize.getWidth() + " x " + bestSurfaceTextureSize.getHeight() + ")",
						bestSurfaceTextureSize.getHeight(), bestSurfaceTextureSize.getWidth(),
						profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate);
			} else {
				bestProfile = new CameraQualityItem(2001, "Highest Beta(" + bestSurfaceTextureSize.getWidth() + " x " + bestSurfaceTextureSize.getHeight() + ")",
						bestSurfaceTextureSize.getHeight(), bestSurfaceTextureSize.getWidth(), 30, 36000000, 48000, 96000);
			}
		}

		supportedVideoProfiles.add(bestProfile);

		// Each ratio search skips the exact size of bestProfile, so a ratio entry never duplicates
		// the largest-size entry. The entry is left out when no other size fits the ratio.
		CameraQualityItem beta4on3 = GetBestVideoSizeCamera2APIForRatio(camID, characteristics, 4,3, 2002, bestProfile);
		if (beta4on3 != null)
		{
			supportedVideoProfiles.add(beta4on3);
		}

		CameraQualityItem beta16on9 = GetBestVideoSizeCamera2APIForRatio(camID, characteristics, 16,9, 2003, bestProfile);
		if (beta16on9 != null)
		{
			supportedVideoProfiles.add(beta16on9);
		}

		CameraQualityItem beta1on1 = GetBestVideoSizeCamera2APIForRatio(camID, characteristics, 1,1, 2004, bestProfile);
		if (beta1on1 != null)
		{
			supportedVideoProfiles.add(beta1on1);
		}

		// Exact-size entries are added only when the camera lists that precise width and height.
		CameraQualityItem beta1600 = CheckSpecific(camID, characteristics, 1600,1200,2005);
		if (beta1600 != null)
		{
			supportedVideoProfiles.add(beta1600);
		}

		CameraQualityItem beta2006 = CheckSpecific(camID, characteristics, 2560,1920,2006);
		if (beta2006 != null)
		{
			supportedVideoProfiles.add(beta2006);
		}

		CameraQualityItem beta2007 = CheckSpecific(camID, characteristics, 2560,1440,2007);
		if (beta2007 != null)
		{
			supportedVideoProfiles.add(beta2007);
		}




		return supportedVideoProfiles.toArray(new CameraQualityItem[0]);
	}

	/**
	 * Returns true when the camera offers any distortion-correction mode other than OFF. Below API
	 * 28, or when the list is missing or characteristicsCamera2 is null, it returns false.
	 */
	public boolean IsDistortionCorrectionSupported() {
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				int[] iDistortionCorrection = this.characteristicsCamera2.get(CameraCharacteristics.DISTORTION_CORRECTION_AVAILABLE_MODES);
				if (iDistortionCorrection == null)
					return false;
				for (int y : iDistortionCorrection) {
					if (y != CameraCharacteristics.DISTORTION_CORRECTION_MODE_OFF) {
						return true;
					}
				}
			}
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
		}
		return false;
	}

	/**
	 * Builds the still-picture list from JPEG output sizes. Fixed sizes are checked in descending
	 * order from 3840x2160 to 640x480, and each one present is added. The largest JPEG size is
	 * then appended as key 2001. The list is stored under "CameraProfilesPictureListKey".
	 * Exceptions, such as null characteristics, propagate to the caller.
	 */
	public boolean PopulatePictureCamera2APIParams(CameraCharacteristics characteristics)
	{
		HashMap<Integer, String> CamCorderProfileMap = new HashMap<>();
		CamCorderProfileMap.put(QUALITY_HIGH, new String("Highest"));
		CamCorderProfileMap.put(QUALITY_2160P, new String("4K UHD(3840 x 2160)"));
		CamCorderProfileMap.put(QUALITY_QVGA, new String("QVGA(320 x 240)"));
		CamCorderProfileMap.put(QUALITY_1080P, new String("Full HD(1920 x 1080)"));
		CamCorderProfileMap.put(QUALITY_720P, new String("HD(1280 x 720)"));
		CamCorderProfileMap.put(QUALITY_480P, new String("480p(720 x 480)"));
		CamCorderProfileMap.put(9, new String("480p(640 x 480)"));
		CamCorderProfileMap.put(QUALITY_CIF, new String("cif(352 x 288)"));
		CamCorderProfileMap.put(QUALITY_QCIF, new String("qcif(176 x 144)"));
		CamCorderProfileMap.put(2001, new String("Beta"));


		ArrayList<CameraPictureQualityItem> supportedVideoProfiles = new ArrayList<>();

		Size[] outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
		if (SearchSize(3840,2160,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_2160P, 2160,3840, CamCorderProfileMap.get(QUALITY_2160P)));
		}

		if (SearchSize(1920,1080,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_1080P, 1080,1920, CamCorderProfileMap.get(QUALITY_1080P)));
		}

		if (SearchSize(1280,720,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_720P, 720,1280, CamCorderProfileMap.get(QUALITY_720P)));
		}

		if (SearchSize(720,480,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(CamcorderProfile.QUALITY_480P, 480,720, CamCorderProfileMap.get(QUALITY_480P)));
		}

		if (SearchSize(640,480,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(9, 480,640, CamCorderProfileMap.get(9)));
		}


		// Added unconditionally, so the list always has at least this entry; the JPEG size list
		// must therefore be non-empty.
		CameraPictureQualityItem betaPictureResolution = GetBetaPictureSizeCamera2API(outputSizes);
		supportedVideoProfiles.add(betaPictureResolution);

		CameraPictureQualityItem[] supportedVideoSizesList = supportedVideoProfiles.toArray(new CameraPictureQualityItem[0]);

		if (supportedVideoSizesList != null) {
			mSharedPreferences.edit().putString("CameraProfilesPictureListKey", AndroidLogger.serialize(supportedVideoSizesList)).commit();
			return true;
		}

		return false;
	}

	/**
	 * Builds the motion-detection picture list from JPEG sizes, checking four fixed sizes in
	 * ascending order from 640x480 to 1920x1080. It has no largest-size entry, so the stored list
	 * under "CameraProfilesPictureMotionListKey" can be empty.
	 */
	public boolean PopulatePictureMotionCamera2APIParams(CameraCharacteristics characteristics)
	{
		HashMap<Integer, String> CamCorderProfileMap = new HashMap<>();
		CamCorderProfileMap.put(QUALITY_480P, new String("480p(720 x 480)"));
		CamCorderProfileMap.put(9, new String("480p(640 x 480)"));
		CamCorderProfileMap.put(QUALITY_QVGA, new String("QVGA(320 x 240)"));
		CamCorderProfileMap.put(QUALITY_1080P, new String("1080p(1920 x 1080)"));
		CamCorderProfileMap.put(QUALITY_720P, new String("720p(1280 x 720)"));


		ArrayList<CameraPictureQualityItem> supportedVideoProfiles = new ArrayList<>();

		Size[] outputSizes = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP).getOutputSizes(ImageFormat.JPEG);
		if (SearchSize(640,480,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(9, 480,640, CamCorderProfileMap.get(9)));
		}


		if (SearchSize(720,480,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(QUALITY_480P, 480,720, CamCorderProfileMap.get(QUALITY_480P)));
		}

		if (SearchSize(1280,720,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(QUALITY_720P, 720,1280,CamCorderProfileMap.get(QUALITY_720P)));
		}

		if (SearchSize(1920,1080,outputSizes))
		{
			supportedVideoProfiles.add(new CameraPictureQualityItem(QUALITY_1080P, 1080,1920,CamCorderProfileMap.get(QUALITY_1080P)));
		}


		CameraPictureQualityItem[] supportedVideoSizesList = supportedVideoProfiles.toArray(new CameraPictureQualityItem[0]);

		if (supportedVideoSizesList != null) {
			mSharedPreferences.edit().putString("CameraProfilesPictureMotionListKey", AndroidLogger.serialize(supportedVideoSizesList)).commit();
			return true;
		}

		return false;
	}

	/**
	 * Loads the characteristics of camera nCamera into characteristicsCamera2 and returns true
	 * only when that camera faces front. The field keeps the new camera's data afterwards, so
	 * later instance calls use it; on failure the field is left as it was and false is returned.
	 */
	@Override
	public boolean GetSelfieCameraId(int nCamera) {
		try
		{
			if (manager == null) {
				manager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
			}
			characteristicsCamera2 = manager.getCameraCharacteristics(String.valueOf(nCamera));
			if (characteristicsCamera2.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
				return true;
			} else {
				return false;
			}
		}
		catch (CameraAccessException e)
		{
			Log.e("BccTAG", e.toString());
		}
		catch (Exception e)
		{
			Log.e("BccTAG", e.toString());
		}

		return false;
	}

	/**
	 * Applies exposureValue as the AE compensation index. It is written only when the supplied
	 * range is not (0, 0), the range Camera2 reports when compensation is unsupported. The value
	 * is not clamped here, so callers must keep it within min..max from GetExposureMin and
	 * GetExposureMax.
	 */
	public static void setExposureCamera2(int exposureValue, CaptureRequest.Builder captureRequestBuilder, CameraCharacteristics characteristicsCamera2, int min, int max)
	{
		if ((characteristicsCamera2 != null) && (captureRequestBuilder != null)) {
			if ((min != 0) || (max != 0)) {
				try {
					captureRequestBuilder.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, exposureValue);
				} catch (Exception e) {
					e.toString();
				}
			}
		}
	}

	/**
	 * The range is read from the camera once and cached per camera id in preferences. Later calls
	 * return the cached value without querying the camera again.
	 */
	public static int GetExposureMin(Context context, String sCurrentId, SharedPreferences sharedPreferences) {
		//Returns the minimum exposure compensation index for the current camera.
		String sRet = "ExposureCompensationMin" + sCurrentId;
		if (sharedPreferences.contains(sRet)) {
			return sharedPreferences.getInt(sRet, 0);
		} else {
			int nUppar = 0;
			try {
				CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
				CameraCharacteristics characteristicsCamera2 = cameraManager.getCameraCharacteristics(sCurrentId);
				Range<Integer> r = characteristicsCamera2.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
				int lower = r.getLower();
				nUppar = r.getUpper();
				// Written only on success, so a failed lookup returns 0 without caching and the
				// next call tries again.
				sharedPreferences.edit().putInt(sRet, lower).commit();
				return lower;
			} catch (Exception e) {
				Log.e("BccTAG", "Camera2Helper::" + e.toString());
			}
			return 0;
		}
	}

	/**
	 * Mirrors GetExposureMin with its own "ExposureCompensationMax" key per camera id: cached
	 * after the first successful read, 0 without caching on failure.
	 */
	public static int GetExposureMax(Context context, String sCurrentId, SharedPreferences sharedPreferences) {
		//Returns the maximum exposure compensation index for the current camera.
		String sRet = "ExposureCompensationMax" + sCurrentId;
		if (sharedPreferences.contains(sRet)) {
			return sharedPreferences.getInt(sRet, 0);
		} else {
			try {
				CameraManager cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
				CameraCharacteristics characteristicsCamera2 = cameraManager.getCameraCharacteristics(sCurrentId);
				Range<Integer> r = characteristicsCamera2.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
				int nUppar = r.getUpper();
				sharedPreferences.edit().putInt(sRet, nUppar).commit();
				return nUppar;
			} catch (Exception e) {
				Log.e("BccTAG", "Camera2Helper::" + e.toString());
			}
			return 0;
		}
	}

	/**
	 * Rounds down to the nearest value in the doubling series 50, 100, ... 6400. Example: 1000
	 * gives 800, 7000 gives 6400, and anything below 100, including zero or negatives, gives 50.
	 */
	public static int GetClosestMaxISOValue(int current)
	{
		if (current >= 6400) {
			return 6400;
		}
		else if (current >= 3200) {
			return 3200;
		}
		else if (current >= 1600) {
			return 1600;
		}
		else if (current >= 800) {
			return 800;
		}
		else if (current >= 400) {
			return 400;
		}
		else if (current >= 200) {
			return 200;
		}
		else if (current >= 100) {
			return 100;
		}

		return 50;
	}

	/**
	 * Maps a CaptureRequest scene-mode constant to its display text. Any unknown value shows as
	 * "Disable", the same as the disabled mode.
	 */
	public static String GetSceneLabel(int value)
	{
		switch(value)
		{
			case CaptureRequest.CONTROL_SCENE_MODE_DISABLED:
				return "Disable";
			case CaptureRequest.CONTROL_SCENE_MODE_FACE_PRIORITY:
				return "Face Priority";
			case CaptureRequest.CONTROL_SCENE_MODE_ACTION:
				return "Action";
			case CaptureRequest.CONTROL_SCENE_MODE_PORTRAIT:
				return "Portrait";
			case CaptureRequest.CONTROL_SCENE_MODE_LANDSCAPE:
				return "Landscape";
			case CaptureRequest.CONTROL_SCENE_MODE_NIGHT:
				return "Night";
			case CaptureRequest.CONTROL_SCENE_MODE_NIGHT_PORTRAIT:
				return "Night Portrait";
			case CaptureRequest.CONTROL_SCENE_MODE_THEATRE:
				return "Theatre";
			case CaptureRequest.CONTROL_SCENE_MODE_BEACH:
				return "Beach";
			case CaptureRequest.CONTROL_SCENE_MODE_SNOW:
				return "Snow";
			case CaptureRequest.CONTROL_SCENE_MODE_SUNSET:
				return "Sunset";
			case CaptureRequest.CONTROL_SCENE_MODE_FIREWORKS:
				return "Fireworks";
			case CaptureRequest.CONTROL_SCENE_MODE_SPORTS:
				return "Sports";
			case CaptureRequest.CONTROL_SCENE_MODE_CANDLELIGHT:
				return "Candle Light";
			case CaptureRequest.CONTROL_SCENE_MODE_BARCODE:
				return "Barcode";
			case CaptureRequest.CONTROL_SCENE_MODE_HIGH_SPEED_VIDEO:
				return "High Speed Video";
			case CaptureRequest.CONTROL_SCENE_MODE_HDR:
				return "HDR";
			default:
				return "Disable";
		}
	}

	/**
	 * Lists the autofocus modes of characteristicsCamera2 as decimal-string keys with labels. Keys
	 * 0 to 5 are the numeric CONTROL_AF_MODE values OFF, AUTO, MACRO, CONTINUOUS_VIDEO,
	 * CONTINUOUS_PICTURE and EDOF, so they match the strings GetDeafultAutofocusValue returns.
	 * Returns null when the characteristics cannot be read.
	 */
	public CameraAutofocusItem[] GetCamera2APISupportedAutoFocus() {

		try {
			int[] iAutoFocusModes = characteristicsCamera2.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);

			ArrayList<CameraAutofocusItem> cameraAutofocusItemList = new ArrayList<>();

			HashMap<String, String> CamAutofocusModesMap = new HashMap<>();
			CamAutofocusModesMap.put("3", new String("Continuous video"));
			CamAutofocusModesMap.put("4", new String("Continuous picture"));
			CamAutofocusModesMap.put("5", new String("EOF"));
			CamAutofocusModesMap.put("1", new String("Auto"));
			CamAutofocusModesMap.put("0", new String("Off"));
			CamAutofocusModesMap.put("2", new String("Macro"));

			// A camera reporting only one mode, or none, gets just the "Off" entry whatever that
			// single mode is. Example: a fixed-focus camera reporting [0] lists "Off".
			if ((iAutoFocusModes != null) && (iAutoFocusModes.length > 1)) {
				for (int i = 0; i < iAutoFocusModes.length; i++) {
					switch (iAutoFocusModes[i]) {
						case 0:
							cameraAutofocusItemList.add(new CameraAutofocusItem("0", CamAutofocusModesMap.get("0")));
							break;
						case 1:
							cameraAutofocusItemList.add(new CameraAutofocusItem("1", CamAutofocusModesMap.get("1")));
							break;
						case 2:
							cameraAutofocusItemList.add(new CameraAutofocusItem("2", CamAutofocusModesMap.get("2")));
							break;
						case 3:
							cameraAutofocusItemList.add(new CameraAutofocusItem("3", CamAutofocusModesMap.get("3")));
							break;
						case 4:
							cameraAutofocusItemList.add(new CameraAutofocusItem("4", CamAutofocusModesMap.get("4")));
							break;
						case 5:
							cameraAutofocusItemList.add(new CameraAutofocusItem("5", CamAutofocusModesMap.get("5")));
							break;
						default:
							// Unknown modes are not listed
							break;
					}
				}
			} else {
				cameraAutofocusItemList.add(new CameraAutofocusItem("0", CamAutofocusModesMap.get("0")));
			}

			return cameraAutofocusItemList.toArray(new CameraAutofocusItem[0]);
		} catch (Exception e) {
			Log.e("BccTAG", "BVRCamera2APIManager:GetCamera2APISupportedAutoFocus:" + e.toString());
		}

		return null;
	}

	/**
	 * Horizontal field of view in radians, 2*atan(sensorWidth / (2*focalLength)), using the first
	 * listed focal length. Example: 6.4 mm width and 4.0 mm focal length give 2*atan(0.8), about
	 * 1.349. Returns 1.1 when no focal length is listed or a value is missing.
	 */
	public static float GetHFOV(CameraCharacteristics characteristic) {
		float fHFOV = 1.1f;
		try {
			SizeF size = characteristic.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
			float[] focalLengths = characteristic.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);

			if ((focalLengths != null) && (focalLengths.length > 0)) {
				double horizontalAngle = (float) (2 * Math.atan(size.getWidth() / (focalLengths[0] * 2)));
				fHFOV = (float) horizontalAngle;
			}
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
		}
		return fHFOV;
	}

	/**
	 * True only when the map lists at least one high-speed FPS range for this size. Sizes the map
	 * does not support for high-speed video throw and therefore return false.
	 */
	public static boolean CheckHighResolution(StreamConfigurationMap map, Size size) {
		try {
			Range<Integer>[] fpsRanges = map.getHighSpeedVideoFpsRangesFor(size);
			if ((fpsRanges == null) || (fpsRanges.length == 0))
				return false;
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
			return false;
		}
		return true;
	}

	/**
	 * Chooses one stabilization scheme and writes it into requestBuilder. Optical stabilization is
	 * tried first and switches digital stabilization off. If preferPreview is set, preview
	 * stabilization comes next. Plain video stabilization is the last choice. Returns true once a
	 * mode is written and false when none applies or reading fails.
	 */
	public static boolean ChooseStabilizationMode(CaptureRequest.Builder requestBuilder, CameraCharacteristics characteristics, boolean preferPreview) {
		try {
			int[] iOpticalSupport = characteristics.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
			if (iOpticalSupport != null) {
				for (int y : iOpticalSupport) {
					if (y == CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON) {
						requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CameraCharacteristics.LENS_OPTICAL_STABILIZATION_MODE_ON);
						requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
						return true;
					}
				}
			}


			// A missing digital-mode list throws in the loops below and ends in the silent catch,
			// returning false.
			int[] iStabilizationModes = characteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);

			//Check for Preview
			if (preferPreview) {
				for (int y : iStabilizationModes) {
					if (y == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_PREVIEW_STABILIZATION) {
						requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_PREVIEW_STABILIZATION);
						requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_OFF);
						return true;
					}
				}
			}

			//Check for Video Stabilization
			for (int y : iStabilizationModes) {
				if (y == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON) {
					requestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON);
					requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
					return true;
				}
			}

		} catch (Exception e) {
		}

		return false;
	}

	/**
	 * Sets optical stabilization on without checking that the lens lists it, unlike
	 * ChooseStabilizationMode.
	 */
	public static void ForceStabilizationMode(CaptureRequest.Builder requestBuilder) {
		try {
			requestBuilder.set(CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE, CaptureRequest.LENS_OPTICAL_STABILIZATION_MODE_ON);
		} catch (Exception e) {
			Log.e("BccTAG", "Stabilization ERROR" + e.toString());
		}
	}

	/**
	 * Display text for a CaptureRequest colour-effect constant. Unknown values read as "Off".
	 */
	public static String GetColorLabel(int value) {
		switch (value) {
			case CaptureRequest.CONTROL_EFFECT_MODE_NEGATIVE:
				return "Negative";
			case CaptureRequest.CONTROL_EFFECT_MODE_AQUA:
				return "Aqua";
			case CaptureRequest.CONTROL_EFFECT_MODE_BLACKBOARD:
				return "Black board";
			case CaptureRequest.CONTROL_EFFECT_MODE_POSTERIZE:
				return "Posterize";
			case CaptureRequest.CONTROL_EFFECT_MODE_SEPIA:
				return "Sepia";
			case CaptureRequest.CONTROL_EFFECT_MODE_MONO:
				return "Mono";
			case CaptureRequest.CONTROL_EFFECT_MODE_SOLARIZE:
				return "Solarize";
			case CaptureRequest.CONTROL_EFFECT_MODE_WHITEBOARD:
				return "White board";
			case CaptureRequest.CONTROL_EFFECT_MODE_OFF:
			default:
				return "Off";
		}
	}

	/**
	 * Display text for a CaptureRequest white-balance constant. Unknown values read as "Off", the
	 * same as the manual mode.
	 */
	public static String GetWhiteBalanceLabel(int balance) {
		switch (balance) {
			case CaptureRequest.CONTROL_AWB_MODE_AUTO:
				return "Auto";
			case CaptureRequest.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT:
				return "Cloudy daylight";
			case CaptureRequest.CONTROL_AWB_MODE_DAYLIGHT:
				return "Day light";
			case CaptureRequest.CONTROL_AWB_MODE_FLUORESCENT:
				return "Fluorescent";
			case CaptureRequest.CONTROL_AWB_MODE_INCANDESCENT:
				return "Incandescent";
			case CaptureRequest.CONTROL_AWB_MODE_SHADE:
				return "Shade";
			case CaptureRequest.CONTROL_AWB_MODE_TWILIGHT:
				return "Twilight";
			case CaptureRequest.CONTROL_AWB_MODE_WARM_FLUORESCENT:
				return "Warm fluorescent";
			case CaptureRequest.CONTROL_AWB_MODE_OFF:
			default:
				return "Off";
		}
	}

	/**
	 * Returns an entry for the exact nWidth x nHeight size if the recorder sizes, or the
	 * preview-texture sizes when there are none, list it. Otherwise it returns null. Rates come
	 * from QUALITY_HIGH when available, because that lookup runs after the 1080P one and
	 * overwrites it.
	 */
	public static CameraQualityItem CheckSpecific(int camID, CameraCharacteristics characteristics, int nWidth, int nHeight, int nIndex) {


		StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] outputSizes = configurationMap.getOutputSizes(MediaRecorder.class);
		if (outputSizes == null) {
			outputSizes = configurationMap.getOutputSizes(SurfaceTexture.class);
		}

		if (outputSizes == null) {
			return null;
		}

		CamcorderProfile profile = null;

		if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_1080P)) {
			profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_1080P);
		}


		if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_HIGH)) {
			profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_HIGH);
		}

		Size bestSurfaceTextureSize = null;
		// Requires an exact match of both dimensions; the search stops at the first match.
		for (int i = 0; i < outputSizes.length; i++) {
			if ((nHeight == outputSizes[i].getHeight()) && (nWidth == outputSizes[i].getWidth())) {
				bestSurfaceTextureSize = outputSizes[i];
				break;
			}
		}


		if (bestSurfaceTextureSize == null) {
			return null;
		}

		CameraQualityItem bestProfile;
		bestProfile = new CameraQualityItem(nIndex, "Beta " + nWidth + "x" + nHeight, bestSurfaceTextureSize.getHeight(), bestSurfaceTextureSize.getWidth(),
				profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate);


		return bestProfile;
	}

	/**
	 * Returns the largest size by area as a picture item keyed 2001, labelled with its width and
	 * height. Equal areas keep the earlier size. outputSizes must hold at least one entry.
	 */
	public static CameraPictureQualityItem GetBetaPictureSizeCamera2API(Size[] outputSizes) {
		Size bestTextureSize = outputSizes[0];

		for (int i = 1; i < outputSizes.length; i++) {
			if (outputSizes[i].getWidth() * outputSizes[i].getHeight() > bestTextureSize.getWidth() * bestTextureSize.getHeight()) {
				bestTextureSize = outputSizes[i];
			}
		}

		CameraPictureQualityItem bestPictureItem;
		bestPictureItem = new CameraPictureQualityItem(2001, bestTextureSize.getHeight(), bestTextureSize.getWidth(),
				"Highest Beta(" + bestTextureSize.getWidth() + " x " + bestTextureSize.getHeight() + ")");

		return bestPictureItem;
	}

	/**
	 * Finds the largest recorder size whose height/width is within 0.1 of Ratio2/Ratio1, other
	 * than bestProfile's exact size. Example for 4:3 (0.75): 1920x1440 matches, while 1920x1080
	 * (0.5625) is 0.1875 away and is rejected. bestProfile must be non-null. Returns null when no
	 * size qualifies.
	 */
	public static CameraQualityItem GetBestVideoSizeCamera2APIForRatio(int camID, CameraCharacteristics characteristics, int Ratio1, int Ratio2, int nQuality, CameraQualityItem bestProfile) {

		// Ratio is compared as height / width
		double expectedRatio = (double)Ratio2/Ratio1;

		StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] outputSizes = configurationMap.getOutputSizes(MediaRecorder.class);
		if (outputSizes == null) {
			Log.e("BccTAG", "MediaRecorder.class is NULL");
			outputSizes = configurationMap.getOutputSizes(SurfaceTexture.class);
		}

		if (outputSizes == null)
		{
			return null;
		}

		Size bestSurfaceTextureSize = null;

		for (int i = 1; i < outputSizes.length; i++) {
			Log.e("BccTAG", "GetBestVideoSizeCamera2APIForRatio::Params:" + outputSizes[i].getWidth() + " h:" + outputSizes[i].getHeight());
		}

		CamcorderProfile profile = null;

		if (CamcorderProfile.hasProfile(camID, CamcorderProfile.QUALITY_HIGH)) {
			profile = CamcorderProfile.get(camID, CamcorderProfile.QUALITY_HIGH);
		}

		CameraQualityItem cameraQualityItem = null;
		for (int i = 0; i < outputSizes.length; i++) {
			if ((bestProfile.Height != outputSizes[i].getHeight()) || (bestProfile.Width != outputSizes[i].getWidth())) {
				double currentRatio = (double) outputSizes[i].getHeight() / outputSizes[i].getWidth();
				// The fixed 0.1 tolerance is absolute, so near ratios also pass. For 16:9
				// (0.5625), 800x480 at 0.6 is accepted but 720x480 at about 0.667 is not.
				if (Math.abs(currentRatio - expectedRatio) < 0.1) {
					if (bestSurfaceTextureSize == null) {
						bestSurfaceTextureSize = outputSizes[i];
					} else if (outputSizes[i].getWidth() * outputSizes[i].getHeight() > bestSurfaceTextureSize.getWidth() * bestSurfaceTextureSize.getHeight()) {
						bestSurfaceTextureSize = outputSizes[i];
					}
				}
			}
		}
		if (bestSurfaceTextureSize == null) {
			return cameraQualityItem;
		}

		// Rates come from QUALITY_HIGH if present, otherwise the same fixed 30 fps, 36000000,
		// 48000 and 96000 values used for the key-2001 entry.
		if (profile != null) {
			cameraQualityItem = new CameraQualityItem(nQuality, "Beta " + Ratio1 + ":" + Ratio2 + "(" + bestSurfaceTextureSize.getWidth() + "x" + bestSurfaceTextureSize.getHeight() + ")", bestSurfaceTextureSize.getHeight(), bestSurfaceTextureSize.getWidth(),
					profile.videoFrameRate, profile.videoBitRate, profile.audioSampleRate, profile.audioBitRate);
		} else {
			cameraQualityItem = new CameraQualityItem(nQuality, "Beta " + Ratio1 + ":" + Ratio2 + "(" + bestSurfaceTextureSize.getWidth() + "x" + bestSurfaceTextureSize.getHeight() + ")", bestSurfaceTextureSize.getHeight(), bestSurfaceTextureSize.getWidth(),
					30, 36000000, 48000, 96000);
		}

		return cameraQualityItem;
	}

	// mode 1 picks the widest field of view, mode 2 the narrowest
	public final int GetBestWideSelfieCamera(int mode, boolean IsFrontCamera)
	{
		// Reads the stored camera list, building it with ReloadCameraFirstTime(true) when nothing
		// deserializes. It then compares GetHFOV among cameras whose facing matches IsFrontCamera.
		// GetHFOV returns radians below pi, so the 99 seed in mode 2 lets any camera win the first
		// comparison.
		try {
			// Replaces the inherited preferences with the default ones for mContext before reading
			// the camera list.
			mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
			CameraItem[] cameraItems = (CameraItem[]) AndroidLogger.deserialize(mSharedPreferences.getString("CameraIdsListKey", ""));
			if (cameraItems == null) {
				ReloadCameraFirstTime(true);
				cameraItems = (CameraItem[]) AndroidLogger.deserialize(mSharedPreferences.getString("CameraIdsListKey", ""));
			}
			CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
			float BestHFOVDegrees;
			if (mode == 2) {
				BestHFOVDegrees = 99f;
			} else {
				BestHFOVDegrees = 0f;
			}
			// Returns 0 when no camera matches the requested facing, and also for a mode other
			// than 1 or 2, since the zero seed and the less-than test never pick a camera. A
			// result of 0 cannot be told apart from camera id 0.
			int bestCameraID = 0;
			for (int i = 0; i < cameraItems.length; i++)
			{
				int camerID = cameraItems[i].Key;
				CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(String.valueOf(camerID));
				boolean IsFront = characteristics.get(CameraCharacteristics.LENS_FACING) ==
						CameraCharacteristics.LENS_FACING_FRONT;
				if (IsFront == IsFrontCamera)
				{
					float currentHFOV = BVRCamera2APIManager.GetHFOV(characteristics);
					// Strict comparison keeps the earlier camera when two report the same field of
					// view.
					if (mode == 1 ? currentHFOV > BestHFOVDegrees : currentHFOV < BestHFOVDegrees) {
						bestCameraID = camerID;
						BestHFOVDegrees = currentHFOV;
					}
				}
			}

			return bestCameraID;
		} catch (Exception e) {
			Log.e("BccTAG", e.toString());
		}
		return 0;
	}

	/**
	 * Writes afMode into the builder only when the camera lists that mode and the builder does not
	 * already hold it. Unsupported modes leave the builder unchanged. Characteristics are loaded
	 * for strCameraID when the field is null.
	 */
	@Override
	public void ChooseFocusMode(CaptureRequest.Builder mPreviewRequestBuilder, int afMode)
	{
		try
		{
			if (characteristicsCamera2 == null) {
				CameraManager cameraManager = (CameraManager) mContext.getSystemService(Context.CAMERA_SERVICE);
				characteristicsCamera2 = cameraManager.getCameraCharacteristics(strCameraID);
			}
			int[] afModes = characteristicsCamera2.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			for (int mode : afModes) {
				if (mode == afMode) {
					Integer iCurrentAFMode = mPreviewRequestBuilder.get(CaptureRequest.CONTROL_AF_MODE);
					if ((iCurrentAFMode == null) || (iCurrentAFMode != afMode)) {
						mPreviewRequestBuilder.set(
								CaptureRequest.CONTROL_AF_MODE,
								afMode);
					}
					break;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("BccTAG", e.toString());
		}
	}

	/**
	 * Default focus for video: continuous video, then auto, then continuous picture, else "0"
	 * (off). The result is a decimal string matching the keys from
	 * GetCamera2APISupportedAutoFocus. Null is returned only when reading the characteristics
	 * throws.
	 */
	public static String GetDeafultAutofocusValue(CameraCharacteristics characteristics)
	{
		try
		{
			int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			if (afModes == null) {
				return "0";
			}

			if (ArrayContains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO, afModes))
			{
				return String.valueOf(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
			}

			if (ArrayContains(CaptureRequest.CONTROL_AF_MODE_AUTO, afModes))
			{
				return String.valueOf(CaptureRequest.CONTROL_AF_MODE_AUTO);
			}

			if (ArrayContains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, afModes))
			{
				return String.valueOf(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			}

			return "0";
		}
		catch (Exception e)
		{
			Log.e("BccTAG", e.toString());
		}

		return null;
	}

	/**
	 * Default focus for still capture: the same candidates as GetDeafultAutofocusValue but with
	 * continuous picture tried first and continuous video last.
	 */
	public static String GetDeafultAutofocusValueForSnapShotting(CameraCharacteristics characteristics)
	{
		try
		{
			int[] afModes = characteristics.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
			if (afModes == null) {
				return "0";
			}

			if (ArrayContains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE, afModes))
			{
				return String.valueOf(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
			}

			if (ArrayContains(CaptureRequest.CONTROL_AF_MODE_AUTO, afModes))
			{
				return String.valueOf(CaptureRequest.CONTROL_AF_MODE_AUTO);
			}

			if (ArrayContains(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO, afModes))
			{
				return String.valueOf(CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO);
			}

			return "0";
		}
		catch (Exception e)
		{
			Log.e("BccTAG", e.toString());
		}

		return null;
	}

	/**
	 * Linear search for an exact value; anArray must be non-null.
	 */
	public static boolean ArrayContains(int number, int[] anArray)
	{
		for(int i = 0; i < anArray.length; i++) {

			if(anArray[i] == number)
				return true;}

		return false;
	}

	/** Whether the camera offers manual sensor control (exposure time and ISO). */
	public static boolean CheckIfManualAvailable(CameraCharacteristics characteristics)
	{
		// Returns true as soon as the capability list contains MANUAL_SENSOR; any other capability
		// is skipped. A missing capability list throws and ends in false.
		try
		{
			for (int i=0;i<characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES).length;i++)
			{
				switch (characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)[i])
				{
					case CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_BACKWARD_COMPATIBLE:
						break;
					case CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_POST_PROCESSING:
						break;
					case CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_MANUAL_SENSOR:
						return true;
					default:
						int x = characteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES)[i];
						break;
				}
			}
		}
		catch (Exception e)
		{
			Log.e("BccTAG", e.toString());
		}
		return false;
	}

	/**
	 * Returns the first JPEG_R output size in the map's order, copied into a new Size. Null when
	 * the format has no sizes or the lookup fails.
	 */
	public static Size GetBestImageSizeCameraForJPEG_R(CameraCharacteristics characteristics)
	{
		try
		{
			StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
			Size[] outputSizes = configurationMap.getOutputSizes(ImageFormat.JPEG_R);

			if (outputSizes == null)
			{
				return null;
			}

			return new Size(outputSizes[0].getWidth(), outputSizes[0].getHeight());
		}
		catch (Exception e)
		{
			Log.e("BccTAG", e.toString());
		}
		return null;
	}

	/**
	 * Same exact width-and-height match as SearchSize; outputSizes must be non-null.
	 */
	public static boolean SearchStaticSize(int nWidth, int nHeight, Size[] outputSizes)
	{
		int i =0;

		for (i =0; i<outputSizes.length; i++)
		{
			if ((outputSizes[i].getWidth() == nWidth) && (outputSizes[i].getHeight() == nHeight))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * True when some entry matches both dimensions exactly. An empty array gives false, and a null
	 * array throws.
	 */
	public static boolean SearchSize(int nWidth, int nHeight, Size[] outputSizes)
	{
		int i =0;

		for (i =0; i<outputSizes.length; i++)
		{
			if ((outputSizes[i].getWidth() == nWidth) && (outputSizes[i].getHeight() == nHeight))
			{
				return true;
			}
		}

		return false;
	}

	/**
	 * Chooses a motion-detection capture size for the image format passed as Quality. Picture mode
	 * tries 1280x720, 1920x1080 and 640x480 first. Then, for both modes, the order is 640x480,
	 * 720x480, 800x600, 1280x720, 1920x1080, and finally the first listed size. Example: picture
	 * mode with only 800x600 and 4000x3000 listed returns 800x600.
	 */
	public static Size GetBestImageSizeCameraForMotion(CameraCharacteristics characteristics, int Quality, boolean Picture)
	{
		StreamConfigurationMap configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
		Size[] outputSizes = configurationMap.getOutputSizes(Quality);

		// When the map lists no sizes for the format, 640x480 is returned without checking that
		// the camera supports it.
		if (outputSizes == null)
		{
			return new Size(640,480);
		}

		if (Picture)
		{
			if (SearchSize(1280,720, outputSizes))
			{
				return new Size (1280,720);
			}

			if (SearchSize(1920,1080, outputSizes))
			{
				return new Size (1920,1080);
			}

			if (SearchSize(640,480, outputSizes))
			{
				return new Size (640,480);
			}
		}

		if (SearchSize(640,480, outputSizes))
		{
			return new Size (640,480);
		}


		if (SearchSize(720,480, outputSizes))
		{
			return new Size (720,480);
		}


		if (SearchSize(800,600, outputSizes))
		{
			return new Size (800,600);
		}

		if (SearchSize(1280,720, outputSizes))
		{
			return new Size (1280,720);
		}

		if (SearchSize(1920,1080, outputSizes))
		{
			return new Size (1920,1080);
		}

		// None of the preferred sizes exist, so the first size in the map's order is used; the
		// array is non-empty here only if the map never returns an empty one.
		return new Size(outputSizes[0].getWidth(), outputSizes[0].getHeight());
	}

}
