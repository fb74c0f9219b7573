/*
 * Finishes a successful Google sign-in for a TvFragment (classId 0) or a GoogleGalleryFragment
 * (any other value). It stores the account, builds a Drive client limited to the drive.file scope
 * and installs it in a new DriveServiceHelper. It then starts the Drive folder lookup, whose
 * success triggers the fragment's RestartAdapter through DriveResultListener. Both branches take
 * the same steps and differ only in the toasts shown, the listener ids passed on and the log tag.
 */
package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;

import com.selvitro.backgroundcapturecamera.utils.DriveServiceHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;

import java.util.Collections;

import me.drakeet.support.toast.BadTokenListener;

public final class SignInSuccessListener implements BadTokenListener, OnSuccessListener
{
    public final int classId;
    public final Object target;

    public SignInSuccessListener(int i, Object obj)
    {
        this.classId = i;
        this.target = obj;
    }

    @Override //me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast)
    {
        Log.e("failed toast", String.valueOf(this.target));
    }

    @Override //com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj)
    {
        // obj is the signed-in GoogleSignInAccount delivered by the sign-in task.
        int i = this.classId;
        Object owner = this.target;
        if(i == 0)
        {
            TvFragment fragment = (TvFragment) owner;
            GoogleSignInAccount googleSignInAccount = (GoogleSignInAccount) obj;
            try
            {
                // Any exception in these steps is only logged; if it comes after the account is
                // stored, the fragment keeps the account while mDriveServiceHelper stays as it
                // was.
                fragment.toastMe(fragment.getString(R.string.tvfragment_signedin_as) + googleSignInAccount.getEmail());
                fragment.account = googleSignInAccount;
                // The credential asks only for the drive.file scope, which limits Drive access to
                // files this app creates or opens.
                GoogleAccountCredential credential = GoogleAccountCredential.usingOAuth2(fragment.mContext, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
                credential.setSelectedAccount(googleSignInAccount.getAccount());
                Drive drive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), credential).setApplicationName(fragment.mContext.getString(R.string.app_name_drive)).build();
                fragment.mDriveServiceHelper = new DriveServiceHelper(drive);
                // The folder lookup runs on the helper just installed; on success
                // DriveResultListener 0 calls RestartAdapter, which needs both the account and
                // mDriveServiceHelper set above.
                fragment.mDriveServiceHelper.GetFolderIdFromDrive().addOnSuccessListener(new DriveResultListener(0, fragment)).addOnFailureListener(new SignInFolderIdFailureListener(2));
                fragment.toastMe(fragment.getString(R.string.pref_drive_message_signin));
                fragment.account.getEmail();
                return;
            }
            catch(Exception e)
            {
                Log.e("Constants.TAG", e.toString());
                return;
            }
        }
        // Gallery branch: the same setup without the signed-in-as toast, with DriveResultListener
        // 1 refreshing the gallery.
        GoogleGalleryFragment galleryFragment = (GoogleGalleryFragment) owner;
        GoogleSignInAccount galleryAccount = (GoogleSignInAccount) obj;
        try
        {
            galleryAccount.getEmail();
            galleryFragment.account = galleryAccount;
            GoogleAccountCredential galleryCredential = GoogleAccountCredential.usingOAuth2(galleryFragment.mContext, Collections.singleton("https://www.googleapis.com/auth/drive.file"));
            galleryCredential.setSelectedAccount(galleryAccount.getAccount());
            Drive galleryDrive = new Drive.Builder(new NetHttpTransport(), new GsonFactory(), galleryCredential).setApplicationName(galleryFragment.mContext.getString(R.string.app_name_drive)).build();
            galleryFragment.mDriveServiceHelper = new DriveServiceHelper(galleryDrive);
            galleryFragment.mDriveServiceHelper.GetFolderIdFromDrive().addOnSuccessListener(new DriveResultListener(1, galleryFragment)).addOnFailureListener(new SignInFolderIdFailureListener(1));
            galleryFragment.toastMe(galleryFragment.getString(R.string.pref_drive_message_signin));
            galleryFragment.account.getEmail();
        }
        catch (Exception e)
        {
            Log.e("BccTAG", e.toString());
        }
    }
}
