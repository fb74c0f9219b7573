package com.selvitro.backgroundcapturecamera;

import android.net.Uri;

import java.util.Date;

/**
 * Raw Comparable. Passing anything other than a SquareViewItem throws ClassCastException.
 */
public final class SquareViewItem implements Comparable {

    public String AbsolutePath;

    public String File_size;

    public Date dateTime;

    public String Length;

    public String Location;

    public String FileName;

    public long id;

    public String LastModDate;

    public boolean IsExternal = false;

    public boolean IsMediaStoreQ;
    public boolean IsUri = false;
    public Uri uri;
    public boolean IsInternalHidden = false;

    public SquareViewItem(){

    }

    @Override
    public int compareTo(Object other) {
        int ret = 0;

        SquareViewItem TVIother = (SquareViewItem)other;

        // Items without a date sort after items with one; two undated items compare as equal.
        if ((dateTime != null) && (TVIother.dateTime != null)) {

            // Reversed comparison, so newer items sort first.
            ret = TVIother.dateTime.compareTo(this.dateTime);
        } else if (dateTime != null) {
            ret = -1;
        } else if (TVIother.dateTime != null) {
            ret = 1;
        }


        return ret;
    }



}
