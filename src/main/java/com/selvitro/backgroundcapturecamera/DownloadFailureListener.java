/*
 * Logs the message of any exception that fails a Drive file download task, at info level, and does
 * nothing else.
 */
package com.selvitro.backgroundcapturecamera;

import android.util.Log;

import com.google.android.gms.tasks.OnFailureListener;

public final class DownloadFailureListener implements OnFailureListener
{
    @Override
    public final void onFailure(Exception exception)
    {
        Log.i("Constants.TAG", "Failed to Download the file, Exception :" + exception.getMessage());
    }
}
