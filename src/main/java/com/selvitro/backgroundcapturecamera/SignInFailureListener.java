/*
 * Handles a failed Google sign-in for a TvFragment (classId 0) or a GoogleGalleryFragment (any
 * other value) by toasting the unable-to-sign-in message followed by the exception text. It also
 * logs the target when a toast fails with a bad token.
 */
package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

import me.drakeet.support.toast.BadTokenListener;

public final class SignInFailureListener implements BadTokenListener, OnFailureListener
{
    public final int classId;
    public final Object target;

    public SignInFailureListener(int i, Object obj)
    {
        this.classId = i;
        this.target = obj;
    }

    @Override //me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast)
    {
        // String.valueOf accepts a target of any type and prints "null" for a null target.
        Log.e("failed toast", String.valueOf(this.target));
    }

    @Override //com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception ex)
    {
        int i = this.classId;
        Object owner = this.target;
        if(i == 0)
        {
            TvFragment fragment = (TvFragment) owner;
            fragment.toastMe(fragment.getString(R.string.pref_drive_message_unable_signin) + ex.toString());
            return;
        }
        GoogleGalleryFragment galleryFragment = (GoogleGalleryFragment) owner;
        galleryFragment.toastMe(galleryFragment.getString(R.string.pref_drive_message_unable_signin) + ex.toString());
    }
}
