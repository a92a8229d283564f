/*
 * Downloads the update package from the URL in a string resource to MainActivity.update_sd_path in
 * the background, showing the progress as a percentage in R.id.textView. It then hands the file to
 * the system installer and closes. On any failure the partial file is deleted and the activity
 * finishes. The cancel button closes the activity at any time.
 */
package com.lanbenia.mov;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateActivity extends AppCompatActivity {

    String online_update_app_url = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);

        online_update_app_url = getString(R.string.update_app_url);

        update_app();

        findViewById(R.id.button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish(); }
        });
    }

    private void update_app() {
        try {
            new LongOperation().execute(online_update_app_url);
        } catch (Exception ex) {
            finish();
        }
    }

    /**
     * doInBackground returns the saved path, or null on failure, and onPostExecute on the UI
     * thread acts on that result.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... urlInput) {
            final TextView[] view_percent = new TextView[1];
            // The TextView lookup is posted to the UI thread before any progress update is posted,
            // so it runs first.
            runOnUiThread(new Runnable() {
                @Override
                public void run() { view_percent[0] = findViewById(R.id.textView); }
            });
            String dest = MainActivity.update_sd_path;
            try {
                URL url = new URL(urlInput[0]);
                URLConnection conection = url.openConnection();
                conection.connect();
                // A length of -1 means the server did not send one.
                final int lenghtOfFile = conection.getContentLength();

                InputStream input = new BufferedInputStream(url.openStream());
                OutputStream output = new FileOutputStream(dest);

                byte data[] = new byte[1024];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    total += count;
                    final long finalTotal = total;
                    // The multiplication is done on the long before dividing. For example, 512000
                    // of 1024000 bytes gives 51200000 / 1024000 = 50, shown as "50 %".
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A length of -1 means the server sent none; no percentage is shown then.
                            if (lenghtOfFile > 0)
                                view_percent[0].setText((int) ((finalTotal * 100) / lenghtOfFile) + " %");
                        }
                    });

                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
            } catch (Exception e) {
                // Deletes the partial file so that no truncated package is left at the destination
                // path.
                new File(dest).delete();
                finish();
                return null;
            }
            return dest;
        }

        @Override
        protected void onPostExecute(String apk) {
            if (apk == null) {
                finish();
                return;
            }
            try {
                if (Build.VERSION.SDK_INT>=24){
                    Intent install=new Intent("android.intent.action.INSTALL_PACKAGE");
                    Uri result= FileProvider.getUriForFile(UpdateActivity.this,"com.lanbenia.mov.fileprovider", new File(apk));
                    install.setDataAndType(result,"application/vnd.android.package-archive");
                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivity(install);
                } else{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(apk)), "application/vnd.android.package-archive");
                    startActivity(intent);
                }
            } catch (Exception e) { }
            // The activity finishes in every case, even when no installer could be started.
            finish();
            return;
        }
    }

}
