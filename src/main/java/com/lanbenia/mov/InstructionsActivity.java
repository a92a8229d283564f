/*
 * Shows the instructions screen under the app's chosen locale, theme and orientation. The up arrow
 * in the action bar simply acts as Back.
 */
package com.lanbenia.mov;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.Locale;

public class InstructionsActivity extends AppCompatActivity {

    /**
     * Locale and theme are applied before super.onCreate and setContentView. This lets the
     * inflated layout, the action bar and the title take their strings and colors from the chosen
     * locale and theme.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setup_Locale();
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instructions);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setBackgroundDrawable(com.lanbenia.mov.Functions.getColorDrawableFromAttr(this.getTheme(), R.attr.color_subactivity_toolbar_background));
        setTitle(R.string.instructions_activity_title);
    }

    /**
     * Also locks the orientation to MainActivity.currentRotation. If that call throws, the
     * exception is ignored and the default orientation stays.
     */
    private void setup_Locale() {
        try
        {
            setRequestedOrientation(MainActivity.currentRotation);
        }
        catch (Exception e)
        {
        }
        // Finds the index of the saved language and applies the locale stored at the same index in
        // localeCodes. With no match, the current locale is left unchanged.
        for(int i=0;i<LanguageButton.language_count;i++) {
            if(MainActivity.language.equals(LanguageButton.textLanguagesValue[i]))
            {
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                android.content.res.Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));
                res.updateConfiguration(conf, dm);
                break;
            }
        }
    }

    /**
     * Up navigation just goes back, returning to whichever screen opened this one instead of to a
     * fixed parent.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

}
