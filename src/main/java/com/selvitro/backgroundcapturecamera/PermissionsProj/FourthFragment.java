/*
 * Location step of the wizard: it shows an explanation and an agree button. It asks for coarse
 * location when that is not held. It always ends by firing OnFragment4FinishedListener, whose
 * adapter listener moves the pager to position 4. The result handler advances on grant and on
 * denial alike, so location is optional for finishing the wizard.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selvitro.backgroundcapturecamera.R;

import java.util.ArrayList;
import java.util.List;

public class FourthFragment extends Fragment {

    public FourthFragment() {
        // Required empty public constructor
    }
    public interface OnFragment4FinishedListener {
        void onFragment4FinishedListener();
    }
    /**
     * ScreenSlidePagerAdapter sets this; while it is null, none of the calls below moves the
     * pager.
     */
    public OnFragment4FinishedListener onFragment4FinishedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fourth, container, false);
        //Location Request Text Agreement
        TextView txtfragment4 = view.findViewById(R.id.txtfragment4);
        String p4_attach_location = getString(R.string.fourth_fragment_attach_location);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtfragment4.setText(Html.fromHtml(p4_attach_location, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtfragment4.setText(Html.fromHtml(p4_attach_location));
        }
       // Title
        TextView txtfragment4title = view.findViewById(R.id.txtfragment4title);
        String p4_tittle = getString(R.string.fourth_fragment_attached_location);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtfragment4title.setText(Html.fromHtml(p4_tittle, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtfragment4title.setText(Html.fromHtml(p4_tittle));
        }

        //Agree
        Button btnAgreeToLocation = view.findViewById(R.id.btnAgreeToLocation);
        btnAgreeToLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FEATURE_LOCATION comes from the package manager's feature list, not from whether
                // the permission is granted.
                boolean hasGps = getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION);
                // On a device with the feature whose permission is already held, the listener
                // fires here and the check below is skipped.
                if (hasGps && ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED){
                    if (onFragment4FinishedListener != null) {
                        onFragment4FinishedListener.onFragment4FinishedListener();
                    }
                    return;
                }
                // If coarse location is missing, the system request follows; otherwise the pager
                // is told to move on.
                if ( ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED ) {
                        requestPermission();
                }
                else{
                    if (onFragment4FinishedListener != null) {
                        onFragment4FinishedListener.onFragment4FinishedListener();
                    }
                }
            }
        });
        return view;
    }
    /**
     * A one-entry list; requestPermission filters it the same way FirstFragment filters its lists.
     */
    public static final String[] REQUIRED_SDK_PERMISSIONS_FOR_LOCATION = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Rebuilds the missing list even though the click handler already checked, so a grant made in
     * between skips the dialog and advances directly.
     */
    private void requestPermission() {
        List<String> resultPermissions = new ArrayList<>();

            for (String perm : REQUIRED_SDK_PERMISSIONS_FOR_LOCATION) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    resultPermissions.add(perm);
                }
            }

        if (!resultPermissions.isEmpty()) {//Not empty
            int resultPermissionCode = 1055;
            String[] permissions = resultPermissions.toArray(new String[resultPermissions.size()]);
            // Request code 1055 keeps this answer apart from FirstFragment's 1001; the result
            // comes back in onRequestPermissionsResult.
            requestPermissions(permissions, resultPermissionCode);
        }
        else {
            if (onFragment4FinishedListener != null) {
                onFragment4FinishedListener.onFragment4FinishedListener();
            }
        }
    }
    /**
     * Codes other than 1055 are ignored and leave the page in place.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1055){
            // A denial advances and returns early; if all are granted, the loop ends and the code
            // after it advances instead. Either way the pager moves once per answer.
            for (int i = permissions.length - 1; i >= 0; i--) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (onFragment4FinishedListener != null) {
                        onFragment4FinishedListener.onFragment4FinishedListener();
                    }
                    return;
                }

            }//For
            if(this.onFragment4FinishedListener != null){
                this.onFragment4FinishedListener.onFragment4FinishedListener();
            }
        }
    }
}
