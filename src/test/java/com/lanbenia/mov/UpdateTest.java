package com.lanbenia.mov;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The update from the menu, downloaded from the update address (served by the content stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest extends AppTest {

    @Test
    public void updateDownloadsThePackageShowsItsPercentageAndStartsTheInstaller() throws Exception {
        ContentHost.start();
        MainActivity main = startApp();
        shadowOf(main).clickMenuItem(R.id.main_update);
        UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, started(main, UpdateActivity.class)).setup().get();
        for (int i = 0; i < 200 && !update.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }

        assertEquals("100 %", ((TextView) update.findViewById(R.id.textView)).getText().toString());
        assertArrayEquals(Files.readAllBytes(Paths.get("src/test/resources/content/appvendor.example/mov/mov.apk")), Files.readAllBytes(Paths.get(MainActivity.update_sd_path)));
        Intent install = shadowOf(update).getNextStartedActivity();
        assertEquals("android.intent.action.INSTALL_PACKAGE", install.getAction());
        assertEquals("content://com.lanbenia.mov.fileprovider/ext_files/mov_update.apk", install.getDataString());
    }
}
