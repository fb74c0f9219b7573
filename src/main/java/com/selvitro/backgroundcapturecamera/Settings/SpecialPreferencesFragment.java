package com.selvitro.backgroundcapturecamera.Settings;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.selvitro.backgroundcapturecamera.BVRApplication;
import com.selvitro.backgroundcapturecamera.FileUtil;
import com.selvitro.backgroundcapturecamera.IntentService.FileUtilInternalFolderIntentService;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.ptLockValidateActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Settings screen for the special preferences. It reacts to preference changes while resumed,
 * drives launcher alias switching and .nomedia removal, and receives EasyPermissions callbacks for
 * the import permission request.
 */
public final class SpecialPreferencesFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener,
        EasyPermissions.PermissionCallbacks {

    /**
     * Permissions needed before location can be added. They are checked one by one and requested
     * with code 5101.
     */
    public static final String[] REQUIRED_SDK_PERMISSIONS_FOR_LOCATION = new String[] {
            Manifest.permission.ACCESS_COARSE_LOCATION };

    public SharedPreferences mSharedPreferences;
    public Context mContext;

    /**
     * Shows a short toast and also logs the text at error level. Nothing is shown while the
     * activity is finishing. When the fragment is detached, getActivity() is null and the
     * resulting exception is swallowed, so no toast appears.
     */
    public final void ToastMe(String s){
        try {
            if (!(getActivity().isFinishing())) {
                Toast.makeText(getActivity().getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                Log.e("BccTAG", s);
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for dialog callbacks and cleared again in onDetach.
        mContext = context;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.settings_special, rootKey);
        // Falls back to getContext() in case onAttach has not set the field yet.
        if (mContext == null){
            mContext = getContext();}
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        // Opens the lock setup screen with the Create action. Its result (244) is ignored in
        // onActivityResult.
        findPreference("btnSetLockScreen").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(getActivity().getApplication(), ptLockValidateActivity.class);
                i.setAction("com.selvitro.backgroundcapturecamera.action.Create");
                startActivityForResult(i, 244);
                return true;
            }
        });

        findPreference("btnImportFiles").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {

                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_menu_save)
                        .setTitle("Import old files")
                        .setMessage("This will import all of your files from the old directory into Android Media Store")
                        .setPositiveButton("Import", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(mContext, "Import was canceled", Toast.LENGTH_LONG).show();
                            }
                        })
                        .show();
                return true;
            }
        });



        // This import goes through the permission-guarded method, so it can be re-run by
        // EasyPermissions after a grant.
        findPreference("btnImportFilesAndroid11").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ImportFilesToMediaStoreAndroid11WithPermission();
                return true;
            }
        });

        // The internal-folder import runs in FileUtilInternalFolderIntentService. Cancel only
        // shows a toast.
        findPreference("btnImportInternalFiles").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                AlertDialog dialog = new AlertDialog.Builder(mContext)
                        .setIcon(android.R.drawable.ic_menu_save)
                        .setTitle("Import Internal folder files to Android 11")
                        .setMessage("This will import all of your files from Internal hidden fodler into Android Media Store, External storage permission is needed")
                        .setPositiveButton("Import", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                mContext.startService(new Intent(mContext, FileUtilInternalFolderIntentService.class));
                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Toast.makeText(mContext, "Import was canceled", Toast.LENGTH_LONG).show();
                            }
                        })
                        .show();
                return true;
            }
        });

        // Two-step flow. First a direct File.delete is tried. If it succeeds, nothing more
        // happens. If the file is missing, a toast is shown and false is returned. If delete fails
        // or throws, the document-picker route below is offered.
        findPreference("btnDeleteNoMedia").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {


                // b stays false when the try block throws, so an exception also leads to the
                // picker dialog.
                boolean b = false;
                try {
                    // Example: with external storage at /storage/emulated/0 this is
                    // /storage/emulated/0/Movies/BCCD/.nomedia.
                    String dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "BCCD" + File.separator + ".nomedia";
                    File file = new File(dir);
                    if(!file.exists()) {
                        b = true; //exit
                        ToastMe("File Do not exists, proceed to step 2");
                        // Returning false leaves the click unhandled, so the preference framework
                        // goes on to any intent or fragment declared for this preference in XML.
                        return false;
                    }
                    else {
                        // On scoped storage, delete can return false without throwing. That false
                        // is what sends the user to the picker.
                        b = file.delete();
                    }

                } catch (Exception e) {
                    Log.e("BccTAG",e.toString());
                }
                // Reached only when the direct delete did not happen. The user then grants access
                // to the BCCD folder so the file can be deleted through the document provider.
                if(!b) {
                    try {
                        new androidx.appcompat.app.AlertDialog.Builder(mContext)
                                .setIcon(android.R.drawable.ic_menu_save)
                                .setTitle("Android 11: Delete NoMedia File")
                                .setMessage("Android 11: This will delete the NoMedia File, this file prevent gallery reaf permission to old files")
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        String dirName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "BCCD" + File.separator;
                                        String dir = dirName + ".nomedia";

                                        //show select directory only if the file is present
                                        boolean isPresent = (new File(dir)).exists();
                                        // Existence is checked again when Proceed is pressed,
                                        // because the file may have changed since the click. The
                                        // picker is offered only while it is still there.
                                        if(isPresent) {
                                            // build alert dialog
                                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                            LayoutInflater inflater = LayoutInflater.from(getContext());
                                            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.selectexnomediaexplained, null);

                                            dialogBuilder.setView(dialogView);
                                            dialogBuilder.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                                                    String dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "BCCD";
                                                    File nomedia = new File(dir);
                                                    String initialNoMediaUri = dir + File.separator + ".nomedia";
                                                    Uri uri = FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", nomedia);
                                                    // EXTRA_INITIAL_URI is only a hint to the picker,
                                                    // and the user may pick a different tree.
                                                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

                                                    // Get persistable read and write permission
                                                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                    // 442 is handled in onActivityResult for the Movies
                                                    // folder. 3442 is used for Pictures, so the two
                                                    // codes must stay distinct.
                                                    startActivityForResult(intent, 442);

                                                }
                                            });

                                            dialogBuilder.show();
                                        }
                                        else
                                        {
                                            ToastMe("There is NoMedia");
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(mContext, "Import was canceled", Toast.LENGTH_LONG).show();
                                    }
                                })
                                .show();
                    } catch (Exception e){
                        Log.e("BccTAG",e.toString());
                    }

                }
                return true;
            }
        });

        // Same flow as btnDeleteNoMedia, but for Pictures/BCCD. It uses its own explanation layout
        // and request code 3442.
        findPreference("btnDeleteNoMediaImages").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                boolean b = false;



                try {
                    // Example: /storage/emulated/0/Pictures/BCCD/.nomedia when external storage is
                    // at /storage/emulated/0.
                    String dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "BCCD" + File.separator + ".nomedia";
                    File file = new File(dir);
                    if(!file.exists()) {
                        b = true; //exit
                        ToastMe("File Do not exists, proceed to step 2");
                        return false;
                    }
                    else {
                        b = file.delete();
                    }

                } catch (Exception e) {
                    Log.e("BccTAG",e.toString());
                }
                if(!b) {
                    try {
                        new androidx.appcompat.app.AlertDialog.Builder(mContext)
                                .setIcon(android.R.drawable.ic_menu_save)
                                .setTitle("Android 11: Delete NoMedia File")
                                .setMessage("Android 11: This will delete the NoMedia File, this file prevent gallery read permission to old files")
                                .setPositiveButton("Proceed", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                        String dirName = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "BCCD" + File.separator;
                                        String dir = dirName + ".nomedia";

                                        //show select directory only if the file is present
                                        boolean isPresent = (new File(dir)).exists();
                                        if(isPresent) {
                                            // build alert dialog
                                            androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
                                            LayoutInflater inflater = LayoutInflater.from(getContext());
                                            @SuppressLint("InflateParams") View dialogView = inflater.inflate(R.layout.selectexnomediaexplainedimages, null);

                                            dialogBuilder.setView(dialogView);
                                            dialogBuilder.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                                                    String dir = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "BCCD";
                                                    File nomedia = new File(dir);
                                                    String initialNoMediaUri = dir + File.separator + ".nomedia";
                                                    Uri uri = FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", nomedia);
                                                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

                                                    // Get persistable read and write permission
                                                    intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
                                                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                                    // 3442 selects the Pictures branch in
                                                    // onActivityResult, which rescans Pictures/BCCD.
                                                    startActivityForResult(intent, 3442);

                                                }
                                            });

                                            dialogBuilder.show();
                                        }
                                        else {
                                            ToastMe("There is NoMedia");
                                        }
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast.makeText(mContext, "Import was canceled", Toast.LENGTH_LONG).show();
                                    }
                                })
                                .show();
                    } catch (Exception e){
                        Log.e("BccTAG",e.toString());
                    }
                }
                return true;
            }
        });

        UpdateSummary();
    }

    /**
     * EasyPermissions calls this method again by reflection once every permission asked for under
     * code 1991 is granted. It must therefore take no arguments, and it re-checks the permissions
     * each time it runs. The code here must match the one passed to requestPermissions below.
     */
    @AfterPermissionGranted(1991)
    void ImportFilesToMediaStoreAndroid11WithPermission() {

        if( mContext == null ){
            Context appContext = BVRApplication.context;
        }
        String[] perms;
        List<String> permissions = new ArrayList<>();

        // WRITE_EXTERNAL_STORAGE is asked for only up to Android 10 (API 29), and READ_MEDIA_VIDEO
        // only from Android 13 (API 33). On API 30–32 the list is empty, hasPermissions has
        // nothing to check, and the confirmation dialog opens directly.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_VIDEO);
        }
        perms = permissions.toArray(new String[0]);

        if (EasyPermissions.hasPermissions(mContext,  perms)) {
            AlertDialog dialog = new AlertDialog.Builder(mContext)
                    .setIcon(android.R.drawable.ic_menu_save)
                    .setTitle("Import old files to Android 11")
                    .setMessage("This will import all of your files from the old version of the same app into Android Media Store")
                    .setPositiveButton("Import", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(mContext, "Import was canceled", Toast.LENGTH_LONG).show();
                        }
                    })
                    .show();
        } else {
            // The result comes back through onRequestPermissionsResult, which hands it to
            // EasyPermissions. A grant re-runs this method, and a denial reaches
            // onPermissionsDenied.
            EasyPermissions.requestPermissions(this, "To import files from older versions External Permission is required",
                    1991, perms);
        }
    }


    /**
     * Results are told apart by request code. 244 (lock screen) is ignored. 442 and 3442 both
     * delete .nomedia in the picked tree, then rescan Movies/BCCD or Pictures/BCCD respectively.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if(requestCode == 244) {
            return;
        }

        if (requestCode == 442) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    try {
                        Uri uri = intent.getData();
                        String uri_s = intent.toString();
                        // Taking the grant persistently keeps access to the tree after the app
                        // restarts. The tree URI is saved under NoMediaExternalDirectory with
                        // commit(), which writes synchronously before the delete is attempted.
                        getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        DocumentFile file = DocumentFile.fromTreeUri(mContext, uri);
                        mSharedPreferences.edit().putString("NoMediaExternalDirectory", uri.toString()).commit();
                        String uri_s1 = uri.toString();
                        // findFile looks only at direct children of the picked tree, so the user
                        // has to pick the BCCD folder itself.
                        file = file.findFile(".nomedia");
                        if(file.isFile()) {
                            boolean b = file.delete();
                            if(b) {
                                ToastMe("NoMedia File deletion Succeeded - Refresh the Gallery");
                            } else
                            {
                                ToastMe("Failed, try manually deleting it from Movies\\BCCD");
                            }

                            // After removing .nomedia, the folder is rescanned so the media store
                            // indexes its files. Null MIME types let the scanner infer them, and
                            // no completion callback is used.
                            String[] allFiles = new String[1];
                            allFiles[0] = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_MOVIES + File.separator + "BCCD";
                            MediaScannerConnection.scanFile(mContext, allFiles, null, null);
                        }
                        else {
                            // Shown when the .nomedia entry exists but is not a plain file.
                            ToastMe(mContext.getResources().getString(R.string.gallery_adapter_deletion_failed));
                        }
                    } catch (Exception e) {
                        Log.e("BccTAG",e.toString());
                    }

                }
            }
        }

        if (requestCode == 3442) {
            if (resultCode == Activity.RESULT_OK) {
                if (intent != null) {
                    try {
                        Uri uri = intent.getData();
                        String uri_s = intent.toString();
                        // Same persistence as the 442 branch. Both branches write the same
                        // NoMediaExternalDirectory key, so the last picked tree wins.
                        getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        DocumentFile file = DocumentFile.fromTreeUri(mContext, uri);
                        mSharedPreferences.edit().putString("NoMediaExternalDirectory", uri.toString()).commit();
                        String uri_s1 = uri.toString();
                        file = file.findFile(".nomedia");
                        if(file.isFile()) {
                            boolean b = file.delete();
                            if(b) {
                                ToastMe("NoMedia File deletion Succeeded - Refresh the Gallery");
                            } else
                            {
                                ToastMe("Failed, try manually deleting it from Movies\\BCCD");
                            }

                            String[] allFiles = new String[1];
                            // The Pictures branch rescans Pictures/BCCD rather than Movies/BCCD.
                            allFiles[0] = Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "BCCD";
                            MediaScannerConnection.scanFile(mContext, allFiles, null, null);
                        }
                        else {
                            ToastMe(mContext.getResources().getString(R.string.gallery_adapter_deletion_failed));
                        }
                    } catch (Exception e) {
                        Log.e("BccTAG",e.toString());
                    }

                }
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment does not keep the host context after detach. Code that runs
        // after this sees null.
        mContext = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so changes are handled only while the
        // screen is visible. The two calls must stay paired.
        getPreferenceManager().getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        getPreferenceManager().getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        if (key.toString().equals("checkBoxAddLocation")) {
            // Only switching location on needs checks. Switching it off just falls through to the
            // summary refresh.
            if (mSharedPreferences.getBoolean("checkBoxAddLocation", true)) {

                PackageManager packageManager = getContext().getPackageManager();
                // On a device without the location feature the switch is forced off.
                // setChecked(false) triggers this listener again with false, which skips this
                // block.
                boolean deviceSupportsLocation = packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION);

                if (!deviceSupportsLocation) {
                    ((SwitchPreferenceCompat) findPreference("checkBoxAddLocation"))
                            .setChecked(false);
                    ToastMe(getResources().getString(R.string.preference_device_does_not_support_location));
                } else {
                    // permission is not granted
                    if (ContextCompat.checkSelfPermission(getContext(),
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Only permissions still missing are requested. The result arrives with
                        // code 5101 in onRequestPermissionsResult.
                        List<String> permissionsNeeded = new ArrayList<String>();
                        for (String permission : REQUIRED_SDK_PERMISSIONS_FOR_LOCATION) {
                            if (ContextCompat.checkSelfPermission(getActivity(), permission) != PackageManager.PERMISSION_GRANTED) {
                                permissionsNeeded.add(permission);
                            }
                        }

                        requestPermissions(permissionsNeeded.toArray(new String[permissionsNeeded.size()]), 5101);

                    }
                }

            }
        }else if (key.equals("checkBoxHideFromGallery")) {
            boolean hide = mSharedPreferences.getBoolean("checkBoxHideFromGallery",
                    true);
            ToastMe(getResources().getString(R.string.preference_gallery_rescan));
            // The removable-SD folder needs the tree URI saved under UriDir. An empty value means
            // no folder is selected, so saving to external is turned off and the user is asked to
            // pick one again.
            if (mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false)) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getContext());
                String uriString = sharedPref.getString("UriDir", "");
                Uri uri;
                if (uriString.equals(""))
                    uri = null;
                else
                    uri = Uri.parse(uriString);
                if (uri == null) {
                    // This write calls the listener again with checkBoxSaveOnExternal. No branch
                    // matches that key, so the pass only refreshes summaries.
                    mSharedPreferences.edit().putBoolean("checkBoxSaveOnExternal", false).commit();
                    ToastMe(getResources().getString(R.string.reselect_external_directory));
                } else {
                    try {
                        FileUtil.SetHiddenOnRemovableSD(getActivity(),hide, uri);
                    } catch (Exception e) {
                        Log.e("BccTAG",e.toString());
                    }
                }
            }
            try {
                // From Android 10 (API 29) the hide flag applies to both Movies/BCCD and
                // Pictures/BCCD. Earlier versions use a single folder, for example
                // /storage/emulated/0/BCC.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    String dir = Environment.getExternalStorageDirectory()+File.separator+ Environment.DIRECTORY_MOVIES + File.separator + "BCCD";
                    FileUtil.SetHidden(mContext, dir, hide, true);

                    dir = Environment.getExternalStorageDirectory()+File.separator+ Environment.DIRECTORY_PICTURES + File.separator + "BCCD";
                    FileUtil.SetHidden(mContext, dir, hide, true);

                } else {
                    String dir = Environment.getExternalStorageDirectory().toString() + File.separator + "BCC";
                    FileUtil.SetHidden(mContext, dir, hide, true);
                }
            } catch (Exception e) {
                Log.e("BccTAG",e.toString());
            }
        } else if (key.equals("listprefIcons")) {
            // icon
            ListPreference pref = findPreference("listprefIcons");
            CharSequence value = pref.getEntry();
            // The list stores its value as a string index. Values "0" to "3" map to Main, Book,
            // Settings and Clock. Any other number matches no case and changes no component. A
            // non-numeric value makes parseInt throw.
            Integer selected = Integer.parseInt((String) pref.getValue());
            String PACKAGE_NAME = getActivity().getPackageName();
            // Each case enables the three aliases of one icon family (Main, Gallery, RecordNow)
            // and disables the nine aliases of the other three families, so exactly one family
            // stays in the launcher. All three aliases are enabled whatever chkOneClickIcon and
            // chkRecordNowIcon are set to. DONT_KILL_APP keeps the running process alive while the
            // components flip.
            switch (selected) {
                case 0:
                    //main
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    ToastMe(getResources().getString(R.string.preference_icon_change_default));
                    break;

                case 1:
                    //book
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    ToastMe(getResources().getString(R.string.preference_icon_change_book));

                    break;

                case 2:
                    //settings
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);

                    ToastMe(getResources().getString(R.string.preference_icon_change_settings));

                    break;

                case 3:
                    //Clock
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".MainActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".GalleryActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME,PACKAGE_NAME+".RecordNowActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED  ,PackageManager.DONT_KILL_APP);
                    ToastMe(getResources().getString(R.string.preference_icon_change_clock));

                    break;
            }
            value.toString();
        }
        else if (key.equals("chkOneClickIcon")) {
            boolean show = mSharedPreferences.getBoolean("chkOneClickIcon",
                    true);

            String PACKAGE_NAME = getActivity().getPackageName();

            if(show) {
                // show the one-click icon matching the active gallery icon
                if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivity")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivityBook")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivitySettings")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivityClock")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                }
            } else //hide
            {
                // Hide disables only the first MainActivity alias whose state is 0 or 1, in the
                // order Main, Book, Settings, Clock. Any later family that is also active is left
                // as it is.
                if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivity")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivityBook")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivitySettings")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivityClock")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".MainActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                }
            }
        }else if (key.equals("chkSnapshotIcon")) {
            boolean show = mSharedPreferences.getBoolean("chkSnapshotIcon",
                    true);

            String PACKAGE_NAME = getActivity().getPackageName();
            PackageManager pm = getActivity().getPackageManager();

            if(show) { //show
                int res = pm.getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".SnapshotActivity"));
                // Enables the snapshot alias when it is at default (0) or app-disabled (2). States
                // 3 and 4, set by the user or the system, are left untouched.
                if (res == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || res == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".SnapshotActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
                }
            } else //hide
            {
                // Hide acts only on state 1, which is explicitly enabled. A component still at 0
                // (default) keeps whatever the manifest gives it.
                if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".SnapshotActivity")) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".SnapshotActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
                }
            }
        } else if (key.equals("chkRecordNowIcon")) {
            boolean show = mSharedPreferences.getBoolean("chkRecordNowIcon",
                    true);

            String PACKAGE_NAME = getActivity().getPackageName();

            if(show) {
                // show the record-now icon matching the active gallery icon
                if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivity")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivity"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivityBook")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivitySettings")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".GalleryActivityClock")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

                }
            } else //hide
            {
                // Disables only the first RecordNow alias found at state 0 or 1. The others keep
                // their state.
                if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivity")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivity"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivityBook")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivityBook"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivitySettings")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivitySettings"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                } else if (getActivity().getPackageManager().getComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivityClock")) < 2) {
                    getActivity().getPackageManager().setComponentEnabledSetting(new ComponentName(PACKAGE_NAME, PACKAGE_NAME + ".RecordNowActivityClock"), PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

                }
            }
        }
        // Every change, including keys with no branch above, ends with a summary refresh.
        UpdateSummary();
    }


    /**
     * Refreshes summaries and the icon from the stored values. Every key looked up here must exist
     * in settings_special, because findPreference would otherwise return null and the calls below
     * would throw.
     */
    public final void UpdateSummary() {

        ListPreference listPref = findPreference("listprefIcons");
        listPref.setSummary(listPref.getEntry()); // Show the selected entry as summary

        // Sets our Widget icon
        ListPreference pref = findPreference("listprefIcons");
        CharSequence value = pref.getEntry();
        // The icon is chosen by the displayed entry text, so it relies on the labels being exactly
        // "Main", "Book", "Settings" and "Clock". Any other label, or no selection at all, gets
        // ic_launcher2.
        if (value == null)
            pref.setIcon(R.mipmap.ic_launcher2); // Setting the default icon
        else if (value.toString().equals("Main"))
            pref.setIcon(R.mipmap.ic_launcher2);
        else if (value.toString().equals("Book"))
            pref.setIcon(R.mipmap.ic_launcher_book);
        else if (value.toString().equals("Settings"))
            pref.setIcon(R.mipmap.ic_launcher_settings);
        else if (value.toString().equals("Clock"))
            pref.setIcon(R.mipmap.ic_launcher_clock);
        else
            pref.setIcon(R.mipmap.ic_launcher2);

        Preference preflock = findPreference("btnSetLockScreen");
        // The lock-screen button is visible only when chkSetLockScreen is true, which defaults to
        // false.
        if (mSharedPreferences.getBoolean("chkSetLockScreen", false))
            preflock.setVisible(true);
        else
            preflock.setVisible(false);

        SwitchPreferenceCompat checkBoxAddLocation = findPreference("checkBoxAddLocation");
        String sumAddLocation;
        // Defaults passed to getBoolean here and below decide the summary until the key has been
        // written once.
        if (mSharedPreferences.getBoolean("checkBoxAddLocation", true))
            sumAddLocation = getString(R.string.setting_special_add_location);
        else
            sumAddLocation = getString(R.string.setting_special_hide_location);
        checkBoxAddLocation.setSummary(sumAddLocation);

        ListPreference listprefBatteryOptimization = findPreference("listprefBatteryOptimization");
        CharSequence BatteryOptimization = listprefBatteryOptimization.getEntry();
        if (BatteryOptimization != null)
            listprefBatteryOptimization.setSummary(BatteryOptimization); // Setting the value in the
                                                                // "summary" of
                                                                // the widget
        else
            // if there is no entry, put a blank string
            listprefBatteryOptimization.setSummary("");

        SwitchPreferenceCompat checkBoxHide = findPreference("checkBoxHideFromGallery");
        checkBoxHide.setSummary(mSharedPreferences.getBoolean("checkBoxHideFromGallery", true)
                ? getString(R.string.general_hide_title)
                : getString(R.string.general_show_title));

        SwitchPreferenceCompat chkDefaultFlash = findPreference("chkFlashOn");
        chkDefaultFlash.setSummary(mSharedPreferences.getBoolean("chkFlashOn", false) ?
                getString(R.string.general_enabled_text) : getString(R.string.general_disabled_text));

        SwitchPreferenceCompat checkBoxAppIcon = findPreference("chkSnapshotIcon");
        checkBoxAppIcon.setSummary(mSharedPreferences.getBoolean("chkSnapshotIcon", true)
                ? getString(R.string.general_show_title)
                : getString(R.string.general_hide_title));

        SwitchPreferenceCompat checkBoxOneClick = findPreference("chkOneClickIcon");
        checkBoxOneClick.setSummary(mSharedPreferences.getBoolean("chkOneClickIcon", true)
                ? getString(R.string.general_show_title)
                : getString(R.string.general_hide_title));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 5101 comes from the location request. If any permission is denied, the switch is turned
        // off. If the request is cancelled, both arrays are empty, the loop does not run, and the
        // switch stays on.
        if (requestCode == 5101) {
            // check if granted:
            for (int i = permissions.length - 1; i >= 0; --i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ((SwitchPreferenceCompat) findPreference("checkBoxAddLocation")).setChecked(false);
                    return;
                }
            }
        } else {
            // Every other code, including 1991, goes to EasyPermissions. It then calls
            // onPermissionsGranted, onPermissionsDenied and any method annotated for that code.
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, List list) {
        // The settings dialog is shown only when a permission is marked "don't ask again". Asking
        // again at that point would return denied at once without any prompt.
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(list)) {
            Context context = getContext();
            // Each of these locals starts null, so TextUtils.isEmpty is always true and the
            // resource strings are always used.
            String rationale = null;
            if (TextUtils.isEmpty(rationale)) {
                rationale = context.getString(R.string.rationale_ask_again);
            }

            String title = null;
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.title_settings_dialog);
            }

            String positiveButton = null;
            if (TextUtils.isEmpty(positiveButton)) {
                positiveButton = context.getString(android.R.string.ok);
            }

            String negativeButton = null;
            if (TextUtils.isEmpty(negativeButton)) {
                negativeButton = context.getString(android.R.string.cancel);
            }

            (new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton).setNegativeButton(negativeButton).setRequestCode(16061).build()).show();
        }
    }
}
