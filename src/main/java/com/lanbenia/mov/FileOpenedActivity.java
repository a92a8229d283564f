/*
 * Classifies an incoming launch into one of four content types from its extras and passes the
 * result on, then closes itself. setup_intent reads a password extra and chooses channels, series
 * or movies; any other case is treated as a file opened by path. start_MainActivity sends the four
 * values to the static listener when one is registered; otherwise it starts MainActivity with the
 * same values as extras. Because the listener is static, registering it from a running screen is
 * what decides whether MainActivity gets relaunched.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class FileOpenedActivity extends Activity {

    /**
     * Type codes. Each is sent both as the "type" extra and as the listener's first argument.
     */
    public static final int ANY_FILE = 0;
    public static final int CHANNELS_LIST = 1;
    public static final int SERIES = 2;
    public static final int MOVIES = 3;

    public static String uri_name = "";
    public static String uri_url = "";
    public static String list_name = "";

    /**
     * Static, so it outlives the instance that registered it. While it is null, the call in
     * start_MainActivity throws, and the catch starts MainActivity instead.
     */
    private static OnFileOpenedListener interface_OnFileOpened;

    public interface OnFileOpenedListener {
        void OnFileOpened(int type, String category, String list_name, String url);
    }

    public static void setOnFileOpenedListener(OnFileOpenedListener listener){
        interface_OnFileOpened = listener;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setup_intent();
    }


    /**
     * A missing password extra leaves s null, so s.equals throws, and the outer catch falls back
     * to the plain-file path. With the first password, three fixed add_name values map to
     * CHANNELS_LIST and every other name maps to SERIES. Only the movie password forwards the
     * list_name extra as the category.
     */
    private void setup_intent(){
        try {
            String s = "";
            try{
                s = getIntent().getStringExtra("password");
            }catch (Exception e){}
            if(s.equals("mme12345")){
                String add_name = getIntent().getStringExtra("add_name");
                if(add_name.equals("قنوات عربية") || add_name.equals("قنوات عالمية") || add_name.equals("قنوات رياضية")) {
                    start_MainActivity(CHANNELS_LIST, "", getIntent().getStringExtra("add_name"), getIntent().getStringExtra("add_url"));
                }else{
                    start_MainActivity(SERIES, "", getIntent().getStringExtra("add_name"), getIntent().getStringExtra("add_url"));
                }
            }else if(s.equals("mme12345.movie")){
                start_MainActivity(MOVIES, getIntent().getStringExtra("list_name"), getIntent().getStringExtra("add_name"), getIntent().getStringExtra("add_url"));
            }else{
                // Any other password value means an ordinary file view. Its URI path becomes the
                // url, with empty name and category.
                start_MainActivity(ANY_FILE, "", "", getIntent().getData().getPath());
            }
        }catch (Exception e){
            start_MainActivity(ANY_FILE, "", "", getIntent().getData().getPath());
        }
    }


    private void start_MainActivity(int what, String listName, String name, String url){
        Intent mainIntent = new Intent(FileOpenedActivity.this,MainActivity.class);
        mainIntent.putExtra("type", what);
        mainIntent.putExtra("list_name", listName);
        mainIntent.putExtra("name", name);
        mainIntent.putExtra("url", url);
        // setFlags replaces every earlier flag, so it must come before the two addFlags calls or
        // it would wipe them.
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Deliver to a running listener if one is registered, otherwise launch MainActivity
        try {
            interface_OnFileOpened.OnFileOpened(what,listName, name, url);
        }catch (Exception e){
            startActivity(mainIntent);
        }
        // Runs after either delivery route, so this pass-through activity never stays on the back
        // stack.
        finish();
    }


}
