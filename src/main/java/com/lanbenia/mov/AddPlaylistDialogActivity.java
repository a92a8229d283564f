/*
 * Collects a playlist name plus either a URL or an M3U file path, checks them, and adds the
 * playlist on a background worker, reporting back through a static listener. onCreate applies the
 * locale and theme, wires the views and may run a guided tour. The OK button runs save(), which
 * shows a wait overlay and, after a short delay, sets the result intent and starts the worker that
 * calls IO_Functions.addNewPlaylist. A file path comes from a file picker dialog or from
 * M3UPickerActivity (request 876), which sits behind a storage permission request (code 7). The
 * source field, thread_add and the static IO_Functions.downloaded_List are shared by save(), the
 * worker and onBackPressed, and a listener must be registered through setOnAddM3UListener before a
 * save reaches its worker.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.angads25.filepicker.controller.DialogSelectionListener;
import com.github.angads25.filepicker.model.DialogConfigs;
import com.github.angads25.filepicker.model.DialogProperties;
import com.github.angads25.filepicker.view.FilePickerDialog;
import com.lanbenia.mov.LanguageButton.LanguageButton;
import com.lanbenia.mov.M3U.M3UPickerActivity;

import java.io.File;
import java.util.Locale;

public class AddPlaylistDialogActivity extends AppCompatActivity {
    /**
     * Shows one validation message at a time; save() overwrites it on each failed check and never
     * clears it.
     */
    TextView textView_Warning;
    RadioButton radioButton_url, radioButton_file;
    /**
     * Holds the chosen source. The file picker sets it on selection, and save() overwrites it with
     * the trimmed URL or file-field text before the worker reads it.
     */
    String source = "#@0";
    /**
     * Static, so one listener serves every instance; the worker calls it once per save.
     */
    private static OnAddM3UEventListener interface_addM3U;
    /**
     * Stays null until save's delayed runnable starts the worker; onBackPressed uses that to tell
     * whether a worker exists.
     */
    Thread thread_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Locale and theme are applied before super.onCreate and setContentView, so the inflated
        // layout uses the chosen language and theme.
        setup_Locale();
        setTheme(MainActivity.mThemeID);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_playlist_dialog);
        // Touches outside the dialog window don't close it, so it ends only through Cancel, back
        // or the worker's finish().
        setFinishOnTouchOutside(false);
        loadOnCreate();

        // The tour only runs when the launching intent carries a true "tour" extra.
        if (getIntent().getBooleanExtra("tour", false))
            startTour();
    }

    /**
     * Locks orientation to MainActivity.currentRotation, ignoring any failure, then searches
     * textLanguagesValue in order for MainActivity.language. On a match at index i, the
     * lower-cased localeCodes[i] becomes the resources' locale; with no match the configuration is
     * left unchanged.
     */
    private void setup_Locale()
    {
        try{setRequestedOrientation(MainActivity.currentRotation);}
        catch (Exception ignored) {}
        int lang_num = LanguageButton.language_count;
        for(int i=0; i<lang_num; i++) {
            if(MainActivity.language.equals(LanguageButton.textLanguagesValue[i])) {
                Resources resources = getResources();
                DisplayMetrics display = resources.getDisplayMetrics();
                Configuration configuration = resources.getConfiguration();
                Locale myLocale = new Locale(LanguageButton.localeCodes[i].toLowerCase());
                configuration.setLocale(myLocale);
                resources.updateConfiguration(configuration, display);
                // The first matching entry wins, so a duplicate later in the table is never used.
                break;
            }
        }

    }

    /**
     * Chains four highlight slides on the name field, URL field, quick-file button and OK button,
     * with ids 100 to 103. Each startShow passes the next id, and the continue callback receives
     * the id of the slide just shown. So 100 leads to 101, 101 to 102, and 102 to 103; 103 has no
     * case, so the chain ends there.
     */
    private void startTour()
    {
        // Captured because `this` inside the anonymous listener refers to the listener, not the
        // activity.
        final Activity activity = this;

        FirstUseActivity.startShow(this, findViewById(R.id.editText_name), 100, getString(R.string.tour_silde_3_title), getString(R.string.tour_silde_3_text),
                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_4_background),
                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_4_text), 0.5f, 1500);

        FirstUseActivity.setOnContinueClickListener(new FirstUseActivity.OnContinueClickListener() {
            @Override
            public void OnContinueClick(int continueclickevent_id) {

                switch (continueclickevent_id)
                {
                    case 100:
                        FirstUseActivity.startShow(activity, findViewById(R.id.editText_url), 101, getString(R.string.tour_silde_4_title), getString(R.string.tour_silde_4_text),
                                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_5_background),
                                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_5_text), 0.5f, 1000);
                        break;

                    case 101:
                        FirstUseActivity.startShow(activity, findViewById(R.id.btn_addQuickFile), 102, getString(R.string.tour_silde_5_title), getString(R.string.tour_silde_5_text),
                                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_6_background),
                                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_6_text), 1, 1000);
                        break;

                    case 102:
                        FirstUseActivity.startShow(activity, findViewById(R.id.btn_ok), 103, getString(R.string.tour_silde_6_title), getString(R.string.tour_silde_6_text),
                                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_7_background),
                                ContextCompat.getColor(MovApplication.getAppContext(), R.color.color_tour_slide_7_text), 1, 1000);
                        break;
                }
            }
        });

        // Skipping needs no action here, so after a skip no further slide is started.
        FirstUseActivity.setSkipClickListener(new FirstUseActivity.OnSkipClickListener() {
            @Override
            public void OnSkipClick() {

            }
        });
    }

    private void loadOnCreate()
    {
        textView_Warning = (TextView) findViewById(R.id.textView_warning);
        radioButton_url = (RadioButton) findViewById(R.id.radioButton_URL);
        radioButton_file = (RadioButton) findViewById(R.id.radioButton_File);
        // Both buttons share one click listener that keeps exactly one of them checked.
        radioButton_url.setOnClickListener(listener_radiobuttons);
        radioButton_file.setOnClickListener(listener_radiobuttons);

        findViewById(R.id.btn_ok).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        save();
                    }
                });

        findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        findViewById(R.id.btn_addFile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startFileSelector();
                    }
                });

        findViewById(R.id.btn_addQuickFile).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startQuickM3UPicker();
                    }
                });

        ((TextView)findViewById(R.id.button_past)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // getText() is null when the clipboard holds no text; the resulting
                            // exception is caught and the URL field is left as it was.
                            ClipboardManager cm_copy = (ClipboardManager) AddPlaylistDialogActivity.this.getSystemService(AddPlaylistDialogActivity.this.CLIPBOARD_SERVICE);
                            String copy_text = cm_copy.getText().toString();
                            // An empty clip also leaves the field untouched, rather than clearing
                            // it.
                            if(!copy_text.isEmpty())
                                ((EditText) findViewById(R.id.editText_url)).setText(copy_text);

                        } catch (Exception ignored) {
                        }
                    }
                });

        // This is the same view as radioButton_file. Its check-change listener also fires for
        // changes made by listener_radiobuttons.
        final RadioButton radioButton_fromFile = (RadioButton) findViewById(R.id.radioButton_File);
        radioButton_fromFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // File mode enables the two file buttons and the file field and disables the URL
                // field and paste. URL mode reverses all five, so only one source's inputs are
                // active.
                if(radioButton_fromFile.isChecked())
                {
                    findViewById(R.id.btn_addFile).setEnabled(true);
                    findViewById(R.id.btn_addQuickFile).setEnabled(true);
                    findViewById(R.id.editText_file).setEnabled(true);
                    findViewById(R.id.editText_url).setEnabled(false);
                    findViewById(R.id.button_past).setEnabled(false);
                }
                else
                {
                    findViewById(R.id.btn_addFile).setEnabled(false);
                    findViewById(R.id.btn_addQuickFile).setEnabled(false);
                    findViewById(R.id.editText_file).setEnabled(false);
                    findViewById(R.id.editText_url).setEnabled(true);
                    findViewById(R.id.button_past).setEnabled(true);
                }
            }
        });
    }

    /**
     * Checks, in order, an empty name, a name already used, and an empty source; the first failure
     * shows its warning and returns with no other effect. Only when all pass are the overlay shown
     * and the worker started.
     */
    private void save()
    {
        // name is final so the posted runnable and the worker can capture it.
        final String name = ((EditText) findViewById(R.id.editText_name)).getText().toString().trim();
        if(name == null || name.trim().isEmpty()) {
            textView_Warning.setText(MovApplication.getAppContext().getString(R.string.addplaylist_emptyname));
            return;
        }

        if(IO_Functions.exists_PlaylistName(name))
        {
            textView_Warning.setText(MovApplication.getAppContext().getString(R.string.addplaylist_nameexists));
            return;
        }

        // The URL radio button decides the branch; any other state is treated as file mode.
        if(((RadioButton)findViewById(R.id.radioButton_URL)).isChecked()) {
            String url = ((EditText) findViewById(R.id.editText_url)).getText().toString().trim();
            if (url == null || url.trim().isEmpty()) {
                textView_Warning.setText(getString(R.string.addplaylist_emptyurl));
                return;
            }
            this.source = url;


            final FrameLayout frameLayout_Wait = (FrameLayout) findViewById(R.id.frameLayout_wait);
            // Showing the overlay happens now, while the posted runnable runs on the main thread
            // 200 ms later and only starts the worker.
            frameLayout_Wait.setVisibility(View.VISIBLE);
            frameLayout_Wait.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intentResult = new Intent();
                    intentResult.putExtra("forwhat", "addplaylist");
                    intentResult.putExtra("source", AddPlaylistDialogActivity.this.source);
                    intentResult.putExtra("name", name);
                    // The result is set before the worker starts. A back press while the list is
                    // still null replaces it with RESULT_CANCELED.
                    setResult(RESULT_OK, intentResult);
                    thread_add = new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Blocks until addNewPlaylist returns, then
                                                    // publishes the list through the static field that
                                                    // onBackPressed reads.
                                                    IO_Functions.downloaded_List = IO_Functions.addNewPlaylist(name, AddPlaylistDialogActivity.this.source);
                                                    // Back interrupts this worker; the list is then
                                                    // dropped, so the listener adds nothing.
                                                    if (Thread.currentThread().isInterrupted())
                                                        IO_Functions.downloaded_List = null;
                                                    // isUrl true tells the listener that source is a
                                                    // URL. The worker calls the listener and finish()
                                                    // itself, from the background thread.
                                                    interface_addM3U.OnAddM3U(true, name, AddPlaylistDialogActivity.this.source);
                                                    finish();
                                                }
                                            });
                    thread_add.start();
                }
            }, 200);
        }
        else {
            // Read from the field, not the source field, so a path typed or placed there by either
            // picker is what gets used.
            String filepath = ((TextView) findViewById(R.id.editText_file)).getText().toString().trim();
            if (filepath == null || filepath.trim().isEmpty()) {
                textView_Warning.setText(MovApplication.getAppContext().getString(R.string.addplaylist_pleaseselectfile));
                return;
            }
            this.source = filepath;

            FrameLayout frameLayout_Wait = (FrameLayout) findViewById(R.id.frameLayout_wait);
            frameLayout_Wait.setVisibility(View.VISIBLE);
            frameLayout_Wait.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intentResult = new Intent();
                    intentResult.putExtra("forwhat", "addplaylist");
                    intentResult.putExtra("source", AddPlaylistDialogActivity.this.source);
                    intentResult.putExtra("name", name);
                    setResult(RESULT_OK, intentResult);
                    // Same worker shape as the URL branch; only the isUrl flag passed to the
                    // listener differs.
                    thread_add = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            IO_Functions.downloaded_List = IO_Functions.addNewPlaylist(name, AddPlaylistDialogActivity.this.source);
                            // Same interrupt check as the URL branch, so a list built after back
                            // was pressed is discarded.
                            if (Thread.currentThread().isInterrupted())
                                IO_Functions.downloaded_List = null;
                            interface_addM3U.OnAddM3U(false, name, AddPlaylistDialogActivity.this.source);
                            finish();
                        }
                    });
                    thread_add.start();
                }
            }, 200);
        }
    }

    /**
     * Opens a single-selection file picker, rooted at /mnt and showing only .m3u files. The chosen
     * path goes both into source and into the file field.
     */
    private void startFileSelector()
    {
        DialogProperties properties = new DialogProperties();
        properties.selection_mode = DialogConfigs.SINGLE_MODE;
        properties.selection_type = DialogConfigs.FILE_SELECT;
        properties.root = new File("/mnt");
        properties.error_dir = new File("/mnt");
        properties.offset = new File("/mnt");
        properties.extensions = new String[]{ "m3u" };
        FilePickerDialog dialog = new FilePickerDialog(this,properties);
        dialog.setTitle(MovApplication.getAppContext().getString(R.string.addplaylist_dialog_selectafile));
        dialog.setPositiveBtnName(getString(R.string.add_new_playlist_ok));
        dialog.setNegativeBtnName(getString(R.string.add_new_playlist_cancel));
        dialog.setDialogSelectionListener(new DialogSelectionListener() {
            @Override
            public void onSelectedFilePaths(String[] files) {
                // SINGLE_MODE means files holds the one chosen path at index 0.
                AddPlaylistDialogActivity.this.source = files[0];
                ((TextView) AddPlaylistDialogActivity.this.findViewById(R.id.editText_file)).setText(source);
            }
        });
        dialog.show();
    }

    private void startQuickM3UPicker()
    {
        // Both storage permissions must already be granted to open the picker directly; otherwise
        // an explanation dialog is shown first.
        if (ContextCompat.checkSelfPermission(
                this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(
                        this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
        {
            Intent m3upickerIntent = new Intent(this, M3UPickerActivity.class);
            // Request code 876 routes the picker's reply to onActivityResult.
            startActivityForResult(m3upickerIntent, 876);
        }
        else
        {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle(getString(R.string.permission_dialog_title));
            alert.setMessage(getString(R.string.permission_dialog_message));
            alert.setPositiveButton(getString(R.string.main_import_button_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Code 7 ties this request to onRequestPermissionsResult, which opens the
                    // picker on success.
                    ActivityCompat.requestPermissions(AddPlaylistDialogActivity.this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 7);
                }
            });
            // Cancel only dismisses the dialog; no request is made.
            alert.setNegativeButton(getString(R.string.main_import_button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            alert.show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        switch (requestCode)
        {
            case 7:
            {
                // Only the first result, for READ_EXTERNAL_STORAGE, is checked. An empty array,
                // which the platform gives when the request is interrupted, opens nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    Intent m3upickerIntent = new Intent(this, M3UPickerActivity.class);
                    startActivityForResult(m3upickerIntent, 876);
                }
                return;
            }
            default:
                // Other request codes are ignored.
                return;
        }
    }

    @Override
    public void onBackPressed() {
        // While downloaded_List is still null, back interrupts any running worker and closes the
        // dialog as cancelled. Once it is non-null, back is ignored. interrupt() only sets the
        // thread's interrupt flag, which the worker reads once its list is built.
        if(thread_add != null && IO_Functions.downloaded_List == null)
        {
            thread_add.interrupt();
            setResult(RESULT_CANCELED);
            super.onBackPressed();
        }
        else if(IO_Functions.downloaded_List == null)
        {
            // With no worker started and no list yet, back closes the dialog normally, with
            // whatever result was last set.
            super.onBackPressed();
        }
    }


    /**
     * The last registration wins and applies to every instance, because the field is static.
     */
    public static void setOnAddM3UListener(OnAddM3UEventListener func)
    {
        interface_addM3U = func;
    }




    // RadioButtons Listener
    private View.OnClickListener listener_radiobuttons = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener field is set at construction, before onCreate, so it exists when
            // loadOnCreate attaches it. Clicking either button checks it and unchecks the other;
            // other ids are ignored.
            switch (v.getId())
            {
                case R.id.radioButton_URL:
                {
                    radioButton_url.setChecked(true);
                    radioButton_file.setChecked(false);
                    break;
                }

                case R.id.radioButton_File:
                {
                    radioButton_file.setChecked(true);
                    radioButton_url.setChecked(false);
                    break;
                }

                default: break;
            }
        }
    };


    /**
     * Implemented by the caller to receive each added playlist; isUrl says which input branch
     * produced source.
     */
    public interface OnAddM3UEventListener
    {
        /**
         * The worker ignores the returned boolean.
         */
        boolean OnAddM3U(boolean isUrl, String playlistName, String source);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the M3U picker's reply is handled; other request codes just reach the superclass.
        if(requestCode == 876)
        {
            try
            {
                // A missing intent or "path" extra throws, and the catch below leaves both fields
                // unchanged.
                String resFilePath = data.getStringExtra("path");
                File fileSelected = new File(resFilePath);
                if(fileSelected.exists())
                {
                    String filename = fileSelected.getName();
                    // Strips the last extension to make a default name: "/sdcard/tv/news.m3u"
                    // gives "news". A file name with no dot makes lastIndexOf return -1, so
                    // substring throws before the path is shown.
                    filename = filename.substring(0, filename.lastIndexOf("."));
                    ((TextView) findViewById(R.id.editText_file)).setText(fileSelected.getPath());

                    TextView playlist_name = (TextView) findViewById(R.id.editText_name);
                    // A name the user already typed is kept; the file name only fills an empty
                    // field.
                    if(playlist_name.getText().toString().isEmpty())
                        playlist_name.setText(filename);
                }
            }
            catch (Exception e)
            {
                //do nothing...
            }
        }
    }
}
