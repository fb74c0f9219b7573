/*
 * Shows purchase and subscription options as a list and reports the choice back to the caller.
 * onCreate reads the one-time price, the subscription price and the subscription SKU from the
 * launch intent. It builds DataModel rows from MyData's parallel arrays and hands them to a
 * CustomAdapter, whose rows click through the static MyOnClickListener. With no SKU, all four
 * options are listed, and tapping one of the first two returns its position as a RESULT_OK result.
 * With a SKU, only the two management rows are listed. Management rows open the store's
 * subscriptions page instead of finishing.
 */
package com.selvitro.backgroundcapturecamera.Adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selvitro.backgroundcapturecamera.R;

import java.util.ArrayList;

public class InAppSelectorAcitivty extends AppCompatActivity {

    public final      String                TAG              = "BccTAG";
    /**
     * Static so the adapter and the inner listener can reach it; every onCreate overwrites it.
     */
    public static     RecyclerView          recyclerView;
    public static     ArrayList<DataModel>  data;
    /**
     * Empty unless the launch intent supplies one. Its emptiness decides both which rows are
     * listed and how click positions map to actions.
     */
    public            String                SubSKU           = "";
    public static     MyOnClickListener     myOnClickListener;

    @Override
    public final void onCreate(final Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.inapp_selector_main);

        myOnClickListener = new MyOnClickListener();

        recyclerView = findViewById(R.id.my_recycler_view);
        recyclerView.setHasFixedSize(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(InAppSelectorAcitivty.this,
                RecyclerView.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator( new DefaultItemAnimator());

        // Extras may be absent, in which case both prices stay "Unknown" and SubSKU stays empty.
        final Bundle bundle = getIntent().getExtras();
        String lBuyPrice = "Unknown";
        String lSubPrice = "Unknown";

        if (bundle != null)
        {
            try {
                lBuyPrice = bundle.getString("OneTimePrice", "Unknown");
                lSubPrice = bundle.getString("SubscribtionPrice", "Unknown");
                SubSKU    = bundle.getString("SubscribtionSKU","");
            } catch (final Exception e) {
                Log.e(TAG,e.toString());
            }
        }

        data = new ArrayList<DataModel>();
        String lPrice;

        // With no SKU, rows start at MyData index 0, so adapter positions equal MyData indexes.
        if(SubSKU.equals("") == true)
        {

            for (int lPos = 0; lPos < MyData.nameArray.length; lPos++) {

                // Row 0 shows the one-time price and row 1 the subscription price. Rows past 1 are
                // then blanked, so the management rows show no price.
                if(lPos == 1)
                    lPrice = lSubPrice;
                else if(lPos == 0)
                    lPrice = lBuyPrice;
                else
                    lPrice = "Unknown";

                if(lPos > 1)
                    lPrice = "";

                // The icon goes through indexArray, which maps a row to its drawableArray slot;
                // with the identity mapping, row n uses drawableArray[n].
                data.add(new DataModel(

                        MyData.nameArray[lPos],
                        MyData.versionArray[lPos],
                        MyData.drawableArray[MyData.indexArray[lPos]],
                        lPrice));
            }
        }
        else
        {
            // Starts at 2, so only the two management rows are listed, each with an empty price.
            // Adapter position 0 here is MyData index 2.
            for (int lPos = 2; lPos < MyData.nameArray.length; lPos++) {

                if(lPos == 1)
                    lPrice = lSubPrice;
                else if(lPos == 0)
                    lPrice = lBuyPrice;
                else
                    lPrice = "Unknown";

                if(lPos > 1)
                    lPrice = "";

                data.add(new DataModel(

                        MyData.nameArray[lPos],
                        MyData.versionArray[lPos],
                        MyData.drawableArray[MyData.indexArray[lPos]],
                        lPrice));
            }
        }

        final ArrayList<Object> objlist = new ArrayList<Object>();
        final CustomAdapter adapter = new CustomAdapter();
        // dataSet is filled before setAdapter, so the first layout already has the rows.
        adapter.dataSet = data;
        recyclerView.setAdapter(adapter);

    }

    /**
     * Returning true lets the menu show; no items are added here.
     */
    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    /**
     * Returns true for every item whatever the superclass reports, marking all selections as
     * handled.
     */
    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {

        super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Inner, not static, so it can read SubSKU and call startActivity and finish on this activity.
     */
    public final class MyOnClickListener implements View.OnClickListener {

        @Override
        public final void onClick(final View v) {

            final Intent returnIntent = new Intent();

            // Adapter position of the tapped row; in the SKU case it is offset by two from the
            // MyData index.
            int lSelectedItem = recyclerView.getChildAdapterPosition(v);

            if(SubSKU.equals("") == true)
            {
                // Position 2 is "Manage subscription", which opens the store's subscription page.
                if(lSelectedItem == 2)
                {
                    String packageName = getApplicationContext().getPackageName();
                    String url = "https://play.google.com/store/account/subscriptions";

                    if (SubSKU != null) {
                        // Adds the SKU and this app's package name as query parameters, so the
                        // store can open that subscription's own page.
                        url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", SubSKU, packageName);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    startActivity(intent);

                }
                else if(lSelectedItem == 3)
                {
                    // Position 3 is "Subscriptions center", which opens the general page without
                    // parameters.
                    String url = "https://play.google.com/store/account/subscriptions";

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    startActivity(intent);

                }
                else
                {
                    // Positions 0 and 1 go back to the caller in the "position" extra, and the
                    // activity closes.
                    returnIntent.putExtra("position", lSelectedItem);
                    setResult(Activity.RESULT_OK, returnIntent);
                    finish();
                }
            }
            else
            {
                // Position 0 here is "Manage subscription", because the list starts at MyData
                // index 2.
                if(lSelectedItem == 0)
                {
                    String packageName = getApplicationContext().getPackageName();
                    String url = "https://play.google.com/store/account/subscriptions";

                    if (SubSKU != null) {
                        url = String.format("https://play.google.com/store/account/subscriptions?sku=%s&package=%s", SubSKU, packageName);
                    }

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    startActivity(intent);
                }
                else if(lSelectedItem == 1)
                {
                    // Position 1 is "Subscriptions center". Neither management action finishes the
                    // activity.
                    String url = "https://play.google.com/store/account/subscriptions";

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));

                    startActivity(intent);
                }

            }
        }
    }
}
