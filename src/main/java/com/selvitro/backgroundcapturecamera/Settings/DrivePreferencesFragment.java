/*
 * Shows the Google Drive backup settings screen, signs the user in and out of Drive, and deletes
 * older Drive files on request. onCreatePreferences loads the settings_drive XML, decides premium
 * status, wires the login, logout and delete buttons, then calls updateSummary and
 * initGoogleDrive. initGoogleDrive rebuilds the Drive client from the last signed-in account and
 * sets accountName and mDriveServiceHelper, which updateSummary and the delete buttons both depend
 * on. The sign-in result comes back through onActivityResult, and each preference change while the
 * screen is resumed refreshes the summaries. MyAsyncTask lists and deletes files off the main
 * thread, then reports the count in a toast.
 */
package com.selvitro.backgroundcapturecamera.Settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.Constants;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.utils.DriveServiceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.List;

import me.drakeet.support.toast.ToastCompat;

/**
 * Each preference change reaches this fragment through onSharedPreferenceChanged, but only between
 * onResume and onPause.
 */
public final class DrivePreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set once in onCreatePreferences to AdsFree or Real; updateSummary enables the camera,
     * grid-number and video-backup options only for AdsFree or Test.
     */
    public Constants.AdsStatus mAdsStatus;
    /**
     * Built by initGoogleDrive just before account is read, so whenever account is non-null this
     * client is non-null too, which the logout handler relies on.
     */
    public GoogleSignInClient mGoogleSignInClient = null;
    /**
     * An empty or null value is what updateSummary treats as logged out; initGoogleDrive sets it
     * to the account email.
     */
    public String accountName = "";
    public GoogleSignInAccount account = null;
    /**
     * Created only when initGoogleDrive finds a signed-in account; the delete buttons do nothing
     * while it is null.
     */
    public DriveServiceHelper mDriveServiceHelper;
    /**
     * Default shared preferences, read by updateSummary for the switch summaries and by
     * MyAsyncTask for the delete interval.
     */
    public SharedPreferences mSharedPreferences;
    /**
     * Taken in onAttach and cleared in onDetach, so toasts, sign-in clients and sound lookups only
     * work while the fragment is attached.
     */
    public Context mContext;

    public DrivePreferencesFragment() throws GeneralSecurityException, IOException {
    }

    /**
     * Shows a short toast and logs the message, unless the activity is finishing; on API 25 it
     * uses ToastCompat with an empty bad-token listener so a window-token failure is dropped
     * rather than thrown, and any other exception, such as getActivity() being null after detach,
     * is caught and ignored.
     */
    public final void toastMe(final String message) {
        try {
            if (!getActivity().isFinishing()) {
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    final ToastCompat toastCompat;
                    toastCompat = ToastCompat.makeText(mContext, message, Toast.LENGTH_SHORT);
                    toastCompat.setBadTokenListener(toast -> {
                    });
                    toastCompat.show();
                } else {
                    Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                }
                Log.e("BccTAG", message);

            }
        } catch (Exception ex) {
            ex.toString();
        }
    }

    /**
     * Rewrites every summary on the screen from current values, so it can run after any change.
     * For list preferences getEntry is the display label of the stored value and is null when no
     * entry matches, which leaves the summary blank. Every key looked up here must exist in the
     * XML, since each findPreference result is used without a null check.
     */
    public final void updateSummary() {
        final ListPreference pref_drive_image_timeout = findPreference("settings_drive_image_timeout");
        pref_drive_image_timeout.setVisible(true);
        CharSequence timeoutOut = pref_drive_image_timeout.getEntry();
        if (timeoutOut != null) {
            pref_drive_image_timeout.setSummary(timeoutOut);
        } else {
            pref_drive_image_timeout.setSummary("");
        }
        final ListPreference pref_drive_icamera = findPreference("settings_drive_camera");
        // Camera and grid-number lists are usable only for AdsFree or Test; otherwise they are
        // disabled and the premium notice replaces their summary.
        if (mAdsStatus == Constants.AdsStatus.AdsFree || mAdsStatus == Constants.AdsStatus.Test) {
            pref_drive_icamera.setEnabled(true);
            timeoutOut = pref_drive_icamera.getEntry();
            if (timeoutOut != null) {
                pref_drive_icamera.setSummary(timeoutOut);
            } else {
                pref_drive_icamera.setSummary("");
            }

            final ListPreference pref_drive_grid_number = findPreference("settings_drive_grid_number");
            pref_drive_grid_number.setEnabled(true);
            timeoutOut = pref_drive_grid_number.getEntry();
            if (timeoutOut != null) {
                pref_drive_grid_number.setSummary(timeoutOut);
            } else {
                pref_drive_grid_number.setSummary("");
            }
        } else {
            pref_drive_icamera.setEnabled(false);
            pref_drive_icamera.setSummary(getString(R.string.available_on_premium_title));

            final ListPreference pref_drive_grid_number = findPreference("settings_drive_grid_number");
            pref_drive_grid_number.setEnabled(false);
            pref_drive_grid_number.setSummary(getString(R.string.available_on_premium_title));
        }

        // Unlike the others, a null entry here is passed straight to setSummary.
        final ListPreference pref_drive_upload_interval = findPreference("listDriveUploadInterval");
        pref_drive_upload_interval.setSummary(pref_drive_upload_interval.getEntry());

        final ListPreference pref_delete_interval = findPreference("settings_delete_interval");
        timeoutOut = pref_delete_interval.getEntry();
        if (timeoutOut != null) {
            pref_delete_interval.setSummary(timeoutOut);
        } else {
            pref_delete_interval.setSummary("");
        }

        final ListPreference pref_delete_action = findPreference("settings_delete_action");
        timeoutOut = pref_delete_action.getEntry();
        if (timeoutOut != null) {
            pref_delete_action.setSummary(timeoutOut);
        } else {
            pref_delete_action.setSummary("");
        }

        final ListPreference pref_delete_action_whattodelete = findPreference("settings_delete_action_whatToDelete");
        timeoutOut = pref_delete_action_whattodelete.getEntry();
        if (timeoutOut != null) {
            pref_delete_action_whattodelete.setSummary(timeoutOut);
        } else {
            pref_delete_action_whattodelete.setSummary("");
        }

        final ListPreference pref_drive_resize = findPreference("settings_drive_resize");
        pref_drive_resize.setVisible(true);
        timeoutOut = pref_drive_resize.getEntry();
        if (timeoutOut != null) {
            pref_drive_resize.setSummary(timeoutOut);
        } else {
            pref_drive_resize.setSummary("");
        }

        final SwitchPreferenceCompat backup_in_google_drive = findPreference("checkBoxBackupGoogleDriveImages");
        // Switch summaries read the stored booleans directly; the video-upload notification
        // defaults to true, the other switches to false.
        backup_in_google_drive.setSummary(mSharedPreferences.getBoolean("checkBoxBackupGoogleDriveImages", false) ? getResources().getString(R.string.general_enabled_text) : getResources().getString(R.string.general_disabled_text));

        final SwitchPreferenceCompat chkbox_drive_optimization = findPreference("checkBoxDriveRealTimeOptimization");
        chkbox_drive_optimization.setSummary(mSharedPreferences.getBoolean("checkBoxDriveRealTimeOptimization", false) ? getString(R.string.dirve_optimization_sum_enabled) : getString(R.string.dirve_optimization_sum_uploadall));

        final SwitchPreferenceCompat google_drive_only_wifi = findPreference("checkBoxBackupGoogleOnlyWifi");
        google_drive_only_wifi.setSummary(mSharedPreferences.getBoolean("checkBoxBackupGoogleOnlyWifi", false) ? "Upload only on Wifi" : "Upload on all networks");

        final SwitchPreferenceCompat pref_chkNotificationAfterUpload = findPreference("chkNotificationAfterImageUpload");
        pref_chkNotificationAfterUpload.setSummary(mSharedPreferences.getBoolean("chkNotificationAfterImageUpload", false) ? getResources().getString(R.string.general_enabled_text) : getResources().getString(R.string.general_disabled_text));


        final SwitchPreferenceCompat pref_chkNotificationAfterUpload_video = findPreference("chkNotificationAfterVideoUpload");
        pref_chkNotificationAfterUpload_video.setSummary(mSharedPreferences.getBoolean("chkNotificationAfterVideoUpload", true) ? getResources().getString(R.string.general_enabled_text) : getResources().getString(R.string.general_disabled_text));

        final SwitchPreferenceCompat pref_backup_google_videos = findPreference("checkBoxBackupGoogleDriveVideos");
        pref_backup_google_videos.setVisible(true);
        pref_backup_google_videos.setSummary(mSharedPreferences.getBoolean("checkBoxBackupGoogleDriveVideos", false) ? getResources().getString(R.string.general_enabled_text) : getResources().getString(R.string.general_disabled_text));
        // The video backup switch is enabled only for premium status; otherwise its
        // enabled/disabled summary is overwritten with the premium notice.
        if (mAdsStatus == Constants.AdsStatus.AdsFree || mAdsStatus == Constants.AdsStatus.Test) {
            pref_backup_google_videos.setEnabled(true);
        } else {
            final String message = getString(R.string.available_on_premium_title);
            pref_backup_google_videos.setEnabled(false);
            pref_backup_google_videos.setSummary(message);
        }

        if (mAdsStatus == Constants.AdsStatus.AdsFree || mAdsStatus == Constants.AdsStatus.Test) {
            pref_backup_google_videos.setEnabled(true);
        } else {
            pref_backup_google_videos.setEnabled(false);
            pref_backup_google_videos.setSummary(getString(R.string.available_on_premium_title));
        }

        // Login and logout are mutually exclusive: with an account email, login is disabled and
        // logout enabled, both showing the email; without one, the reverse, showing "Not logged
        // in".
        if (accountName != null && !accountName.equals("")) {
            final Preference pref_drive_login = findPreference("pref_drive_login");
            pref_drive_login.setSummary(accountName);
            pref_drive_login.setEnabled(false);

            final Preference pref_drive_logout = findPreference("pref_drive_logout");
            pref_drive_logout.setSummary(accountName);
            pref_drive_logout.setEnabled(true);

        } else {
            final Preference pref_drive_login = findPreference("pref_drive_login");
            pref_drive_login.setSummary("Not logged in");
            pref_drive_login.setEnabled(true);

            final Preference pref_drive_logout = findPreference("pref_drive_logout");
            pref_drive_logout.setSummary("Not logged in");
            pref_drive_logout.setEnabled(false);
        }

        final ListPreference settings_drive_alertsounds = findPreference("settings_drive_alertsounds");
        final CharSequence currentMP3 = settings_drive_alertsounds.getEntry();
        if (currentMP3 != null) {
            settings_drive_alertsounds.setSummary(currentMP3);
        } else {
            settings_drive_alertsounds.setSummary("");
        }


    }

    /**
     * Request 454 is the Google sign-in intent started by the login button; request 777 re-runs
     * initGoogleDrive without reading the returned intent.
     */
    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 777:
                initGoogleDrive();
                break;
            case 454:
                final Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);

                // A returned account rebuilds the Drive client; a null account or a failed sign-in
                // only refreshes the summaries, so the login button stays enabled.
                getAccountTask.addOnSuccessListener(googleSignInAccount -> {
                    if (googleSignInAccount != null) {
                        initGoogleDrive();
                    } else {
                        updateSummary();
                    }
                }).addOnFailureListener(e -> updateSummary());

                break;
        }
    }


    @Override
    public void onAttach(@NonNull final Context context) {
        super.onAttach(context);
        mContext = context;
    }

    /**
     * Finishes with updateSummary and then initGoogleDrive, which calls updateSummary again once
     * the stored account, if any, is known.
     */
    @Override
    public void onCreatePreferences(final Bundle savedInstanceState, final String rootKey) {
        setPreferencesFromResource(R.xml.settings_drive, rootKey);
        // Falls back to getContext() in case onAttach has not set mContext.
        if (mContext == null)
            mContext = getContext();
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        // A missing "IsEx" key counts as true, giving AdsFree.
        if (mSharedPreferences.getBoolean("IsEx", true))
            mAdsStatus = Constants.AdsStatus.AdsFree;
        else
            mAdsStatus = Constants.AdsStatus.Real;

        Preference pref_login = findPreference("pref_drive_login");
        pref_login.setOnPreferenceClickListener(preference -> {

            // Requests the email and the drive.file scope; initGoogleDrive asks for the same
            // options, so the account it reads back carries this scope.
            final GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestEmail()
                            .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                            .build();

            final GoogleSignInClient client = GoogleSignIn.getClient(mContext, signInOptions);
            startActivityForResult(client.getSignInIntent(), 454);
            return true;
        });

        Preference pref_logout = findPreference("pref_drive_logout");
        // Acts only when an account is loaded; signOut runs without waiting, while account and
        // accountName are cleared immediately so updateSummary flips the buttons to the logged-out
        // state.
        pref_logout.setOnPreferenceClickListener(preference -> {
            if (account != null) {
                mGoogleSignInClient.signOut();
                account = null;
                toastMe(getString(R.string.pref_drive_message_logout));
                accountName = "";
                updateSummary();
            }
            return true;
        });

        Preference pref_delete = findPreference("pref_drive_deleteoldImageFiles");
        // Each delete button starts a fresh task with its file type; without a signed-in account
        // and built helper the click is consumed and nothing happens.
        pref_delete.setOnPreferenceClickListener(preference -> {
            if (account != null && mDriveServiceHelper != null) {
                new MyAsyncTask().execute(Constants.DriveDeleteFileTypeEnum.Image);
            }

            return true;
        });

        pref_delete = findPreference("pref_drive_deleteoldVideoFiles");
        pref_delete.setOnPreferenceClickListener(preference -> {
            if (account != null && mDriveServiceHelper != null) {
                new MyAsyncTask().execute(Constants.DriveDeleteFileTypeEnum.Video);
            }

            return true;
        });

        pref_delete = findPreference("pref_drive_deleteoldAllFiles");
        pref_delete.setOnPreferenceClickListener(preference -> {
            if (account != null && mDriveServiceHelper != null) {
                new MyAsyncTask().execute(Constants.DriveDeleteFileTypeEnum.All);
            }

            return true;
        });

        updateSummary();
        initGoogleDrive();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;

    }

    /**
     * Unregistering here means changes made while paused trigger neither a sound nor a summary
     * refresh.
     */
    @Override
    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }


    /**
     * Reads the cached Google account, without any UI, and when there is one builds a Drive client
     * whose credential is limited to drive.file, using NetHttpTransport and Gson and named with
     * app_name. It then stores the email and a new DriveServiceHelper. With no account,
     * accountName and mDriveServiceHelper keep whatever values they already had. It always ends by
     * refreshing the summaries.
     */
    public final void initGoogleDrive() {

        final GoogleSignInOptions signInOptions =
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                        .requestEmail()
                        .build();

        mGoogleSignInClient = GoogleSignIn.getClient(mContext, signInOptions);
        account = GoogleSignIn.getLastSignedInAccount(mContext);

        if (account != null) {

            for (final Scope scop : account.getGrantedScopes())
                scop.toString();

        }

        if (account != null) {
            account.getEmail();
            final GoogleAccountCredential credential =
                    GoogleAccountCredential.usingOAuth2(mContext, Collections.singleton(DriveScopes.DRIVE_FILE));
            credential.setSelectedAccount(account.getAccount());

            final Drive googleDriveService =
                    new Drive.Builder(
                            new NetHttpTransport(),
                            new GsonFactory(),
                            credential)
                            .setApplicationName(mContext.getString(R.string.app_name))
                            .build();
            accountName = account.getEmail();

            mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
            // The folder id lookup runs asynchronously; its result goes to DriveFolderIdListener,
            // which ignores it, and failures are ignored too.
            mDriveServiceHelper.GetFolderIdFromDrive()
                    .addOnSuccessListener(new DriveFolderIdListener(this))
                    .addOnFailureListener(e -> {
                    });
        }
        updateSummary();
    }

    /**
     * Every change refreshes the summaries. Choosing an alert sound also previews it: the stored
     * value is taken as the name of a raw resource, and "none" plays nothing. An unknown name
     * gives resource id 0, MediaPlayer.create then returns null, and the resulting exception is
     * caught and logged. The player releases itself when playback completes.
     */
    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPreferences, final String key) {

        if (key.toString().equals("settings_drive_alertsounds")) {
            final ListPreference playSoundListPreference = findPreference("settings_drive_alertsounds");
            playSoundListPreference.getEntry();
            final String playsounds = playSoundListPreference.getValue();
            try {
                if (!playsounds.equals("none")) {
                    final int ResourceID = getResources().getIdentifier(playsounds, "raw", mContext.getPackageName());
                    final MediaPlayer mPlayer = MediaPlayer.create(getContext(), ResourceID);
                    mPlayer.setOnCompletionListener(mp -> mp.release());
                    mPlayer.start();
                }
            } catch (Exception e) {
                Log.e("BccTAG", e.toString());
            }
        }
        updateSummary();
    }

    /**
     * Lists Drive files of the chosen type together with a creation cutoff, deletes each one in
     * the background, then toasts how many were listed.
     */
    public final class MyAsyncTask extends AsyncTask<Constants.DriveDeleteFileTypeEnum, Integer, List<File>> {

        /**
         * Stays null if listing throws before assignment, in which case nothing is deleted and no
         * toast appears.
         */
        List<File> fileList;

        @SuppressLint("NewApi")
        @Override
        protected List<File> doInBackground(final Constants.DriveDeleteFileTypeEnum... params) {

            LocalDateTime creationDateTime;
            try {
                // The interval is read in minutes with a default of "0"; a non-numeric value
                // throws and is caught below. For example, 60 with the current UTC time at 12:00
                // gives a cutoff of 11:00, passed single-quoted together with the quoted MIME
                // type.
                final int resetTimeInMinute = Integer.parseInt(mSharedPreferences.getString("settings_delete_interval", "0"));
                // A LocalDateTime carries no zone, and Drive reads its ISO-8601 text quoted into
                // the listing query as UTC, so it is taken in UTC.
                creationDateTime = LocalDateTime.now(java.time.ZoneOffset.UTC).plusMinutes(resetTimeInMinute * -1);
                creationDateTime.toString();

                switch (params[0]) {
                    case Image:
                        fileList = mDriveServiceHelper.ListAllDriveImageFiles( "'image/jpeg'", "'" + creationDateTime + "'");
                        break;
                    case Video:
                        fileList = mDriveServiceHelper.ListAllDriveImageFiles( "'video/mp4'", "'" + creationDateTime + "'");
                        break;
                    // The video list is appended to the image list, so deletion and the final
                    // count cover both types.
                    case All:
                        fileList = mDriveServiceHelper.ListAllDriveImageFiles( "'image/jpeg'", "'" + creationDateTime + "'");

                        final List<File> fileListVideo = mDriveServiceHelper.ListAllDriveImageFiles( "'video/mp4'", "'" + creationDateTime + "'");
                        if (fileListVideo.size() > 0)
                            fileList.addAll(fileListVideo);
                        break;
                }


            } catch (final Exception e) {
                Log.e("BccTAG", "IO Exception while fetching file list");
            }

            // The returned list is what was listed; the count shown later does not confirm that
            // each DeleteFileByID call succeeded.
            if (fileList != null && fileList.size() > 0) {

                for (final File file : fileList) {
                    mDriveServiceHelper.DeleteFileByID(file.getId());
                    file.getName();
                    file.getId();
                }
            }
            return fileList;
        }

        /**
         * Runs on the main thread; with three files listed the toast reads "Google Drive 3
         * deleted", and an empty or null result shows nothing.
         */
        @Override
        protected void onPostExecute(final List<File> result) {
            super.onPostExecute(result);

            if (result != null && result.size() > 0) {
                for (final File file : result) {
                    file.getName();
                    file.getId();
                }
                try {
                    toastMe("Google Drive " + result.size() + " deleted");
                    result.size();
                } catch (final Exception ex) {
                    Log.e("BccTAG", ex.toString());
                }
            }

        }
    }
}
