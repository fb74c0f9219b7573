package com.selvitro.backgroundcapturecamera;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The screens of the classes in the build open: each layout they inflate, and each settings screen they load,
 * inflates with the app theme.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

    @Test
    public void layoutsAndSettingsScreensInflate() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        FrameLayout parent = new FrameLayout(context);
        int[] layouts = {R.layout.activity_home, R.layout.calendar_layout, R.layout.inapp_selector_main,
                R.layout.cards_layout, R.layout.fragment_second, R.layout.fragment_third, R.layout.fragment_fourth,
                R.layout.fragment_fourthautostart, R.layout.fragment_fifth, R.layout.videoeditor_list_item,
                R.layout.activity_photo_detail_huawei, R.layout.alert_custom_baby_codec,
                R.layout.alert_custom_baby_motion, R.layout.alert_custom_baby_stream,
                R.layout.google_gallery_fragment_menu_4tiles, R.layout.google_tv_gallery,
                R.layout.google_tv_gallery_2tiles, R.layout.google_tv_gallery_4tiles, R.layout.grid_item_huawei,
                R.layout.preview_fragment_camera2api, R.layout.selectexnomediaexplained,
                R.layout.selectexnomediaexplainedimages};
        for (int layout : layouts) {
            assertNotNull(context.getResources().getResourceEntryName(layout),
                    LayoutInflater.from(context).inflate(layout, parent, false));
        }
        // its FragmentContainerView inflates only inside a FragmentActivity
        assertNotNull(Robolectric.buildActivity(PrefMainActivity.class).setup().get()
                .findViewById(R.id.settings_container));
        int[] screens = {R.xml.settings_advance, R.xml.settings_audiosensor, R.xml.settings_baby_monitor,
                R.xml.settings_notification, R.xml.settings_repeat};
        for (int screen : screens) {
            assertTrue(context.getResources().getResourceEntryName(screen),
                    new PreferenceManager(context).inflateFromResource(context, screen, null).getPreferenceCount() > 0);
        }
    }
}
