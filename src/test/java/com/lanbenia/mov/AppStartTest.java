/*
 * Launches MainActivity through the launcher intent, follows the intent it fires to
 * SplashActivity, and runs the splash until it finishes. It then checks that the pager holds five
 * tabs and that each tab title is on screen. Finally it draws the decor view into a bitmap written
 * to target/start.png and prints the texts gathered by a depth-first walk of the view tree.
 */
package com.lanbenia.mov;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app the way the launcher does, and doubles as the README's start command: it writes
 * target/start.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void launcherShowsSplashThenFiveTabs() throws Exception {
        ContentHost.start(); // the hosts ActionTV and the update read from
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.lanbenia.mov");
        // The launcher entry must name MainActivity, so the splash is reached only through
        // MainActivity starting it.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();

        Intent splashIntent, started;
        // Drains every intent main has queued and keeps the last one naming SplashActivity; the
        // others are discarded.
        for (splashIntent = null; (started = shadowOf(main).getNextStartedActivity()) != null; )
            if (started.getComponent().getClassName().equals(SplashActivity.class.getName()))
                splashIntent = started;
        Activity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        // Advances the main looper two seconds of virtual time so the splash's delayed work runs
        // and it can finish.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(splash.isFinishing());

        ViewPager pager = main.findViewById(R.id.viewpager);
        assertEquals(5, pager.getAdapter().getCount());
        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        // Titles come from the string resources fragment_name_1 to fragment_name_5; passing the
        // title as the assertion message makes a failure name the missing tab.
        for (int i = 1; i <= 5; i++) {
            String title = main.getString(main.getResources().getIdentifier("fragment_name_" + i, "string", main.getPackageName()));
            assertTrue(title, texts.contains(title));
        }
        // Only the first and last tab fragments are checked as added.
        assertTrue(main.tabFragment1.isAdded() && main.tabFragment5.isAdded());

        View root = main.getWindow().getDecorView();
        // The bitmap takes the laid-out decor view's size; the class's native graphics mode makes
        // draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; mkdirs does nothing when target already exists.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen texts: " + texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // Any view that is not VISIBLE (INVISIBLE or GONE) prunes its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return;
        // Empty texts are skipped so the printed list shows only visible words.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
    }
}
