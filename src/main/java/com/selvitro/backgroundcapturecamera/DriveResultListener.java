/*
 * Shared callback whose behavior depends on how it was built: classId picks which fragment's
 * adapter a successful task refreshes, while the failure, bad-token toast and breadcrumb callbacks
 * each cast target to a different type. The caller must pair the target type with the callback the
 * object is registered for, because the casts are checked only at run time and a mismatch throws
 * ClassCastException.
 */
package com.selvitro.backgroundcapturecamera;

import android.widget.Toast;
import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.AnalyticsDeferredProxy;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbHandler;
import com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource;

import me.drakeet.support.toast.BadTokenListener;

public final class DriveResultListener implements OnSuccessListener, BadTokenListener, BreadcrumbSource, OnFailureListener
{
    /**
     * Used only by onSuccess: 0 refreshes a TvFragment, and any other value refreshes a
     * GoogleGalleryFragment.
     */
    public final int classId;
    public final Object target;

    public DriveResultListener(int i, Object obj)
    {
        this.classId = i;
        this.target = obj;
    }

    @Override // com.google.android.gms.tasks.OnSuccessListener
    public final void onSuccess(Object obj)
    {
        int i = this.classId;
        Object owner = this.target;
        if(i == 0)
        {
            ((TvFragment) owner).RestartAdapter();
            return;
        }
        ((GoogleGalleryFragment) owner).RestartAdapter();
    }

    /**
     * Sets the MainService's mProcessing flag back to false when the task fails, so target must be
     * a MainService here.
     */
    @Override // com.google.android.gms.tasks.OnFailureListener
    public final void onFailure(Exception ex)
    {
        ((MainService) this.target).mProcessing.set(false);
    }

    @Override // me.drakeet.support.toast.BadTokenListener
    public final void onBadTokenCaught(Toast badToast)
    {
        // target is cast to String, so this callback only works when the object was built with a
        // String target.
        Log.e("failed toast", (String) this.target);
    }

    @Override // com.google.firebase.crashlytics.internal.breadcrumbs.BreadcrumbSource
    public final void registerBreadcrumbHandler(BreadcrumbHandler breadcrumbHandler)
    {
        // Passes the handler to a static method of AnalyticsDeferredProxy, with target cast to
        // that type.
        AnalyticsDeferredProxy.$r8$lambda$jxPNZIoMD5TUXCrnSLExogZZxg0((AnalyticsDeferredProxy) this.target, breadcrumbHandler);
    }
}
