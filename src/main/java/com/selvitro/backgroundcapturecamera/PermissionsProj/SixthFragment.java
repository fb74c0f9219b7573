/*
 * The wizard's end. ScreenSlidePagerAdapter makes it for position 6, which the pager never asks
 * for (it counts 6 pages, 0 to 5): FifthFragmentListener sends SixthFragmentPage instead, and the
 * activity then sets RESULT_OK and finishes. So the page has nothing to show.
 */
package com.selvitro.backgroundcapturecamera.PermissionsProj;

import androidx.fragment.app.Fragment;

public class SixthFragment extends Fragment {

    public SixthFragment() {
        // Required empty public constructor
    }
}
