/*
 * First wizard page: it shows an illustration and a button that asks for every runtime permission
 * the app still lacks, chosen by API level. The answer arrives in onRequestPermissionsResult. At
 * the first denial it finds, that method shows a toast and a settings dialog. In every case it
 * then fires OnFragment1FinishedListener, so the wizard moves to page 1 whether or not everything
 * was granted.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.selvitro.backgroundcapturecamera.R;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;

public class FirstFragment extends Fragment {
    public ImageView img;
    public FirstFragment() {
        // Required empty public constructor
    }
    public interface OnFragment1FinishedListener {
        void onFragment1FinishedListener();
    }
    /**
     * ScreenSlidePagerAdapter assigns this; while it is null, the calls below never advance the
     * wizard.
     */
    public OnFragment1FinishedListener onFragment1FinishedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_first, container, false);
        Button btnPermissionReq = view.findViewById(R.id.btnPermissionReq);
        btnPermissionReq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPermission();
            }
        });
        img = view.findViewById(R.id.imgpermission);
        // Glide loads the drawable; if it throws, a plain setImageResource is tried instead, and a
        // second failure is only logged.
        try{
            Glide.with(this).load(R.drawable.permissionreq3).into(img);
        }
        catch (Exception exe){
            Log.e("BccTAG",exe.toString());
            try{
                img.setImageResource(R.drawable.permissionreq3);
            }
            catch (Exception exe2){
                Log.e("BccTAG",exe2.toString());
            }
        }

        return view;
    }

    /**
     * Collects only the permissions not yet granted, so the system dialog never asks for one
     * already held.
     */
    private void requestPermission() {

        List<String> resultPermissions = new ArrayList<>();
        // Exactly one base list is used: one for API 33 and up, one for API 29 to 32, and one for
        // below 29.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String perm : Common.REQUIRED_SDK_PERMISSIONS_For_TIRAMISU) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    resultPermissions.add(perm);
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q){
            for (String perm : Common.REQUIRED_SDK_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    resultPermissions.add(perm);
                }
            }
        } else {
            for (String perm : Common.REQUIRED_SDK_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    resultPermissions.add(perm);
                }
            }
        }

        // This is added on top of the base list; on API 28 it is the only source of
        // FOREGROUND_SERVICE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            for (String perm : Common.REQUIRED_SDK_PERMISSIONS_For_P) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    resultPermissions.add(perm);
                }
            }
        }

        // Example: on API 33 with only CAMERA missing from the base list, the request holds CAMERA
        // plus whichever of the P and M entries are not yet granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String perm : Common.REQUIRED_SDK_PERMISSIONS_For_M) {
                if (ContextCompat.checkSelfPermission(getActivity(), perm) != PackageManager.PERMISSION_GRANTED) {
                    resultPermissions.add(perm);
                }
            }
        }


        if (!resultPermissions.isEmpty()) {//Not empty
            int resultPermissionCode = 1001;
            String[] permissions = resultPermissions.toArray(new String[resultPermissions.size()]);
            // The system answers later through onRequestPermissionsResult with the same code 1001.
            requestPermissions(permissions, resultPermissionCode);
        }
        else {
            // Nothing is missing, so the result handler is called directly. The five zeros match
            // the five entries of REQUIRED_SDK_PERMISSIONS, and each zero equals
            // PERMISSION_GRANTED. The loop therefore finds no denial and the wizard advances.
            onRequestPermissionsResult(1001, Common.REQUIRED_SDK_PERMISSIONS, new int[5]);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (requestCode == 1001){
            // Walks from the last entry down and stops at the first denial it meets, so with two
            // denials only the later-listed one is reported.
            for (int i = permissions.length - 1; i >= 0; i--) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String TOAST_TEXT="Background Camera - Required permission '" + permissions[i] +	"' not granted, exiting";
                    try{
                        // The toast is skipped while the activity is finishing; any exception
                        // here, such as a null activity after detaching, is swallowed.
                        if(!getActivity().isFinishing()){
                            Toast.makeText(getContext(), TOAST_TEXT, Toast.LENGTH_LONG).show();
                            Log.e("BccTAG",TOAST_TEXT);
                        }
                    }
                    catch(Exception ignored){
                        ignored.toString();
                    }

                    Context context = getContext();
                    // TextUtils.isEmpty(null) is always true, so all four of these strings always
                    // come from resources.
                    String rationale = TextUtils.isEmpty(null) ? context.getString(R.string.rationale_ask_again) : null;
                    String title = TextUtils.isEmpty(null) ? context.getString(R.string.title_settings_dialog) : null;
                    String positiveButton = TextUtils.isEmpty(null) ? context.getString(android.R.string.ok) : null;
                    String negativeButton = TextUtils.isEmpty(null) ? context.getString(android.R.string.cancel) : null;
                    // Builds the EasyPermissions dialog that sends the user to the app's system
                    // settings, using the library's default settings request code.
                    AppSettingsDialog permissions2 =  new AppSettingsDialog.Builder(this)
                            .setRationale(rationale)
                            .setTitle(title)
                            .setPositiveButton(positiveButton)
                            .setNegativeButton(negativeButton)
                            .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE).build();
                    permissions2.show();

                    //Move to F2
                    if(this.onFragment1FinishedListener != null){
                        this.onFragment1FinishedListener.onFragment1FinishedListener();
                    }
                   return;
                }

            }//For
            //Move to F2
            if(this.onFragment1FinishedListener != null){
                this.onFragment1FinishedListener.onFragment1FinishedListener();
            }
        }
    }
}
