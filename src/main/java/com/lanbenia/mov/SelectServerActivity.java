/*
 * Shows a dialog-style list of server choices and returns the chosen position to the caller. The
 * intent supplies the option array, the preselected index and an isoncall flag. One radio button
 * is made visible per option, and tapping one returns its position as the result extra "index" and
 * closes the screen. While isoncall is set, closing without a choice reports 0 through the static
 * OnFinishListener, from finishManual or else from onDestroy. isFinishedManually stops onDestroy
 * from reporting a second time.
 */
package com.lanbenia.mov;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.Locale;

public class SelectServerActivity extends AppCompatActivity {

    /**
     * Called with 0 when the screen closes without a choice while isoncall is set.
     */
    public interface OnFinishListener{
        public void OnFinish(int index);
    }

    boolean isOnCall = false, isFinishedManually = false;
    /**
     * Static, so one listener is shared by every instance and stays set until it is replaced.
     */
    private static OnFinishListener interface_onFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        setup_Locale();

        setTheme(MainActivity.mThemeID);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_server);


        // A tap outside the dialog closes it, which goes through onDestroy and reports 0 if
        // isOnCall is still set.
        setFinishOnTouchOutside(true);
        setup_OnCreate();
    }

    private void setup_Locale(){
        try {
            setRequestedOrientation(MainActivity.currentRotation);
        }catch (Exception e){}

        for (int i = 0; i< LanguageButton.language_count; i++) {
            if (MainActivity.language.equals(LanguageButton.textLanguagesValue[i])) {

                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));

                res.updateConfiguration(conf, dm);
                break;
            }
        }
    }

    private void  setup_OnCreate(){
        String [] array = null;
        int index = 0;

        try{
            array = getIntent().getStringArrayExtra("array");
        }catch (Exception e ){
            finishManual();
        }
        try{
            index = getIntent().getIntExtra("index",0);
        }catch (Exception e ){}
        try{
            isOnCall = getIntent().getBooleanExtra("isoncall",false);
        }catch (Exception e ){}

        findViewById(R.id.button_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isOnCall) {
                    try {
                        Intent i = new Intent();
                        // The close button also returns index 0 as the activity result when
                        // isoncall is set.
                        i.putExtra("index", 0);
                        setResult(RESULT_OK, i);
                    } catch (Exception e) {
                    }
                }

                finishManual();
            }
        });

        if (array != null){
            final RadioGroup radioGroup = findViewById(R.id.radioGroup);
            // radio buttons sit at even child positions, separators between them
            for (int i = 2; i<=array.length*2; i+=2) {

                try {
                    // For 3 options, i takes the values 2, 4 and 6, which shows children 1 to 6.
                    // An incoming index of 1 checks child 2, so option numbers start at 1.
                    radioGroup.getChildAt(i).setVisibility(View.VISIBLE);
                    radioGroup.getChildAt(i - 1).setVisibility(View.VISIBLE);

                    if (i == index * 2)
                        ((RadioButton) radioGroup.getChildAt(i)).setChecked(true);

                }catch (Exception e){}
            }

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {

                }
            });

            final View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Dividing the tapped child's position by 2 maps button child 2k to option k:
                    // for example, child 4 gives option 2, matching the numbering used for
                    // preselection.
                    int index = radioGroup.indexOfChild(SelectServerActivity.this.findViewById(v.getId())) / 2;
                    if (index >= 0 ) {


                        // Cleared before finishManual so a real pick is not followed by a 0 from
                        // the listener.
                        isOnCall = false;

                        Intent i = new Intent();
                        i.putExtra("index", index);
                        setResult(RESULT_OK, i);
                        finishManual();
                    }
                }
            };

            // The listener is set on every child, separators included.
            for (int i = 0; i < radioGroup.getChildCount() ; i++)
                radioGroup.getChildAt(i).setOnClickListener(onClickListener);

        }else{
            // With no option array there is nothing to show, so the screen closes at once.
            onDestroy();
            finishManual();
        }

    }

    /**
     * Marks the close as manual first, so onDestroy does not report again.
     */
    private void finishManual(){
        isFinishedManually = true;
        if (isOnCall && interface_onFinish!=null) {
            try {
                isOnCall = false;
                interface_onFinish.OnFinish(0);
                TagLogger.log("tag", "ondestron");
            } catch (Exception e) {
            }
        }
        finish();

    }

    @Override
    public void onDestroy() {

        // Covers closes that skip finishManual, such as the back key or a tap outside the dialog.
        if (isOnCall && interface_onFinish!=null && !isFinishedManually) {
            try {
                isOnCall = false;
                interface_onFinish.OnFinish(0);
                TagLogger.log("tag", "ondestron");
            } catch (Exception e) {
            }
        }
        super.onDestroy();
    }


    public static void setOnFinishListener(OnFinishListener onFinishListener){
        interface_onFinish = onFinishListener;
    }
}
