package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selvitro.backgroundcapturecamera.R;
import com.bumptech.glide.Glide;

/**
 * Onboarding page that asks for the "draw over other apps" permission and reports the step as done
 * through onFragment2FinishedListener.
 */
public class SecondFragment extends Fragment {

    public interface OnFragment2FinishedListener {
        void onFragment2FinishedListener();
    }

    public OnFragment2FinishedListener onFragment2FinishedListener;
    public ImageView img;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // 1242 must match the request code passed to startActivityForResult in the button handler.
        // The result code is not checked, so the listener fires whether or not permission was
        // granted.
        if(requestCode==1242)
        {
            String s2=String.valueOf(resultCode);
            String s3=String.valueOf(requestCode);

            // The field is read once, so the null check and the call see the same listener.
            OnFragment2FinishedListener f2f = onFragment2FinishedListener;
            if (f2f != null) {
                f2f.onFragment2FinishedListener();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout with a button click listener.
        View rootView = inflater.inflate(R.layout.fragment_second, container, false);

        img=rootView.findViewById(R.id.image);

        // If Glide throws, the same drawable is set directly so the page still shows its picture.
        try
        {
            Glide.with(this).load(R.drawable.drawoverlay3).into(img);

        }
        catch(Exception e)
        {
            Log.e("BccTAG",e.toString());
            try{img.setImageResource(R.drawable.drawoverlay3);}catch(Exception e2){ Log.e("BccTAG",e.toString());}
        }

        rootView.findViewById(R.id.btnApproveOverlay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below API 23 the permission is granted at install, so the step finishes at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    boolean bIsOverlaysAllowed= Settings.canDrawOverlays(getContext());
                    // If permission is already granted, the settings screen is skipped and the
                    // step finishes at once.
                    if(bIsOverlaysAllowed==false)
                    {
                        // The package: URI opens the overlay setting for this app only.
                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + getActivity().getPackageName()));
                        // If no activity handles the intent, the exception is swallowed and the
                        // listener is not called, so the page stays.
                        try
                        {
                            startActivityForResult(intent,1242);
                        }
                        catch(ActivityNotFoundException e)
                        {
                            e.toString();
                        }
                    }
                    else
                    {
                        OnFragment2FinishedListener f2f = onFragment2FinishedListener;
                        if (f2f != null) {
                            f2f.onFragment2FinishedListener();
                        }
                    }
                }
                else
                {
                    OnFragment2FinishedListener f2f = onFragment2FinishedListener;
                    if (f2f != null) {
                        f2f.onFragment2FinishedListener();
                    }
                }
            }
        });


        return rootView;
    }
}
