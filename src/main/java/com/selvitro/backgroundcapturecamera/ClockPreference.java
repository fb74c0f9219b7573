/*
 * A dialog preference that holds one int, edited through the pref_dialog_time layout. The shorter
 * constructors chain down to the four-argument one, which fixes that layout. On setup, the value
 * is taken from the persisted int or from the XML default, which is 0 when absent, and is then
 * written straight back.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.DialogPreference;

public class ClockPreference extends DialogPreference {
    int mTime;
    private final int mDialogLayoutResId;

    public ClockPreference(Context context) {
        this(context, null);
    }

    public ClockPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.preferenceStyle);
    }

    public ClockPreference(Context context, AttributeSet attrs, int defStyle) {
        this(context, attrs, defStyle, defStyle);
    }

    public ClockPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mDialogLayoutResId = R.layout.pref_dialog_time;
    }

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }

    @Override
    protected Object onGetDefaultValue(final @NonNull TypedArray a, final int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(final boolean restorePersistedValue, @Nullable final Object defaultValue) {
        // On the non-restore path the default must be an Integer, because the cast unboxes it.
        // Writing the value back means later reads find it persisted.
        mTime = restorePersistedValue ? getPersistedInt(mTime) : (Integer) defaultValue;
        persistInt(mTime);
    }

    // Opened to this package: MainTimePreferenceDialog saves the picked time through it.
    @Override
    protected boolean persistInt(int value) {
        return super.persistInt(value);
    }
}
