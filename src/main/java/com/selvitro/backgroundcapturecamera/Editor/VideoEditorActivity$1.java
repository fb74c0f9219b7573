package com.selvitro.backgroundcapturecamera.Editor;

/**
 * The editor's filter-list click listener. The adapter casts its listener to this class and works on the
 * activity it carries.
 */
public final class VideoEditorActivity$1 implements videoeditor_arrayadapter.OnClickListener {
    public final VideoEditorActivity activity;

    public VideoEditorActivity$1(VideoEditorActivity activity) {
        this.activity = activity;
    }
}
