/*
 * Shows a calendar and returns the first date the user picks to the calling activity. The picked
 * day is turned into local midnight, sent as epoch milliseconds under "DATE" with the raw month
 * and day under "MONTH" and "DAY", and the activity then finishes with RESULT_OK.
 */
package com.selvitro.backgroundcapturecamera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CalendarView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

public class CalendarActivity extends AppCompatActivity{

    @Override
    public final void onCreate(Bundle savedInstanceState){

        super.onCreate(savedInstanceState);
        setContentView(R.layout.calendar_layout);

        CalendarView simpleCalendarView = findViewById((R.id.calendarView)); // get the reference of CalendarView
        simpleCalendarView.setOnDateChangeListener((view, year, month, dayOfMonth) -> {
            String date = year + "/" + month + "/" + dayOfMonth;
            Calendar c = Calendar.getInstance();;
            // Starting from the current time keeps the default time zone, and the later fields
            // zero the time of day. The CalendarView month is 0-based, as Calendar.MONTH expects,
            // e.g. March 5 arrives as month 2.
            c.setTimeInMillis(System.currentTimeMillis());
            c.set(Calendar.YEAR, year);
            c.set(Calendar.MONTH, month);
            c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND,0);
            Intent data=new Intent();
            data.putExtra("DATE",c.getTimeInMillis());
            data.putExtra("MONTH",month);
            data.putExtra("DAY",dayOfMonth);
            // The result is set only on selection. Leaving without picking a date returns no data.
            setResult(Activity.RESULT_OK, data);
            finish();

        });

    }

}
