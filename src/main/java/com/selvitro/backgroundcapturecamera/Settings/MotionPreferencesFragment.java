/*
 * Backs the motion-detection settings screen: it inflates the motion preference XML, reads the
 * default SharedPreferences and writes a summary onto each switch and list, locking two options
 * when neither premium flag is stored. onCreatePreferences must run before updateSummary, because
 * updateSummary looks up preferences from the inflated screen and reads mSharedPreferences.
 * Between onResume and onPause the fragment listens for preference changes. A change either
 * previews the chosen alert sound or validates the typed sensitivity number into an int key, and
 * every change then redraws all summaries. The boolean guard field stops the handler and
 * updateSummary from running again while a change is being handled.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SeekBarPreference;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.R;

import me.drakeet.support.toast.ToastCompat;

public final class MotionPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Assigned 0 once in the static initializer and final, so it cannot change afterwards.
     */
    public static final int clinitFlag;
    /**
     * Set in onAttach, filled from getContext in onCreatePreferences if still null, and cleared in
     * onDetach; toastMe and the sound preview read it, so they rely on the fragment being
     * attached.
     */
    public Context mContext;
    /**
     * Assigned only in onCreatePreferences; updateSummary and the sensitivity write read it, so
     * neither may run before that method.
     */
    public SharedPreferences mSharedPreferences;

    /**
     * Re-entry guard: true only while onSharedPreferenceChanged handles a key; both that handler
     * and updateSummary return at once while it is set, so preference writes made during handling
     * do not start a second pass.
     */
    public boolean IsReferenceChangedUpdating;

    static {
        clinitFlag = 0;
    }

    /**
     * Starts with the guard cleared so the first updateSummary call from onCreatePreferences does
     * its work.
     */
    public MotionPreferencesFragment() {
        IsReferenceChangedUpdating = false;
    }

    /**
     * Shows the allowed-range message for the sensitivity number and logs it; does nothing if the
     * activity is finishing, and any exception (including a null activity after detach) ends in
     * the catch, so a failed toast never escapes into the change handler.
     */
    public final void toastMe() {
        try {
            if (getActivity().isFinishing())
                return;
            // Android 7.1 can throw BadTokenException for toasts, so use ToastCompat there
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                ToastCompat tCompact = ToastCompat.makeText(mContext, "Value must be between 0 and 30,000", Toast.LENGTH_SHORT);
                // If the toast cannot be shown because of a bad window token, the listener only
                // logs instead of crashing.
                tCompact.setBadTokenListener(toast -> Log.e("BVRUltimateTAG", "Value must be between 0 and 30,000"));
                tCompact.show();
            } else {
                Toast.makeText(mContext, "Value must be between 0 and 30,000", Toast.LENGTH_SHORT).show();
            }
            Log.e("BVRUltimateTAG", "Value must be between 0 and 30,000");
        } catch (Exception ignored){
            ignored.toString();
        }
    }


    /**
     * Redraws every summary from stored state. Switches pick one of two texts from the stored
     * boolean, using the same default the XML is expected to use; lists show their current entry
     * label. Each findPreference result is dereferenced unchecked, so every key used here must
     * exist in the inflated XML or this throws.
     */
    public final void updateSummary() {

        if(this.IsReferenceChangedUpdating){
            return;
        }


        Preference chkmotionrecordvideo = (SwitchPreferenceCompat) findPreference("chkmotionrecordvideo");
        chkmotionrecordvideo.setSummary(mSharedPreferences.getBoolean("chkmotionrecordvideo", false) ? getString(R.string.settings_motion_record_video_on_motion) : getString(R.string.general_disabled_text));
        // Premium if either stored flag is true; when false, the record-video switch is disabled,
        // unchecked and given the premium notice, overriding the summary just set, and the same
        // flag later locks the OpenCV detection-mode list.
        boolean isPremium = mSharedPreferences.getBoolean("Is_ExPrime", false) || mSharedPreferences.getBoolean("Is_ExSUB", false);
        if (!isPremium) {
            chkmotionrecordvideo.setEnabled(false);
            ((SwitchPreferenceCompat) chkmotionrecordvideo).setChecked(false);
            chkmotionrecordvideo.setSummary(getString(R.string.available_on_premium_title));
        }


        Preference chkmotiondrawOnMotion = (SwitchPreferenceCompat) findPreference("chkmotiondrawOnMotion");
        chkmotiondrawOnMotion.setSummary(mSharedPreferences.getBoolean("chkmotiondrawOnMotion", true) ? getString(R.string.setting_motion_draw_on_overlay) : getString(R.string.general_disabled_text));

        Preference chkmotiondrawonimage = (SwitchPreferenceCompat) findPreference("chkmotiondrawonimage");
        chkmotiondrawonimage.setSummary(mSharedPreferences.getBoolean("chkmotiondrawonimage", false) ? "Draw motion outlines on saved images" : "Save Original Images");


        Preference chkmotionimagecapture = (SwitchPreferenceCompat) findPreference("chkmotionimagecapture");
        chkmotionimagecapture.setSummary(mSharedPreferences.getBoolean("chkmotionimagecapture", true) ? getString(R.string.settings_motion_capture_images2) : getString(R.string.general_disabled_text));

        Preference chkmotionwhilevideorecording = (SwitchPreferenceCompat) findPreference("chkmotionwhilevideorecording");
        chkmotionwhilevideorecording.setSummary(mSharedPreferences.getBoolean("chkmotionwhilevideorecording", false) ? "Detect motion while video being recorded" : "Stop recording only when maximum recording time reached");


        Preference chkmotionimageburst = (SwitchPreferenceCompat) findPreference("chkmotionimageburst");
        // Fixed text: this summary does not depend on the stored burst value.
        chkmotionimageburst.setSummary("Burst from the setting:image" + "");


        Preference chkmotionvibrate = (SwitchPreferenceCompat) findPreference("chkmotionvibrate");
        chkmotionvibrate.setSummary(mSharedPreferences.getBoolean("chkmotionvibrate", false) ? getString(R.string.pref_motion_vibrate) : getString(R.string.general_disabled_text));


        Preference chkmotionsaveimagebeforerecording = (SwitchPreferenceCompat) findPreference("chkmotionsaveimagebeforerecording");
        // The stored boolean picks the string resource id before a single getString call.
        chkmotionsaveimagebeforerecording.setSummary(getString(mSharedPreferences.getBoolean("chkmotionsaveimagebeforerecording", false) ? R.string.pref_motion_saveimagebeforerecording : R.string.pref_motion_donotsaveimage));


        Preference chkmotionbypassacc = (SwitchPreferenceCompat) findPreference("chkmotionbypassacc");
        String chkmotionbypassaccSummerize = mSharedPreferences.getBoolean("chkmotionbypassacc", false) ? "Bypass device movement" : getString(R.string.general_disabled_text);
        chkmotionbypassacc.setSummary(chkmotionbypassaccSummerize);


        Preference chkmotionProximity = (SwitchPreferenceCompat) findPreference("chkmotionProximity");
        String chkmotionProximitySummerize = mSharedPreferences.getBoolean("chkmotionProximity", false) ? "Active" : getString(R.string.general_disabled_text);
        chkmotionProximity.setSummary(chkmotionProximitySummerize);


        Preference chkmotionusetheoldsystem = (SwitchPreferenceCompat) findPreference("chkmotionusetheoldsystem");
        chkmotionusetheoldsystem.setSummary(mSharedPreferences.getBoolean("chkmotionusetheoldsystem", true) ? "Stable video recording. starts 0.5 seconds after detection" : "default: fast video recording");


        // getEntry returns the label paired with the stored value, or null when the stored value
        // matches no entry (for example nothing stored and no default), which gives an empty
        // summary here.
        ListPreference listPref = findPreference("listProximity");
        CharSequence entry = listPref.getEntry();
        if (entry != null) {
            listPref.setSummary(entry);
        } else {
            listPref.setSummary("");
        }


        Preference chkmotionmaxresolutionimage = (SwitchPreferenceCompat) findPreference("chkmotionmaxresolutionimage");
        String chkmotionmaxresolutionimageSum = getString(mSharedPreferences.getBoolean("chkmotionmaxresolutionimage", false) ? R.string.settings_motion_slow_detection : R.string.settings_motion_low_resolution);
        chkmotionmaxresolutionimage.setSummary(chkmotionmaxresolutionimageSum);

        ListPreference movtim_listPref = findPreference("settings_motion_time_before_starting");
        movtim_listPref.setVisible(true);
        CharSequence movtim_listPrefentry = movtim_listPref.getEntry();
        if (movtim_listPrefentry != null) {
            movtim_listPref.setSummary(movtim_listPrefentry);
        } else {
            movtim_listPref.setSummary("");
        }

        ListPreference settings_motion_algorithm = findPreference("settings_motion_algorithm");
        final CharSequence settings_motion_algorithmEntry = settings_motion_algorithm.getEntry();
        if (settings_motion_algorithmEntry != null) {
            settings_motion_algorithm.setSummary(settings_motion_algorithmEntry);
        } else {
            settings_motion_algorithm.setSummary("");
        }

        ListPreference settings_motionsensetive = findPreference("settings_motionsensetive");
        final CharSequence settings_motionsensetiveEntry = settings_motionsensetive.getEntry();
        if (settings_motionsensetiveEntry != null) {
            settings_motionsensetive.setSummary(settings_motionsensetiveEntry);
        } else {
            settings_motionsensetive.setSummary("");
        }


        ListPreference settings_alertsounds = findPreference("settings_alertsounds");
        final CharSequence settings_alertsoundsEntry = settings_alertsounds.getEntry();
        if (settings_alertsoundsEntry != null) {
            settings_alertsounds.setSummary(settings_alertsoundsEntry);
        } else {
            settings_alertsounds.setSummary("");
        }

        ListPreference settings_connectedobjects = findPreference("settings_connectedobjects");
        final CharSequence settings_connectedobjectsEntry = settings_connectedobjects.getEntry();
        if (settings_connectedobjectsEntry != null) {
            settings_connectedobjects.setSummary(settings_connectedobjectsEntry);
        } else {
            settings_connectedobjects.setSummary("");
        }

        ListPreference settings_motion_fastrecovery = findPreference("settings_motion_fastrecovery");
        final CharSequence settings_motion_fastrecovery_entry = settings_motion_fastrecovery.getEntry();
        if (settings_motion_fastrecovery_entry != null) {
            settings_motion_fastrecovery.setSummary(settings_motion_fastrecovery_entry);
        } else {
            settings_motion_fastrecovery.setSummary("");
        }


        // region  ------Summaries---------

        ListPreference listprefSplittime = findPreference("listMotionprefSplittime");
        // Unlike the guarded blocks above, the entry is passed to setSummary directly, with no
        // empty-string fallback.
        listprefSplittime.setSummary(listprefSplittime.getEntry());

        ListPreference listMotionPixelThreashold = findPreference("listMotionPixelThreashold");
        CharSequence listMotionPixelThreashold_Sum = listMotionPixelThreashold.getEntry();
        if (listMotionPixelThreashold_Sum != null) {
            listMotionPixelThreashold.setSummary(listMotionPixelThreashold_Sum);
        } else {
            listMotionPixelThreashold.setSummary("");
        }


        ListPreference listMotionTimeout = findPreference("listMotionTimeout");
        CharSequence listMotionTimeoutEntry = listMotionTimeout.getEntry();
        if (listMotionTimeoutEntry != null) {
            listMotionTimeout.setSummary(listMotionTimeoutEntry);
        } else {
            listMotionTimeout.setSummary("");
        }


        ListPreference listprefMaxtime = findPreference("listMotionprefMaxtime");
        listprefMaxtime.setSummary(listprefMaxtime.getEntry());

        ListPreference listMotioncamera2stopafterlastmotion = findPreference("listMotioncamera2stopafterlastmotion");
        // The entry label gets a suffix, e.g. an entry "5 seconds" shows "5 seconds without
        // motion".
        listMotioncamera2stopafterlastmotion.setSummary(listMotioncamera2stopafterlastmotion.getEntry() + " without motion");

        Preference chk360detectionenabled = (SwitchPreferenceCompat) findPreference("chk360detectionenabled");
        chk360detectionenabled.setSummary(mSharedPreferences.getBoolean("chk360detectionenabled", false) ? "Enabled" : "Disabled");

        ListPreference listprefSwitchCameratime = findPreference("listprefSwitchCameratime");
        listprefSwitchCameratime.setSummary(listprefSwitchCameratime.getEntry());


        ListPreference settings_audio_sensor_threshold = findPreference("settings_audio_sensor_threshold");
        settings_audio_sensor_threshold.setVisible(true);
        final CharSequence settings_audio_sensor_threshold_entry = settings_audio_sensor_threshold.getEntry();
        if (settings_audio_sensor_threshold_entry != null) {
            settings_audio_sensor_threshold.setSummary(settings_audio_sensor_threshold_entry);
        } else {
            settings_audio_sensor_threshold.setSummary("");
        }


        Preference chkaudiodetectionenabled = (SwitchPreferenceCompat) findPreference("chkaudiodetectionenabled");
        chkaudiodetectionenabled.setSummary(mSharedPreferences.getBoolean("chkaudiodetectionenabled", false) ? "Enabled(only images)" : "Disabled");


        Preference chkopencvenabled = (SwitchPreferenceCompat) findPreference("chkopencvenabled");
        chkopencvenabled.setSummary(mSharedPreferences.getBoolean("chkopencvenabled", false) ? "Enabled" : "Disabled");


        ListPreference listOpenCVDetectionMode = findPreference("listOpenCVDetectionMode");
        CharSequence listOpenCVDetectionModeEntry = listOpenCVDetectionMode.getEntry();
        if (listOpenCVDetectionModeEntry != null) {
            listOpenCVDetectionMode.setSummary(listOpenCVDetectionModeEntry);
        } else {
            listOpenCVDetectionMode.setSummary("");
        }
        // Runs after the entry summary so the premium notice replaces it for non-premium users.
        if (!isPremium) {
            listOpenCVDetectionMode.setEnabled(false);
            listOpenCVDetectionMode.setSummary(getString(R.string.available_on_premium_title));
        }


        ListPreference listOpenCVSnapshotTimeout = findPreference("listOpenCVSnapshotTimeout");
        listOpenCVSnapshotTimeout.setSummary(listOpenCVSnapshotTimeout.getEntry());

        ListPreference listOpenCVfaceDetectionfaceSize = findPreference("listOpenCVfaceDetectionfaceSize");
        listOpenCVfaceDetectionfaceSize.setSummary(listOpenCVfaceDetectionfaceSize.getEntry());

        ListPreference listOpenCVLineWidth = findPreference("listOpenCVLineWidth");
        listOpenCVLineWidth.setSummary(listOpenCVLineWidth.getEntry());

        ListPreference listOpenCVdetectionTimeout = findPreference("listOpenCVdetectionTimeout");
        listOpenCVdetectionTimeout.setSummary(listOpenCVdetectionTimeout.getEntry());

        ListPreference listOpenCVAlgorithm = findPreference("listOpenCVAlgorithm");
        listOpenCVAlgorithm.setSummary(listOpenCVAlgorithm.getEntry());


        ListPreference listOpenCVDialationRep = findPreference("listOpenCVDialationRep");
        listOpenCVDialationRep.setSummary(listOpenCVDialationRep.getEntry());


        ListPreference listOpenCVGaussianBlurSize = findPreference("listOpenCVGaussianBlurSize");
        listOpenCVGaussianBlurSize.setSummary(listOpenCVGaussianBlurSize.getEntry());


        Preference chkopencvdonotflipoverlay = (SwitchPreferenceCompat) findPreference("chkopencvdonotflipoverlay");
        // Defaults to true, so an unset key shows "Normal".
        boolean chkopencvdonotflipoverlayResult = mSharedPreferences.getBoolean("chkopencvdonotflipoverlay", true);
        if (chkopencvdonotflipoverlayResult) {
            chkopencvdonotflipoverlay.setSummary("Normal");
        } else {
            chkopencvdonotflipoverlay.setSummary("Flip overlay(Fire HD)");
        }
        // endregion

        Preference edittextPref = (SeekBarPreference) findPreference("settings_motionSensetivity");
        // The slider is set from the int key, falling back to 15000 when nothing is stored; this
        // is where a value accepted from the sensitivity text field reaches the slider.
        int sensetivity = this.mSharedPreferences.getInt("settings_motionSensetivity", 15000);
        ((SeekBarPreference) edittextPref).setValue(sensetivity);


        // No switch cast here; only the summary is set, from the stored boolean.
        Preference chkequalizehist = findPreference("chkequalizeHist");
        boolean isEnabledCHKEQ = mSharedPreferences.getBoolean("chkequalizeHist", false);
        chkequalizehist.setSummary(isEnabledCHKEQ ? "Enabled" : "Disabled");

    }


    @Override
    public final void onAttach(Context context) {
        // The context is kept before preferences are created so onCreatePreferences can use it.
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflation must come first: updateSummary finds every preference by key in this screen.
        setPreferencesFromResource(R.xml.settings_motion, rootKey);
        if(mContext==null) {
            mContext = getContext();
        }
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        this.updateSummary();
    }

    @Override
    public final void onDetach() {
        // Clearing the context means later toasts or sound previews cannot hold on to a detached
        // activity's context.
        super.onDetach();
        mContext = null;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Unregistering here balances the registration in onResume, so changes made while the
        // screen is paused do not reach the handler.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The listener is active only while resumed.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if(this.IsReferenceChangedUpdating) {
            return;
        }
        this.IsReferenceChangedUpdating = true;
        if (key.toString().equals("settings_alertsounds")) {
            ListPreference listPref = findPreference("settings_alertsounds");
            listPref.getEntry();
            // The stored list value is used as a raw resource name in this app's package; the
            // value "none" plays nothing.
            String value = listPref.getValue();

            // Any failure, including a null player from MediaPlayer.create when no raw resource
            // has that name, is logged by the catch instead of crashing.
            try {
                // Play the chosen alert sound as a preview
                if (!value.equals("none")) {
                    int resID = getResources().getIdentifier(value, "raw", mContext.getPackageName());
                    MediaPlayer mediaPlayer = MediaPlayer.create(getContext(), resID);
                    // The player is only referenced by this listener, which releases it once
                    // playback finishes.
                    mediaPlayer.setOnCompletionListener(mp -> mp.release());
                    mediaPlayer.start();
                }
            } catch (Exception e) {
                Log.e("BVRUltimateTAG", e.toString());
            }

        } else if (key.equals("sensetivity_number")) {
            Preference pref = findPreference(key);
            if (pref instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) pref;
                // getText() is the text the EditTextPreference just saved under sensetivity_number.
                if (editTextPref.getText().trim().length() > 0) {
                    try {
                        int sensetivity = Integer.parseInt(editTextPref.getText());
                        // Accepted range is 1 to 30000 inclusive: "30000" is stored, while "0" or
                        // "30001" shows the toast; non-numeric text such as "abc" throws
                        // NumberFormatException, which is logged and also shows the toast.
                        if (sensetivity > 0 && sensetivity < 30001) {
                            // commit writes at once, so updateSummary below reads the new int; the
                            // listener call fired by this write arrives while the guard is set and
                            // returns at once.
                            mSharedPreferences.edit().putInt("settings_motionSensetivity", sensetivity).commit();
                        } else {
                            toastMe();
                        }
                    } catch(Exception ex){
                        Log.e("BVRUltimateTAG", ex.toString());
                        toastMe();
                    }
                } else {
                    // Blank text stores nothing; it only clears the summary of the text field.
                    editTextPref.setSummary("");
                }
            }
        }

        // The guard must be cleared before this call, since updateSummary returns without doing
        // anything while it is set.
        this.IsReferenceChangedUpdating = false;
        this.updateSummary();

    }

}
