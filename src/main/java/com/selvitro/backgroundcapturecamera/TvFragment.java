/*
 * Shows camera images listed from Google Drive in one, two or four tiles and refreshes them every
 * six seconds while resumed. onResume restores the account, builds the Drive helper, loads the
 * saved scale, rotation and alert sound, and posts a RefreshRunnable that onPause removes. Each
 * refresh runs RestartAdapter, then MyAsyncTask to list files off the main thread, then
 * downloadFile, which passes changed files to DownloadTile for Glide to draw. IsBusyAtomic allows
 * one listing at a time, and the IsInit flags tell a first draw apart from a new image that gets a
 * border and an alert.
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
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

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
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TvFragment extends FragmentActivity
{
    public SharedPreferences mSharedPreferences;
    /**
     * Name of the raw sound resource; "none" disables the alert in SoundAlarm, and onResume sets
     * it to sms.
     */
    public String motionalertsound = "none";
    /**
     * Runs the RefreshRunnable loop; the no-argument constructor binds it to the looper of the
     * thread that builds the activity, which is the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * The current refresh loop, kept so that onPause and onResume can remove it from the handler
     * before a new one is posted.
     */
    public RefreshRunnable updateTask;
    public MediaPlayer mediaPlayerAlert;
    /**
     * When true, SoundAlarm plays nothing; the mute button toggles it and it is not saved to
     * preferences.
     */
    public boolean IsMute = false;
    public Context mContext = null;
    public DriveServiceHelper mDriveServiceHelper;

    public ImageButton fab = null;
    public ImageButton fabCrop = null;
    public TextView txtMain = null;
    public TextView txtMain2Tiles = null;
    public TextView txtMain3Tiles = null;
    public TextView txtMain4Tiles = null;

    public ImageView img = null;
    public ImageView img2tiles = null;
    public ImageView img3tiles = null;
    public ImageView img4tiles = null;


    /**
     * File lists per tile, written by MyAsyncTask in the background and read by downloadFile; only
     * the first entry of each is shown. Lists for tiles outside the current layout are not
     * rewritten and keep their last values.
     */
    public List <File> FileListMain;
    public List <File> FileListMain2Tiles;
    public List <File> FileListMain3Tiles;
    public List <File> FileListMain4Tiles;
    /**
     * Prevents overlapping listings: RestartAdapter starts a task only when it can flip this from
     * false to true, and onPostExecute sets it back. It is created in onCreate, so RestartAdapter
     * must not run before then.
     */
    public AtomicBoolean IsBusyAtomic;

    /**
     * Tile count in use, 1, 2 or 4, loaded from and saved to GoogleTVViewerNumberOfTiles.
     */
    public int numberOfTiles = 1;
    public ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;

    /**
     * Signed-in Drive account; null means not signed in, which makes RestartAdapter return at once
     * and makes the main button start sign-in.
     */
    public GoogleSignInAccount account = null;
    /**
     * False means the next file seen for that tile is a first load, drawn without a border or
     * sound. These flags are cleared on resume, refresh, rotation and tile change to force a
     * redraw.
     */
    public boolean IsInitAlready = false;
    public boolean IsInit2TilesAlready = false;
    public boolean IsInit3TilesAlready = false;
    public boolean IsInit4TilesAlready = false;
    /**
     * These hold the Drive file id, not the name, last drawn in each tile; it is compared with the
     * first listed file to detect a new image.
     */
    public String LastFileName = "";
    public String LastFileName2Tiles = "";
    public String LastFileName3Tiles = "";
    public String LastFileName4Tiles = "";
    /**
     * Rotation in degrees applied by RotateTransformation: 0, 90, 180 or 270.
     */
    public int rotate = 0;


    /**
     * Looks up the buttons in the current layout and attaches their click handlers. It must run
     * again after every setContentView, because a new layout brings new button views.
     */
    public final void SetFabs()
    {
        fab = findViewById(R.id.fabTv);
        fab.setAlpha((float) 0.7);
        if(fab != null)
        {
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Without an account, the button starts Google sign-in for email and the
                    // drive.file scope; the result returns to onActivityResult with request code
                    // 454.
                    if(account == null)
                    {
                        // Configure sign-in to request the user's ID, email address, and basic
                        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
                        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().
                                requestScopes(new Scope(DriveScopes.DRIVE_FILE)).
                                build();
                        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
                        startActivityForResult(mGoogleSignInClient.getSignInIntent(), 454);
                    }
                    else
                    {
                        toastMe(getString(R.string.tvfragment_refresh_was_pressed));
                        // With an account, the button forces a full redraw. Clearing the busy flag
                        // lets RestartAdapter start a task even while one is running, and clearing
                        // the init flags makes every tile reload without an alert.
                        IsBusyAtomic.set(false);
                        // reset pictures and compare by names
                        IsInitAlready = false;
                        IsInit2TilesAlready = false;
                        IsInit3TilesAlready = false;
                        IsInit4TilesAlready = false;

                        RestartAdapter();
                    }
                }
            });
        }
        // crop
        fabCrop = findViewById(R.id.fabTvCrop);
        ImageButton fabTile = findViewById(R.id.fabTvTileNumber);
        if(fabCrop != null)
        {
            fabCrop.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cycles CENTER to FIT_XY to CENTER_CROP and back to CENTER. FIT_CENTER, which
                    // onResume can load, matches no branch, so a click then only saves it again.
                    // Only img changes now; the other tiles take the new type when DownloadTile
                    // next draws them.
                    if(scaleType == ImageView.ScaleType.CENTER)
                    {
                        img.setScaleType(ImageView.ScaleType.FIT_XY);
                        scaleType = ImageView.ScaleType.FIT_XY;
                    }
                    else if(scaleType == ImageView.ScaleType.FIT_XY)
                    {
                        img.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        scaleType = ImageView.ScaleType.CENTER_CROP;
                    }
                    else if(scaleType == ImageView.ScaleType.CENTER_CROP)
                    {
                        img.setScaleType(ImageView.ScaleType.CENTER);
                        scaleType = ImageView.ScaleType.CENTER;
                    }
                    // save for next reload
                    mSharedPreferences.edit().putString("GoogleTVViewerScaleType", String.valueOf(scaleType)).apply();
                    toastMe(getString(R.string.tvfragment_scale_will_change) + scaleType);
                    RestartAdapter();
                }
            });
        }

        // rotate
        ImageButton fabRotate = findViewById(R.id.fabTvRotate);
        if(fabRotate != null)
        {
            fabRotate.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Steps the rotation by 90 and wraps after 270: 270 + 90 = 360 becomes 0. The
                    // init flags are cleared so every tile redraws at the new angle.
                    rotate = rotate + 90;
                    if(rotate > 270)
                    {
                        rotate = 0;
                    }
                    // save for next reload
                    mSharedPreferences.edit().putInt("GoogleTVViewerScaleRotate", rotate).apply();

                    toastMe(getString(R.string.tvfragment_rotate) + String.valueOf(rotate));

                    IsInitAlready = false;
                    IsInit2TilesAlready = false;
                    IsInit3TilesAlready = false;
                    IsInit4TilesAlready = false;

                    RestartAdapter();
                }
            });
        }

        // tiles
        fabTile = findViewById(R.id.fabTvTileNumber);
        if(fabTile != null)
        {
            fabTile.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Cycles 1 to 2 to 4 and back to 1, treating 0 like 1. Each step swaps in the
                    // matching layout and finds its views again, because the old view references
                    // belong to the replaced layout.
                    if(numberOfTiles == 1 || numberOfTiles == 0)
                    {
                        numberOfTiles = 2;

                        setContentView(R.layout.google_tv_gallery_2tiles);
                        img2tiles = findViewById(R.id.googleTvViewer2Tile);
                        img = findViewById(R.id.googleTvViewer1Tile);
                        txtMain = findViewById(R.id.txtImageGallery1Tile);
                        txtMain2Tiles = findViewById(R.id.txtImageGallery2Tile);
                    }
                    else if(numberOfTiles == 2)
                    {
                        numberOfTiles = 4;

                        setContentView(R.layout.google_tv_gallery_4tiles);
                        img2tiles = findViewById(R.id.googleTvViewer2Tile);
                        img3tiles = findViewById(R.id.googleTvViewer3Tile);
                        img4tiles = findViewById(R.id.googleTvViewer4Tile);
                        img = findViewById(R.id.googleTvViewer1Tile);
                        txtMain = findViewById(R.id.txtImageGallery1Tile);
                        txtMain2Tiles = findViewById(R.id.txtImageGallery2Tile);
                        txtMain3Tiles = findViewById(R.id.txtImageGallery3Tile);
                        txtMain4Tiles = findViewById(R.id.txtImageGallery4Tile);
                    }
                    else
                    {
                        numberOfTiles = 1;

                        setContentView(R.layout.google_tv_gallery);
                        img = findViewById(R.id.googleTvViewer1Tile);
                        txtMain = findViewById(R.id.txtImageGallery1Tile);
                    }


                    // save for next reload
                    mSharedPreferences.edit().putInt("GoogleTVViewerNumberOfTiles", numberOfTiles).apply();

                    IsInitAlready = false;
                    IsInit2TilesAlready = false;
                    IsInit3TilesAlready = false;
                    IsInit4TilesAlready = false;

                    // The new layout has new buttons, so their handlers are attached again before
                    // the redraw.
                    SetFabs();

                    RestartAdapter();
                }
            });
        }
        ImageButton fabMute = findViewById(R.id.fabMute);
        if(fabMute != null)
        {
            fabMute.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // Tints the button with the accent color while muted and the primary color
                    // while sounding.
                    if(IsMute == false)
                    {
                        IsMute = true;
                        // changing the background color
                        int[][] states = new int[][]{
                                new int[]{0},
                        };
                        int[] colors = new int[]{
                                getResources().getColor(R.color.colorAccent),
                        };
                        ColorStateList myColorStateList = new ColorStateList(states, colors);
                        view.setBackgroundTintList(myColorStateList);
                    }
                    else
                    {
                        IsMute = false;
                        // changing the background color
                        int[][] states = new int[][]{
                                new int[]{0},
                        };
                        int[] colors = new int[]{
                                getResources().getColor(R.color.colorPrimary),
                        };
                        ColorStateList myColorStateList = new ColorStateList(states, colors);
                        view.setBackgroundTintList(myColorStateList);
                    }
                }
            });

        }

    }

    /**
     * Starts one background listing when signed in, the Drive helper exists and no listing is in
     * flight. Otherwise it returns, and it logs when the helper is missing.
     */
    public final void RestartAdapter()
    {
        if(account == null)
        {
            return;
        }
        try
        {
            if(mDriveServiceHelper != null)
            {
                // compareAndSet checks and claims the flag in one step, so refresh ticks and
                // button clicks that arrive together start only one task.
                if (IsBusyAtomic.compareAndSet(false, true))
                {
                    new MyAsyncTask().execute();
                }
            }
            else
            {
                Log.e("Constants.TAG", "mDriveService == null");
            }
        }
        catch (Exception e)
        {
            Log.e("Constants.TAG", e.toString());
            try
            {
                // If starting the task throws, the main tile shows the isntused drawable.
                img.setImageResource(R.drawable.isntused);
            }
            catch (Exception ex)
            {
                Log.e("Constants.TAG", e.toString());
            }
        }
    }

    /**
     * Fetches the file lists off the main thread, then runs downloadFile back on it; onPostExecute
     * sets IsBusyAtomic back to false on both of its paths.
     */
    public final class MyAsyncTask extends AsyncTask<Void, Void, Boolean>
    {
        @Override
        public final Boolean doInBackground(Void... voids)
        {
            try
            {
                // numberOfTiles decides which folders are listed: Camera1 and Camera2 for two
                // tiles, Camera1 to Camera4 for four, and the no-argument listing for one.
                if(numberOfTiles == 2)
                {
                    FileListMain = mDriveServiceHelper.ListLastDriveImageFiles("Camera1");
                    FileListMain2Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera2");
                }
                else if(numberOfTiles == 4)
                {
                    FileListMain = mDriveServiceHelper.ListLastDriveImageFiles("Camera1");
                    FileListMain2Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera2");
                    FileListMain3Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera3");
                    FileListMain4Tiles = mDriveServiceHelper.ListLastDriveImageFiles("Camera4");
                }
                else
                {
                    FileListMain = mDriveServiceHelper.ListLastDriveImageFiles();
                }
            }
            catch (Exception e)
            {
                // A failed listing is only logged. Lists assigned before the failure keep their
                // new contents and the rest keep their old ones, and downloadFile works from
                // whatever is there.
                Log.e("Constants.TAG", "IO Exception while fetching file list");
            }
            // The result is always true, and onPostExecute does not branch on it.
            return true;
        }

        @Override
        public final void onPostExecute(Boolean result)
        {
            super.onPostExecute(result);
            // downloadFile runs if any list is non-empty, including one left over from an earlier
            // layout; it then checks each tile's list again itself.
            if(FileListMain != null && FileListMain.size() > 0 ||
                    FileListMain2Tiles != null && FileListMain2Tiles.size() > 0 ||
                    FileListMain3Tiles != null && FileListMain3Tiles.size() > 0 ||
                    FileListMain4Tiles != null && FileListMain4Tiles.size() > 0)
            {
                try
                {
                    downloadFile();
                }
                catch (Exception e)
                {
                    Log.e("Constants.TAG", e.toString());
                }
                finally
                {
                    IsBusyAtomic.set(false);
                }
            }
            else
            {
                IsBusyAtomic.set(false);
            }
        }
    }//end of MyAsyncTask

    /**
     * Downloads one Drive file into the app cache under a fixed per-tile name, then on success
     * draws it with Glide and labels the tile. The download runs on the helper's executor; the
     * success listener has no executor given, so Tasks runs it on the main thread.
     */
    public final void DownloadTile(String FileListMainID, String FileListMainName, String FileLastImgName, ImageView TileIMG, TextView TextIMG)
    {
        // download file to android
        java.io.File filePath = new java.io.File(mContext.getCacheDir(), FileLastImgName);
        // Each tile reuses one cache file, so a new download overwrites that tile's last image
        // instead of adding another file.
        Tasks.call(mDriveServiceHelper.mExecutor, new DownloadFileCallable(mDriveServiceHelper, filePath, FileListMainID))
                .addOnSuccessListener(new OnSuccessListener()
                {
                    @Override
                    public void onSuccess(Object o)
                    {
                        java.io.File downloadedfile = filePath;
                        long fileSize = downloadedfile.length();
                        String puthPath = downloadedfile.getAbsolutePath();
                        try
                        {
                            java.io.File mainFile = new java.io.File(mContext.getCacheDir(), FileLastImgName);
                            if (mainFile.exists())
                            {
                                if(TileIMG.getScaleType() != scaleType)
                                {
                                    TileIMG.setScaleType(scaleType);
                                }
                                // Memory and disk caching are off because the path stays the same
                                // while its contents change; with caching on, Glide could show the
                                // older image.
                                Glide.with(mContext)
                                        .load(mainFile.getAbsolutePath()
                                                .toString())
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .skipMemoryCache(true)
                                        .transform(new RotateTransformation(rotate))
                                        .into(TileIMG);
                            }

                        } catch (Exception ex)
                        {
                            Log.e("Constants.TAG", ex.toString());
                        }

                        if(TextIMG != null)
                        {
                            String writeTxt = FileListMainName;
                            try
                            {
                                // The label keeps only the text after the last underscore, so
                                // front_123.jpg shows 123.jpg. A name with no underscore, or with
                                // one only at index 0, is shown whole.
                                if (writeTxt.lastIndexOf("_") > 0)
                                {
                                    writeTxt = writeTxt.substring(writeTxt.lastIndexOf("_") + 1);
                                }
                            }
                            catch (Exception ex)
                            {
                                Log.e("Constants.TAG", ex.toString());
                            }
                            TextIMG.setText(writeTxt);
                        }
                    }
                })
                .addOnFailureListener(new DownloadFailureListener());
    }

    /**
     * For each tile in the layout, draws the first listed file when its id differs from the one
     * last drawn or the tile is not yet initialised. A first draw only sets the init flag. A later
     * new id also borders the tile and calls SoundAlarm, and an unchanged id clears the border.
     * Tile 2 is handled when numberOfTiles is over 1, and tiles 3 and 4 when it is over 3.
     */
    public final void downloadFile()
    {
        if (FileListMain != null && FileListMain.size() > 0)
        {
            File myfile = FileListMain.get(0);
            if (!LastFileName.equals(myfile.getId()) || !IsInitAlready)
            {
                // The id is recorded before the download finishes, so a failed download is not
                // retried until the id changes or the init flags are cleared.
                LastFileName = myfile.getId();

                DownloadTile(myfile.getId(), myfile.getName(), "lastImg.jpg", img, txtMain);
                if (!IsInitAlready)
                {
                    IsInitAlready = true;
                }
                else // already initialized - do beep sound
                {
                    img.setBackgroundResource(R.drawable.border_image);
                    SoundAlarm();
                }
            }
            else
            {
                myfile.getId();
                // Background 0 removes the border left by an earlier new image.
                img.setBackgroundResource(0);
            }
        }
        if (numberOfTiles > 1)
        {
            if (FileListMain2Tiles != null && FileListMain2Tiles.size() > 0)
            {
                File myfile = FileListMain2Tiles.get(0);
                if (!LastFileName2Tiles.equals(myfile.getId()) || !IsInit2TilesAlready)
                {
                    LastFileName2Tiles = myfile.getId();

                    DownloadTile(myfile.getId(), myfile.getName(), "lastImg2Tiles.jpg", img2tiles, txtMain2Tiles);

                    if (!IsInit2TilesAlready)
                    {
                        IsInit2TilesAlready = true;
                    }
                    else // already initialized - do beep sound
                    {
                        img2tiles.setBackgroundResource(R.drawable.border_image);
                        SoundAlarm();
                    }

                }
                else
                {
                    myfile.getId();
                    img2tiles.setBackgroundResource(0);
                }
            }
        }
        if (numberOfTiles > 3)
        {
            if (FileListMain3Tiles != null && FileListMain3Tiles.size() > 0)
            {
                File myfile = FileListMain3Tiles.get(0);
                if (!LastFileName3Tiles.equals(myfile.getId()) || !IsInit3TilesAlready)
                {
                    LastFileName3Tiles = myfile.getId();

                    DownloadTile(myfile.getId(), myfile.getName(), "lastImg3Tiles.jpg", img3tiles, txtMain3Tiles);

                    if (!IsInit3TilesAlready)
                    {
                        IsInit3TilesAlready = true;
                    }
                    else // already initialized - do beep sound
                    {
                        img3tiles.setBackgroundResource(R.drawable.border_image);
                        SoundAlarm();
                    }
                }
                else
                {
                    myfile.getId();
                    img3tiles.setBackgroundResource(0);
                }

            }
            if (FileListMain4Tiles != null && FileListMain4Tiles.size() > 0)
            {
                File myfile = FileListMain4Tiles.get(0);
                if (!LastFileName4Tiles.equals(myfile.getId()) || !IsInit4TilesAlready)
                {
                    // For this tile, the flag and alert are handled before the id is stored and
                    // the download started, unlike the other tiles; the result is the same.
                    if (!IsInit4TilesAlready)
                    {
                        IsInit4TilesAlready = true;
                    }
                    else // already initialized - do beep sound
                    {
                        img4tiles.setBackgroundResource(R.drawable.border_image);
                        SoundAlarm();
                    }
                    LastFileName4Tiles = myfile.getId();

                    DownloadTile(myfile.getId(), myfile.getName(), "lastImg4Tiles.jpg", img4tiles, txtMain4Tiles);
                }
                else
                {
                    myfile.getId();
                    img4tiles.setBackgroundResource(0);
                }

            }

        }
    }

    /**
     * Shows a long toast through the application context and logs the same text, skipping both
     * once the activity is finishing; any exception is swallowed.
     */
    public final void toastMe(final String toasttext)
    {
        try
        {
            if(!isFinishing())
            {
                Toast.makeText(
                        getApplicationContext(),
                        toasttext,
                        Toast.LENGTH_LONG
                ).show();
                Log.e("Constants.TAG", toasttext);
            }
        }
        catch (Exception e)
        {
            e.toString();
        }
    }



    /**
     * Time of the last alert in elapsedRealtime milliseconds; a value of 0 lets the first alert
     * play at once.
     */
    public long mLastAlarmTime = 0;
    public final void SoundAlarm()
    {
        // Allows at most one alert per 10 seconds: if the last played at 50000 ms, a call at 55000
        // returns and one at 60000 plays. The time is recorded only when not muted, so muted calls
        // do not delay the next alert.
        if (SystemClock.elapsedRealtime() - mLastAlarmTime < 10000)
            return;
        if (IsMute == false)
        {
            mLastAlarmTime = SystemClock.elapsedRealtime();
            try
            {
                if (!motionalertsound.equals("none"))
                {
                    // If the player is null, this call throws and the error is only logged.
                    mediaPlayerAlert.start(); // no need to call prepare(); create() does that for you
                }
            }
            catch (Exception e)
            {
                Log.e("Constants.TAG", e.toString());
            }
        }
    }

    /**
     * Handles only request code 454, the sign-in started by the main button, by passing the
     * sign-in task to the success and failure listeners with id 0 for this activity.
     */
    @Override
    public final void onActivityResult(final int requestCode, final int resultCode, final Intent resultData)
    {
        super.onActivityResult(requestCode, resultCode, resultData);
        switch (requestCode)
        {
            case 454:
                Task<GoogleSignInAccount> getAccountTask = GoogleSignIn.getSignedInAccountFromIntent(resultData);
                getAccountTask.addOnSuccessListener(
                                new SignInSuccessListener(0, TvFragment.this))
                        .addOnFailureListener(new SignInFailureListener(0, TvFragment.this));
                break;
        }
    }

    /**
     * Restores the saved tile count and builds the matching layout, falling back to one tile for
     * any other stored value. It then wires the buttons and creates IsBusyAtomic. Sign-in and
     * refresh start later, in onResume.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Apply the settings

        if(mContext == null)
        {
            // Uses the static context held by BVRApplication instead of this activity.
            mContext = BVRApplication.context;
        }
        if(mSharedPreferences == null)
        {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // check tiles
        numberOfTiles = mSharedPreferences.getInt("GoogleTVViewerNumberOfTiles", 1);
        if(numberOfTiles == 4)
        {
            setContentView(R.layout.google_tv_gallery_4tiles);
            img2tiles = findViewById(R.id.googleTvViewer2Tile);
            img3tiles = findViewById(R.id.googleTvViewer3Tile);
            img4tiles = findViewById(R.id.googleTvViewer4Tile);
            img = findViewById(R.id.googleTvViewer1Tile);
            txtMain = findViewById(R.id.txtImageGallery1Tile);
            txtMain2Tiles = findViewById(R.id.txtImageGallery2Tile);
            txtMain3Tiles = findViewById(R.id.txtImageGallery3Tile);
            txtMain4Tiles = findViewById(R.id.txtImageGallery4Tile);
        }
        else if(numberOfTiles == 2)
        {
            setContentView(R.layout.google_tv_gallery_2tiles);
            img2tiles = findViewById(R.id.googleTvViewer2Tile);
            img = findViewById(R.id.googleTvViewer1Tile);
            txtMain = findViewById(R.id.txtImageGallery1Tile);
            txtMain2Tiles = findViewById(R.id.txtImageGallery2Tile);
        }
        else
        {
            numberOfTiles = 1;

            setContentView(R.layout.google_tv_gallery);
            img = findViewById(R.id.googleTvViewer1Tile);
            txtMain = findViewById(R.id.txtImageGallery1Tile);
        }
        SetFabs();

        IsBusyAtomic = new AtomicBoolean(false);

        SetFabs();
    }


    /**
     * Releases the alert player and sets it to null, so the release check in onResume skips it.
     */
    @Override
    public final void onDestroy()
    {
        super.onDestroy();
        if (mediaPlayerAlert != null)
        {
            mediaPlayerAlert.release();
            mediaPlayerAlert = null;
        }

    }


    /**
     * Stops the refresh loop so no new listing starts while the activity is paused; a listing
     * already running still finishes.
     */
    @Override
    public final void onPause()
    {
        super.onPause();
        if (handler != null)
        {
            handler.removeCallbacks(updateTask);
        }

    }

    /**
     * Reads the signed-in account again and, if there is one, rebuilds the Drive helper and starts
     * the folder lookup and a first refresh. It then resets the redraw state, reloads the settings
     * and alert sound, and restarts the six-second refresh loop. Without an account the loop still
     * runs, but each RestartAdapter returns at once.
     */
    @Override
    public final void onResume()
    {
        super.onResume();

        if(mContext == null)
        {
            mContext = BVRApplication.context;
        }
        if(mSharedPreferences == null)
        {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }

        try
        {
            // google sign in
            // Configure sign-in to request the user's ID, email address, and basic
            // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).
                    requestScopes(new Scope(DriveScopes.DRIVE_FILE)).
                    requestEmail().
                    build();
            GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(mContext, gso);
            // getLastSignedInAccount returns null when nobody is signed in, which leaves the
            // activity idle until the main button signs in.
            account = GoogleSignIn.getLastSignedInAccount(mContext);

            if(account != null)
            {
                toastMe(getString(R.string.tvfragment_signed_in) + account.getEmail());

                account.getEmail();
                GoogleAccountCredential credential =
                        GoogleAccountCredential.usingOAuth2(mContext, Collections.singleton(DriveScopes.DRIVE_FILE));
                credential.setSelectedAccount(account.getAccount());
                Drive googleDriveService =
                        new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential)
                                .setApplicationName(mContext.getString(R.string.app_name_drive))
                                .build();

                mDriveServiceHelper = new DriveServiceHelper(googleDriveService);
                account.getEmail();
                // find folder first
                mDriveServiceHelper.GetFolderIdFromDrive()
                        .addOnSuccessListener(
                                new FolderIdSuccessListener(TvFragment.this, 0))
                        .addOnFailureListener(new FolderIdFailureListener(2));
                // This refresh can start before the folder lookup finishes;
                // FolderIdSuccessListener 0 calls RestartAdapter again once the lookup succeeds.
                RestartAdapter();
            }
        }
        catch (Exception e)
        {
            Log.e("Constants.TAG", e.toString());
        }


        // These resets come after the first RestartAdapter, so they also apply to that listing:
        // its onPostExecute runs later and draws every tile as a first load, without a border or
        // sound.
        IsBusyAtomic.set(false);
        // reset pictures and compare by names
        IsInitAlready = false;
        IsInit2TilesAlready = false;
        IsInit3TilesAlready = false;
        IsInit4TilesAlready = false;

        // get saved scaletype
        String scalestr = mSharedPreferences.getString("GoogleTVViewerScaleType", String.valueOf(ImageView.ScaleType.FIT_XY));

        // The alert sound is always the raw resource named sms.
        motionalertsound = "sms";

        int resource = getResources().getIdentifier(motionalertsound, "raw", mContext.getPackageName());
        // Releases the player from an earlier resume before replacing it, so each pause and resume
        // cycle keeps one player.
        if (mediaPlayerAlert != null)
        {
            mediaPlayerAlert.release();
        }
        mediaPlayerAlert = MediaPlayer.create(mContext, resource);
        // Maps the saved name back to a ScaleType; FIT_XY results both from an unknown value and
        // from the default used when nothing is saved.
        if (scalestr.equals("CENTER"))
        {
            scaleType = ImageView.ScaleType.CENTER;
        }
        else if (scalestr.equals("CENTER_CROP"))
        {
            scaleType = ImageView.ScaleType.CENTER_CROP;
        }
        else if (scalestr.equals("FIT_CENTER"))
        {
            scaleType = ImageView.ScaleType.FIT_CENTER;
        }
        else
        {
            scaleType = ImageView.ScaleType.FIT_XY;
        }
        rotate = mSharedPreferences.getInt("GoogleTVViewerScaleRotate", 0);

        // Removes any earlier loop before posting a new one, so a resume does not leave two loops
        // running; the first refresh runs on the next message, not after 6000 ms.
        if (handler != null)
        {
            handler.removeCallbacks(updateTask);
        }
        updateTask = new RefreshRunnable(TvFragment.this);
        handler.post(updateTask);

    }
}
