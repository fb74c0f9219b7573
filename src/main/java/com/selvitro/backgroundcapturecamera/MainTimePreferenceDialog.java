/*
 * Edits a ClockPreference's time of day, stored as minutes after midnight, through a TimePicker
 * inside a preference dialog. onBindDialogView runs first: it finds the picker, splits the stored
 * minutes into hour and minute, and matches the device's 12/24-hour setting. onDialogClosed then
 * acts only on a positive result, joining the picker's hour and minute back into minutes. It
 * writes that value both to the preference's mTime field and to storage. The mTimePicker field
 * carries the picker from one call to the other, so closing depends on the binding having set it.
 */
package com.selvitro.backgroundcapturecamera;

import android.os.Build;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TimePicker;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

public class MainTimePreferenceDialog extends PreferenceDialogFragmentCompat {

    public TimePicker mTimePicker;

    @Override
    public final void onBindDialogView(View view) {
        super.onBindDialogView(view);

        mTimePicker = view.findViewById(R.id.edit);
        if (mTimePicker == null) {
            throw new IllegalStateException("Dialog view must contain a TimePicker with id 'edit'");
        }

        Integer minutesAfterMidnight = null;
        DialogPreference preference = getPreference();
        // Any other preference type leaves the picker at its own default time and clock format.
        if (preference instanceof ClockPreference) {
            minutesAfterMidnight = ((ClockPreference) preference).mTime;
        }

        if (null != minutesAfterMidnight) {
            // For example, 570 minutes gives hour 9 and minute 30.
            int hours = minutesAfterMidnight / 60;
            int minutes = minutesAfterMidnight % 60;
            // Only the display follows the device setting; the stored value stays in 24-hour
            // minutes.
            boolean is24hour = DateFormat.is24HourFormat(getContext());

            mTimePicker.setIs24HourView(is24hour);
            mTimePicker.setCurrentHour(hours);
            mTimePicker.setCurrentMinute(minutes);
        }
    }

    @Override
    public final void onDialogClosed(boolean positiveResult) {
        if (positiveResult) {
            // Get the current values from the TimePicker
            int hours, minutes;

            // getHour and getMinute exist from API 23; older devices use the deprecated getters,
            // which give the same values.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hours = mTimePicker.getHour();
                minutes = mTimePicker.getMinute();
            } else {
                hours = mTimePicker.getCurrentHour();
                minutes = mTimePicker.getCurrentMinute();
            }
            // For example, 21:45 gives 21 * 60 + 45 = 1305; since the picker's hours run 0 to 23,
            // results run 0 to 1439.
            int time = (hours * 60) + minutes;

            // Generate value to save
            DialogPreference preference = getPreference();
            if (preference instanceof ClockPreference) {
                ClockPreference timePreference = ((ClockPreference) preference);
                // Save the value
                timePreference.mTime = time;
                // onBindDialogView reads mTime, so setting it here makes a reopened dialog show
                // the new time.
                timePreference.persistInt(time);
            }
        }
    }
}
