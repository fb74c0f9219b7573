/*
 * Shows saved videos as a swipeable full-screen gallery, with a banner ad below it when the ads
 * mode is Real. onCreate reads the launch intent and preferences to choose the storage location
 * and starting index, and sets up the toolbar and ads. The gallery itself is built by
 * ReloadSpaceVideoGallery, which onResume calls with the pager's current item, or with the
 * position field before an adapter exists. Returning sub-activities and the back button pass the
 * POSITION extra in and out, so the shared position field carries the selected index between these
 * paths.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Constants;
import com.selvitro.backgroundcapturecamera.FileUtil;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.SquareViewItem;
import com.selvitro.backgroundcapturecamera.utils.BVRLocationManager;
import com.selvitro.backgroundcapturecamera.utils.Utils;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;

public class SpaceVideoActivity extends AppCompatActivity {

    /**
     * Set only in onCreate from the AdsStatus ordinal extra; it stays null if the activity has no
     * launch intent.
     */
    public Constants.AdsStatus mAdsTestStatus;
    public SharedPreferences mSharedPreferences;
    public ArrayList<SquareViewItem> mFiles;
    /**
     * Chosen once in onCreate from the save-location preferences, then passed to every file
     * search.
     */
    public Constants.FileSaveLocation mFileSaveLocation = Constants.FileSaveLocation.Regular;
    public boolean IsSaveOnExternal = false;
    public boolean IsSaveOnInternalHidden = false;
    public boolean IsSaveOnExternalMediaStore = false;
    public boolean supportsEs2 = true;
    /**
     * Assigned to this in onCreate; ReloadSpaceVideoGallery uses it as the Context for preferences
     * and file lookup.
     */
    public SpaceVideoActivity mContext;
    public AdView adView;
    public FrameLayout adContainerView;
    /**
     * Index of the selected video, read from result intents and returned to the caller by
     * onBackPressed.
     */
    public int position = 0;
    public final String TAG = "BccTAG";
    public boolean IsHiddden = false;

    /**
     * Rescans storage and replaces the pager's adapter each call, so files added or deleted by
     * other screens appear. With no videos found the activity closes. Clamping changes only the
     * parameter, not the position field.
     */
    public void ReloadSpaceVideoGallery(int position) {

        if (mSharedPreferences == null) {
            mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        }
        // The preference holds one extra extension; the default "mp4" means only mp4 files are
        // searched.
        String strextention = mSharedPreferences.getString("txtextention","mp4");

        if(strextention.equals("mp4")){
            mFiles = FileUtil.findVideoFilesInDirectory(new String[]{"mp4"},mContext,mFileSaveLocation);
        }else {
            // A different value is searched alongside mp4, so "3gp" gives {"mp4","3gp"}.
            mFiles = FileUtil.findVideoFilesInDirectory(new String[]{"mp4",strextention},mContext,mFileSaveLocation);
        }

        if (mFiles != null && mFiles.size() >= 1) {

            // Keeps the index in range when files were removed: with 5 files and a requested
            // position of 7, the gallery opens at index 4.
            if(position >= mFiles.size()){
                position = mFiles.size()-1;
            }


            MyViewPager mPager2 = findViewById(R.id.view_pager);

            final SpaceVideoGalleryAdapter adapter = new SpaceVideoGalleryAdapter();
            adapter.TAG = "BVRUltimateTAG";
            adapter.IsTextHide = true;
            adapter.IsHuawei = false;
            adapter.onClickListener = null;
            adapter.supportsEs2 = true;
            adapter.mFiles = mFiles;
            adapter.mContext = this;
            adapter.mPosition = position;
            adapter.IsHuawei = Utils.CheckIfHuawei();
            adapter.mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Overwrites the true set above with the result of the OpenGL ES check made in
            // onCreate.
            adapter.supportsEs2 = supportsEs2;

            adapter.onClickListener = new SpaceVideoActivity$1(this);

            mPager2.setAdapter(adapter);

            mPager2.setCurrentItem(position);

            Toolbar toolbar = findViewById(R.id.toolbarspacevideo);
            // The toolbar title follows the clamped starting item; it is taken from the same list
            // the adapter shows.
            final SquareViewItem model = mFiles.get(position);
            toolbar.setTitle(model.FileName);

        } else {
            // Both a null list and an empty list end here.
            finish();
        }


    }

    /**
     * Shows a long toast and logs the same text, but only while the activity is not finishing; any
     * exception from the toast is caught and dropped.
     */
    public void ToastMe(String MessageTest) {

        try {
            if(!isFinishing()) {
                Toast toast = Toast.makeText(getApplicationContext(), MessageTest, Toast.LENGTH_LONG);
                toast.show();
                Log.e(TAG, MessageTest);
            }
        } catch (Exception ex) {

           String strEx = ex.toString();
        }
    }

    /**
     * Request codes 3001, 3002 and 3003 share one pattern. When data is present, POSITION is read
     * from it whatever the result code, so a cancelled screen still restores the index. Result
     * codes other than OK and CANCELED also show an error toast. A null intent leaves position as
     * it was. The gallery is reloaded in every one of these cases, even after a caught exception.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String x = "";
        if (requestCode == 3001) {
            if (data != null) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = data.getData();
                        if (resultUri != null) {
                            x = resultUri.toString();
                        }
                        position = data.getIntExtra("POSITION", 0);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        position = data.getIntExtra("POSITION", 0);
                    } else {
                         ToastMe(getResources().getString(R.string.spacevideo_error_trimming));
                        position = data.getIntExtra("POSITION", 0);
                    }
                }catch(Exception ex){
                    Log.e(TAG, ex.toString());
                }
            }
            ReloadSpaceVideoGallery(position);
         } else if (requestCode == 3002) {
            if (data != null) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = data.getData();
                        if (resultUri != null) {
                            x = resultUri.toString();
                        }
                        position = data.getIntExtra("POSITION", 0);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        position = data.getIntExtra("POSITION", 0);
                    } else {
                         ToastMe(getResources().getString(R.string.spacevideo_error_trimming));
                        position = data.getIntExtra("POSITION", 0);
                    }
                }catch(Exception ex){
                    Log.e(TAG, ex.toString());
                }
            }
            ReloadSpaceVideoGallery(position);
        } else if (requestCode == 3003) {
            if (data != null) {
                try {
                    if (resultCode == Activity.RESULT_OK) {
                        Uri resultUri = data.getData();
                        if (resultUri != null) {
                            x = resultUri.toString();
                        }
                        position = data.getIntExtra("POSITION", 0);
                    } else if (resultCode == Activity.RESULT_CANCELED) {
                        position = data.getIntExtra("POSITION", 0);
                    } else {
                    // Code 3003 uses the viewing-error message; 3001 and 3002 use the
                    // trimming-error message.
                    ToastMe(getResources().getString(R.string.spacevideo_error_viewing));
                    position = data.getIntExtra("POSITION", 0);
                }
                }catch(Exception ex){
                    Log.e(TAG, ex.toString());
                }
            }
            ReloadSpaceVideoGallery(position);
        } else if (requestCode == 9900) {
            ReloadSpaceVideoGallery(position);
        }
    }

    /**
     * Hands the selected index back to the caller with RESULT_OK before closing, so the caller can
     * scroll to the same video.
     */
    @Override
    public void onBackPressed() {

        Intent returnIntent = new Intent();
        returnIntent.putExtra("POSITION",position);
        setResult(Activity.RESULT_OK,returnIntent);

        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_detail);

        adContainerView = findViewById(R.id.ad_view_container);

        if(mContext == null){
            mContext = this;
        }

        // Preferences are read here instead of lazily because the save-location flags below are
        // needed before any file search.
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);

        boolean IsEXSubscribered = mSharedPreferences.getBoolean("Is_ExSUB",false);

        boolean IsEXPrimeSubValid = mSharedPreferences.getBoolean("Is_ExPrime",false);

         IsSaveOnExternal = mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);
        IsSaveOnInternalHidden = mSharedPreferences.getBoolean("checkBoxSaveOnHiddenInternal", false);
        IsSaveOnExternalMediaStore = mSharedPreferences.getBoolean("checkBoxSaveOnExternalMediaStore", false);

        IsHiddden = mSharedPreferences.getBoolean("checkBoxHideFromGallery",false);

        try {
            final ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            final ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in its upper 16 bits, so ES 2.0 or any later
            // version passes. If the lookup throws, the field keeps its default of true.
            supportsEs2 = configurationInfo.reqGlEsVersion >= 0x20000;
        }catch (Exception ex){
            Log.e(TAG,ex.toString());
        }

        // The first matching flag wins. If both external and hidden-internal are checked,
        // InternalHidden is used. Download applies only on Android 11 or later, and only when
        // hiding from the gallery is on and no other location flag is set.
        if(IsSaveOnExternalMediaStore){
            mFileSaveLocation = Constants.FileSaveLocation.ExternalMediaStore;
        } else if(IsSaveOnInternalHidden){
            mFileSaveLocation = Constants.FileSaveLocation.InternalHidden;
        }else if(IsSaveOnExternal) {
            mFileSaveLocation = Constants.FileSaveLocation.Removable;
        }else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && IsHiddden) {
            mFileSaveLocation = Constants.FileSaveLocation.Download;
        } else {
            mFileSaveLocation = Constants.FileSaveLocation.Regular;
        }

        String filename = getIntent().getStringExtra("FileName");

        int selectedIndex = 0;
        Intent data = getIntent();
        if (data != null) {

            // The same index seeds the position field, which onResume uses for the first gallery
            // load because no adapter exists yet.
            selectedIndex = data.getIntExtra("POSITION", 0);
            position = selectedIndex;
            int adsTestStatus = data.getIntExtra("AdsStatus",0);
            // The extra is an enum ordinal, so 0 selects the first AdsStatus constant.
            mAdsTestStatus = Constants.AdsStatus.values()[adsTestStatus];
        }

        Toolbar toolbar = findViewById(R.id.toolbarspacevideo);

        toolbar.setTitle("");

        setSupportActionBar(toolbar);
        // Enables the home arrow handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        try {

            // When not in Real mode, the ad container is taken out of the layout. The content
            // frame then gets a 5-pixel top margin in place of the space the banner held.
            if (mAdsTestStatus != Constants.AdsStatus.Real) {
                RelativeLayout adsContainer = findViewById(R.id.adsContainer);
                View view = findViewById(R.id.ad_view_container);
                if (view != null && adsContainer != null) {
                    adsContainer.removeView(view);
                    view.setVisibility(View.GONE);
                    FrameLayout contentFrame = findViewById(R.id.content_frame);
                    ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentFrame.getLayoutParams();
                    layoutParams.setMargins(0, 5, 0, 0);
                    contentFrame.setLayoutParams(layoutParams);
                }
            } else {

                adContainerView = findViewById(R.id.ad_view_container);

                // Sets global AdMob request settings before initialization: not child-directed,
                // not under the age of consent, with a maximum content rating of MA.
                MobileAds.setRequestConfiguration(
                        MobileAds.getRequestConfiguration()
                                .toBuilder()
                                .setTagForChildDirectedTreatment(RequestConfiguration.TAG_FOR_CHILD_DIRECTED_TREATMENT_FALSE)
                                .setTagForUnderAgeOfConsent(RequestConfiguration.TAG_FOR_UNDER_AGE_OF_CONSENT_FALSE)
                                .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                                .build());

                MobileAds.initialize(this, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                    }
                });

                BVRLocationManager.GetLocation(getApplicationContext());

                // The banner is created once the container has been posted to the UI queue.
                adContainerView.post(
                        new Runnable() {
                            @Override
                            public void run() {

                                adView = new AdView(SpaceVideoActivity.this);

                                if (mAdsTestStatus == Constants.AdsStatus.Real) {
                                    adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
                                } else {
                                    adView.setAdUnitId("ca-app-pub-3940256099942544/6300978111");
                                }

                                // Clears any earlier banner so the container holds only the new
                                // AdView.
                                adContainerView.removeAllViews();
                                adContainerView.addView(adView);
                                AdSize adSize = getAdSize();

                                // Set the adaptive ad size on the ad view.
                                adView.setAdSize(adSize);

                                // Load the adaptive ad banner, non-personalized unless consent was given.
                                AdRequest adRequest = null;
                                // Any consent status other than PERSONALIZED adds the npa=1 extra,
                                // which asks the AdMob adapter for non-personalized ads.
                                if (ConsentInformation.getInstance(SpaceVideoActivity.this).getConsentStatus() != ConsentStatus.PERSONALIZED) {

                                    Bundle extras = new Bundle();
                                    extras.putString("npa", "1");
                                    adRequest = new AdRequest.Builder()
                                            .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                                            .build();
                                } else {
                                    adRequest = new AdRequest.Builder()
                                            .build();
                                }

                                final AdRequest request = adRequest;

                                // Loads directly when already on the main looper; otherwise the
                                // load is handed to the UI thread.
                                if (Looper.myLooper() != Looper.getMainLooper()) {
                                    SpaceVideoActivity.this.runOnUiThread(new Runnable() {
                                        public void run() {
                                            adView.loadAd(request);
                                        }
                                    });
                                } else {
                                    adView.loadAd(request);
                                }
                            }
                        });
            }

        }catch(Exception ex){
            Log.e(TAG,ex.toString());
        }
    }

    /**
     * Turns the screen width from pixels into density-independent units for the adaptive banner.
     * For example, 1080 px at density 2.625 gives 411 dp, with the fraction dropped by the int
     * cast.
     */
    private AdSize getAdSize() {
        // Determine the screen width to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        int adWidth = (int) (outMetrics.widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.browse, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            ActivityCompat.finishAfterTransition(this);
        }

        return true;
    }

    /** Called when leaving the activity */
    @Override
    public void onPause() {
        // Pauses the banner before the superclass pause; nothing is done when no banner was
        // created.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    /** Called when returning to the activity */
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        MyViewPager pager = findViewById(R.id.view_pager);
        // Prefers the pager's current item so the user stays on the video they swiped to. The
        // position field is used only before the first adapter is set.
        ReloadSpaceVideoGallery(pager != null && pager.getAdapter() != null ? pager.getCurrentItem() : position);
    }

    /** Called before the activity is destroyed */
    @Override
    public void onDestroy() {
        // Releases the banner before the superclass teardown, when one exists.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }


}
