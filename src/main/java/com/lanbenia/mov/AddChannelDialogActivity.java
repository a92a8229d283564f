/*
 * Dialog-style activity that asks for a channel name and URL, or for a playlist name, and hands
 * the trimmed values back to its caller through setResult. The "forwhat" extra picks the mode:
 * "editchannel" pre-fills both fields and retitles the dialog, "editplaylist" hides the URL row
 * and pre-fills the name, and "addchannel" leaves the blank layout. saveOk validates the input by
 * mode and closes the dialog only on success; otherwise it shows a warning and stays open. Locale,
 * orientation and theme come from static MainActivity settings and are applied before any view is
 * inflated.
 */
package com.lanbenia.mov;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.Locale;

public class AddChannelDialogActivity extends AppCompatActivity {

    /**
     * Mode string read from the "forwhat" extra in onCreate; saveOk switches on it again, so
     * callers must always supply it, because a switch on a null String throws
     * NullPointerException.
     */
    String forWhat="";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and theme must be set before super.onCreate and setContentView, or the inflated
        // layout would use the default language and theme.
        setup_Locale();
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_channel_dialog);
        // Touching outside does not dismiss, so the dialog closes only through the OK or Cancel
        // buttons.
        setFinishOnTouchOutside(false);

        Intent intent = getIntent();
        forWhat = intent.getStringExtra("forwhat");

        // Any other mode value matches no case and leaves the layout as designed, like
        // "addchannel".
        switch (forWhat){
            case "editchannel":
                EditText editText_tab2_addchannel_name = (EditText) findViewById(R.id.editText_tab2_addchannel_name);
                EditText editText_tab2_addchannel_url = (EditText) findViewById(R.id.editText_tab2_addchannel_url);
                editText_tab2_addchannel_name.setText(intent.getStringExtra("title"));
                editText_tab2_addchannel_url.setText(intent.getStringExtra("url"));
                String editChannelCaption= MovApplication.getAppContext().getString(R.string.addchannel_edit_channel);
                TextView textView_Title = (TextView) findViewById(R.id.textView_Title);
                textView_Title.setText(editChannelCaption);
                // Moves the cursor to the end of the pre-filled name so typing appends to it.
                editText_tab2_addchannel_name.setSelection(editText_tab2_addchannel_name.getText().length());
                break;
            case "editplaylist":
                TextView textView2 = (TextView) findViewById(R.id.textView2);
                EditText editText_tab2_addchannel_url2 = (EditText) findViewById(R.id.editText_tab2_addchannel_url);
                // The URL field and its label are hidden because the playlist branch of saveOk
                // neither reads nor returns a URL.
                editText_tab2_addchannel_url2.setVisibility(View.GONE);
                textView2.setVisibility(View.GONE);

                EditText editText_tab2_addchannel_name2 = (EditText) findViewById(R.id.editText_tab2_addchannel_name);
                editText_tab2_addchannel_name2.setText(intent.getStringExtra("title"));
                String editPlayListCaption= MovApplication.getAppContext().getString(R.string.addchannel_edit_playlist);
                TextView textView_Title2 = (TextView) findViewById(R.id.textView_Title);
                textView_Title2.setText(editPlayListCaption);
                editText_tab2_addchannel_name2.setSelection(editText_tab2_addchannel_name2.getText().length());
                break;
            case "addchannel":
                break;
        }
        setup_Buttons();
    }

    private void setup_Locale() {
        try{
            // A failure here is ignored, leaving the default orientation rather than aborting
            // creation.
            setRequestedOrientation(MainActivity.currentRotation);
        }catch (Exception ignored){
        }
        // textLanguagesValue and localeCodes are parallel arrays indexed by i. If no language
        // matches, the configuration is left unchanged.
        for (int i=0;i<LanguageButton.language_count;i++){
            if(MainActivity.language.equals(LanguageButton.textLanguagesValue[i])){
                Resources res = getResources();
                DisplayMetrics dm = res.getDisplayMetrics();
                Configuration conf = res.getConfiguration();
                // Locale codes are lower-cased before use; updateConfiguration changes the
                // resources used for the strings and layout loaded afterwards.
                conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));
                res.updateConfiguration(conf, dm);
                break;
            }
        }
    }

    private void setup_Buttons() {
        Button button_tab2_addchannel_ok = (Button) findViewById(R.id.button_tab2_addchannel_ok);
        button_tab2_addchannel_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOk();
            }
        });

        Button button_tab2_addchannel_cancel = (Button) findViewById(R.id.button_tab2_addchannel_cancel);
        button_tab2_addchannel_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing without setResult returns RESULT_CANCELED to the caller, so nothing is
                // saved.
                finish();
            }
        });
    }

    private void saveOk() {
        EditText editText_tab2_addchannel_name = (EditText) findViewById(R.id.editText_tab2_addchannel_name);
        EditText editText_tab2_addchannel_url = (EditText) findViewById(R.id.editText_tab2_addchannel_url);
        // Although default is written first, Java still matches the "editplaylist" label; every
        // other mode, including "addchannel" and "editchannel", takes the default branch.
        switch (forWhat){
            default:
                // Both fields must be non-blank after trimming; a name of "  " trims to "" and
                // shows the warning while the dialog stays open.
                if(editText_tab2_addchannel_name.getText().toString().trim().isEmpty()
                        || editText_tab2_addchannel_url.getText().toString().trim().isEmpty()){
                    String err_msg = MovApplication.getAppContext().getString(R.string.addchannel_warning_url);
                    TextView textView_tab2_addchannel_warning = (TextView) findViewById(R.id.textView_tab2_addchannel_warning);
                    textView_tab2_addchannel_warning.setText(err_msg);
                }else{
                    Intent intent = new Intent();
                    // The mode is echoed back so the caller can tell an added channel from an
                    // edited one; title and URL are sent trimmed.
                    intent.putExtra("forwhat", forWhat);
                    intent.putExtra("title", editText_tab2_addchannel_name.getText().toString().trim());
                    intent.putExtra("url", editText_tab2_addchannel_url.getText().toString().trim());
                    setResult(RESULT_OK,intent);
                    finish();
                }
                break;
            case "editplaylist":
                if(editText_tab2_addchannel_name.getText().toString().trim().isEmpty()){
                    String err_msg = MovApplication.getAppContext().getString(R.string.addchannel_playlist_warning_enter_name);
                    TextView textView_tab2_addchannel_warning = (TextView) findViewById(R.id.textView_tab2_addchannel_warning);
                    textView_tab2_addchannel_warning.setText(err_msg);
                }else{
                    // A name that IO_Functions.exists_PlaylistName reports as taken is rejected
                    // with its own warning, and the dialog stays open.
                    if(IO_Functions.exists_PlaylistName(editText_tab2_addchannel_name.getText().toString())){
                        String err_msg = MovApplication.getAppContext().getString(R.string.addchannel_playlist_warning_exists_name);
                        TextView textView_tab2_addchannel_warning = (TextView) findViewById(R.id.textView_tab2_addchannel_warning);
                        textView_tab2_addchannel_warning.setText(err_msg);
                    }else{
                        Intent intent = new Intent();
                        // The playlist result carries only the mode and the trimmed title, with no
                        // "url" extra.
                        intent.putExtra("forwhat", forWhat);
                        intent.putExtra("title", editText_tab2_addchannel_name.getText().toString().trim());
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }
                break;

        }

    }
}
