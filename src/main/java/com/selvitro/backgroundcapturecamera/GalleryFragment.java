/*
 * Shows the recorded videos as a pinch-zoomable grid and handles selecting, playing and deleting
 * them. On Android 11 and later it can also import older files into the MediaStore. Each onResume
 * reads the storage preferences that decide where videos are looked for.
 * RestartAdapterWithPermission then checks storage permissions through EasyPermissions, and
 * RestartAdapter rebuilds the adapter, layout manager and item animator. Taps and long presses
 * toggle a selection kept in the adapter and shown through an ActionMode whose delete action
 * confirms and runs deleteProcess in the background. System delete or trash dialogs and the folder
 * picker report back through onActivityResult, which reloads the grid or removes the .nomedia
 * file.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selvitro.backgroundcapturecamera.SpaceProj.SpaceVideoActivity;
import com.selvitro.backgroundcapturecamera.utils.MultiselectUtils;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.GridAdapter;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.ZoomItemAnimator;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.ZoomingRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.support.toast.BadTokenListener;
import me.drakeet.support.toast.ToastCompat;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.helper.PermissionHelper;

/**
 * Also receives EasyPermissions callbacks so a permanently denied permission can lead to the
 * settings dialog; the view fields are set in onViewCreated and RestartAdapter and cleared again
 * by unbindDrawables.
 */
public class GalleryFragment extends Fragment
        implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code for the import permission prompt; EasyPermissions uses it to call
     * DeleteNoMediaAndImportFilesWithPermissions again once every permission of that request is
     * granted.
     */
    public static final int MY_PERMISSIONS_REQUEST_UX_RES_READ_ON_IMPORT = 2999;

    /**
     * Request code for the gallery read permission prompt, tied the same way to
     * RestartAdapterWithPermission.
     */
    private static final int MY_PERMISSIONS_REQUEST_UX_RES_READ = 1999;
    private static final String TAGHEADER = "BccTAG";
    /**
     * Request code for the system delete or trash confirmation started in deleteProcess; a
     * RESULT_OK under this code makes onActivityResult reload the grid.
     */
    public final int REQUEST_PERM_DELETE = 2229;
    public ZoomingRecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public GridAdapter mAdapter;
    public ZoomItemAnimator itemAnimator;
    /**
     * Video items found by RestartAdapter; adapter positions and the selected positions index into
     * this list, and deleteProcess resolves them against it.
     */
    public ArrayList<SquareViewItem> mFiles;
    public View rootView;
    /**
     * Chosen in onResume from the storage preferences and passed to FileUtil when searching for
     * videos.
     */
    public Constants.FileSaveLocation mFileSaveLocation = Constants.FileSaveLocation.Regular;
    public FloatingActionButton fab = null;
    public FloatingActionButton fabImport = null;
    public Context mContext = null;
    /**
     * Number of grid columns, read from GridVideoSpanCount with a default of 2 and written back
     * whenever a pinch ends.
     */
    public int spanCount = 2;
    // Preference
    public boolean IsSaveOnExternal = false;
    public boolean IsSaveOnInternalHidden = false;
    public boolean IsSaveOnExternalMediaStore = false;

    /**
     * Time of the last pinch end from SystemClock.elapsedRealtime; long presses within 500 ms of
     * it are ignored so the end of a zoom gesture does not also toggle a selection.
     */
    public long mLastClickTime = 0;
    public android.view.Menu mainMenu;

    /**
     * Loaded from the same checkBoxHideFromGallery key as IsHideFromGallery; this one selects the
     * Download location on Android 10 and later, while IsHideFromGallery decides how deletion
     * works.
     */
    public boolean IsHiddden = false;
    public boolean IsHideFromGallery = false;
    /**
     * When true, deleteProcess first asks the MediaStore for a trash request instead of a
     * permanent delete request; read from pref_test_android11_recycle_bin with a default of true.
     */
    public boolean IsAndroid11RecycleBinEnabled = true;
    /**
     * Limits the gallery permission prompt to once per fragment instance; later calls without
     * permission go straight to RestartAdapter.
     */
    public boolean IsRequestedOneTime = false;
    /**
     * The same once-only rule for the import permission prompt.
     */
    public boolean IsRequestedOneTimeImport = false; // Import

    /**
     * Created at the end of RestartAdapter, so it stays null until the grid has been built at
     * least once.
     */
    public GalleryFragment.ActionModeCallback actionModeCallback;
    /**
     * The running contextual action bar, or null when no selection mode is active;
     * onDestroyActionMode resets it to null.
     */
    public androidx.appcompat.view.ActionMode actionMode;
    public android.content.SharedPreferences mSharedPreferences;
    public Constants.AdsStatus mAdsStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, android.view.MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clear menu
        menu.clear();

        inflater.inflate(R.menu.menu_selectall_image, menu);
        mainMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        int itemselectedId = item.getItemId();

        // Every item of this options menu is handled the same way: the whole selection is toggled
        // through the adapter and the action mode title shows the new count.
        if (mAdapter != null) {
            mAdapter.toggleAllSelection();
            int cnt = mAdapter.selected_items.size();
            // Check if we need to start the process of single selection.
            if (actionMode == null) {
                // Selection mode is started if none is running, so the count has a title bar to
                // appear in.
                actionMode = ((androidx.appcompat.app.AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback);
            }
            if (actionMode != null) {
                actionMode.setTitle(String.valueOf(cnt));
                actionMode.invalidate();
            }
        } else {
            Log.e(TAGHEADER, "mAdapter != null");
        }
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is only inflated here; its child views are looked up in onViewCreated.
        rootView = inflater.inflate(R.layout.gallery_fragment_menu, container, false);

        // Init the context if needs to
        if (mContext == null) {
            mContext = getContext();
        }

        // SharedPreferences
        if (mSharedPreferences == null) {
            // Loaded here because onViewCreated reads it before onResume runs; after
            // unbindDrawables has nulled it, a new view fetches it again.
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches drawables and child views of the whole tree before the view reference is
        // dropped.
        unbindDrawables(rootView);
        rootView = null;
    }

    /**
     * Walks the view tree depth first: each background drawable loses its callback, and every
     * ViewGroup except an AdapterView is emptied after its children are processed. Each call,
     * recursive ones included, also clears the fragment's references to the grid, buttons, action
     * mode and preferences. These are set again only by onViewCreated, onResume and
     * RestartAdapter.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView rejects removeAllViews, so those groups are skipped.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
        recyclerView = null;
        layoutManager = null;
        mAdapter = null;
        itemAnimator = null;
        fab = null;
        fabImport =null;
        actionModeCallback = null;
        mSharedPreferences = null;
        actionMode = null;
    }

    /**
     * Shows a long toast and logs the message only while the host activity is not finishing; any
     * exception, including one from a missing activity, is caught and dropped.
     */
    public void toastMessage(String message)  {
        try {
            if (getActivity().isFinishing() == false) {
                // On API 25 the ToastCompat wrapper is used so a bad window token is reported to
                // the listener and logged rather than thrown.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    ToastCompat toastCompat = ToastCompat
                            .makeText(mContext, message, Toast.LENGTH_LONG);
                    toastCompat.setBadTokenListener(
                                    new BadTokenListener() {
                                        @Override
                                        public void onBadTokenCaught(Toast badToast) {
                                            Log.e("failed toast", message);
                                        }
                                    });
                    toastCompat.show();
                } else {
                    // Every other API level uses the plain framework toast with the stored
                    // context.
                    android.widget.Toast.makeText(mContext,message,android.widget.Toast.LENGTH_LONG).show();
                }

                Log.e(TAGHEADER, message);
            }
        }
        catch (Exception toastEx) {
            String msg = toastEx.toString();
        }
    }

    // Marks the import as done, deletes the nomedia file in the BCCD directory
    // and moves the files to the MediaStore
    public void DeleteNoMediaAndImportFiles() {
        // The import is marked done and its button hidden before any file work, so a failure below
        // still leaves the button hidden on the next onResume; commit writes the flag
        // synchronously.
        mSharedPreferences.edit().putBoolean("IsImportPressedAndroid11", true).commit();
        fabImport.setVisibility(View.GONE);

        // Path is the external storage root, then Movies/BCCD/.nomedia; a .nomedia file keeps the
        // media scanner from listing that folder.
        File fNoMediaFile = new File(
                Environment.getExternalStorageDirectory()
                        + File.separator
                        + Environment.DIRECTORY_MOVIES
                        + File.separator
                        + "BCCD"
                        + File.separator
                        + ".nomedia");

        if (fNoMediaFile.exists()) {
            boolean res = false;
            try {
                res = fNoMediaFile.delete();
            } catch (Exception e) {
                Log.e(TAGHEADER, e.toString());
            }
            // When the direct delete fails, the user is shown an explanation and then the folder
            // picker, and this method returns without copying; the .nomedia removal then happens
            // in onActivityResult under request code 342.
            if (res == false) {
                // Let the user pick the directory so the nomedia file can be deleted through it
                try {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    LayoutInflater inflater = LayoutInflater.from(getContext());
                    View subView =
                            inflater.inflate(R.layout.selectexnomediaexplained, null);
                    dialog.setView(subView);

                    dialog.setPositiveButton(
                            "Understood",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // ACTION_OPEN_DOCUMENT_TREE lets the user pick a folder and
                                    // returns its tree uri, which DocumentFile can then write
                                    // through.
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                                    String path =
                                            Environment.getExternalStorageDirectory()
                                                    + java.io.File.separator
                                                    + Environment.DIRECTORY_MOVIES
                                                    + java.io.File.separator
                                                    + "BCCD";
                                    File file = new File(path);
                                    Uri folderUri =
                                            FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", file);
                                    // This extra is the documents provider's initial-location
                                    // hint, so the picker opens at the BCCD folder.
                                    intent.putExtra(
                                            "android.provider.extra.INITIAL_URI",
                                            folderUri);
                                    // Grant URI permissions
                                    intent.addFlags(
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.addFlags(
                                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    // Must equal the 342 checked in onActivityResult, where the
                                    // picked folder is handled.
                                    int REQUEST_CODE = 342;
                                    startActivityForResult(
                                            intent,
                                            REQUEST_CODE);
                                }
                            });
                    dialog.show();
                } catch (Exception e) {
                    Log.e(TAGHEADER, e.toString());
                }

                return;
            }

            try {
                // Reached only after the .nomedia file was deleted directly; when it never existed
                // the else branch below starts the same copy.
                FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
            } catch (Exception e) {
                Log.e(TAGHEADER, e.toString());
            }
        } else {
            FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 900 is the code used when SpaceVideoActivity is opened from the grid; nothing is
        // refreshed on return.
        if (requestCode == 900) //PREVIEW
        {
            // Nothing to do when returning from the video preview
        } else if (requestCode == REQUEST_PERM_DELETE) {
            // The system delete or trash dialog from deleteProcess was accepted, so the grid is
            // rebuilt from the files that remain.
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // Start the recycler adapter that will show the thumbnails
                        RestartAdapterWithPermission();
                } catch (Exception e) {
                    Log.e(TAGHEADER, e.toString());
                }
            } else {
                Log.e(TAGHEADER, "Delete returned " + resultCode);
            }
        } else if (
                (requestCode == 342) && (resultCode == Activity.RESULT_OK)) {
            // Deletes .nomedia through the tree uri the user just granted; if the entry is found
            // but is not a plain file, the user is told to remove it by hand.
            if (data != null) {
                try {
                    Uri uri = data.getData();
                    String tst = data.toString();
                    DocumentFile pickedDir = DocumentFile.fromTreeUri(mContext, uri);
                    String tst2 = uri.toString();
                    DocumentFile nomedia = pickedDir.findFile(".nomedia");
                    if (nomedia.isFile()) {
                        if (nomedia.delete()) {
                            FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
                        }
                    } else {
                        toastMessage("Delete nomedia manually from Movies\\BCCD");
                    }
                } catch (Exception e) {
                    Log.e(TAGHEADER, e.toString());
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mContext == null) {
            mContext = getContext();
        }
        // Preferences are reloaded on every resume so storage choices changed in settings apply
        // when returning to the gallery.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        IsSaveOnExternal = mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);
        IsSaveOnInternalHidden = mSharedPreferences.getBoolean("checkBoxSaveOnHiddenInternal", false);
        IsSaveOnExternalMediaStore = mSharedPreferences.getBoolean("checkBoxSaveOnExternalMediaStore", false);
        IsHiddden = mSharedPreferences.getBoolean("checkBoxHideFromGallery", false);
        IsHideFromGallery = mSharedPreferences.getBoolean("checkBoxHideFromGallery", false);
        IsAndroid11RecycleBinEnabled = mSharedPreferences.getBoolean("pref_test_android11_recycle_bin", true);
        String strExternalStorage = String.valueOf(Environment.getExternalStorageDirectory());
        String separator = File.separator;

        // Where the videos are looked for
        if (IsSaveOnExternalMediaStore) {
            mFileSaveLocation = Constants.FileSaveLocation.ExternalMediaStore;
        } else if (IsSaveOnInternalHidden) {
            mFileSaveLocation = Constants.FileSaveLocation.InternalHidden;
        } else if (IsSaveOnExternal) {
            mFileSaveLocation = Constants.FileSaveLocation.Removable;
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q && IsHiddden) {
            mFileSaveLocation = Constants.FileSaveLocation.Download;
        } else {
            mFileSaveLocation = Constants.FileSaveLocation.Regular;
        }

        boolean IsImportPressedAndroid11 = mSharedPreferences.getBoolean("IsImportPressedAndroid11", false);
        // Import is offered only on Android 11 and later and only until it has been pressed once.
        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R || IsImportPressedAndroid11) {
            fabImport.setVisibility(View.GONE);
        }

        // Rebuilds the grid on every resume so recordings and deletions made elsewhere appear.
        RestartAdapterWithPermission();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the fragment's lifetime and cleared in onDetach; many methods refetch it or
        // fall back to BVRApplication.context when it is null.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // rootView is the view returned by onCreateView, which is the same object passed in as
        // view.
        recyclerView = rootView.findViewById(R.id.recycler_view);
        fab = rootView.findViewById(R.id.fab);

        fab.setAlpha((float) 0.7);
        fab.setRippleColor(getResources().getColor(R.color.orange));
        if (fab != null) {
            // The main button reloads the grid, first hinting at the permission wizard or the
            // import setting when no files were found.
            fab.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if ((mFiles == null) || (mFiles.size() == 0)) {
                                toastMessage(
                                        "Can't see any files:" +
                                        "1. Run Permission Wizard (External Storage) " +
                                        "2. Setting:Special:Import old files");
                            }

                            // Show the gallery again manually
                            RestartAdapterWithPermission();
                        }
                    });

        }

        fabImport = rootView.findViewById(R.id.fabImport);
        // mSharedPreferences was set in onCreateView, which always runs just before this method.
        boolean IsImportPressedAndroid11 = mSharedPreferences.getBoolean("IsImportPressedAndroid11", false);
        // We show import only if the user didn't import it yet and is on Android 11 or above
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R &&
                (IsImportPressedAndroid11 == false)) {
            fabImport = rootView.findViewById(R.id.fabImport);
            fabImport.setAlpha((float) 0.7);
            fabImport.setRippleColor(getResources().getColor(R.color.anna_brown));
            if (fabImport != null) {
                fabImport.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                new AlertDialog.Builder(mContext)
                                        .setIcon(android.R.drawable.ic_menu_save)
                                        .setTitle(R.string.galelr_Android11_import_title)
                                        .setMessage(R.string.galelr_Android11_import_message)
                                        .setPositiveButton("Import",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        // The import runs only after the import permission
                                                        // set has been checked or requested.
                                                        DeleteNoMediaAndImportFilesWithPermissions();
                                                    }
                                                })
                                        .setNegativeButton("Cancel",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        Toast.makeText(mContext, "Import was canceled", Toast.LENGTH_LONG).show();
                                                    }
                                                }).show();

                            }
                        });

            }

        } else {
            // Hidden below Android 11 or once the import has been done; onResume repeats the same
            // check.
            fabImport.setVisibility(View.GONE);
        }
    }


    // region======================================= @AfterPermissionGranted =======================================
    @AfterPermissionGranted(MY_PERMISSIONS_REQUEST_UX_RES_READ)
    private void RestartAdapterWithPermission() {
        try {
            Activity activity = getActivity();
            if (activity != null) {
                if (activity.isFinishing()) return;
                if (mContext == null) {
                    mContext = getContext();
                }
                if (mContext == null) {
                    mContext = BVRApplication.context;
                }

                String[] perms = PermissionsUtil.GetPermissionStringsGallery(mContext);

                if (EasyPermissions.hasPermissions(mContext, perms)) {
                    // With permission already held, the grid is built at once with no prompt.
                    RestartAdapter();

                } else {
                    // Do not have permission, request them now
                    // Ask for one permission
                    if (IsRequestedOneTime == false) {
                        IsRequestedOneTime = true;

                        EasyPermissions.requestPermissions(
                                this,
                    "External Storage Permission is needed to view the videos, " +
                            "Especially if you have re-installed this app",
                        MY_PERMISSIONS_REQUEST_UX_RES_READ,
                        perms);
                    } else {
                        // Permission was already requested once
                        RestartAdapter();
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAGHEADER, e.toString());
        }
    }

    @AfterPermissionGranted(MY_PERMISSIONS_REQUEST_UX_RES_READ_ON_IMPORT)
    private void DeleteNoMediaAndImportFilesWithPermissions() {
        try {
           if (getActivity().isFinishing()) return;
            if (mContext == null) {
                mContext = getContext();
            }
            if (mContext == null) {
                mContext = BVRApplication.context;
            }

            String[] perms = PermissionsUtil.GetPermissionStringsGalleryImport(mContext);

            if (EasyPermissions.hasPermissions(mContext, perms)) {
                // With permission already held, the import runs immediately.
                DeleteNoMediaAndImportFiles();

            } else {
                // Do not have permission, request them now
                if (IsRequestedOneTimeImport == false) {
                    IsRequestedOneTimeImport = true;

                    EasyPermissions.requestPermissions(
                            this,
                            "External Storage Permission is needed to import old files",
                            MY_PERMISSIONS_REQUEST_UX_RES_READ_ON_IMPORT,
                            perms);
                } else {
                    // Permission was already requested once
                    DeleteNoMediaAndImportFiles();
                }
            }
        } catch (Exception e) {
            Log.e(TAGHEADER, e.toString());
        }
    }
// endregion

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets EasyPermissions report a denial to onPermissionsDenied and rerun the
        // annotated method whose request code was fully granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanently denied permission leads to the settings dialog; a plain denial does
        // nothing further.
        if (PermissionHelper.newInstance(this).somePermissionPermanentlyDenied(perms)) {
            Context contextAskAgain = getContext();
            // TextUtils.isEmpty(null) is always true, so each dialog text comes from the string
            // resources shown.
            String rationale = TextUtils.isEmpty(null) ? contextAskAgain.getString(R.string.rationale_ask_again) : null;
            String title = TextUtils.isEmpty(null) ? contextAskAgain.getString(R.string.title_settings_dialog) : null;
            String positiveButton = TextUtils.isEmpty(null) ? contextAskAgain.getString(android.R.string.ok) : null;
            String negativeButton = TextUtils.isEmpty(null) ? contextAskAgain.getString(android.R.string.cancel) : null;
            // This will display a dialog directing them to enable the permission in app settings.
            new AppSettingsDialog.Builder(this).setRationale(rationale).setTitle(title).setPositiveButton(positiveButton).setNegativeButton(negativeButton).setRequestCode(16061).build().show();
        }
    }

    /**
     * Carries the selected positions together with the file list they index into, so deleteProcess
     * can resolve each position to its item, path and uri.
     */
    public final class DeletionParams {
        public DeletionParams(List<Integer> list, List<SquareViewItem> listOFSquareViewItem) {
            this.list = list;
            this.listSquare = listOFSquareViewItem;
        }

        public final List<Integer> list;
        public final List<SquareViewItem> listSquare;
    }

    // Reloads the video files and rebuilds the grid
    public void RestartAdapter() {
        // Find the video files with the chosen extension
        String strExtention = mSharedPreferences.getString("txtextention", "mp4");

        // mp4 is always searched for; another extension is added beside it. For example,
        // txtextention set to avi gives {mp4, avi}.
        if (strExtention.equals("mp4")) {
            String[] cutFileExt = {"mp4"};
            mFiles = FileUtil.findVideoFilesInDirectory(cutFileExt, mContext, mFileSaveLocation);
        } else {
            String[] cutFileExt = {"mp4", strExtention};
            mFiles = FileUtil.findVideoFilesInDirectory(cutFileExt, mContext, mFileSaveLocation);
        }

        recyclerView.setAdapter(null);
        recyclerView.setLayoutManager(null);

        // Subjective: decide how many square grid items
        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // The column count last chosen by a pinch, defaulting to 2.
        spanCount = mSharedPreferences.getInt("GridVideoSpanCount", 2);

        layoutManager = new GridLayoutManager(mContext, spanCount);
        recyclerView.setLayoutManager(layoutManager);

        mAdapter = new GridAdapter(mContext, rootView, mFiles, spanCount, true);
        mAdapter.setHasStableIds(true);
        recyclerView.setAdapter(mAdapter);
        // When a pinch ends, the layout manager's new column count is saved for the next rebuild
        // and given to the adapter. The time is recorded so the long-press guard ignores the end
        // of the gesture.
        recyclerView.setOnScaleEndListener(
                new ZoomingRecyclerView.OnScaleEndListener() {
                    @Override
                    public void onScaleEndListener() {
                        // Set SpanCount
                        int nSpanCount = layoutManager.getSpanCount();

                        if (mSharedPreferences == null) {
                            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                        }
                        mSharedPreferences.edit().putInt("GridVideoSpanCount", nSpanCount).commit();
                        mAdapter.mSpanCount = nSpanCount;

                        mLastClickTime = SystemClock.elapsedRealtime();
                    }
                });

        // The item animator also listens to scale gestures, so it needs the recycler view and its
        // current grid layout manager set before being attached.
        itemAnimator = new ZoomItemAnimator();
        itemAnimator.recyclerView = recyclerView;
        itemAnimator.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
        recyclerView.setOnScaleGestureListener(itemAnimator);
        recyclerView.setItemAnimator(itemAnimator);

        // Any selection left from the old adapter is cleared, and a leftover action mode is
        // finished with the normal system bar color restored.
        mAdapter.selected_items.clear();
        mAdapter.notifyDataSetChanged();
        if (actionMode != null) {
            actionMode.finish();
            this.actionMode = null;
            MultiselectUtils.setSystemBarColor(this, R.color.colorPrimary);
        }
        recyclerView.setHasFixedSize(true);
        // on item list clicked
        mAdapter.onClickListener =
                new GalleryAdapter.OnClickListener() {
                    // While anything is selected, a tap toggles that item just as a long press
                    // does; with nothing selected, it opens the player.
                    @Override
                    public void onItemClick(int position) {
                        // MULTISELECT
                        if (mAdapter.selected_items.size() > 0) {
                            // turnon selection mode
                            if (actionMode == null) {
                                androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
                                if (activity != null) {
                                    actionMode = activity.startSupportActionMode(actionModeCallback);
                                }
                            }

                            // toggle selection
                            String strposition = String.valueOf(position);
                            mAdapter.current_selected_idx = position;
                            // selected_items maps a position to true, and a deselected position is
                            // removed rather than set to false, so size() counts the selected
                            // items.
                            if (mAdapter.selected_items.get(position, false)) {
                                mAdapter.selected_items.delete(position);
                            } else {
                                mAdapter.selected_items.put(position, true);
                            }
                            mAdapter.notifyItemChanged(position);

                            // update ui counter title
                            int count = mAdapter.selected_items.size();
                            // if count == 0 , finish action mode
                            if (count == 0) {
                                // Finishing the mode runs onDestroyActionMode, which clears the
                                // selection and resets actionMode.
                                actionMode.finish();
                            } else {
                                actionMode.setTitle(String.valueOf(count));
                                actionMode.invalidate();
                            }
                        } else {
                            // MULTISELECT
                            String strposition = String.valueOf(position);
                            // Passes the tapped file, every file path in grid order and the tapped
                            // index so the player can move between videos; request code 900 is
                            // ignored in onActivityResult.
                            Intent intent = new Intent(mContext, SpaceVideoActivity.class);
                            intent.putExtra("FileName", mFiles.get(position).AbsolutePath);
                            String[]  files = new String[mFiles.size()];
                            for (int i = 0 ; i < mFiles.size();i++) {
                                files[i] = mFiles.get(i).AbsolutePath;
                            }
                            intent.putExtra("FilesName", files);
                            intent.putExtra("POSITION", position);
                            intent.putExtra("AdsStatus", mAdsStatus.ordinal());
                            startActivityForResult(intent, 900);
                        }
                    }

                    @Override
                    public void onItemLongClick(int position) {
                        // MULTISELECT
                        if ((SystemClock.elapsedRealtime() - mLastClickTime) < 500) return;

                        // Long presses are ignored while the zoom animation runs, during a pinch,
                        // or within 500 ms of the last pinch end.
                        if (itemAnimator.isRunning()) return;
                        if (recyclerView.mIsScaling) return;

                        // check if our activity is currently showing ContextualActionBar
                        if (actionMode == null) {
                            // start actions ActionMode
                            androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
                            if (activity != null) {
                                actionMode = activity.startSupportActionMode(actionModeCallback);
                            }
                        }

                        // toggle selection
                        String strposition = String.valueOf(position);
                        mAdapter.current_selected_idx = position;
                        if (mAdapter.selected_items.get(position, false)) {
                            mAdapter.selected_items.delete(position);
                        } else {
                            mAdapter.selected_items.put(position, true);
                        }
                        mAdapter.notifyItemChanged(position);

                        // update ui counter title
                        int count = mAdapter.selected_items.size();
                        // if count == 0 , finish action mode
                        if (count == 0) {
                            actionMode.finish();
                        } else {
                            actionMode.setTitle(String.valueOf(count));
                            actionMode.invalidate();
                        }
                    }
                };
        // Created after the listeners are set; they read this field only when a click happens, by
        // which time it exists.
        actionModeCallback = new GalleryFragment.ActionModeCallback();
    }

    /**
     * Deletes the selected files on a background thread, then shows the result and reloads the
     * grid on the main thread. On Android 11 and later, unless hiding from the gallery is on,
     * items flagged neither external nor hidden internal are gathered as MediaStore uris for one
     * system trash or delete request. All other items are deleted directly, and the position list
     * it is given is changed in place.
     */
    public final class deleteProcess extends AsyncTask<
            GalleryFragment.DeletionParams, Void, ArrayList<Void>> {
        /**
         * Set in doInBackground and shown in onPostExecute; it stays empty when a system request
         * handled the deletion, so no toast appears then.
         */
        String FinalMessage = "";

        @Override
        public void onPreExecute() {
        }

        @Override
        public ArrayList<Void> doInBackground(GalleryFragment.DeletionParams... paramss) {
            boolean IsAllDeleted = false;

            final GalleryFragment.DeletionParams params = paramss[0];
            final List<Integer> ellist = params.list;
            final List<SquareViewItem> listSquareView = params.listSquare;
            if (mContext == null) {
                mContext = getContext();
            }
            if (mContext == null) {
                mContext = BVRApplication.context;
            }

            try {
                // Starts as true and is cleared by any failure, including a single file that could
                // not be deleted.
                IsAllDeleted = true;
                if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R &&
                        (IsHideFromGallery == false)) {
                    // Items known to the MediaStore are deleted through a system request
                    ArrayList<Uri> arrayUri = new ArrayList<>();
                    // Walks backwards so ellist.remove(i) does not shift the positions still to be
                    // visited.
                    for (int i = ellist.size() - 1; i >= 0; i--) {
                        int position = ellist.get(i);
                        SquareViewItem s = listSquareView.get(position);

                        if ((!s.IsExternal) && !s.IsInternalHidden) {
                            // An item without a uri stays in ellist and is handled by the file
                            // loop below.
                            if (s.uri != null) {
                                arrayUri.add(s.uri);
                                String tstfile = s.uri.toString();
                                ellist.remove(i); // the file loop below skips it
                            } else {
                                Log.e(TAGHEADER, "GalleryFragment::Skippng item::" + s.FileName);
                            }
                        }
                    }
                    if (arrayUri.size() > 0) {
                        try {
                            IntentSender intentSender = null;
                            PendingIntent createDeleteRequestIntent = null;

                            // With the recycle bin enabled, a trash request is tried first,
                            // falling back to a permanent delete request if creating it throws.
                            if (IsAndroid11RecycleBinEnabled) {
                                try {
                                    // *** TRASH REQUEST ***
                                    createDeleteRequestIntent = MediaStore
                                            .createTrashRequest(mContext.getContentResolver(), arrayUri, true);
                                } catch (Exception e) {
                                    Log.e(TAGHEADER, e.toString());
                                    try {
                                        createDeleteRequestIntent = MediaStore.createDeleteRequest(mContext.getContentResolver(), arrayUri);
                                    } catch (Exception e2) {
                                        Log.e(TAGHEADER, e2.toString());
                                    }
                                }
                            } else {
                                try {
                                    createDeleteRequestIntent = MediaStore.createDeleteRequest(mContext.getContentResolver(), arrayUri);
                                } catch (Exception e) {
                                    Log.e(TAGHEADER, e.toString());
                                }
                            }

                            if (createDeleteRequestIntent != null) {
                                intentSender = createDeleteRequestIntent.getIntentSender();
                                if (intentSender != null) {
                                    // Shows the system confirmation; its answer arrives in
                                    // onActivityResult under REQUEST_PERM_DELETE, which reloads
                                    // the grid.
                                    startIntentSenderForResult(
                                            intentSender,
                                            REQUEST_PERM_DELETE,
                                            null,
                                            0,
                                            0,
                                            0,
                                            null
                                    );
                                }
                            }
                        } catch (
                                IntentSender.SendIntentException e) {
                            Log.e(TAGHEADER, e.toString());
                            IsAllDeleted = false;
                        }
                    }
                }

                DocumentFile pickedDir = null;
                // Handles whatever positions remain in ellist, again from the end.
                for (int i = ellist.size() - 1; i >= 0; i--) {
                    boolean IsThisDeleteSucceeded = true;
                    try {
                        int position = ellist.get(i);
                        SquareViewItem s = listSquareView.get(position);
                        if (s.IsExternal) {
                            // The document tree for external items is resolved once from the
                            // UriDir preference and reused for the rest of the loop.
                            if (pickedDir == null) {
                                SharedPreferences mSharedPreferences = android.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
                                String FilePath = mSharedPreferences.getString("UriDir", "");
                                Uri SaveUri = null;
                                // An empty UriDir leaves SaveUri null.
                                if (FilePath.equals("") == false) {
                                    SaveUri = Uri.parse(FilePath);
                                }
                                pickedDir = DocumentFile.fromTreeUri(mContext, SaveUri);
                            }
                            DocumentFile fileToDelete = pickedDir.findFile(s.FileName);
                            // The result of deleting a document is not counted
                            boolean deleted = fileToDelete.delete();
                        } else {
                            // MediaStore entries are deleted through FileUtil by uri. For
                            // IsMediaStoreQ items the uri comes from FileProvider, and if that
                            // fails, the plain file, its canonical path and then a file of the
                            // same name in the app's private files are tried in turn.
                            if (s.IsMediaStoreQ ||
                                    (s.IsUri)
                            ) {
                                try {
                                    boolean deleted;
                                    if (s.IsUri)
                                    {
                                        deleted = FileUtil.deleteImageCREntryForFilePathNoID2(mContext, s.uri, s.AbsolutePath);
                                    }
                                    else { // IsMediaStoreQ
                                        File toDelete = new File(s.AbsolutePath);
                                        Uri contentUri = FileProvider.getUriForFile(
                                                mContext, "com.selvitro.backgroundcapturecamera.provider",
                                                toDelete);

                                        deleted = FileUtil.deleteImageCREntryForFilePathNoID2(mContext, contentUri, s.AbsolutePath);

                                        if (deleted == false) {
                                            deleted = toDelete.delete();
                                            if (deleted == false) {
                                                deleted = toDelete.getCanonicalFile().delete();
                                                if (deleted == false) {
                                                    deleted = BVRApplication.context.deleteFile(toDelete.getName());
                                                }
                                            }
                                        }
                                    }

                                    IsThisDeleteSucceeded = deleted;
                                } catch (Exception e) {
                                    Log.e(TAGHEADER, e.toString());
                                    IsThisDeleteSucceeded = false;
                                }
                            } else {
                                // Other items are plain files removed by their absolute path.
                                String strFile = s.AbsolutePath;
                                File FileRef = new File(strFile);
                                boolean deleted = FileRef.delete();
                                IsThisDeleteSucceeded = deleted;
                            }
                        }

                        // One failed file marks the whole run as not fully deleted but does not
                        // stop the loop.
                        if (IsThisDeleteSucceeded == false) {
                            IsAllDeleted = false;
                        }
                    } catch (Exception e) {
                        e.toString();
                        IsAllDeleted = false;
                    }
                }
            } catch (Exception e) {
                String msg = e.toString();
                IsAllDeleted = false;
            }

            String strMessageToastMessage = "";
            try {
                // A result message is built only where no system dialog was involved, that is
                // below Android 11 or when hiding from the gallery is on.
                if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.R ||
                        IsHideFromGallery) {
                    if (IsAllDeleted) {
                        strMessageToastMessage =
                                mContext.getResources().getString(R.string.askbeforemultipledeletion_message_succeeded);
                    } else if (mContext != null) {
                        strMessageToastMessage =
                                mContext.getResources().getString(R.string.askbeforemultipledeletion_message_error);
                    } else {
                        strMessageToastMessage =
                                getString(R.string.some_error_whilr_deleting);
                    }
                }
            } catch (Exception toastEx) {
                Log.e(TAGHEADER, toastEx.toString());
            }

            FinalMessage = strMessageToastMessage;
            return null;
        }

        @Override
        public void onPostExecute(ArrayList<Void> result) {

            // Returns without a toast or reload when the fragment has lost its context or its
            // activity is gone or finishing.
            if (mContext == null) return;
            if (getActivity() == null || getActivity().isDestroyed()) return;
            try {
                if (((Activity) mContext).isFinishing()) return;
                if (FinalMessage.equals("") == false) {
                    toastMessage(FinalMessage);
                }
            } catch (Exception toastEx) {
                Log.e(TAGHEADER, toastEx.toString());
            }

            // Start the recycler adapter that will show the thumbnails
            RestartAdapterWithPermission();
        }
    }

    /**
     * Drives the contextual action bar shown while items are selected: its menu offers delete and
     * select-all, and leaving it clears the selection.
     */
    public final class ActionModeCallback implements ActionMode.Callback {
        /**
         * Called when the action mode is first created. The menu supplied will be used to generate
         * action buttons for the action mode.
         *
         * @param mode ActionMode being created.
         * @param menu Menu used to populate action buttons.
         * @return true if the action mode should be created, false if entering this mode should be
         * aborted.
         */
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // Recolors the system bar while selection mode is active; onDestroyActionMode sets it
            // back to colorPrimary.
            MultiselectUtils.setSystemBarColor(GalleryFragment.this, R.color.colorDarkBlue2);

            mode.getMenuInflater().inflate(R.menu.menu_delete, menu);
            return true;
        }

        /**
         * Called to refresh an action mode's action menu whenever it is invalidated.
         *
         * @param mode ActionMode being prepared.
         * @param menu Menu used to populate action buttons.
         * @return true if the menu or action mode was updated, false otherwise.
         */
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false reports that the menu was not changed.
            return false;
        }

        /**
         * Called to report a user click on an action button.
         *
         * @param mode The current ActionMode.
         * @param item The item that was clicked.
         * @return true if this callback handled the event, false if the standard MenuItem invocation
         * should continue.
         */
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            int itemId = item.getItemId();

            // Delete asks for confirmation before starting deleteProcess; the selected positions
            // and the file list are captured here for the dialog buttons.
            if (itemId == R.id.action_delete) {
                if (mContext == null) {
                    mContext = getContext();
                }
                if (mContext != null) {
                    final List<SquareViewItem> listOFSquareViewItem =
                            mFiles;
                    AlertDialog builder = null;
                    if (mAdapter != null) {
                    final List<Integer> list = mAdapter.getSelectedItems();
                    builder =
                            new AlertDialog.Builder(mContext, R.style.dialogTheme)
                    .setTitle(getResources().getString(R.string.askbeforemultipledeletion_title))
                    .setMessage(getString(R.string.are_you_sure_that_you_want_to_delete) +
                            String.valueOf(list.size()) + getString(R.string.files))
                    .setIcon(R.drawable.ic_delete)
                    .setPositiveButton(
                            getResources().getString(R.string.button_label_confirm),
                            new DialogInterface.OnClickListener() {
                                // Proceeds at once when the system will show its own confirmation
                                // (Android 11 and later without hiding), or when at most 20 items
                                // are selected and either at most 3 or not all files. Otherwise a
                                // second dialog must be confirmed. For example, on Android 10,
                                // selecting 5 of 5 files fails both size checks (5 is over 3 and
                                // equals the total) and needs the second confirmation, while 3 of
                                // 3 passes.
                                public void onClick(final DialogInterface dialog, int which) {
                                        // Deleting everything at once needs another confirmation
                                        if ((
                                                    (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) &&
                                                    (IsHideFromGallery == false)
                                                )  ||
                                                (
                                                            (list.size() <= 20) &&
                                                            ((list.size() <= 3) || (list.size() != listOFSquareViewItem.size()))

                                        )
                                             ) {
                                            DeletionParams deletionParam =
                                                new DeletionParams(
                                                list,
                                                listOFSquareViewItem // Needed for uri
                                            );
                                            new GalleryFragment.deleteProcess().execute(deletionParam);
                                        } else {
                                            // Before the second dialog, a toast explains that
                                            // deleting every file is blocked without
                                            // reconfirmation.
                                            String messageDeletionBlockedOnAlphoneOS =
                                                    getResources().getString(R.string.deletion_all_files_blocked);

                                            toastMessage(messageDeletionBlockedOnAlphoneOS);
                                            final AlertDialog.Builder build2 =
                                                    new AlertDialog.Builder(getActivity(), R.style.dialogExtraTheme)
                                                            .setTitle(getResources().getString(R.string.askbeforemultipledeletion_title))
                                                            .setMessage(R.string.deletion_reconfirm)
                                                            .setIcon(R.drawable.ic_delete)
                                                            .setPositiveButton(
                                                                    getResources().getString(R.string.button_label_confirm),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog1, int which1) {
                                                                            DeletionParams deletionParam =
                                                                                    new DeletionParams(list, listOFSquareViewItem
                                                                                    );
                                                                            new deleteProcess().execute(deletionParam);
                                                                        }
                                                                    })
                                                            .setNegativeButton(
                                                                    getResources().getString(R.string.button_label_cancel),
                                                                    new DialogInterface.OnClickListener() {
                                                                        @Override
                                                                        public void onClick(DialogInterface dialog12,
                                                                                            int which1) {
                                                                            try {
                                                                                if (mContext != null) {
                                                                                    if (dialog12 != null &&
                                                                                            ((Dialog) dialog12).isShowing() &&
                                                                                            (((((Activity) mContext).isFinishing()) == false))) {
                                                                                        dialog12.dismiss();
                                                                                    }
                                                                                }
                                                                            } catch (Exception dialogEx) {
                                                                                Log.e("BccTAG", dialogEx.toString());
                                                                            }
                                                                        }
                                                                    });

                                            final androidx.appcompat.app.AlertDialog builderAlerDismisingDialogBelow = build2.create();
                                            builderAlerDismisingDialogBelow.show();
                                        }

                                // The first dialog is dismissed on either path, and only while it
                                // is showing and the activity is not finishing.
                                try {
                                    if (mContext != null) {
                                        if (dialog != null && ((Dialog) dialog).isShowing() && (((((Activity) mContext).isFinishing()) == false))) {
                                           dialog.dismiss();
                                        }
                                    }
                                } catch (Exception dialogEx) {
                                    Log.e(TAGHEADER, dialogEx.toString());
                                }
                            }
                        }).setNegativeButton(
                                    getResources().getString(R.string.button_label_cancel),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        if (mContext != null) {
                            if (dialog != null && ((Dialog) dialog).isShowing() && (((((Activity) mContext).isFinishing()) == false))) {
                                dialog.dismiss();
                            }
                        }
                    } catch (Exception dialogEx) {
                        Log.e(TAGHEADER, dialogEx.toString());
                    }
                }
            }).create();
                    }

            if (builder != null) builder.show();
                }
            // The action mode ends right after the dialog is shown; the dialog buttons still hold
            // the captured lists.
            mode.finish();
            return true;

            } else if (itemId == R.id.gallerymenu_selectall) {
            // Toggles every item. If no action mode was running, one is started and position 0 is
            // toggled as well, and the title is then set to the count taken right after the first
            // toggle.
            if (mAdapter != null) {
                mAdapter.toggleAllSelection();
                int cnt = mAdapter.selected_items.size();
                // Check if we need to start the process of single selection.
                if (actionMode == null) {
                    Log.e(TAGHEADER, "Major error - action mode was null line 281 GallerFragment");
                    // MULTISELECT
                    // turnon selection mode
                    if (actionMode == null) {
                        androidx.appcompat.app.AppCompatActivity activity = (androidx.appcompat.app.AppCompatActivity) getActivity();
                        if (activity != null) {
                            actionMode = activity.startSupportActionMode(actionModeCallback);
                        }
                    }

                    // toggle selection
                    int idx = 0;
                    String strposition = String.valueOf(idx);
                    mAdapter.current_selected_idx = idx;
                    if (mAdapter.selected_items.get(idx, false)) {
                        mAdapter.selected_items.delete(idx);
                    } else {
                        mAdapter.selected_items.put(idx, true);
                    }
                    mAdapter.notifyItemChanged(idx);

                    // update ui counter title
                    int countInner = mAdapter.selected_items.size();

                    // if count == 0 , finish action mode
                    if (countInner == 0) {
                        actionMode.finish();
                    } else {
                        actionMode.setTitle(String.valueOf(countInner));
                        actionMode.invalidate();
                    }
                }
                // MULTISELECT
                actionMode.setTitle(String.valueOf(cnt));
                actionMode.invalidate();
            }
            return true;
        } else {
            // Other menu items are left to the default handling.
            return false;
        }

    }

    /**
     * Called when an action mode is about to be exited and destroyed.
     *
     * @param mode The current ActionMode being destroyed.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the selection makes taps open the player again, and dropping the mode lets the
        // next selection start a new one.
        if (mAdapter != null) {
            mAdapter.selected_items.clear();
            mAdapter.notifyDataSetChanged();
        } else {
            Log.e(TAGHEADER, "Error was avoided - mAdapter is null");
        }
        actionMode = null;
        MultiselectUtils.setSystemBarColor(GalleryFragment.this, R.color.colorPrimary);
    }

}
}
