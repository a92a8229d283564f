/*
 * Drives the whole first-use tour under Robolectric by building each slide from what started
 * reports for the activity before it, so a slide exists only if the step before really launched
 * it. Each slide is identified by its title string and advanced with its continue or skip button.
 * The walk over the tabs is checked by sampling the view pager between one-second idles of the
 * main looper.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The first-use tour: welcome, the walk over the five tabs, the add button, the add-playlist
 * slides; Skip ends it, and it shows only once.
 */
@RunWith(RobolectricTestRunner.class)
public class TourTest extends AppTest {

    @Test
    public void tourWalksTheTabsIntoTheAddDialogUntilSkipAndShowsOnlyOnce() {
        MainActivity main = startApp();
        slide(main).findViewById(R.id.button_continue).performClick();

        Activity tabs = slide(main);
        int[] pages = new int[6];
        for (int i = 0; i < pages.length; i++) {
            // Each sample is taken before idling, so the first value is the tab shown on arrival;
            // six samples over five tabs make the last one show the pager back on tab 0.
            pages[i] = main.viewPager.getCurrentItem();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        assertArrayEquals(new int[]{0, 1, 2, 3, 4, 0}, pages);
        tabs.findViewById(R.id.button_continue).performClick();
        Activity add = slide(main);
        assertEquals(main.getString(R.string.tour_silde_2_title), title(add));
        add.findViewById(R.id.button_continue).performClick();

        // The add-playlist slides are started from the dialog, so the dialog is built from what
        // main started and the later slides are taken from it.
        Activity dialog = Robolectric.buildActivity(AddPlaylistDialogActivity.class, started(main, AddPlaylistDialogActivity.class)).setup().visible().get();
        Activity name = slide(dialog);
        assertEquals(main.getString(R.string.tour_silde_3_title), title(name));
        name.findViewById(R.id.button_continue).performClick();
        Activity url = slide(dialog);
        assertEquals(main.getString(R.string.tour_silde_4_title), title(url));
        url.findViewById(R.id.button_skip).performClick();
        assertTrue(url.isFinishing());
        assertNull(started(dialog, FirstUseActivity.class));

        // A fresh launch checks that the tour does not come back after Skip.
        assertNull(started(startApp(), FirstUseActivity.class));
    }

    private static Activity slide(Activity from) {
        return Robolectric.buildActivity(FirstUseActivity.class, started(from, FirstUseActivity.class)).setup().visible().get();
    }

    private static String title(Activity slide) {
        return ((TextView) slide.findViewById(R.id.textView_title)).getText().toString();
    }
}
