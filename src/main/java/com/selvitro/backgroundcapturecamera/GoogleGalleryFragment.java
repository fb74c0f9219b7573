/*
 * Polls Google Drive for the newest image per camera folder and shows it in one, two or four
 * tiles, highlighting a tile and sounding an alert when its image changes. onStart posts a
 * self-rescheduling Runnable that calls RestartAdapter every timeout milliseconds, and
 * RestartAdapter starts a MyAsyncTask only when it can flip IsBusyAtomic from false to true. The
 * task fills the FileListMain lists off the main thread. onPostExecute then calls downloadFile,
 * which compares each list's first file id with the last one shown and passes changed tiles to
 * downloadTile. onResume reloads preferences, the alert player and the Drive helper, and without a
 * signed-in account RestartAdapter does nothing.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.selvitro.backgroundcapturecamera.utils.DownloadFileCallable;
import com.selvitro.backgroundcapturecamera.utils.DriveServiceHelper;
import com.selvitro.backgroundcapturecamera.utils.RotateTransformation;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;


/**
 * Shows the latest images uploaded to Google Drive, in one, two or four tiles.
 */
public class GoogleGalleryFragment extends Fragment {

    /**
     * Name of a raw sound resource used for the alert; the value none turns the alert off and
     * skips creating mediaPlayerAlert.
     */
    public String motionalertsound = "none";
    /**
     * Created with no Looper argument, so it uses the looper of the thread that constructs the
     * fragment, and posted polling runs there; updateTask holds the Runnable currently posted so
     * onStart and onStop can remove it.
     */
    public final Handler handler = new Handler();
    public Runnable updateTask;
    public MediaPlayer mediaPlayerAlert;
    /**
     * Drive folder label used in single-tile mode; 0 means listing without a folder label.
     */
    public String cameraLabel = "0";
    /**
     * An instance of the driveServiceHelper object
     */
    public DriveServiceHelper mDriveServiceHelper;
    public TextView txtMain = null;
    public TextView txtMain2Tiles = null;
    public TextView txtMain3Tiles = null;
    public TextView txtMain4Tiles = null;
    /**
     * Latest listing per tile, written by doInBackground on a worker thread and read on the main
     * thread by onPostExecute and downloadFile; only element 0 is ever shown.
     */
    public List<File> FileListMain;
    public List<File> FileListMain2Tiles;
    public List<File> FileListMain3Tiles;
    public List<File> FileListMain4Tiles;
    public Context mContext = null;
    public FloatingActionButton fab = null;
    public FloatingActionButton fabmute = null;
    public boolean IsMute = false;
    public ImageView img = null;
    public ImageView img2tiles = null;
    public ImageView img3tiles = null;
    public ImageView img4tiles = null;
    /**
     * Read from preferences in onCreateView; 2 and 4 choose multi-tile layouts, and any other
     * value uses the one-tile layout. downloadFile shows tile two for values above 1 and tiles
     * three and four for values above 3.
     */
    public int numberOfTiles = 1;
    /**
     * Cycled by the scale menu item and reloaded in onResume, so MATRIX only holds until the first
     * onResume.
     */
    public ImageView.ScaleType scaleType = ImageView.ScaleType.MATRIX;
    /**
     * Rotation in degrees, kept at 0, 90, 180 or 270 by the rotate menu item and persisted under
     * GoogleViewerScaleRotate.
     */
    public int rotate = 0;
    /**
     * Polling interval in milliseconds; 0 lets onStart pick a default from the tile count.
     */
    public int timeout = 0;
    /**
     * elapsedRealtime of the last played alert, read by soundAlarm for its ten-second throttle.
     */
    public long mLastAlarmTime = 0;
    public SharedPreferences mSharedPreferences;
    public GoogleSignInAccount account = null;
    /**
     * True while a listing is in flight; created in onCreate and cleared by onPostExecute, onStop,
     * onResume, the refresh button and both menu items.
     */
    public AtomicBoolean IsBusyAtomic;
    /**
     * These hold the Drive file id, not the name, last shown in each tile; the newest id is
     * compared with them to detect a new image.
     */
    public String LastFileName = "";
    public String LastFileName2Tiles = "";
    public String LastFileName3Tiles = "";
    public String LastFileName4Tiles = "";
    /**
     * False until a tile's first image since resume has been requested; that first request sets
     * the flag without an alert, so reopening the screen does not sound for images that are
     * already there.
     */
    public boolean IsInit = false;
    public boolean IsInit2Tiles = false;
    public boolean IsInit3Tiles = false;
    public boolean IsInit4Tiles = false;
    public View rootView;

    public GoogleGalleryFragment() {
        // Required empty public constructor
    }

    /**
     * Entry point for each poll. Returns at once without an account. Otherwise compareAndSet lets
     * only a caller that finds the flag false start a task, so ticks that arrive while a listing
     * runs are dropped rather than queued. If starting the task throws, the main image is replaced
     * with the isntused drawable.
     */
    public void RestartAdapter() {

        if (account == null) return;
        try {
            if (mDriveServiceHelper != null) {
                if (IsBusyAtomic.compareAndSet(false, true)) {
                    new MyAsyncTask().execute();
                }
            } else {
                Log.e("BccTAG", "mDriveService == null");
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
            try {
                img.setImageResource(R.drawable.isntused);
            } catch (Exception e2) {
                Log.e("BccTAG", e2.toString());
            }
        }
    }

    /**
     * Downloads one Drive file into a fixed cache file and, on success, loads it into the tile and
     * sets its caption. Each tile passes its own cacheFileName, so a new download overwrites that
     * tile's previous image. The listeners come from the Tasks API and run on the main thread,
     * which is why they can touch the views. A failed download only logs and leaves the old image
     * and caption in place.
     */
    public void downloadTile(String fileId, String fileName, String cacheFileName, ImageView imgView, TextView txtView) {

        final java.io.File file = new java.io.File(mContext.getCacheDir(), cacheFileName);

        Tasks.call(mDriveServiceHelper.mExecutor,
                        new DownloadFileCallable(mDriveServiceHelper, file, fileId))
                .addOnSuccessListener(aVoid -> {
                    long cfslen = file.length();
                    String cfslocal = file.getAbsolutePath();

                    try {
                        java.io.File file2 = new java.io.File(mContext.getCacheDir(), cacheFileName);

                        if (file2.exists()) {
                            // The current scale type is applied before loading, so a scale change
                            // from the menu shows on the next redraw.
                            if (imgView.getScaleType() != scaleType) {
                                imgView.setScaleType(this.scaleType);
                            }
                            // Glide's caches are bypassed because the path never changes between
                            // downloads; a cached entry for that path would keep showing the
                            // previous image.
                            Glide.with(mContext)
                                    .load(file2.getAbsolutePath().toString())
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .skipMemoryCache(true)
                                    .transform(
                                            new RotateTransformation(this.rotate)
                                    )
                                    .into(imgView);

                        }
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }


                    // The caption keeps only the text after the last underscore, so
                    // Camera1_front.jpg becomes front.jpg; a name with no underscore, or with its
                    // only underscore at index 0, is shown whole.
                    String filename = fileName;
                    try {
                        if (filename.lastIndexOf("_") > 0) {
                            filename = filename.substring(filename.lastIndexOf("_")+1);
                        }
                    } catch (Exception e) {
                        Log.e("BccTAG", e.toString());
                    }

                    txtView.setText(filename);


                })
                .addOnFailureListener(e -> Log.e("BccTAG", "downloadTile: " + e));

    }

    /**
     * Decides per tile whether to fetch again. A tile is skipped, and its highlight border
     * cleared, when reset is false, the tile is initialized and its newest id matches the stored
     * one. Otherwise the id is stored and the image fetched. The first fetch after resume only
     * marks the tile initialized, and later fetches with reset false play the alert and draw the
     * border. With reset true, as the menu items pass it, every shown tile is fetched again
     * without any alert.
     */
    public void downloadFile(boolean reset) {
        if (FileListMain != null) {
            if (FileListMain.size() > 0) {
                File f = FileListMain.get(0);
                // Example: the stored id is A and the next listing still returns A, so only the
                // border is cleared; when a listing returns B, B is stored and fetched, and the
                // tile is highlighted.
                if(!reset && LastFileName.equals(f.getId()) && IsInit){
                    img.setBackgroundResource(0);
                    f.getId();
                } else {
                    LastFileName=f.getId();
                    downloadTile(f.getId(), f.getName(),"lastImg.jpg", img, txtMain);
                    if(!IsInit){
                        IsInit=true;
                    } else if (!reset) {
                        soundAlarm();
                        img.setBackgroundResource(R.drawable.border_image);
                    }
                }
            }
        }


        // Tile two exists only in the two- and four-tile layouts.
        if(numberOfTiles>1) {
            if (FileListMain2Tiles != null) {
                if (FileListMain2Tiles.size() > 0) {
                    File f = FileListMain2Tiles.get(0);
                    if(!reset && LastFileName2Tiles.equals(f.getId()) && IsInit2Tiles){
                        img2tiles.setBackgroundResource(0);
                        f.getId();
                    } else {
                        LastFileName2Tiles=f.getId();
                        downloadTile(f.getId(), f.getName(),"lastImg2Tiles.jpg", img2tiles, txtMain2Tiles);
                        if(!IsInit2Tiles){
                            IsInit2Tiles=true;
                        } else if (!reset) {
                            soundAlarm();
                            img2tiles.setBackgroundResource(R.drawable.border_image);
                        }
                    }
                }
            }
        }
        // Only the four-tile layout binds these views; with fewer tiles they stay null.
        if(numberOfTiles>3) { //3 & 4
            if (FileListMain3Tiles != null) {
                if (FileListMain3Tiles.size() > 0) {
                    File f = FileListMain3Tiles.get(0);
                    if(!reset && LastFileName3Tiles.equals(f.getId()) && IsInit3Tiles){
                        img3tiles.setBackgroundResource(0);
                        f.getId();
                    } else {
                        LastFileName3Tiles=f.getId();
                        downloadTile(f.getId(), f.getName(),"lastImg3Tiles.jpg", img3tiles, txtMain3Tiles);
                        if(!IsInit3Tiles){
                            IsInit3Tiles=true;
                        } else if (!reset) {
                            soundAlarm();
                            img3tiles.setBackgroundResource(R.drawable.border_image);
                        }
                    }
                }
            }


            if (FileListMain4Tiles != null) {
                if (FileListMain4Tiles.size() > 0) {
                    File f = FileListMain4Tiles.get(0);
                    if(!reset && LastFileName4Tiles.equals(f.getId()) && IsInit4Tiles){
                        img4tiles.setBackgroundResource(0);
                        f.getId();
                    } else {
                        LastFileName4Tiles=f.getId();
                        downloadTile(f.getId(), f.getName(),"lastImg4Tiles.jpg", img4tiles, txtMain4Tiles);
                        if(!IsInit4Tiles){
                            IsInit4Tiles=true;
                        } else if (!reset) {
                            soundAlarm();
                            img4tiles.setBackgroundResource(R.drawable.border_image);
                        }
                    }
                }
            }

        }
    }

    /**
     * The throttle is checked before mute, and the timestamp moves only when an alert is actually
     * attempted. Example: an alert at 100 s of elapsed time blocks calls until 110 s, so a change
     * at 105 s gets only its border. Because mLastAlarmTime starts at 0, calls in the first ten
     * seconds after boot also return early.
     */
    public void soundAlarm() {
        /* Don't fire more than once every ten seconds
         */

        if (SystemClock.elapsedRealtime() - mLastAlarmTime < 1000 * 10) {
            return;
        }
        if (IsMute) return;

        mLastAlarmTime = SystemClock.elapsedRealtime();

        try {
            if (!motionalertsound.equals("none")) {
                mediaPlayerAlert.start(); // no need to call prepare(); create() does that for you
            }
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }
    }

    /**
     * Request code 454 matches the sign-in intent started by the refresh button; the account
     * result is handed to the success or failure listener.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 454) {
            GoogleSignIn.getSignedInAccountFromIntent(data)
                    .addOnSuccessListener(new SignInSuccessListener(2, this))
                    .addOnFailureListener(new SignInFailureListener(2, this));
        }
    }

    /**
     * mContext is kept from attach to detach; onCreate, onCreateView and onResume fall back to
     * getContext when it is null.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Preferences and the busy flag are created here because onCreateView, onResume and
        // RestartAdapter all use them; setHasOptionsMenu enables the scale and rotate items.
        super.onCreate(savedInstanceState);

        if (mContext == null)
            mContext = this.getContext();

        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        IsBusyAtomic = new AtomicBoolean(false);

        setHasOptionsMenu(true);
    }


    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_drive_viewer, menu);
    }

    /**
     * Picks the layout from the tile-count preference and binds only the views that layout
     * contains. The default preference value 0 selects the one-tile layout, leaving the other tile
     * views and captions null. txtMain is bound at the end, after the buttons, for every layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        numberOfTiles = Integer.parseInt(mSharedPreferences.getString("settings_drive_grid_number", "0"));

        switch (numberOfTiles) {
            case 2:
                rootView = inflater.inflate(R.layout.google_gallery_fragment_menu_2tiles, container,
                        false);
                img = rootView.findViewById(R.id.googleviewer);
                img2tiles = rootView.findViewById(R.id.googleviewer_bottom);

                txtMain2Tiles = rootView.findViewById(R.id.txtImageGalleryNoItemsBottom);
                break;
            case 4:
                rootView = inflater.inflate(R.layout.google_gallery_fragment_menu_4tiles, container,
                        false);
                img = rootView.findViewById(R.id.googleviewer);
                img2tiles = rootView.findViewById(R.id.googleviewer_bottom);
                img3tiles = rootView.findViewById(R.id.googleviewer3tile);
                img4tiles = rootView.findViewById(R.id.googleviewer4tile);

                txtMain2Tiles = rootView.findViewById(R.id.txtImageGalleryNoItemsBottom);
                txtMain3Tiles = rootView.findViewById(R.id.txtImageGalleryNoItems3tile);
                txtMain4Tiles = rootView.findViewById(R.id.txtImageGalleryNoItems4tile);

                break;
            case 1:
            default:
                rootView = inflater.inflate(R.layout.google_gallery_fragment_menu, container,
                        false);
                img = rootView.findViewById(R.id.googleviewer);
                break;
        }


        if (mContext == null)
            mContext = this.getContext();

        fab = rootView.findViewById(R.id.fab);


        fab.setAlpha(0.7f);
        fab.setRippleColor(getResources().getColor(R.color.orange));

        if (fab != null) {

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // Without an account the button starts sign-in, asking for the email and the
                    // drive.file scope that the Drive client in onResume also uses. With an
                    // account it clears the busy flag first, so a refresh starts even while a
                    // listing is still marked as running.
                    if (account == null) {
                        GoogleSignInOptions signInOptions =
                                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                                        .requestEmail()
                                        .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                                        .build();
                        GoogleSignInClient client = GoogleSignIn.getClient(mContext, signInOptions);

                        // The result of the sign-in Intent is handled in onActivityResult.
                        startActivityForResult(client.getSignInIntent(), 454);
                    } else {
                        IsBusyAtomic.set(false);
                        RestartAdapter();
                    }
                }
            });
        }

        fabmute = rootView.findViewById(R.id.fabMute);

        fabmute.setAlpha(0.7f);
        fabmute.setRippleColor(getResources().getColor(R.color.orange));

        if (fabmute != null) {

            // Toggles IsMute, which soundAlarm checks, and tints the button colorAccent while
            // muted and colorPrimary while sound is on; the one-entry ColorStateList applies that
            // single color.
            fabmute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (!IsMute) {
                        IsMute = true;
                        int[][] states = new int[][]{
                                new int[]{0}
                        };
                        int[] colors = new int[]{
                                getResources().getColor(R.color.colorAccent)
                        };
                        ColorStateList myList = new ColorStateList(states, colors);
                        view.setBackgroundTintList(myList);
                    } else {
                        IsMute = false;
                        int[][] states = new int[][]{
                                new int[]{0}
                        };
                        int[] colors = new int[]{
                                getResources().getColor(R.color.colorPrimary)
                        };
                        ColorStateList myList = new ColorStateList(states, colors);

                        view.setBackgroundTintList(myList);
                    }

                }
            });
        }

        txtMain = rootView.findViewById(R.id.txtImageGalleryNoItems);

        return rootView;
    }

    /**
     * Drops background drawable callbacks and child views so drawables do not keep the destroyed
     * view tree reachable. View fields other than rootView and fab keep their old references until
     * the next onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbindDrawables(rootView);
        rootView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }

    /**
     * Scale cycles FIT_CENTER, FIT_XY, CENTER and back to FIT_CENTER, with MATRIX joining the
     * cycle at FIT_CENTER. The enum name is saved so onResume can read it back. Rotation steps by
     * 90 and wraps from 270 to 0. Both changes redraw through downloadFile(true), which fetches
     * the current images again without an alert.
     */
    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        switch (item.getItemId()) {
            case R.id.gallery_scale:
                switch (this.scaleType) {
                    case FIT_CENTER:
                        this.scaleType = ImageView.ScaleType.FIT_XY;
                        break;
                    case FIT_XY:
                        this.scaleType = ImageView.ScaleType.CENTER;
                        break;
                    case CENTER:
                    case MATRIX:
                    default:
                        this.scaleType = ImageView.ScaleType.FIT_CENTER;
                }

                mSharedPreferences.edit().putString("GoogleViewerScaleType", String.valueOf(this.scaleType)).apply();
                toastMe(getString(R.string.gallery_fragment_scale_will_change) + this.scaleType);
                IsBusyAtomic.set(false);
                downloadFile(true);
                return true;
            case R.id.gallery_rotate:
                this.rotate = this.rotate + 90;
                if (this.rotate > 270) {
                    this.rotate = 0;
                }

                mSharedPreferences.edit().putInt("GoogleViewerScaleRotate", this.rotate).apply();
                toastMe(getString(R.string.gallery_fragment_rotatio_will_change) + this.rotate);
                IsBusyAtomic.set(false);
                downloadFile(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Skips the toast while the activity is finishing. Any exception, such as the one thrown when
     * getActivity returns null after detach, is swallowed.
     */
    public void toastMe(String msg) {
        try {
            if (getActivity().isFinishing()) {
                return;
            }
            Toast.makeText(this.getContext(), msg, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Resets per-tile state so the first listing after returning to the screen sets a baseline
     * instead of alerting, then reloads settings and reconnects to Drive.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (mContext == null)
            mContext = this.getContext();

        IsBusyAtomic.set(false);
        IsInit=false;
        IsInit2Tiles=false;
        IsInit3Tiles=false;
        IsInit4Tiles=false;

        // A non-numeric interval leaves timeout unchanged. The value only affects polling from the
        // next onStart, because onStart runs before onResume and its Runnable keeps the interval
        // it captured.
        String timeoutstrpref = mSharedPreferences.getString("listDriveUploadInterval", "0");
        try {
            this.timeout = Integer.parseInt(timeoutstrpref);
        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }

        // Any stored name other than CENTER or FIT_CENTER, including a missing one, maps to
        // FIT_XY.
        String scaleTypeStr = mSharedPreferences.getString("GoogleViewerScaleType", String.valueOf(ImageView.ScaleType.FIT_XY));
        if (scaleTypeStr.equals("CENTER")) {
            scaleType = ImageView.ScaleType.CENTER;
        } else if (scaleTypeStr.equals("FIT_CENTER")) {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        } else {
            scaleType = ImageView.ScaleType.FIT_XY;
        }
        rotate = mSharedPreferences.getInt("GoogleViewerScaleRotate", 0);

        cameraLabel = mSharedPreferences.getString("settings_drive_camera", "0");

        motionalertsound = mSharedPreferences.getString("settings_drive_alertsounds", "none");
        // The old player is released before a new one is built, so switching sounds does not leave
        // a player alive; the sound is looked up by name in res/raw.
        if (mediaPlayerAlert != null) {
            mediaPlayerAlert.release();
            mediaPlayerAlert = null;
        }
        if (!motionalertsound.equals("none")) {
            int resourceId = getResources().getIdentifier(motionalertsound, "raw", mContext.getPackageName());
            mediaPlayerAlert = MediaPlayer.create(mContext, resourceId); // resource is fetched from res > raw
        }


        try {

            // Check if user is already signed in
            GoogleSignInOptions signInOptions =
                    new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                            .requestScopes(new Scope(DriveScopes.DRIVE_FILE))
                            .requestEmail()
                            .build();
            GoogleSignInClient client = GoogleSignIn.getClient(mContext, signInOptions);

            // Only an account that is already signed in is used here; a first sign-in goes through
            // the refresh button and onActivityResult.
            account = GoogleSignIn.getLastSignedInAccount(mContext);

            if (account != null) {
                for (Scope s : account.getGrantedScopes()) {
                    s.toString();
                }
            }

            if (account != null) {

                account.getEmail();
                // Use the authenticated account to sign in to the Drive service.
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(
                                mContext, Collections.singleton(DriveScopes.DRIVE_FILE));
                // The credential uses the same drive.file scope requested at sign-in and the
                // account from the sign-in result.
                credential.setSelectedAccount(account.getAccount());
                Drive googleDriveService =
                        new Drive.Builder(
                                new NetHttpTransport(),
                                new GsonFactory(),
                                credential)
                                .setApplicationName(mContext.getString(R.string.app_name_drive))
                                .build();
                account.getEmail();
                // The helper is replaced on every resume. The folder id lookup is not awaited
                // before RestartAdapter, which runs right away instead of waiting for the next
                // tick.
                mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                mDriveServiceHelper.GetFolderIdFromDrive()
                        .addOnSuccessListener(new FolderIdSuccessListener(this, 1))
                        .addOnFailureListener(new FolderIdFailureListener(1));

                RestartAdapter();
            }

        } catch (Exception e) {
            Log.e("BccTAG", e.toString());
        }

    }

    /**
     * Starts the periodic refresh of the Drive images.
     */
    @Override
    public void onStart() {
        // Only tile one is reset here; onResume resets all four.
        super.onStart();

        IsInit=false;

        // Default intervals apply when no preference value is set yet: 30 s for four tiles, 20 s
        // for two and 15 s otherwise, including numberOfTiles 0 from the default preference.
        if (this.timeout == 0) {
            if (this.numberOfTiles == 4) {
                this.timeout = 30 * 1000;
            } else if (this.numberOfTiles == 2) {
                this.timeout = 20 * 1000;
            } else {
                this.timeout = 15 * 1000;
            }
        }

        // The interval is copied into a final local for the Runnable, so later changes to
        // this.timeout do not reach the running loop.
        final int timeout = this.timeout;
        if (this.handler != null) {
            // Removing the previous task first keeps a restart from leaving two loops posting.
            this.handler.removeCallbacks(this.updateTask);
        }

        // The first run is immediate, and each run reschedules itself, so polling continues until
        // onStop removes updateTask.
        this.handler.post(
                this.updateTask =
                        new Runnable() {
                            public void run() {
                                RestartAdapter();
                                GoogleGalleryFragment.this.handler.postDelayed(this, timeout);
                            }
                        });

    }

    @Override
    public void onStop() {
        super.onStop();

        // Clearing the flag lets polling start again after a restart even if a task was still
        // pending at stop.
        IsBusyAtomic.set(false);

        if (this.handler != null) {
            this.handler.removeCallbacks(this.updateTask);
        }
    }

    /**
     * Walks the view tree depth first, detaching each background's callback, then removes the
     * children of every ViewGroup except AdapterView, whose removeAllViews throws
     * UnsupportedOperationException. fab is cleared as well.
     */
    public void unbindDrawables(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                unbindDrawables(((ViewGroup) view).getChildAt(i));
            }
            ((ViewGroup) view).removeAllViews();
        }
        fab = null;
    }

    /*
     * Fetches the latest image file lists from Drive and then shows them.
     */
    public class MyAsyncTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Background task to check if there is files on drive
         */
        @Override
        public Boolean doInBackground(Void... voids) {
            // Multi-tile modes read the fixed folder labels Camera1 to Camera4. A listing that
            // throws keeps the previous list, because the assignment never happens. In two-tile
            // mode, get(0) on an empty list throws only after both lists are assigned, so they
            // keep their new values. The catch only logs, and true is returned in every case.
            try {
                switch (numberOfTiles) {
                    case 2:
                        FileListMain = mDriveServiceHelper.ListLastDriveImageFiles("Camera1");
                        FileListMain2Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera2");

                        FileListMain.get(0).getName();
                        FileListMain2Tiles.get(0).getName();


                        break;
                    case 4:
                        FileListMain = mDriveServiceHelper.ListLastDriveImageFiles("Camera1");
                        FileListMain2Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera2");
                        FileListMain3Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera3");
                        FileListMain4Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera4");
                        break;
                    default:


                        // cameraLabel 0 uses the overload without a label; any other label selects
                        // that folder.
                        if (cameraLabel.equals("0"))
                            FileListMain = mDriveServiceHelper.ListLastDriveImageFiles();
                        else {

                            FileListMain = mDriveServiceHelper.ListLastDriveImageFiles(cameraLabel);

                        }

                }
            } catch (Exception e) {
                Log.e("BccTAG", "IO Exception while fetching file list");
            }
            return true;
        }

        /**
         * Runs on the main thread, where the views may be touched. If any list has an entry,
         * downloadFile(false) compares ids and alerts; in every case the busy flag is cleared so
         * the next tick can start a listing.
         */
        @Override
        public void onPostExecute(Boolean doInBackgroundResult) {
            super.onPostExecute(doInBackgroundResult);

            if ((FileListMain != null && FileListMain.size() > 0) || (FileListMain2Tiles != null && FileListMain2Tiles.size() > 0) || (FileListMain3Tiles != null && FileListMain3Tiles.size() > 0) || (FileListMain4Tiles != null && FileListMain4Tiles.size() > 0)) {

                try {
                    downloadFile(false);
                } catch (Exception e) {
                    Log.e("BccTAG", e.toString());
                }

                IsBusyAtomic.set(false);
            } else {
                IsBusyAtomic.set(false);
                return;
            }
        }
    }
}
