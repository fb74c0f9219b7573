package com.selvitro.BVRTrimmer;

import android.net.Uri;

/**
 * The video being trimmed, as the gallery hands it over: a file path, or a content uri (IsUri), or a
 * document in the chosen external folder (IsExternal).
 */
public class SquareViewItem {
    public String AbsolutePath;
    public String FileName;
    public boolean IsExternal;
    public boolean IsUri;
    public Uri uri;
}
