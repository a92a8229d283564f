/*
 * Runs an on-screen tour that draws a clear circle around a target view, with title, text,
 * continue and skip controls. The static start methods store their arguments in static fields and
 * then launch the activity; onCreate reads those fields to choose welcome, single-highlight or
 * sequence mode. Geometry is measured in a chain of posted runnables: get_LayoutXY measures the
 * overlay, then get_ViewCenter measures the target, then draw_Highlight builds the gradient. That
 * order matters because draw_Highlight divides by the overlay size. Continue and skip report
 * through static listeners, and finishShow resets the static state so the next show starts from
 * defaults.
 */
package com.lanbenia.mov;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.Locale;

public class FirstUseActivity extends AppCompatActivity {


    /**
     * Target of the highlight, set by startShow or by each sequence step. It must be non-null and
     * laid out when get_ViewCenter runs.
     */
    private static View mView;
    /**
     * Returned to the continue listener; -1 means no active show. startShow treats the value 100
     * as a launch without a transition.
     */
    private static int mSequence = -1;
    private static String mTitle = "";
    private static String mText = "";
    /**
     * Set by skip and back. The sequence handler checks it on each tick and stops rescheduling
     * once it is true.
     */
    static boolean isSkip = false;
    static boolean isSequence = false;
    private static OnContinueClickListener interface_ContinueClick;
    private static OnSkipClickListener interface_SkipClick;
    private static int colorAssistance;
    private static int colorText;
    /**
     * One hundred gradient stops, filled by get_Colors.
     */
    private int[] colors;
    private int colorTransparent;
    /**
     * Screen coordinates filled by the posted measurements. They stay zero until those runnables
     * run, and finishShow resets them to zero.
     */
    float viewCenterX = 0;
    float viewCenterY = 0;
    float viewSize = 0;
    int layoutX = 0;
    int layoutY = 0;
    int layoutWidth = 0;
    int layoutHeight = 0;
    /**
     * Points to the most recently created instance; finishShow finishes it.
     */
    static Context mContext;
    /**
     * Activity whose navigation items are found in sequence mode. Only startSequenceShow sets it.
     */
    static Activity mActivity;
    private static int[] mViews;
    /**
     * Multiplies half of the target's larger side to give the circle radius. It is reset to 1
     * after each show.
     */
    private static float mRadiusScale = 1.0f;
    /**
     * Milliseconds for which the overlay's children stay invisible; 0 shows them at once.
     */
    private static int mDelay = 0;
    private static boolean isWelcome = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Applied before setContentView, so the inflated layout's strings resolve in the chosen
        // locale.
        setup_Locale();

        super.onCreate(savedInstanceState);

        if(isWelcome){
            onCreate_Welcome();
        }else{
            onCreate_Normal();
        }

    }


    /**
     * Finds MainActivity.language among LanguageButton.textLanguagesValue and applies the matching
     * localeCodes entry. With no match, the current locale stays, and any exception is ignored.
     */
    private void setup_Locale(){
        try {
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }catch (Exception e){}
        try {
            for (int i = 0; i < LanguageButton.language_count; i++) {
                if (MainActivity.language.equals(LanguageButton.textLanguagesValue[i])) {
                    Resources res = getResources();
                    DisplayMetrics dm = res.getDisplayMetrics();
                    Configuration conf = res.getConfiguration();
                    Locale locale = new Locale(LanguageButton.localeCodes[i].toLowerCase());
                    conf.setLocale(locale);
                    res.updateConfiguration(conf, dm);
                    return;
                }
            }
        }catch (Exception e){}
    }


    private void onCreate_Welcome(){
        setContentView(R.layout.tour_welcome);
        mContext = this;

        TextView continu = findViewById(R.id.button_continue);
        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWelcome = false;
                // Copied before finishShow, because finishShow resets mSequence to -1.
                int sequence = mSequence;
                finishShow();
                interface_ContinueClick.OnContinueClick(sequence);
            }
        });

        TextView skip = findViewById(R.id.button_skip);
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isWelcome = false;
                isSkip = true;
                finishShow();
                if (interface_SkipClick != null)
                    interface_SkipClick.OnSkipClick();
            }
        });
    }


    private void onCreate_Normal(){
        setContentView(R.layout.activity_first_use);
        mContext = this;

        // Hides every child and reveals them together after mDelay milliseconds, so the overlay
        // appears only after the highlight has had time to draw.
        if(mDelay != 0) {
            final ConstraintLayout layout = findViewById(R.id.layoutMain);
            final int childCount = layout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = layout.getChildAt(i);
                child.setAlpha(0f);
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < childCount; i++) {
                        View child = layout.getChildAt(i);
                        child.setAlpha(1f);
                    }
                }
            }, mDelay);
        }

        get_Colors();

        // In sequence mode mView is not set yet. onCreate_Sequence triggers the measurement after
        // it picks each target.
        if(!isSequence) {
            get_LayoutXY();
        }

        TextView title = findViewById(R.id.textView_title);
        TextView text = findViewById(R.id.textView_text);
        title.setText(mTitle);
        text.setText(mText);

        title.setTextColor(colorText);
        text.setTextColor(colorText);

        TextView continu = findViewById(R.id.button_continue);
        TextView skip = findViewById(R.id.button_skip);

        continu.setTextColor(colorText);
        skip.setTextColor(colorText);

        continu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Continue does nothing while a sequence is still running.
                if(!isSequence) {
                    int sequence = mSequence;
                    finishShow();
                    interface_ContinueClick.OnContinueClick(sequence);
                }
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isSkip = true;
                finishShow();
                if (interface_SkipClick != null)
                    interface_SkipClick.OnSkipClick();
            }
        });

        if(isSequence) {
            onCreate_Sequence();
        }

    }






    // Highlights each navigation item in turn, one per second, then returns to the first one
    private void onCreate_Sequence(){

        // This order defines the tour. Step k reports 900 + k to the continue listener; for
        // example, the third item reports 902.
        final int[] viewId = new int[]{ R.id.navigation_menuitem_playlists, R.id.navigation_menuitem_channels,
                                        R.id.navigation_menuitem_nowplaying, R.id.navigation_menuitem_favorits,
                                        R.id.navigation_menuitem_recent };

        // A one-element array lets the anonymous Runnable advance the counter, since captured
        // locals must be effectively final.
        final int[] position = new int[1];
        position[0] = 0;

        interface_ContinueClick.OnContinueClick( 900 + position[0]);
        mView = mActivity.findViewById(viewId[position[0]]);
        // The first step measures on the next frame; later steps wait 200 ms after the listener
        // call before measuring.
        mView.postDelayed(new Runnable() {
            @Override
            public void run() {
                get_LayoutXY();
            }
        }, 0);
        position[0]++;

        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isSkip) {
                    // Five is the length of viewId. The ticks at 1 to 4 seconds highlight items 1
                    // to 4, and the tick at 5 seconds returns to item 0 and stops.
                    if (position[0] < 5) {
                        interface_ContinueClick.OnContinueClick(900 + position[0]);
                        mView = mActivity.findViewById(viewId[position[0]]);
                        mView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                get_LayoutXY();
                            }
                        }, 200);
                        position[0]++;
                        // Reschedules itself every 1000 ms until the last item or a skip.
                        handler.postDelayed(this, 1000);
                    } else {
                        interface_ContinueClick.OnContinueClick(900);
                        mView = mActivity.findViewById(viewId[0]);
                        mView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                get_LayoutXY();
                            }
                        }, 200);
                        // Clearing this re-enables the continue button and ends the tour.
                        isSequence = false;
                    }
                }
            }
        }, 1000);


    }

    /**
     * The arguments are stored statically before the launch because the new instance reads them in
     * onCreate. Sequence 100 starts without a transition or a result request. Other values use
     * request code 10 with a scene transition, and if building that fails, code 10 is finished and
     * a plain start is used.
     */
    public static void startShow(Activity activity, View view, int sequence, String title, String text, int colorAssistance, int colorText, float radiusScale, int delay){
        mView = view;
        mTitle = title;
        mText = text;
        mSequence = sequence;
        FirstUseActivity.colorAssistance = colorAssistance;
        FirstUseActivity.colorText = colorText;
        mRadiusScale = radiusScale;
        mDelay = delay;

        Intent intent = new Intent(activity, FirstUseActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if(sequence == 100) {
                activity.startActivity(intent);
            }else{
                try {
                    Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
                    activity.startActivityForResult(intent, 10, bundle);
                }catch (Exception e){
                    activity.finishActivity(10);
                    activity.startActivity(intent);
                }
            }
        }else{
            activity.startActivity(intent);
        }
    }

    /**
     * Resets isSkip so a skip from an earlier run does not stop this one at its first tick. Uses
     * request code 11, with the same fallback as startShow.
     */
    public static void startSequenceShow(final Activity activity, int[] viewsId, int sequence, String title, String text, int colorAssistance, int colorText){
        isSequence = true;
        mViews = viewsId;
        mTitle = title;
        mText = text;
        mSequence = sequence;
        FirstUseActivity.colorAssistance = colorAssistance;
        FirstUseActivity.colorText = colorText;

        mActivity = activity;

        isSkip = false;
        Intent intent = new Intent(activity, FirstUseActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
                activity.startActivityForResult(intent, 11, bundle);
            }catch (Exception e){
                activity.finishActivity(11);
                activity.startActivity(intent);
            }
        }else{
            activity.startActivity(intent);
        }
    }

    /**
     * Sets only the welcome flag and the sequence, so the welcome layout needs no target geometry.
     * Uses request code 12.
     */
    public static void startWelcome(Activity activity, int sequence){
        isWelcome = true;
        mSequence = sequence;
        Intent intent = new Intent(activity, FirstUseActivity.class);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                Bundle bundle = ActivityOptions.makeSceneTransitionAnimation(activity).toBundle();
                activity.startActivityForResult(intent, 12, bundle);
            }catch (Exception e){
                activity.finishActivity(12);
                activity.startActivity(intent);
            }

        }else{
            activity.startActivity(intent);
        }
    }

    // Fully transparent everywhere except the outermost ring, which takes the highlight colour
    private void get_Colors(){
        colorTransparent = Color.argb(0, 0, 0, 0);

        // Stops are spaced evenly from the centre to the radius, so the colour fades in over the
        // last 1/99 of the radius. The radial shader clamps, so everything beyond the radius keeps
        // colorAssistance and the target shows through a clear circle.
        colors = new int[100];

        colors[99] = colorAssistance;

        for (int i = 0; i < 99 ; i++) {
            colors[i] = colorTransparent;
        }
    }


    /**
     * The centre is the screen location plus half the size, using integer division. For example, a
     * view at x 100 with width 61 gives 130. viewSize takes the larger side, so a wide view is
     * fully enclosed.
     */
    private void get_ViewCenter(){
        mView.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                mView.getLocationOnScreen(location);
                viewCenterX = location[0] + mView.getWidth()/2;
                viewCenterY = location[1] + mView.getHeight()/2;
                viewSize = Math.max(mView.getWidth(), mView.getHeight());
                mView.post(new Runnable() {
                    @Override
                    public void run() {
                        draw_Highlight();
                    }
                });
            }
        });
    }

    /**
     * Measures the overlay inside a post so it has been laid out, then chains to get_ViewCenter.
     * This guarantees layoutWidth and layoutHeight are set before draw_Highlight divides by them.
     */
    private void get_LayoutXY(){
        final View view = findViewById(R.id.layoutMain);
        view.post(new Runnable() {
            @Override
            public void run() {
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                layoutX = location[0];
                layoutY = location[1];
                layoutWidth = view.getWidth();
                layoutHeight = view.getHeight();
                get_ViewCenter();
            }
        });
    }

    /**
     * On every layout change of layoutMain, re-centres itemView on the measured target centre
     * after itemView has its own size.
     */
    private void center_ItemView() {
        final ImageView imageView = findViewById(R.id.itemView);
        ConstraintLayout layoutMain = findViewById(R.id.layoutMain);


        layoutMain.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                MainActivity.showToast("f");
                imageView.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setX(viewCenterX - imageView.getWidth()/2);
                        imageView.setY(viewCenterY - imageView.getHeight()/2);
                    }
                });


            }
        });



    }


    private void draw_Highlight(){
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.TL_BR, colors);
        gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);

        // For a 120 px view with scale 1.5, the radius is 60 × 1.5 = 90 px.
        float radius = (viewSize/ 2)*mRadiusScale;
        gradientDrawable.setGradientRadius(radius);

        // Converts the screen centre into a fraction of the overlay. For example, viewCenterY 1700
        // with layoutY 0 and height 2000 gives 0.85.
        float relativeCenterX = (viewCenterX - layoutX)/(float)layoutWidth;
        float relativeCenterY = (viewCenterY - layoutY)/(float)layoutHeight;
        gradientDrawable.setGradientCenter(relativeCenterX, relativeCenterY);

        ConstraintLayout layout = findViewById(R.id.layoutMain);

        ImageView imageView = findViewById(R.id.itemView);

        imageView.setImageDrawable(gradientDrawable);

        // Keep the text block clear of the highlight when it sits near the top or bottom edge
        if(relativeCenterY < 0.3f){
            ConstraintLayout content = findViewById(R.id.content);
            // Pushes the text below the circle. For example, 0.1 × 2000 + 90 = 290 px of top
            // margin.
            int newMargin = (int) (relativeCenterY * layoutHeight + radius);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) content.getLayoutParams();
            params.topMargin = newMargin;
            content.setLayoutParams(params);
        }else
        if(relativeCenterY > 0.8f) {
            ConstraintLayout content = findViewById(R.id.content);
            // Lifts the text above the circle. For example, 0.15 × 2000 + 90 = 390 px of bottom
            // margin. Between 0.3 and 0.8, the margins stay as they are.
            int newMargin = (int) ((1f - relativeCenterY) * layoutHeight + radius);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) content.getLayoutParams();
            params.bottomMargin = newMargin;
            content.setLayoutParams(params);
        }

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back ends the show as skip does: the sequence handler stops and the next show starts clean.
        isWelcome = false;
        isSkip = true;
        isSequence = false;
        super.onBackPressed();
    }

    /**
     * Receives mSequence for single shows and 900 + k for sequence steps.
     */
    public interface OnContinueClickListener{
        void OnContinueClick(int viewSequence);
    }

    /**
     * Static and shared by every show. It must be registered before a show starts, since continue
     * and the sequence call it directly.
     */
    public static void setOnContinueClickListener(OnContinueClickListener listener){
        interface_ContinueClick = listener;
    }

    public interface OnSkipClickListener{
        void OnSkipClick();
    }

    /**
     * Optional: every call site checks it for null.
     */
    public static void setSkipClickListener(OnSkipClickListener listener){
        interface_SkipClick = listener;
    }


    /**
     * Returns every per-show static to its default, so the next start method begins clean. The
     * colours and listeners are kept. Finishes both mContext and this instance.
     */
    private void finishShow(){
        mView = null;
        mTitle = "";
        mText = "";
        mSequence = -1;
        isSequence = false;
        isWelcome = false;
        viewCenterX = 0;
        viewCenterY = 0;
        viewSize = 0;
        layoutX = 0;
        layoutY = 0;
        layoutWidth = 0;
        layoutHeight = 0;
        mRadiusScale = 1;
        mDelay = 0;
        ((Activity)mContext).finish();
        finish();

    }


}
