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
import android.preference.PreferenceManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;

import com.selvitro.backgroundcapturecamera.SpaceProj.SpacePhotoActivity;
import com.selvitro.backgroundcapturecamera.utils.MultiselectUtils;
import com.selvitro.backgroundcapturecamera.utils.PermissionsUtil;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.GridAdapter;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.ZoomItemAnimator;
import com.selvitro.backgroundcapturecamera.zoomablerecycler.ZoomingRecyclerView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Gallery of captured JPEG images laid out as a pinch-zoomable grid. It supports a multi-select
 * action mode for deleting and sharing, and on Android 11+ a one-time import of older files. The
 * grid is rebuilt from storage on every resume and after every deletion.
 */
public class ImageGalleryFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    // request code of the Android 11+ MediaStore delete/trash request
    final int REQUEST_PERM_DELETE = 998;
    ZoomingRecyclerView recyclerView;

    private GridAdapter mAdapter;
    private View rootView;
    private ArrayList<SquareViewItem> mFiles;
    private Constants.FileSaveLocation mFileSaveLocation = Constants.FileSaveLocation.Regular;
    long mLastClickTime = 0;
    private  GridLayoutManager layoutManager;
    SharedPreferences mSharedPreferences;
    int spanCount = 3;
    private  ZoomItemAnimator itemAnimator;
    Context mContext = null;
    FloatingActionButton fab = null;
    FloatingActionButton fabImport = null;

    boolean IsSaveOnExternal = false;
    boolean IsSaveOnInternalHidden = false;
    boolean IsSaveOnExternalMediaStore = false;
    boolean IsHideFromGallery = false;
    boolean IsAndroid11RecycleBinEnabled = true;
    boolean IsRequestedOneTimeImport = false;
    Menu mainMenu;


    public ImageGalleryFragment() {}

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;     }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;      }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
    ActionModeCallback actionModeCallback;
    ActionMode actionMode;

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_selectall_image, menu);
        mainMenu = menu;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Any options item toggles selection of the whole grid. It starts the action mode if none
        // is running and shows the new selection count as its title.
        int id = item.getItemId();
           if (mAdapter != null) {
             mAdapter.toggleAllSelection();

             int count = mAdapter.selected_items.size();
             if (actionMode == null) {
                 actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(actionModeCallback); }//end of if
             if (actionMode != null) {
                 actionMode.setTitle(String.valueOf(count));
                 actionMode.invalidate();
             }//end of if
        }//end of if
          else {Log.e("BccTAG","mAdapter != null");}
           return true;
    }//end of onOptionsItemSelected


    /**
     * EasyPermissions calls this again once request 3999 is granted. The number must match the
     * code passed to requestPermissions below.
     */
    @AfterPermissionGranted(3999)
    private void DeleteNoMediaAndImportFilesWithPermissions() {
        try {
            if (getActivity().isFinishing()) {
                return;
            }//end of if

            // Falls back to the application context when the fragment is not attached.
            if (mContext == null) {mContext = getContext(); }
            if (mContext == null) {mContext = BVRApplication.context;}
          String[] perms = PermissionsUtil.GetPermissionStringsGalleryImport(mContext);

            // After one request has been made, later calls import even without the permission.
            // This way, a second press after a denial still gets a result.
            if (EasyPermissions.hasPermissions(mContext, perms) || IsRequestedOneTimeImport ) {
                // Have permission or already asked once, do the import
                deleteNoMediaAndImportFiles();

            } else {//if we don't have permission
                // Do not have permissions, request them now
                IsRequestedOneTimeImport = true;
                EasyPermissions.requestPermissions(this, "External Storage Permission is needed to import old files",
                        3999, perms);
            }//end of else


        }//end of try
        catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }  //end of catch


    }//endOfDeleteNoMediaAndImportFilesWithPermissions



    /**
     * Called again by EasyPermissions once request 2015 is granted. Both the annotation and the
     * request must keep the same code.
     */
    @AfterPermissionGranted(2015)
    private void RestartAdapterWithPermission() {
        try {
            Activity activity = getActivity();
            // Nothing is loaded into a fragment whose activity is gone or finishing.
            if (activity == null || activity.isFinishing()){return;}

            if (mContext == null) {
                mContext = getContext(); }

            if (mContext == null) {
                mContext = BVRApplication.context; }

          String[] perms = PermissionsUtil.GetPermissionStringsGallery(mContext);

            if (EasyPermissions.hasPermissions(mContext, perms)) {
                // Already have permission, do the thing
                RestartAdapter();
            } else {//if we don't have permission
                // Do not have permissions, request them now
                EasyPermissions.requestPermissions(this, "We need External Storage Permissions to view the images",
                        2015, perms);
            }//end of else

        }//end of    try
        catch (Exception ex) {
            Log.e("BccTAG", ex.toString());
        }    //end of catch

    }//endOfRestartAdapterWithPermission

    private void RestartAdapter() {

        mFiles = FileUtil.findImageFilesInDirectory(new String[]{"jpg"}, mContext, mFileSaveLocation);
        if (mFiles.size() == 0) {
            TextView textView = rootView.findViewById(R.id.txtImageGalleryNoItems);
            textView.setVisibility(View.VISIBLE);
            // With no files, the adapter and layout manager are detached and only the empty-state
            // text stays visible.
            recyclerView.setAdapter(null);
            recyclerView.setLayoutManager(null); } //end of if
        else {
              TextView textView = rootView.findViewById(R.id.txtImageGalleryNoItems);
              textView.setVisibility(View.INVISIBLE);
              // Both are detached before new ones are attached, so the grid starts fresh with the
              // current span count.
              recyclerView.setAdapter(null);
              recyclerView.setLayoutManager(null);
              if (mSharedPreferences == null) {
                  mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
              }//end of if
            // Reads the span count saved after the last pinch, and defaults to 3 columns.
            spanCount = mSharedPreferences.getInt("GridImageSpanCount", 3);
              layoutManager = new GridLayoutManager(mContext, spanCount);
              recyclerView.setLayoutManager(layoutManager);

              mAdapter = new GridAdapter(mContext,rootView,mFiles,spanCount,false);
              mAdapter.setHasStableIds(true);
              recyclerView.setAdapter(mAdapter);

              recyclerView.setOnScaleEndListener(new ZoomingRecyclerView.OnScaleEndListener() {
            @Override
              public void onScaleEndListener() {
                int spanCount = layoutManager.getSpanCount();
                if (mSharedPreferences == null){
                    mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
                }
                // Saves the span count reached after the pinch so the next rebuild starts with the
                // same number of columns. mAdapter is told as well, so the items resize to match.
                mSharedPreferences.edit().putInt("GridImageSpanCount", spanCount).commit();
                mAdapter.mSpanCount = spanCount;
                mLastClickTime = SystemClock.elapsedRealtime();
              }
          });//end of "setOnScaleEndListener"

      itemAnimator = new ZoomItemAnimator();
      itemAnimator.recyclerView = recyclerView;
      // This is taken from the recycler view only after setLayoutManager above, so it is the same
      // manager the grid uses.
      itemAnimator.layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
      recyclerView.setOnScaleGestureListener(itemAnimator);
      recyclerView.setItemAnimator(itemAnimator);
      recyclerView.setHasFixedSize(true);

          mAdapter.onClickListener = new GalleryAdapter.OnClickListener() {
            @Override
            public void onItemClick(int position) {
                // Once anything is selected, a tap toggles that item's selection instead of
                // opening the viewer.
                if (mAdapter.selected_items.size() > 0) {
                    enableActionMode(position);
                }//end of if
                 else {
                    Intent intent = new Intent(mContext, SpacePhotoActivity.class);
                    intent.putExtra("FileName", mFiles.get(position).AbsolutePath);
                    // The viewer gets every path in grid order plus the tapped position, so it can
                    // page through all images starting from the one tapped.
                    String[] array = new String[mFiles.size()];
                    for (int ij = 0; ij < mFiles.size(); ij++) {
                        array[ij] = mFiles.get(ij).AbsolutePath;
                    } //end of for
                       intent.putExtra("FilesName", array);
                       intent.putExtra("position", position);
                       startActivityForResult(intent, 920);
                      } //end of else
                        }//end of onItemClick
            @Override
            public void onItemLongClick(int position) {// longPress to enable the action Mode
               // A long press within 500 ms after a pinch ends is ignored. mLastClickTime is
               // stamped in the scale-end listener, which keeps the end of a pinch from being read
               // as a selection.
               long elapsedTime = SystemClock.elapsedRealtime() -  mLastClickTime;
                if (elapsedTime < 500L){ return;}
                // Selection is also ignored while the zoom animation runs or a scale gesture is in
                // progress.
                if ((!itemAnimator.isRunning()) && !recyclerView.mIsScaling) {
                    enableActionMode(position);
                }//end of if
                      } }; //end of setonitemclick listener
           actionModeCallback = new ActionModeCallback();
        } //end of else


    }//end of restartadapter


 @Override
 public void onActivityResult(final int requestCode, final int resultCode, final Intent resultData) {
      super.onActivityResult(requestCode, resultCode, resultData);
      // 920 is the image viewer. Nothing comes back from it that needs handling.
      if (requestCode == 920){return;}
     if (requestCode == REQUEST_PERM_DELETE) {
         // RESULT_OK means the user approved the trash or delete request, so
         // the grid is reloaded. Any other code is only logged.
         if (resultCode == Activity.RESULT_OK) {
             try { RestartAdapterWithPermission(); }//end of try
             catch (Exception ex) { Log.e("BccTAG", ex.toString());  } //end of catch
         } //end of if
         else { Log.e("BccTAG", "Delete returned " + resultCode); }//end of else
     }//end of request
     else if  (requestCode == 3342) {
         // A cancelled picker, or one that returned no data, leaves the folder untouched.
         if (resultCode != Activity.RESULT_OK || resultData == null ) { return; }
         try {
             Uri treeUri = resultData.getData();
             resultData.toString();
             DocumentFile pickedDir = DocumentFile.fromTreeUri(mContext, treeUri );
             treeUri.toString();
             DocumentFile file = pickedDir.findFile(".nomedia");
             if (file.isFile())
             {
                 if (file.delete()) {
                     FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
                 }
             }
             else
             {
                 toastMe("Delete nomedia manually from Movies\\BCCD");
                 }

         } //end of try

         catch ( Exception ex){
             Log.e("BccTAG",ex.toString());
         }

     }//end of else

            }//end of onActivityResult (public void)

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.image_gallery_fragment_menu, container, false);

        if (mContext == null) {mContext = getContext(); }
        if (mSharedPreferences == null) {mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);}

        recyclerView = rootView.findViewById(R.id.image_recycler_view);

        fab = rootView.findViewById(R.id.fab);
        fab.setAlpha(0.7f);
        fab.setRippleColor(getResources().getColor(R.color.orange));
        if (fab != null)
        {
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The toast is only a hint. The reload below runs either way.
                    if (mFiles == null || mFiles.size() == 0) {
                        toastMe("Can't see any files:1. Run Permission Wizard (External Storage) 2. Setting:Special:Import old files");
                    }
                    RestartAdapterWithPermission();
                }//end of onclick
            });//end of on click listener
        }//end of if

        fabImport = rootView.findViewById(R.id.fabImport);

        // The button is offered only on Android 11+ while this preference is false. onResume
        // separately hides it based on "IsImportPressedAndroid11".
        boolean IsPressed = mSharedPreferences.getBoolean("IsImportPressedAndroid11Images",false) ;
        if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) && (!IsPressed)  )
        {
            fabImport = rootView.findViewById(R.id.fabImport);
            fabImport.setAlpha(0.7f);
            fabImport.setRippleColor(getResources().getColor(R.color.anna_brown));
            if (fabImport != null)
            {
                fabImport.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        new AlertDialog.Builder(mContext)
                                .setIcon(android.R.drawable.ic_menu_save)
                                .setTitle(R.string.galelr_Android11_import_title)
                                .setMessage(R.string.galelr_Android11_import_message)
                                .setPositiveButton("Import",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        DeleteNoMediaAndImportFilesWithPermissions();
                                    }
                                })
                                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Toast toast = Toast.makeText(mContext,"Import was canceled",Toast.LENGTH_LONG);
                                        toast.show();
                                        return;
                                    }
                                }).show();

                    }//end of onclick
                });//end of on click listener
            }//end of if
        }//endof if
        else
        {
            fabImport.setVisibility(View.GONE);
        }

        return rootView;
    }//end of onCreatView


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears drawable callbacks and removes child views, so the detached view tree is not kept
        // alive through its drawables.
        unbindDrawables(rootView);
        rootView = null;
    }

    private void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        // AdapterView does not support removeAllViews, so its children are left in place.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
        // These fields are cleared on every recursive call. A view-dependent field is never reused
        // after onDestroyView.
        recyclerView =  null;
        layoutManager = null;
        mAdapter = null;
        itemAnimator = null;
        fab = null;
        actionModeCallback  = null;
    }//end od unbindDrawables



    /**
     * Multi-select mode. It colours the system bar while active, and on exit it clears the
     * selection and restores the primary colour.
     */
    public class ActionModeCallback implements ActionMode.Callback {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {

            MultiselectUtils.setSystemBarColor(ImageGalleryFragment.this, R.color.colorDarkBlue2);
            mode.getMenuInflater().inflate(R.menu.menu_delete_image, menu);
            return true;
        }//endOf public boolean onCreateActionMode(ActionMode mode, Menu menu)

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was not changed on prepare.
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, MenuItem item) {
            int int_id = item.getItemId();



            if (int_id == R.id.action_delete) {

                // Both are read into locals when the item is clicked, so the dialog callbacks
                // below work on this list. RestartAdapter may assign a new list to mFiles in the
                // meantime, and the indices in selectedItems refer to this one.
                ArrayList<SquareViewItem> mFiles2 = mFiles;
                GridAdapter gridAdapter = mAdapter;

                if (gridAdapter != null) {
                  // The values are positions into mFiles2, not ids, and the delete task looks them
                  // up by position.
                  ArrayList<Integer> selectedItems = gridAdapter.getSelectedItems();
                  AlertDialog.Builder builder = new AlertDialog.Builder( getActivity(), R.style.dialogTheme);
                  builder.setTitle(R.string.imagegallery_confirm_deletion);
                  String message  = getString(R.string.imagegalelry_conform_deletion_message )+ String.valueOf(selectedItems.size() ) +  getString(R.string.image_gallery_deletion_confirm_files);
                  builder.setMessage(message);
                  builder.setIcon(R.drawable.ic_delete);
                    builder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, int which) {
                          // On Android 11+, unless files are hidden from the gallery, the system
                          // shows its own trash or delete confirmation. For that reason no second
                          // prompt is added here.
                          if      ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R ) &&
                                     (!IsHideFromGallery))
                          {
                            DeletionParams params = new DeletionParams(selectedItems,mFiles2);
                            new deleteProcess().execute(params);
                          }//end of if android 11
                          else {
                              // Asks a second time when more than 20 items are selected, or more
                              // than 3 and every item is selected. For example, 25 of 40 asks
                              // again, 4 of 4 asks again, and 3 of 3 or 10 of 40 deletes straight
                              // away.
                              if ( (selectedItems.size() > 20) ||
                                        ( (selectedItems.size() > 3) && (selectedItems.size() == mFiles2.size()) )
                                   ) {
                                  toastMe(getResources().getString(R.string.deletion_all_files_blocked));

                                  Fragment fragment = ImageGalleryFragment.this;
                                  FragmentActivity fragmentObj = fragment.getActivity();
                                  String title = fragment.getResources().getString(R.string.askbeforemultipledeletion_title);
                                  String message = "Are you sure? Deleting all files? ";
                                  AlertDialog.Builder dialog2 = new AlertDialog.Builder(fragmentObj, R.style.dialogExtraTheme)
                                          .setTitle(title)
                                          .setMessage(message)
                                          .setIcon(R.drawable.ic_delete);

                                  String yesLabel = fragment.getResources().getString(R.string.button_label_confirm);
                                  String cancelLabel = fragment.getResources().getString(R.string.button_label_cancel);
                                  dialog2.setPositiveButton(yesLabel,
                                          new DialogInterface.OnClickListener() {
                                              public void onClick(DialogInterface dialog, int which) {
                                                  DeletionParams params = new DeletionParams(selectedItems,mFiles2);
                                                  new deleteProcess().execute(params);
                                              }
                                          }).setNegativeButton(cancelLabel, new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int which) {
                                          try {
                                              if ((mContext != null) && (dialog != null) && (((Dialog) dialog).isShowing())
                                                      && !(((Activity)mContext).isFinishing())
                                              ) {
                                                  dialog.dismiss();
                                              }//end of if
                                          }
                                          catch ( Exception ex){
                                               Log.e("BccTAG",ex.toString());
                                          }
                                      }
                                  }).create().show();
                              }
                              else {
                                  DeletionParams params = new DeletionParams(selectedItems,mFiles2);
                                  new deleteProcess().execute(params);
                              }
                          }
                        // The dismiss is guarded because the fragment may have been detached or
                        // its activity finishing by the time the button is pressed. mContext is
                        // cast to Activity, so any failure is caught and logged.
                        try {
                            if ((mContext != null) && (dialog != null) && (((Dialog) dialog).isShowing())
                                    && !(((Activity)mContext).isFinishing())
                            ) {
                                dialog.dismiss();
                            }//end of if
                        }
                        catch ( Exception ex){
                            Log.e("BccTAG",ex.toString());
                        }
                        }//endOfOnClick
                    }) //endOfPositiveButton
                      .setNegativeButton("cancel",  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            if ((mContext != null) && (dialog != null) && (((Dialog) dialog).isShowing())
                                    && !(((Activity)mContext).isFinishing())
                            ) {
                                dialog.dismiss();
                            }//end of if
                        }
                        catch ( Exception ex){
                            Log.e("BccTAG",ex.toString());
                        }
                       }
                      });//end of
                  AlertDialog alert = builder.create();
                  if (alert != null){
                      alert.show();
                  }//end of if
                }//end of if

                // Finishing the mode runs onDestroyActionMode, which clears the adapter selection
                // while the dialog is still open. The dialog keeps using the selectedItems read
                // above.
                mode.finish();

                return true;
            }//end of first if
            else if ( int_id == R.id.action_share ){ //else
                 try {

                     GridAdapter gridAdapter = mAdapter;
                     if (gridAdapter != null ){
                     ArrayList<Integer> selectedItems = gridAdapter.getSelectedItems();
                     DocumentFile pickedDir = null;
                     if ( IsSaveOnExternal && (!IsSaveOnInternalHidden) ) {//

                         SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences( mContext);
                         String uriTree= sharedPref.getString("UriDir", "");
                         Uri treeUri;
                         if  ( uriTree.equals("")){ treeUri = null;}
                         else
                         { treeUri = Uri.parse(uriTree);}
                          pickedDir = DocumentFile.fromTreeUri(mContext, treeUri);

                     }//end of if

                     ArrayList<Uri> filesToSend = new ArrayList<>();
                     String fileToSend;
                     // Each file that cannot be turned into a content URI is skipped, so fewer
                     // files than selected may be shared.
                     for (int index = selectedItems.size()-1; index >= 0; index--) {
                         try{
                             fileToSend = mFiles.get(selectedItems.get(index)).AbsolutePath; //obtain the file to send
                             File newFile = new File(fileToSend );
                             Uri contentUri = FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", newFile);
                                  filesToSend.add(contentUri);
                         }
                         catch (Exception ex){
                             ex.toString();
                         }
                         }//end of for

                     Intent shareIntent = new Intent();
                     shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                     // Lets the receiving app read the content URIs without holding storage
                     // permission itself.
                     shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, filesToSend);

                     shareIntent.setType("image/jpeg");
                     // The share sheet is started only when some app can take multiple JPEG
                     // images, so the call never throws for a missing handler.
                     if (shareIntent.resolveActivity( mContext.getPackageManager()) != null) {
                         mContext.startActivity(shareIntent);
                     }
                     }//end of gridadapter not null

                 }//end of try
                 catch (Exception ex)
                 {
                     ex.toString();

                 }//end of catch
                if (mAdapter != null) {
                    mAdapter.selected_items.clear();
                    mAdapter.notifyDataSetChanged();
                }
                mode.finish();

                    mAdapter.selected_items.clear();
                    mAdapter.notifyDataSetChanged();

                 return true;

            }// end of else
            else if ( int_id == R.id.gallerymenu_selectall ){ //else

                mAdapter.toggleAllSelection();
                int count = mAdapter.selected_items.size();

                // Starts a mode if none exists, so the title below has something to update.
                // enableActionMode also toggles item 0.
                if (actionMode == null) {
                    Log.e("BccTAG", "Major error - action mode was null line 281 GallerFragment");
                    enableActionMode(0);
                }//end of if
                actionMode.setTitle(String.valueOf(count));
                actionMode.invalidate();
                return true;

            }//end of else
            return false;
        }//endOfActionItemClicked

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            if (mAdapter != null) {
                mAdapter.selected_items.clear();
                mAdapter.notifyDataSetChanged();
                } else {
            Log.e("BccTAG","Error was avoided - mAdapter is null");
            }

            // Cleared so the next selection starts a new action mode instead of updating a dead
            // one.
            actionMode = null;
         MultiselectUtils.setSystemBarColor(ImageGalleryFragment.this, R.color.colorPrimary);
        }//endOfOnDestroyActionMode
    }//end of public class ActionModeCallback implements ActionMode.Callback

    /**
     * Does nothing once the fragment is detached or its activity is finishing. Any failure while
     * showing the toast is swallowed.
     */
    private void toastMe(String message) {
        try {
            Activity activity = getActivity();
            if (activity == null || activity.isFinishing()) {return;}
            Context context = getContext();
            Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
            toast.show();
        }//end of try
        catch (Exception ex)
        {
            ex.toString();
        }
    }//Endoftoastme


    /**
     * Bundles the selected positions and the file list they index into, so the task reads the list
     * as it was when the user confirmed.
     */
    public class DeletionParams  {
        public DeletionParams(List<Integer> listInteger,List<SquareViewItem> listSquare)
        {
            this.list = listInteger;
            this.listSquare = listSquare;
        }
        public final List<Integer> list;
        public final List<SquareViewItem> listSquare;
    }




    /**
     * Deletes the selected files. On Android 11+ this goes through a MediaStore trash or delete
     * request. Otherwise, and for external or hidden files, each file is deleted directly.
     * Afterwards the grid is reloaded.
     */
    public class deleteProcess  extends AsyncTask<DeletionParams,Void,ArrayList<String>> {

        public String FinalMessage = "";
        @Override
        protected void onPreExecute() {

        }//endOfOnPreExecute

        protected ArrayList<String> doInBackground(DeletionParams... parameterVariable) {
            List<Integer> list = parameterVariable[0].list;
            List<SquareViewItem> listSquare = parameterVariable[0].listSquare;
           // The task may finish after the fragment has been detached, so the application context
           // is the last fallback.
           if (mContext == null) {mContext = getContext(); }
           if (mContext == null) {mContext = BVRApplication.context;}
            String finalMessage = "";
            boolean IsSucceeded = true;
            try{

                 if ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&  (!IsHideFromGallery)  ) {//

                     int SizeToDelete = list.size();
                     ArrayList<Uri> contentUris = new ArrayList<>();
                     // Walks backwards because list.remove(int) removes by position. Going from
                     // the end keeps the positions still to be visited valid.
                     for (int ix = SizeToDelete-1 ; ix >= 0; --ix) {
                         SquareViewItem item = listSquare.get(list.get(ix));
                         // Only MediaStore-backed items go into the system request. External and
                         // hidden-internal items stay in the list and are deleted one by one in
                         // the loop below.
                         if (!item.IsExternal && !item.IsInternalHidden) {
                             Uri uri = item.uri;
                             contentUris.add(uri);
                             list.remove(ix);
                         } //end of !external
                     }//end of for

                     PendingIntent pi =null;
                     if (contentUris.size() > 0 ) {

                         // A trash request is tried first, so files stay recoverable. If creating
                         // it throws, a permanent delete request is used instead.
                         if (IsAndroid11RecycleBinEnabled) {
                             try {
                                 pi = MediaStore.createTrashRequest(mContext.getContentResolver(), contentUris, true);
                             } catch (Exception ex) {
                                 Log.e("BccTAG", ex.toString());
                                 try {
                                     pi = MediaStore.createDeleteRequest(mContext.getContentResolver(), contentUris);

                                 } catch (Exception ex2) {
                                     Log.e("BccTAG", ex2.toString());
                                 }
                             }
                         } else
                             { //deletion
                             try {
                                 pi = MediaStore.createDeleteRequest(mContext.getContentResolver(), contentUris);

                             } catch (Exception ex2) {
                                 Log.e("BccTAG", ex2.toString());
                             }
                         }
                     }//end of if

                     if (pi != null){
                         try {
                             IntentSender is = pi.getIntentSender();
                             if (is != null) {
                                 // Opens the system confirmation. Its outcome arrives in
                                 // onActivityResult under REQUEST_PERM_DELETE, where the grid is
                                 // reloaded after approval.
                                 startIntentSenderForResult(is, REQUEST_PERM_DELETE, null, 0, 0, 0, null);
                             }
                         }
                         catch (IntentSender.SendIntentException ex1){
                             Log.e("BccTAG", ex1.toString());
                             IsSucceeded = false;
                         }

                     }//end if

                 }//end of if  ( (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) &&  (!IsHideFromGallery) )
                // pickedDir is resolved at most once, from the tree URI saved under "UriDir", and
                // then reused for every external item.
                DocumentFile pickedDir = null;
                 for (int index = list.size() - 1; index >= 0; --index) {
                     try {
                         boolean result = false;
                         SquareViewItem squareViewItem = listSquare.get(list.get(index));
                         if (squareViewItem.IsExternal) {
                             if (pickedDir == null) {
                                 SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mContext);
                                 String uriTree = sharedPref.getString("UriDir", "");
                                 Uri treeUri;
                                 if  ( uriTree.equals("")){ treeUri = null;}
                                 else
                                   { treeUri = Uri.parse(uriTree); }
                                 pickedDir = DocumentFile.fromTreeUri(mContext, treeUri);
                             }//end of if "pickeddir" is null
                             // use `treeUri` to access the tree
                                String display = squareViewItem.FileName;
                                // External files are found in the granted tree by file name only,
                                // not by path.
                                DocumentFile fileTree = pickedDir.findFile(listSquare.get(list.get(index)).FileName);
                                result = fileTree.delete();
                                // A single failure clears IsSucceeded for good. Nothing in the
                                // loop sets it back to true.
                                if (IsSucceeded  && !result) {
                                    IsSucceeded = false; }
                                 Objects.toString(list.get(index));
                            }//end  of if it is external

                         else if (squareViewItem.IsUri) {

                             result = FileUtil.deleteImageCREntryForFilePathNoID2(mContext, squareViewItem.uri, squareViewItem.AbsolutePath);
                             if ( (IsSucceeded) && !result ) { IsSucceeded = false; }
                        }
                         else {
                             result = (new File(squareViewItem.AbsolutePath)).delete();
                             if ( (IsSucceeded) && !result ) {IsSucceeded = false; }
                         }

                    }//end of for try
                     catch (Exception ex){
                         ex.toString();
                         IsSucceeded = false;
                     }
                        }//end of for

            }//end of try
            catch (Exception ex_3){
                IsSucceeded = false;
                ex_3.toString();
            }

            try {
                // Only the direct-deletion path builds a message. On the Android 11+ MediaStore
                // path FinalMessage stays empty, so onPostExecute shows no toast and the system
                // dialog is the only feedback.
                if ( (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)  || (IsHideFromGallery) )
                    {
                    if (IsSucceeded){finalMessage  = mContext.getResources().getString(R.string.askbeforemultipledeletion_message_succeeded);}
                    else  {
                        if (mContext != null) {
                         finalMessage  = mContext.getResources().getString(R.string.askbeforemultipledeletion_message_error);
                        }
                      else { finalMessage  =  "Some errors happened while deletion"; }
                    }//end of else
                }//end of if
                FinalMessage = finalMessage;
            }//end of try
            catch (Exception ex)
            {
                Log.e("BccTAG",ex.toString());

            }
            // The result is unused. onPostExecute reads FinalMessage instead.
            return null;
        }//endofdoinbackground

        protected void onPostExecute(ArrayList<String> result){
            // Runs only while the fragment still has a live activity. It then rebuilds the grid so
            // deleted files disappear.
            if  ( (mContext != null)  && (getActivity()!=null)  &&(!getActivity().isDestroyed()) ) {
                try{
                  if (((Activity) mContext).isFinishing()) { return; } //for valid state and showing message

                  if (!FinalMessage.equals("")) {toastMe(FinalMessage);}

                } //end of try
                catch (Exception ex)
                {
                    Log.e("BccTAG",ex.toString());

                }//end of catch

                RestartAdapterWithPermission();

            }//end of if is "finishing"
          } //endToFOnPostEXecture

    }//end of public class deleteProcess -Asynctask



    /**
     * Marks the import as done and hides its button before anything else, so it is not offered
     * again even if the steps below fail.
     */
    private void deleteNoMediaAndImportFiles()
    {
        mSharedPreferences.edit().putBoolean("IsImportPressedAndroid11", true).commit();
        fabImport.setVisibility(View.GONE);

        // The file checked is <external storage>/Pictures/BCCD/.nomedia.
        String path = Environment.getExternalStorageDirectory() + File.separator +
            Environment.DIRECTORY_PICTURES + File.separator + "BCCD" + File.separator + ".nomedia";

        File file = new File(path);
       if (file.exists()){

           boolean isDeleted = false;
           try {
               isDeleted = file.delete();
           }//end of try
           catch (Exception ex)
           {
               Log.e("BccTAG", ex.toString());
           }//endofcatch

               // Copying into the MediaStore starts only once .nomedia is gone.
               if (isDeleted){
                    //delete was ok proceed to the copy
                   try {
                       FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
                   }//end of try
                   catch (Exception ex2)
                   {
                       Log.e("BccTAG", ex2.toString());

                   }//endofcatch
               }//end of if
               else
               {
                   //request permit for manual delete
                   try
                    {
                    // When the direct delete fails, the user is told why and then asked to pick
                    // the folder. The deletion then continues in onActivityResult under 3342.
                    AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
                    final LayoutInflater inflater = LayoutInflater.from(getContext());
                    final View dialogLayout = inflater.inflate(R.layout.selectexnomediaexplainedimages, null);
                    build.setView(dialogLayout);
                    build.setPositiveButton("Understood", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

                        //do the select folder
                        // Optionally, specify a URI for the directory that should be opened in
                        // the system file picker when it loads.
                        String pathFolder = Environment.getExternalStorageDirectory() + File.separator +
                        Environment.DIRECTORY_PICTURES + File.separator + "BCCD";
                        File fileFolder = new File(pathFolder);
                        Uri folderUri = FileProvider.getUriForFile(mContext, "com.selvitro.backgroundcapturecamera.provider", fileFolder);
                        intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, folderUri);


                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // The result comes back to onActivityResult with request code 3342.
                        startActivityForResult(intent, 3342);

                        }//end of on click
                    });//end of set positive button
                    build.show();

                    }
                    catch (Exception inExNiM)
                    {
                        Log.e("BccTAG", inExNiM.toString());
                    }// end of catch
               }// end of else (didn't work the first time)
       }//end of if
       else
       {

           // With no .nomedia present, the copy starts straight away.
           FileUtil.CopyDirectoryToMediaStoreUsingIntentService(mContext);
       }


    }//end of deleteNoMediaAndImportFiles

    /**
     * Toggles one item's selection and starts the action mode if needed. When the count drops to 0
     * the mode is finished, which also clears the selection.
     */
    private void enableActionMode(int position) {
         if (actionMode == null) {
             actionMode =        ((AppCompatActivity)getActivity()).startSupportActionMode(actionModeCallback);
         } //end of if
         // toggle the selection state of the item
         mAdapter.current_selected_idx = position;
         SparseBooleanArray selectedItems = mAdapter.selected_items;
         if (selectedItems.get(position, false)) {
             selectedItems.delete(position);
         } else {
             selectedItems.put(position, true);
         }
         mAdapter.notifyItemChanged(position);
         int count = mAdapter.selected_items.size();
         // Finishing on an empty selection keeps the mode from staying open with a title of 0.
         if (count == 0) {
             actionMode.finish();
         } //end of if
         else {
             actionMode.setTitle(String.valueOf(count));
             actionMode.invalidate();
         } //end of else

     }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions handles the request result.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }//EndonRequestPermissionsResult

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }//end of onPermissionsGranted

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // (Optional) Check whether the user denied any permissions and checked "NEVER ASK AGAIN."
        // This will display a dialog directing them to enable the permission in app settings.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }// end of if

    }//onPermissionsDenied

    @Override
    public void onResume() {
        super.onResume();

        if (mContext == null) {
            mContext = getContext();
        }//end of if

        // Preferences are re-read on every resume, so changes made in the settings screen apply
        // when returning to the gallery.
        mSharedPreferences = androidx.preference.PreferenceManager.getDefaultSharedPreferences(mContext);
        IsSaveOnExternal = mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);
        IsSaveOnInternalHidden = mSharedPreferences.getBoolean("checkBoxSaveOnHiddenInternal", false);
        IsSaveOnExternalMediaStore = mSharedPreferences.getBoolean("checkBoxSaveOnExternalMediaStore", false);
        boolean ishidefromgallery = mSharedPreferences.getBoolean("checkBoxHideFromGallery", false);
        IsHideFromGallery = mSharedPreferences.getBoolean("checkBoxHideFromGallery", false);
        IsAndroid11RecycleBinEnabled = mSharedPreferences.getBoolean("pref_test_android11_recycle_bin", true);


        // Precedence is MediaStore, then hidden internal, then external, then regular. For
        // example, with both hidden internal and external set, hidden internal wins.
        if (IsSaveOnExternalMediaStore )
        {
            mFileSaveLocation = Constants.FileSaveLocation.ExternalMediaStore;
        }//end of if
        else if (IsSaveOnInternalHidden)
        {
            mFileSaveLocation = Constants.FileSaveLocation.InternalHidden;
        }//end of if
        else if (IsSaveOnExternal)
        {
            mFileSaveLocation = Constants.FileSaveLocation.Removable;
        }//end of if
        else
        { mFileSaveLocation = Constants.FileSaveLocation.Regular; }//end of else

        boolean  IsPressed = mSharedPreferences.getBoolean("IsImportPressedAndroid11",false) ;
        // The import button stays hidden before Android 11 or once the import was started.
        if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.R  || (IsPressed) )
        { fabImport.setVisibility(View.GONE);  }//end of if



            // Rebuilds the grid on every resume, which picks up new captures and the save location
            // chosen above.
            RestartAdapterWithPermission();
   }//end of onresume


    }//end of image fragment class
