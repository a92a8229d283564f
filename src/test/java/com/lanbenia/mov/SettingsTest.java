/*
 * Opens the settings screens from MainActivity, picks entries in list preferences and switches,
 * then returns with back(). It checks that IO_Functions.mPreferences, MainActivity statics,
 * notifications and newly built screens reflect the choices. choose() and summary() work on a
 * preference ListView. instructions() builds a fresh InstructionsActivity, so language and theme
 * are read from a screen created after the change.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * Settings as the user changes them from the menu, and what the app's screens then do with them.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {

    @Test
    public void generalChoicesShowAsSummariesAndReachThePlayerAndTheScreens() {
        MainActivity main = startApp();
        ListView general = settings(main, 0);
        // Entry 1 of the first list, entry 3 of the second and entry 1 of the third; each summary
        // then shows the chosen entry's label.
        choose(general, 0, 1);
        choose(general, 1, 3);
        choose(general, 2, 1);
        assertEquals(Arrays.asList("العربية", "16:9", "Fill"), Arrays.asList(summary(general, 0), summary(general, 1), summary(general, 2)));

        // main is replaced by what back returns, and all later checks read from that activity.
        main = back(main);
        // The 16:9 choice is stored as 16 in video_aspect_ratio, and Fill as scale mode 1.
        assertEquals(16, IO_Functions.mPreferences.video_aspect_ratio);
        assertEquals(1, IO_Functions.mPreferences.video_scale_mode);
        assertEquals("قوائم التشغيل", ((TextView) main.findViewById(R.id.navigation_menuitem_playlists)).getText().toString());
        // A screen built after the change takes its locale from the language setting.
        assertEquals("ar", instructions(main).getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void colourThemesEveryScreenSwipeIsOneChoiceAndTheNotificationFollowsItsSwitch() {
        MainActivity main = startApp();
        ListView appearance = settings(main, 2);
        // Row 3 of the appearance list is the colour choice; clicking it sets style_c, as the
        // restore test also shows.
        appearance.getChildAt(3).performClick();
        shadowOf(appearance).performItemClick(13);
        assertEquals("swipe_c", IO_Functions.mPreferences.getPreference_Settings_Appearance_Swipe());
        // Picking the swipe entry at item 13 leaves the check box at item 11 unchecked, so only
        // one swipe style is on at a time.
        assertFalse(((CheckBoxPreference) appearance.getAdapter().getItem(11)).isChecked());
        // Item 0 of section 1 turns the notification on; the same click further down turns it off.
        shadowOf(settings(main, 1)).performItemClick(0);

        main = back(main);
        assertEquals(R.style.AppTheme_C, MainActivity.mThemeID);
        TypedValue bar = new TypedValue();
        // Resolved on a new screen, so the theme chosen before back is the one in effect.
        instructions(main).getTheme().resolveAttribute(R.attr.color_subactivity_toolbar_background, bar, true);
        assertEquals(ContextCompat.getColor(main, R.color.settings_appearance_colors_c), bar.data);
        // swipe_c zooms out: half way to the next tab, the page shown is 7.5 % smaller.
        main.viewPager.beginFakeDrag();
        // Dragging left by half the page width moves half way toward the next tab.
        main.viewPager.fakeDragBy(-main.viewPager.getWidth() / 2f);
        assertEquals(0.925f, main.tabFragment1.getView().getScaleX(), 0.01f);
        main.viewPager.endFakeDrag();
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the switch is on, notification 1 carries the app name as its title.
        assertEquals(main.getString(R.string.app_name), shadowOf(shadowOf(notifications).getNotification(1)).getContentTitle());

        shadowOf(settings(main, 1)).performItemClick(0);
        back(main);
        // After the second toggle, notification 1 is gone.
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void theAppearanceScreenComesBackWhenAndroidRestoresTheSettingsInANewProcess() {
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.main_settings);
        Intent intent = started(main, SettingsActivity.class);
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().visible();
        // Item 2 opens the appearance screen as a fragment, which the saved state then records.
        shadowOf(settings.get().getListView()).performItemClick(2);
        idle();
        Bundle state = new Bundle();
        // Pause, save, stop and destroy, in the order Android tears an activity down before the
        // process goes.
        settings.pause().saveInstanceState(state).stop().destroy();

        // A new process starts with the statics unset.
        SettingsActivity.mContext = null;
        // setup(state) restores the saved fragment; the appearance list must work with mContext
        // cleared.
        SettingsActivity restored = Robolectric.buildActivity(SettingsActivity.class, intent).setup(state).visible().get();
        idle();
        // The restored appearance fragment is the manager's first fragment, and android.R.id.list
        // is its preference list.
        ListView appearance = restored.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);
        appearance.getChildAt(3).performClick();
        assertEquals("style_c", IO_Functions.mPreferences.getPreference_Settings_Appearance_Colors());
    }

    /** Taps the list preference at position and picks its entry in the dialog. */
    private static void choose(ListView list, int position, int entry) {
        // Idle after the row click so the list dialog is shown, and again after the pick so the
        // choice is saved.
        shadowOf(list).performItemClick(position);
        idle();
        shadowOf(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).performItemClick(entry);
        idle();
    }

    private static String summary(ListView list, int position) {
        return ((Preference) list.getAdapter().getItem(position)).getSummary().toString();
    }

    private static Activity instructions(MainActivity main) {
        shadowOf(main).clickMenuItem(R.id.main_instructions);
        // The intent MainActivity started is built into a new activity and set up, so its
        // resources and theme come from the current settings.
        return Robolectric.buildActivity(InstructionsActivity.class, started(main, InstructionsActivity.class)).setup().get();
    }
}
