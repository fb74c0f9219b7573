/*
 * Full-screen photo pager. onCreate picks the storage location from preference flags, and every
 * resume rescans that location for jpg files and rebuilds the pager at the current page. A delete
 * reported by the adapter triggers another rescan at the page it gives, and when no images remain
 * the activity finishes. Back returns the saved page index as a result.
 */
package com.selvitro.backgroundcapturecamera.SpaceProj;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.Toast;

import androidx.preference.PreferenceManager;

import com.selvitro.backgroundcapturecamera.Constants;
import com.selvitro.backgroundcapturecamera.FileUtil;
import com.selvitro.backgroundcapturecamera.R;
import com.selvitro.backgroundcapturecamera.SquareViewItem;
import com.selvitro.backgroundcapturecamera.utils.Utils;

import java.util.ArrayList;

public class SpacePhotoActivity extends Activity {
    public SharedPreferences mSharedPreferences;
    public Constants.FileSaveLocation mFileSaveLocation = Constants.FileSaveLocation.Regular;
    public ArrayList<SquareViewItem> mFiles = null;
    public boolean IsSaveOnExternal = false;
    public boolean IsSaveOnInternalHidden = false;
    public SpacePhotoGalleryAdapter adapter;
    public SpacePhotoActivity mContext;
    /**
     * Starts from the intent's "position" and changes only when the adapter reports a delete;
     * swiping does not update it.
     */
    public int position = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utils.CheckIfHuawei()) {
            setContentView(R.layout.activity_photo_detail_huawei);
        } else {
            setContentView(R.layout.activity_photo_detail);
        }
        getIntent().getStringExtra("FileName");
        position = getIntent().getIntExtra("position",0);


        if (mContext == null) mContext = this;
        mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        IsSaveOnExternal = mSharedPreferences.getBoolean("checkBoxSaveOnExternal", false);
        IsSaveOnInternalHidden = mSharedPreferences.getBoolean("checkBoxSaveOnHiddenInternal", false);
        // Checked in priority order: MediaStore, then hidden internal, then removable, then
        // regular. For example, with both the external and hidden-internal boxes ticked, the
        // location is InternalHidden.
        if (mSharedPreferences.getBoolean("checkBoxSaveOnExternalMediaStore", false))
            mFileSaveLocation = Constants.FileSaveLocation.ExternalMediaStore;
        else if (IsSaveOnInternalHidden) mFileSaveLocation = Constants.FileSaveLocation.InternalHidden;
        else if (IsSaveOnExternal) mFileSaveLocation = Constants.FileSaveLocation.Removable;
        else mFileSaveLocation = Constants.FileSaveLocation.Regular;
    }


    @Override
    public void onResume() {
        super.onResume();
        MyViewPager pager = findViewById(R.id.view_pager);
        // On the first resume the pager has no adapter, so the intent's position is used; later
        // resumes keep the page the user is on.
        ReloadSpaceImageGallery(pager != null && pager.getAdapter() != null ? pager.getCurrentItem() : position);
    }
    public void ReloadSpaceImageGallery(int position)
    {
        // A full rescan on every call; a null or empty result finishes the activity instead of
        // showing an empty pager.
        mFiles = FileUtil.findImageFilesInDirectory(new String[]{"jpg"},mContext, mFileSaveLocation);
        if (mFiles!=null&& mFiles.size()>=1)
        {
            MyViewPager mViewPager = findViewById(R.id.view_pager);
            adapter = new SpacePhotoGalleryAdapter();
            adapter.IsTextHide = true;
            adapter.IsHuawei = false;
            adapter.onClickListener = null;
            adapter.mFiles = mFiles;
            adapter.mContext = this;
            // Always one less than the page passed in, so page 0 gives -1.
            adapter.mPosition = position - 1;
            // Overwrites the false set a few lines up with the real device check.
            adapter.IsHuawei = Utils.CheckIfHuawei();
            adapter.mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(position);
            adapter.onClickListener = new SpacePhotoGalleryAdapter.OnClickListener() {
                // After a deletion the pager is rebuilt from a fresh scan at the page it reports.
                @Override
                public void onClickDelete(int position) {
                    SpacePhotoActivity.this.position = position;
                    ReloadSpaceImageGallery(position);
                }

                @Override
                public void SendToast(String text) {
                    SendToastHerePhotoDetail(text);
                }};
            // The listener is attached after the first setAdapter call, and the adapter is then
            // set again with the listener in place.
            mViewPager.setAdapter(adapter);
            mViewPager.setCurrentItem(position);
        } else {
            this.finish();
        }

    }

    private void SendToastHerePhotoDetail(String text) {
        try {

            // Toasts are skipped once the activity is finishing, and any exception while showing
            // one is caught and logged.
            if (!isFinishing()) { //if leaked window
                // On API 25 only, ToastCompat is used. A failed show goes to the bad-token
                // listener, which logs the text.
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                    me.drakeet.support.toast.ToastCompat toast =
                            me.drakeet.support.toast.ToastCompat.makeText(mContext, text, Toast.LENGTH_LONG);
                    toast.setBadTokenListener(badToast -> Log.e("failed toast", text));
                    toast.show();
                } else
                    android.widget.Toast.makeText(mContext, text, Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Log.e("BccTAG", "CameraFragement::" + ex);

        }
    }

    @Override
    public void onBackPressed() {

        // "POSITION" carries the field value (the intent's start page or the last deleted-at
        // page), not necessarily the page currently shown.
        Intent i = new Intent();
        i.putExtra("POSITION", position);
        setResult(RESULT_OK, i);
        finish();
    }
}
