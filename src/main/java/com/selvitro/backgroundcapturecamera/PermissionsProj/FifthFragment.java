/*
 * Shows the wizard's agreement page. Four text views are filled from HTML string resources, and
 * two of them hold clickable links. The agree button reports completion through
 * OnFragment5FinishedListener. The adapter's FifthFragmentListener then tells the activity to
 * close the wizard.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.selvitro.backgroundcapturecamera.R;

public class FifthFragment extends Fragment {

    public FifthFragment() {
        // Required empty public constructor
    }
    public interface OnFragment5FinishedListener {
        void onFragment5FinishedListener();
    }
    /**
     * ScreenSlidePagerAdapter sets this right after construction; while it is null, pressing agree
     * does nothing.
     */
    public OnFragment5FinishedListener onFragment5FinishedListener;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_fifth, container, false);
        //Agreement
        TextView txtfragment5 = view.findViewById(R.id.txtfragment5);
        // getString reads the localised resource, and the HTML parsing below turns its markup into
        // styled text.
        String p5_agreement = getString(R.string.fifth_fragment_agreement);
        // The two-argument Html.fromHtml exists only from API 24 (N), so older devices use the
        // one-argument form; the same split repeats for each text view below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtfragment5.setText(Html.fromHtml(p5_agreement, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtfragment5.setText(Html.fromHtml(p5_agreement));
        }
        //Agreement Title
        TextView txtfragment5title = view.findViewById(R.id.txtfragment5title);
        String p5_toa = getString(R.string.toa_title);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtfragment5title.setText(Html.fromHtml(p5_toa, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtfragment5title.setText(Html.fromHtml(p5_toa));
        }
        //Links
        TextView txtfragment5_links = view.findViewById(R.id.txtfragment5_links);
        String p5_links = getString(R.string.fifth_step_links_privacy);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtfragment5_links.setText(Html.fromHtml(p5_links, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtfragment5_links.setText(Html.fromHtml(p5_links));
        }
        // Without LinkMovementMethod, the anchors parsed from the HTML would look styled but would
        // not respond to taps.
        txtfragment5_links.setMovementMethod(LinkMovementMethod.getInstance());
        //Links Toa
        TextView txtfragment5__links_terms = view.findViewById(R.id.txtfragment5_links_terms);
        String p5_links_terms = getString(R.string.fifth_step_links_terms);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtfragment5__links_terms.setText(Html.fromHtml(p5_links_terms, Html.FROM_HTML_MODE_COMPACT));
        } else {
            txtfragment5__links_terms.setText(Html.fromHtml(p5_links_terms));
        }
        // As above, this makes the terms links open when tapped.
        txtfragment5__links_terms.setMovementMethod(LinkMovementMethod.getInstance());

        Button btnAgreeToTerms = view.findViewById(R.id.btnAgreeToTerms);
        // This click is the only place in this fragment that calls the listener.
        btnAgreeToTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onFragment5FinishedListener != null){
                    // The adapter's listener passes SixthFragmentPage (6) upward, which makes
                    // ScreenSlidePagerActivity set RESULT_OK and finish.
                    onFragment5FinishedListener.onFragment5FinishedListener();
                }
            }
        });
        return view;
    }
}
