/*
 * Runs the camera settings screen, whose values live in the default SharedPreferences and are kept
 * in step with a camera manager chosen between a Camera1 and a Camera2 implementation. Init builds
 * the manager, fills both autofocus lists from it, applies a pending InitProfile to
 * listprefResolutions and refreshes the summaries. The fragment listens for preference changes
 * only between onResume and onPause. Toggling the API switch rebuilds the manager unless
 * MainService is running, autofocus choices are copied into per-camera keys, and enabling preview
 * may request overlay permission, whose result returns through onActivityResult.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.Camera.BVRCamera1APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCamera2APIManager;
import com.selvitro.backgroundcapturecamera.Camera.BVRCameraManager;
import com.selvitro.backgroundcapturecamera.Camera.CameraAutofocusItem;
import com.selvitro.backgroundcapturecamera.MainService;
import com.selvitro.backgroundcapturecamera.R;

public final class CameraPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
  /**
   * Request code that links the overlay permission screen started in onSharedPreferenceChanged to
   * its result in onActivityResult.
   */
  private static  final   int                     MyPermissionRequestSystemAlert           = 341;
  /**
   * Created lazily by CheckAndInitBVRCamera and rebuilt when chkcamera2 changes; later methods use
   * it without null checks, so Init must run first.
   */
  public                  BVRCameraManager         mgr                                     = null;
  public          SharedPreferences               mSharedPreferences;
  /**
   * Set while onSharedPreferenceChanged writes preferences itself, so any UpdateSummary call made
   * meanwhile, such as one from a callback caused by those writes, returns at once.
   */
  public          boolean                         IsReferenceChangedUpdating               = false;
  /**
   * Copied from the stored IsLegacy flag in Init; when true, UpdateSummary hides the Camera2
   * switch.
   */
  public                   Boolean               IsLegacy         = false;
  /**
   * Checks and init BVR camera
   */
  public final void CheckAndInitBVRCamera()
  {
    // Builds a manager only when none exists, so switching API requires nulling mgr first. Camera2
    // is chosen only if chkcamera2 is true and IsLegacy is false; for example chkcamera2=true with
    // IsLegacy=true still yields the Camera1 manager.
    if (mgr == null)
    {
      boolean isLeg = mSharedPreferences.getBoolean("IsLegacy", false);
      if (mSharedPreferences.getBoolean("chkcamera2", false) && !isLeg)
      {
        mgr = new BVRCamera2APIManager(mContext);
      }
      else
      {
        mgr = new BVRCamera1APIManager(mContext);
      }
    }
  }


  /**
   * Set in onAttach and cleared in onDetach; Init falls back to getContext() when it is null.
   */
  public Context mContext;

  /**
   * Initiates items and re initiates the preferences
   */
  public final void Init()
  {
    if (mContext == null)
    {
      mContext = getContext();
    }
    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

    CheckAndInitBVRCamera();
    mgr.ReloadCameraFirstTime(false);

    setListPreferenceAutofocus();
    setListPreferenceAutofocusSnapshot();


    // One-shot hand-off: a non-"0" InitProfile is moved into listprefResolutions and reset to "0",
    // so it applies once; for example InitProfile "3" leaves listprefResolutions "3" and
    // InitProfile "0".
    if (mSharedPreferences.contains("InitProfile"))
    {
      String prof = (mSharedPreferences.getString("InitProfile", "0"));
      if (!prof.equals("0"))
      {
        SharedPreferences.Editor edt = mSharedPreferences.edit();
        edt.putString("InitProfile", "0");
        edt.putString("listprefResolutions", prof);
        edt.commit();
      }
    }

    int profileSelected;
    String p = mSharedPreferences.getString("listprefResolutions", "5");
    // A stored value that is not an integer falls back to profile 5, the same as the default.
    try
    {
      profileSelected = Integer.parseInt(p);
    }
    catch (Exception ex)
    {
      String err = ex.toString();
      profileSelected = 5;
    }

    // The manager already exists at this point, so this call does not replace it.
    CheckAndInitBVRCamera();
    mgr.GetProfileByID(profileSelected, 0);
    IsLegacy = mSharedPreferences.getBoolean("IsLegacy", false);

    // UpdateSummary, called at the end of Init, rewrites this summary with its own text.
    SwitchPreferenceCompat camera1ApiPreference;
    camera1ApiPreference = findPreference("chkPreview");
      camera1ApiPreference.setVisible(true);
    camera1ApiPreference.setSummary(mSharedPreferences.getBoolean("chkPreview", false) ? getResources().getString(R.string.preview_on_screen_enabled_text) : getResources()
      .getString(R.string.general_disabled_text));

    ListPreference listPreference = findPreference("listprefOrientation");
    listPreference.setVisible(true);
    CharSequence s = listPreference.getEntry();
    if (s != null)
    {
      listPreference.setSummary(s);
    }

    UpdateSummary();
  }


  /**
   * Refreshes the values and summaries of the camera preferences
   */
  public final void UpdateSummary()
  {
    // Skips all refreshing while the change listener is writing preferences.
    if (IsReferenceChangedUpdating)
    {
      return;
    }
    SwitchPreferenceCompat camera2ApiPreference = findPreference("chkcamera2");
    boolean isCamera2Api = mSharedPreferences.getBoolean("chkcamera2", false);
    // Legacy devices cannot use Camera2, so the switch is forced off and hidden instead of given a
    // summary.
    if (IsLegacy)
    {
      camera2ApiPreference.setChecked(false);
      camera2ApiPreference.setVisible(false);
    }
    else
    {
      if (isCamera2Api)
      {
        camera2ApiPreference.setSummary(getResources().getString(R.string.camera2api_enabled_text));
      }
      else
      {
        camera2ApiPreference.setSummary(getResources().getString(R.string.camera1api_enabled_text));
      }
    }
    ListPreference listPreference = findPreference("listprefAutoFocusMode");

    // The autofocus choice is stored per camera and API key; a missing entry is seeded with
    // continuous-video and committed so later reads find it. If the value is not among the entry
    // values loaded into the list, getEntry returns null and the summary is blanked.
    String key = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusListKey");
    boolean contains = mSharedPreferences.contains(key);
    String selected;
    if (contains)
    {
      selected = mSharedPreferences.getString(key, "continuous-video");
    }
    else
    {
      selected = "continuous-video";
      mSharedPreferences.edit().putString(key, selected).commit();
    }
    listPreference.setValue(selected);
    CharSequence s = listPreference.getEntry();
    if (s != null)
    {
      listPreference.setSummary(s);
    }
    else
    {
      listPreference.setSummary("");
    }

    ListPreference listPreference2 = findPreference("listprefAutoFocusModeSnapshot");

    // Same scheme for the still-image autofocus list, seeded with continuous-picture.
    String key2 = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusImagesListKey");
    boolean contains2 = mSharedPreferences.contains(key2);
    String selected2;
    if (contains2)
    {
      selected2 = mSharedPreferences.getString(key2, "continuous-picture");
    }
    else
    {
      selected2 = "continuous-picture";
      mSharedPreferences.edit().putString(key2, selected2).commit();
    }
    listPreference2.setValue(selected2);
    CharSequence s2 = listPreference2.getEntry();
    if (s2 != null)
    {
      listPreference2.setSummary(s2);
    }
    else
    {
      listPreference2.setSummary("");
    }

    SwitchPreferenceCompat camera1ApiPreference;
    camera1ApiPreference = findPreference("chkPreview");
      camera1ApiPreference.setVisible(true);
    camera1ApiPreference.setSummary(mSharedPreferences.getBoolean("chkPreview", false) ? "Preview on screen" : "Disabled");

    ListPreference listPreference3 = findPreference("listprefOrientation");
    listPreference3.setVisible(true);
    CharSequence s3 = listPreference3.getEntry();
    if (s3 != null)
    {
      listPreference3.setSummary(s3);
    }
  }

  @Override
  public void onActivityResult(final int requestCode,
                               final int resultCode,
                               final Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // On Android M and later the switch follows canDrawOverlays regardless of the result code, so
    // the actual permission state overrides a RESULT_OK check.
    if (requestCode == MyPermissionRequestSystemAlert)
    {
      if (resultCode == Activity.RESULT_OK)
      {
        SwitchPreferenceCompat cc = findPreference("chkPreview");
          cc.setChecked(true);
      }

      SwitchPreferenceCompat overlayApiPreference = findPreference("chkPreview");
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        if (Settings.canDrawOverlays(getContext()))
        {
          overlayApiPreference.setChecked(true);
        }
        else
        {
          overlayApiPreference.setChecked(false);
        }
      }

    }
  }

  @Override
  public void onAttach(final Context context)
  {
    super.onAttach(context);
    mContext = context;
  }

  @Override
  public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey)
  {
    // The screen must be inflated before Init, since Init looks up preferences by key.
    setPreferencesFromResource(R.xml.settings_camera, rootKey);
    Init();
  }

  @Override
  public void onDetach()
  {
    super.onDetach();
    mContext = null;
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Paired with the registration in onResume so no callbacks arrive while paused.
    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // Init runs again on every resume, reloading state that may have changed elsewhere, such as in
    // the overlay permission screen.
    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    Init();
  }

  @Override
  public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key)
  {
    if (key.toString().equals("chkcamera2"))
    {
      IsReferenceChangedUpdating = true;
      boolean isPrevCam2 = mgr.IsCamera2;
      boolean isFound = false;
      ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);

      // Looks for a running MainService; the API cannot be switched while it holds a manager.
      for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
      {

        if (MainService.class.getName().equals(service.service.getClassName()))
        {
          isFound = true;
          break;
        }

      }
      // While the service runs, the switch is put back to match the current manager and the method
      // returns before the final UpdateSummary; the guard flag stays set so callbacks from
      // setChecked skip refreshing.
      if (isFound)
      {
        String strError = getResources().getString(R.string.please_close_the_service);
        try
        {
          if (!getActivity().isFinishing())
          {
            Toast.makeText(getActivity().getApplicationContext(), strError, Toast.LENGTH_SHORT).show();
            Log.e("BVRUltimateTAG", strError);
          }
        }
        catch (Exception e)
        {
          String err = e.toString();
        }

        SwitchPreferenceCompat cc = findPreference("chkcamera2");
        if (mgr.IsCamera2)
        {
          cc.setChecked(true);
        }
        else
        {
          cc.setChecked(false);
        }

        IsReferenceChangedUpdating = false;
        return;
      }
      String selCam = mSharedPreferences.getString("listprefCamera", "0");
      // Nulling mgr makes CheckAndInitBVRCamera build a manager for the new API; the camera is
      // opened only to read its autofocus modes and is closed again.
      mgr = null;
      CheckAndInitBVRCamera();
      mgr.InitCamera();
      boolean isSuc = mgr.ReloadAutofocusForCamera();
      if (isSuc)
      {
        setListPreferenceAutofocus();
        setListPreferenceAutofocusSnapshot();
      }
      mgr.CloseCamera();

      IsReferenceChangedUpdating = false;
    }
    else if (key.equals("listprefAutoFocusMode"))
    {
      IsReferenceChangedUpdating = true;
      String selCam = mSharedPreferences.getString("listprefCamera", "0");
      ListPreference listPreference = findPreference("listprefAutoFocusMode");
      // Copies the chosen mode into the per-camera key so each camera and API keeps its own
      // setting; UpdateSummary reads it back from there.
      String key2 = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusListKey");
      mSharedPreferences.edit().putString(key2, listPreference.getValue()).commit();
      IsReferenceChangedUpdating = false;
    }
    else if (key.equals("listprefAutoFocusModeSnapshot"))
    {
      IsReferenceChangedUpdating = true;
      String selCam = mSharedPreferences.getString("listprefCamera", "0");
      ListPreference listPreference = findPreference("listprefAutoFocusModeSnapshot");
      String key2 = mgr.GetCurrentKeyForCameraAndAPI("SelectedCameraAutofocusImagesListKey");
      mSharedPreferences.edit().putString(key2, listPreference.getValue()).commit();
      IsReferenceChangedUpdating = false;
    }
    else if (key.equals("chkPreview"))
    {
      // The default of true is not reached since the key just changed; the check only acts when
      // preview was turned on.
      if (mSharedPreferences.getBoolean("chkPreview", true))
      {
        // Check if we can enable the overlay upon checking and if permission is given,
        // If not, ask the user to give the permission for Draw Over Other Apps
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
          if (!Settings.canDrawOverlays(getContext()))
          {
            // Opens the system overlay settings page for this app's package.
            final Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse(
              "package:" + getActivity().getPackageName()));
            try
            {
              startActivityForResult(intent, MyPermissionRequestSystemAlert);
            }
            catch (ActivityNotFoundException ex)
            {
              String err = ex.toString();
              ((SwitchPreferenceCompat) findPreference("chkPreview")).setChecked(false);
            }
          }
        }
      }
    }
    // Runs for every changed key, including ones not handled above.
    UpdateSummary();
  }

    /**
     * Sets list preference autofocus
     */
    public final boolean setListPreferenceAutofocus()
    {
    ListPreference listPref_autofocus = findPreference("listprefAutoFocusMode");
    // Uses the manager's cached modes, reloading once if none are cached; if still null the list
    // is left as is and false is returned. Entries and entry values come from the same array, so
    // display names and keys line up by position.
    CameraAutofocusItem[] autofocusItems = mgr.GetAutofocusForCurrent();
    if (autofocusItems == null)
    {
      mgr.ReloadAutofocusForCamera();
      autofocusItems = mgr.GetAutofocusForCurrent();
    }
    if (autofocusItems == null)
    {
      return false;
    }
    {
      listPref_autofocus.setEntries(BVRCameraManager.GetValuesFromAutoFocusList(autofocusItems));
    }

    {
      listPref_autofocus.setEntryValues(BVRCameraManager.GetKeysFromAutoFocusList(autofocusItems));
    }

    listPref_autofocus.setDefaultValue("1");
    return true;
  }

    /**
     * Sets list preference autofocus snapshot
     */
    public final void setListPreferenceAutofocusSnapshot()
    {
    ListPreference listPref_autofocus = findPreference("listprefAutoFocusModeSnapshot");
    // Same loading as setListPreferenceAutofocus, drawing on the same GetAutofocusForCurrent list
    // but reporting no result.
    CameraAutofocusItem[] autofocusItems = mgr.GetAutofocusForCurrent();
    if (autofocusItems == null)
    {
      mgr.ReloadAutofocusForCamera();
      autofocusItems = mgr.GetAutofocusForCurrent();
    }
    if (autofocusItems == null)
    {
      return;
    }
    {
      listPref_autofocus.setEntries(BVRCameraManager.GetValuesFromAutoFocusList(autofocusItems));
    }

    {
      listPref_autofocus.setEntryValues(BVRCameraManager.GetKeysFromAutoFocusList(autofocusItems));
    }

    listPref_autofocus.setDefaultValue("1");
  }

}
