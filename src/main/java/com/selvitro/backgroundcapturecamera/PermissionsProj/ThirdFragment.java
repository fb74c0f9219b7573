package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.selvitro.backgroundcapturecamera.R;
import com.bumptech.glide.Glide;

/**
 * Onboarding page that asks for exemption from battery optimisation and reports the step as done
 * through onFragment3FinishedListener.
 */
public class ThirdFragment extends Fragment
{
    public interface OnFragment3FinishedListener {
        void onFragment3FinishedListener();
    }

    public OnFragment3FinishedListener onFragment3FinishedListener;
    /**
     * Used both to start the settings screen and to recognise its result, so both places must keep
     * using this constant.
     */
    public static final int REQUEST_FRAGMENT=2000;
    public ImageView img;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // The result code is not checked, so coming back from settings always finishes the step,
        // exempt or not.
        if(requestCode==REQUEST_FRAGMENT) {
            String s2 = String.valueOf(resultCode);
            String s3 = String.valueOf(requestCode);

            OnFragment3FinishedListener f2f = onFragment3FinishedListener;
            if (f2f != null) {
                f2f.onFragment3FinishedListener();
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
        View rootView = inflater.inflate(R.layout.fragment_third, container, false);

        Button btnBatteryOpt=rootView.findViewById(R.id.btnBatteryOpt);
        img=rootView.findViewById(R.id.image);
        try
        {
            Glide.with(this).load(R.drawable.powercheck4).into(img);
        }
        catch(Exception e)
        {
            Log.e("BccTAG",e.toString());
            try{img.setImageResource(R.drawable.powercheck4);}catch(Exception e2){Log.e("BccTAG",e.toString());}
        }

        btnBatteryOpt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Despite the name, true means the app is exempt from optimisation, which is the
                // case that lets the step finish.
                boolean bIsOptimized=false;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
                    bIsOptimized = powerManager.isIgnoringBatteryOptimizations(getActivity().getPackageName());
                }
                else
                    bIsOptimized=true;//pre 6.0 didn't have Battery optimization

                String s1=String.valueOf(bIsOptimized);

                if(bIsOptimized==true)
                {
                    OnFragment3FinishedListener f2f = onFragment3FinishedListener;
                    if (f2f != null)
                    {
                        f2f.onFragment3FinishedListener();
                    }
                }
                else
                {
                    // This action opens the general list of apps, not a page for this one, so the
                    // user has to find the app there.
                    Intent intent = new Intent(
                            Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
                    // If no settings activity exists, the exception is swallowed and the step does
                    // not finish.
                    try
                    {
                        startActivityForResult(intent,REQUEST_FRAGMENT);
                    }
                    catch(ActivityNotFoundException e)
                    {
                        e.toString();
                    }
                }
            }
        });

        return rootView;
    }

}
