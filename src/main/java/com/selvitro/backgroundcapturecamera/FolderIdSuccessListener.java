/*
 * Reacts to a successful task in one of three ways chosen by classId: 0 refreshes a TvFragment, 1
 * refreshes a GoogleGalleryFragment, and any other value treats the result as a Drive folder id
 * for a MainService. When that id is empty, the service reports the failed login, signs out of
 * Google and clears its account.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.ComponentCallbacks;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.tasks.OnSuccessListener;

public final class FolderIdSuccessListener implements OnSuccessListener
{
    public final int classId;
    public final ComponentCallbacks target;

    public FolderIdSuccessListener(ComponentCallbacks componentCallbacks, int i)
    {
        this.classId = i;
        this.target = componentCallbacks;
    }

    @Override //com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object str)
    {
        int i = this.classId;
        ComponentCallbacks componentCallbacks = this.target;
        if(i == 0)
        {
            ((TvFragment) componentCallbacks).RestartAdapter();
            return;
        }
        if(i == 1)
        {
            ((GoogleGalleryFragment) componentCallbacks).RestartAdapter();
            return;
        }
        // The id is stored before the empty check, so an empty id is also saved as the service's
        // folderID.
        String folderId = (String) str;
        ((MainService) componentCallbacks).folderID = folderId;
        if(folderId.equals(""))
        {
            MainService mainservice = (MainService) componentCallbacks;
            mainservice.toastMe("Login to google drive failed");
            // A sign-out error is only logged, so the account is still cleared and the logout
            // toast is still shown.
            try
            {
                GoogleSignInClient mGoogleSignInClient = mainservice.mGoogleSignInClient;
                if(mGoogleSignInClient != null)
                {
                    mGoogleSignInClient.signOut();
                }
            }
            catch(Exception e)
            {
                mainservice.AppendLogError(e.toString());
            }
            mainservice.account = null;
            mainservice.toastMe("Logged out from Google Drive");
        }
    }
}
