/*
 * Shows the app's settings as a PreferenceActivity with headers, in the language, orientation and
 * theme that MainActivity's static fields name. onCreate applies these settings, records the new
 * instance in the static mContext, and then lets the framework show the header list or the chosen
 * fragment. The general fragment loads its preferences from XML and shows each list value as its
 * summary. The backup fragment builds five actions in code and hands the clicked key to the static
 * listener given to setResultListener, so that listener has to be set before any of them is
 * tapped. The appearance fragment builds two groups of checkboxes that behave as single-choice
 * lists and saves the picked key through IO_Functions.mPreferences.
 */
package com.lanbenia.mov;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;

import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;

import com.lanbenia.mov.LanguageButton.LanguageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends AppCompatPreferenceActivity {
	/**
	 * Static, so it outlives each activity instance. The backup fragment's click listener calls it
	 * with the clicked key, so setResultListener must have been called before that fragment is
	 * used.
	 */
	private static OnResultListener		interface_onResult;
	/**
	 * This static field holds the most recently created SettingsActivity. finish_withResult
	 * casts it to AppCompatPreferenceActivity.
	 */
	public static Context mContext;
	/**
	 * Holds every CheckBox ever passed to onCheckbox_Style_Color_Clicked, with no duplicates, so
	 * the next click can uncheck all of them.
	 */
	private ArrayList<CheckBox> checkBoxes = new ArrayList<CheckBox>();

	/**
	 * Replaces any earlier listener; only one can be set at a time.
	 */
	public static void setResultListener(OnResultListener l) {
		interface_onResult = l;
	}

	/**
	 * Binds a preference's summary to its value and shows the current value
	 * right away.
	 *
	 * @param preference
	 *            The preference
	 */
	private static void bindPreferenceSummaryToValue(Preference preference) {
		// Set the listener to watch for value changes.
		preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);
		// Trigger the listener immediately with the preference's
		// current value.
		sBindPreferenceSummaryToValueListener.onPreferenceChange(preference, PreferenceManager.getDefaultSharedPreferences(MovApplication.getAppContext()).getString(preference.getKey(), ""));
	}

	/**
	 * @return True if the device has an extra-large screen, for example, a
	 *         tablet.
	 */
	private static boolean isXLargeTablet(Context context) {
		// The mask keeps only the size bits of screenLayout. The size constants rise from small
		// (1) through normal (2) and large (3) to xlarge (4), so the test is true only for xlarge.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}
	
	/**
	 * Applies MainActivity's orientation and language to this activity's resources before anything
	 * is inflated.
	 */
	private void setup_Locale() {
		try {
			// Any exception from the orientation request is swallowed, so a rejected value still
			// lets the locale step run.
			setRequestedOrientation(MainActivity.currentRotation);
		} catch (Exception e) {}
		// The first entry in textLanguagesValue that equals the chosen language picks the locale
		// at the same index in localeCodes. If nothing matches, the configuration is left as it is.
		for(int i=0; i < LanguageButton.language_count; i++){
			// MainActivity.language is the receiver of equals, so it has to be non-null here.
			if(MainActivity.language.equals(LanguageButton.textLanguagesValue[i])){
				Resources res = getResources();					 
				DisplayMetrics dm = res.getDisplayMetrics();
				android.content.res.Configuration conf = res.getConfiguration();
				// The code from the same index is lower-cased and becomes the configuration's
				// locale.
				conf.setLocale(new Locale(LanguageButton.localeCodes[i].toLowerCase()));  
				// The resources are updated in place, so strings resolved after this point,
				// including header titles and the action bar title, come out in the chosen
				// language.
				res.updateConfiguration(conf, dm); 
				break;
			}
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: locale first, then theme, both before super.onCreate, so the header
		// list and any restored fragment are built with the new language and theme.
		setup_Locale();
		// setTheme only takes effect if it runs before super.onCreate creates the views.
		setTheme(MainActivity.mThemeID);
		// mContext is set before super.onCreate, which restores the fragments shown before a
		// recreation; their onCreate and finish_withResult read it.
		mContext=this;
		super.onCreate(savedInstanceState);
		
		// Runs after setTheme because the toolbar colour is read from the current theme's
		// attribute.
		setupActionBar();
	}
	
	public static void action_BackupandReset(String action) {
		// Does nothing but forward to finish_withResult.
		finish_withResult(action);
	}

	/**
	 * Returns the chosen action to the calling activity and closes the settings.
	 */
	public static void finish_withResult(String action) {
		// The action string goes back under the extra key "backupreset" together with RESULT_OK.
		Intent resultIntent = new Intent();
		resultIntent.putExtra("backupreset", action);
		((AppCompatPreferenceActivity) mContext).setResult(Activity.RESULT_OK, resultIntent);
		((AppCompatPreferenceActivity) mContext).finish();
	}	

	/**
	 *  Set up the action bar, if one is available.
	 */
	private void setupActionBar() {
		// The action bar can be null, for example with a theme that has none, so every change to
		// it is guarded.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			// Show the Up button in the action bar.
			actionBar.setDisplayHomeAsUpEnabled(true);		
			// The background colour comes from the theme attribute, so each theme can give the
			// toolbar its own colour.
			getSupportActionBar().setBackgroundDrawable(Functions.getColorDrawableFromAttr(getTheme(), R.attr.color_subactivity_toolbar_background));
			actionBar.setTitle(R.string.title_activity_settings);
		}
	}

	/**
	 * Shows the settings in two panes on extra-large screens.
	 * 
	 * @see android.preference.PreferenceActivity#onIsMultiPane()
	 */
	@Override
	public boolean onIsMultiPane() {
		// On xlarge screens the framework shows headers and fragment side by side; on all others
		// it shows one at a time.
		return isXLargeTablet(this);
	}
	/**
	 * Loads the headers from a resource file.
	 */
	@TargetApi(11)
	@Override
	public void onBuildHeaders(List<PreferenceActivity.Header> target) {
		// Each header in pref_headers names a fragment class, and that class must pass
		// isValidFragment to be shown.
		loadHeadersFromResource(R.xml.pref_headers, target);
	}

	/**
	 * Only the fragments built into this activity are valid.
	 */
	@Override
	protected boolean isValidFragment(String fragmentName) {
		// The framework asks this before it creates a fragment named by a header or an intent, and
		// any name not listed here is refused. Five class names are accepted.
		return (PreferenceFragment.class.getName().equals(fragmentName) ||
				GeneralPreferenceFragment.class.getName().equals(fragmentName) ||
				BackupResetPreferenceFragment.class.getName().equals(fragmentName) ||
				NotificationPreferenceFragment.class.getName().equals(fragmentName) ||
				AppearancePreferenceFragment.class.getName().equals(fragmentName));
	}

	/**
	 * A listener that updates a preference's summary to reflect its new value.
	 */
	private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
		@Override
		public boolean onPreferenceChange(Preference preference, Object value) {
			// value has to be non-null. bindPreferenceSummaryToValue passes "" when nothing is
			// stored, so that path never hands in null.
			String stringValue = value.toString();

			if (preference instanceof ListPreference) {
				ListPreference listPreference = (ListPreference) preference;
				// findIndexOfValue returns -1 when no entry value matches. For example, a stored
				// "" with no "" entry gives -1, and the summary is cleared to null instead of
				// showing a raw value.
				int index = listPreference.findIndexOfValue(stringValue);

				// Set the summary to reflect the new value.
				preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);

			} else {
				// For all other preferences, set the summary to the value's
				// simple string representation.
				preference.setSummary(stringValue);
			}
			// Returning true lets the new value be stored.
			return true;
		}
	};

	/**
	 * This fragment shows general preferences only.
	 */
	public static class GeneralPreferenceFragment extends PreferenceFragment
			implements SharedPreferences.OnSharedPreferenceChangeListener {
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// pref_general has to contain the three keys bound below, and each must hold a String
			// value, because their current values are read with getString.
			addPreferencesFromResource(R.xml.pref_general);
			setHasOptionsMenu(true);

			// Bind the summaries of these preferences to their values, so
			// that they always show the current value.
			bindPreferenceSummaryToValue(findPreference("language"));
			bindPreferenceSummaryToValue(findPreference("aspect_ratio"));
			bindPreferenceSummaryToValue(findPreference("scale_mode"));
		}
		

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			int id = item.getItemId();
			// Up starts a fresh SettingsActivity, so the header list comes back; returning true
			// marks the item as handled.
			if (id == android.R.id.home) {
				startActivity(new Intent(getActivity(), SettingsActivity.class));
				return true;
			}
			return super.onOptionsItemSelected(item);
		}


		@Override
		public void onSharedPreferenceChanged (SharedPreferences sharedPreferences, final String key) {
			// Only "language" has a case, and it does nothing; other keys are ignored.
			switch(key){
			case "language":
				break;
			}
		}
		
	}

	/**
	 * This fragment shows the backup and reset actions.
	 */
	public static class BackupResetPreferenceFragment extends PreferenceFragment  {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    setHasOptionsMenu(true);

			
			// This screen is built in code instead of from XML. mContext is the activity set up
			// just before super.onCreate in SettingsActivity.
			final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(mContext);

			final Preference p1 = new Preference(mContext);
			p1.setKey("p1");
			p1.setTitle(R.string.settings_backupreset_importlist_title);
			// All five items share one listener, which tells them apart only by their keys, p1 to
			// p5.
			p1.setOnPreferenceClickListener(listener);

			final Preference p2 = new Preference(mContext);
			p2.setKey("p2");
			p2.setTitle(R.string.settings_backupreset_exportlist_title);
			p2.setOnPreferenceClickListener(listener);

			final Preference p3 = new Preference(mContext);
			p3.setKey("p3");
			p3.setTitle(R.string.settings_backupreset_resetalllists_title);
			p3.setOnPreferenceClickListener(listener);

			final Preference p4 = new Preference(mContext);
			p4.setKey("p4");
			p4.setTitle(R.string.settings_backupreset_resetallsettings_title);
			p4.setOnPreferenceClickListener(listener);

			final Preference p5 = new Preference(mContext);
			p5.setKey("p5");
			p5.setTitle(R.string.settings_backupreset_resetallsettingslists_title);
			p5.setOnPreferenceClickListener(listener);

			// The order of these calls sets the order the items are shown in: import, export,
			// reset lists, reset settings, reset settings and lists.
			root.addPreference(p1);
			root.addPreference(p2);
			root.addPreference(p3);
			root.addPreference(p4);
			root.addPreference(p5);

			setPreferenceScreen(root);
			
		}

		/**
		 * Reports the tapped item's key and then closes the hosting activity.
		 */
		public Preference.OnPreferenceClickListener listener = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	
        		// The key, p1 to p5, is the only value passed on; the receiver decides what to do
        		// with it.
        		interface_onResult.OnResult(preference.getKey());
        		// finish is called without setResult, so the activity that started settings gets
        		// the default cancelled result rather than the "backupreset" extra.
        		getActivity().finish();
        		
        		switch (preference.getKey()) {
				case "p1":		
				case "p2":
				case "p3":
				case "p4":
				case "p5":		
					break;
				}        			
        		// Returning false reports the click as not consumed.
        		return false;            		
			}
		};
	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        if (id == android.R.id.home) {
	            startActivity(new Intent(getActivity(), SettingsActivity.class));
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * This fragment shows notification preferences only.
	 */
	public static class NotificationPreferenceFragment extends PreferenceFragment {
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Every preference here comes from pref_notification; nothing is bound to a summary.
			addPreferencesFromResource(R.xml.pref_notification);
		    setHasOptionsMenu(true);
		}

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        if (id == android.R.id.home) {
	            startActivity(new Intent(getActivity(), SettingsActivity.class));
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	}


	/**
	 * This fragment shows the color and swipe appearance settings.
	 */
	public static class AppearancePreferenceFragment extends PreferenceFragment {
		/**
		 * Static lists are shared by all instances of this fragment. onCreate clears and refills
		 * them, so they always hold the checkboxes of the most recently created fragment, which
		 * the click listeners below scan.
		 */
		final static ArrayList<CheckBoxAppearance> list_colors = new ArrayList<CheckBoxAppearance>();
		final static ArrayList<CheckBoxPreference> list_swipe = new ArrayList<CheckBoxPreference>();
		
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		    setHasOptionsMenu(true);

			
			final PreferenceScreen root = getPreferenceManager().createPreferenceScreen(mContext);
			
			final PreferenceCategory color = new PreferenceCategory(mContext);
			color.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_title));

			// The category is added to root before it gets children, so it is already attached to
			// the screen's preference manager when they are added.
			root.addPreference(color);
			
			final CheckBoxAppearance color1 = new CheckBoxAppearance(mContext);
			color1.setKey("style_a");
			color1.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_a));
			color1.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_a));
			// Every colour box reports to clickListener_Colors, which keeps at most one of them
			// checked.
			color1.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color2 = new CheckBoxAppearance(mContext);
			color2.setKey("style_b");
			color2.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_b));
			color2.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_b));
			color2.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color3 = new CheckBoxAppearance(mContext);
			color3.setKey("style_c");
			color3.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_c));
			color3.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_c));
			color3.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color4 = new CheckBoxAppearance(mContext);
			color4.setKey("style_d");
			color4.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_d));
			color4.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_d));
			color4.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color5 = new CheckBoxAppearance(mContext);
			color5.setKey("style_e");
			color5.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_e));
			color5.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_e));
			color5.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color6 = new CheckBoxAppearance(mContext);
			color6.setKey("style_f");
			color6.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_f));
			color6.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_f));
			color6.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color7 = new CheckBoxAppearance(mContext);
			color7.setKey("style_g");
			color7.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_g));
			color7.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_g));
			color7.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color8 = new CheckBoxAppearance(mContext);
			color8.setKey("style_h");
			color8.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_h));
			color8.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_h));
			color8.setOnCheckboxClickListener(clickListener_Colors);

			final CheckBoxAppearance color9 = new CheckBoxAppearance(mContext);
			color9.setKey("style_i");
			color9.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_color_i));
			color9.setColor(ContextCompat.getColor(MovApplication.getAppContext(), R.color.settings_appearance_colors_i));
			color9.setOnCheckboxClickListener(clickListener_Colors);

			color.addPreference(color1);
			color.addPreference(color2);
			color.addPreference(color3);
			color.addPreference(color4);
			color.addPreference(color5);
			color.addPreference(color6);
			color.addPreference(color7);
			color.addPreference(color8);
			color.addPreference(color9);
			
			// Clearing first drops the checkboxes of an earlier fragment, so a recreated screen
			// does not keep stale entries.
			list_colors.clear();
			list_colors.add(color1);
			list_colors.add(color2);
			list_colors.add(color3);
			list_colors.add(color4);
			list_colors.add(color5);
			list_colors.add(color6);
			list_colors.add(color7);
			list_colors.add(color8);
			list_colors.add(color9);
			
			// The screen is attached before the stored choice is preset, and the swipe category is
			// appended to it afterwards.
			setPreferenceScreen(root);

			//Preset the current selected color
			String appearance_color=IO_Functions.mPreferences.getPreference_Settings_Appearance_Colors();
			// The stored key is compared with style_a to style_i in order, and the first match is
			// checked. If nothing matches, for example when no colour has been saved, every box
			// stays unchecked.
			for(CheckBoxAppearance checkbox : list_colors){
				if (checkbox.getKey().equals(appearance_color)){
					checkbox.setChecked(true);
					break;
				}
			}	
			
			
			
			
			// Built the same way as the colour group: the category is attached to root first, then
			// filled with 18 boxes keyed swipe_a to swipe_r.
			final PreferenceCategory swipe = new PreferenceCategory(mContext);
			swipe.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title));

			root.addPreference(swipe);
			
			final CheckBoxPreference swipe1 = new CheckBoxPreference(mContext);
			swipe1.setKey("swipe_a");
			swipe1.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_a));
			if(IO_Functions.mPreferences.getPreference_Settings_Appearance_Swipe().equals("swipe_a")) swipe1.setChecked(true);
			swipe1.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe2 = new CheckBoxPreference(mContext);
			swipe2.setKey("swipe_b");
			swipe2.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_b));
			swipe2.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe3 = new CheckBoxPreference(mContext);
			swipe3.setKey("swipe_c");
			swipe3.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_c));
			swipe3.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe4 = new CheckBoxPreference(mContext);
			swipe4.setKey("swipe_d");
			swipe4.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_d));
			swipe4.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe5 = new CheckBoxPreference(mContext);
			swipe5.setKey("swipe_e");
			swipe5.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_e));
			swipe5.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe6 = new CheckBoxPreference(mContext);
			swipe6.setKey("swipe_f");
			swipe6.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_f));
			swipe6.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe7 = new CheckBoxPreference(mContext);
			swipe7.setKey("swipe_g");
			swipe7.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_g));
			swipe7.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe8 = new CheckBoxPreference(mContext);
			swipe8.setKey("swipe_h");
			swipe8.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_h));
			swipe8.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe9 = new CheckBoxPreference(mContext);
			swipe9.setKey("swipe_i");
			swipe9.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_i));
			swipe9.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe10 = new CheckBoxPreference(mContext);
			swipe10.setKey("swipe_j");
			swipe10.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_j));
			swipe10.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe11 = new CheckBoxPreference(mContext);
			swipe11.setKey("swipe_k");
			swipe11.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_k));
			swipe11.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe12 = new CheckBoxPreference(mContext);
			swipe12.setKey("swipe_l");
			swipe12.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_l));
			swipe12.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe13 = new CheckBoxPreference(mContext);
			swipe13.setKey("swipe_m");
			swipe13.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_m));
			swipe13.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe14 = new CheckBoxPreference(mContext);
			swipe14.setKey("swipe_n");
			swipe14.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_n));
			swipe14.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe15 = new CheckBoxPreference(mContext);
			swipe15.setKey("swipe_o");
			swipe15.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_o));
			swipe15.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe16 = new CheckBoxPreference(mContext);
			swipe16.setKey("swipe_p");
			swipe16.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_p));
			swipe16.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe17 = new CheckBoxPreference(mContext);
			swipe17.setKey("swipe_q");
			swipe17.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_q));
			swipe17.setOnPreferenceClickListener(clickListener_Swipe);

			final CheckBoxPreference swipe18 = new CheckBoxPreference(mContext);
			swipe18.setKey("swipe_r");
			swipe18.setTitle(MovApplication.getAppContext().getString(R.string.settings_appearance_swipe_title_r));
			swipe18.setOnPreferenceClickListener(clickListener_Swipe);
					
			swipe.addPreference(swipe1);
			swipe.addPreference(swipe2);
			swipe.addPreference(swipe3);
			swipe.addPreference(swipe4);
			swipe.addPreference(swipe5);
			swipe.addPreference(swipe6);
			swipe.addPreference(swipe7);
			swipe.addPreference(swipe8);
			swipe.addPreference(swipe9);
			swipe.addPreference(swipe10);
			swipe.addPreference(swipe11);
			swipe.addPreference(swipe12);
			swipe.addPreference(swipe13);
			swipe.addPreference(swipe14);
			swipe.addPreference(swipe15);
			swipe.addPreference(swipe16);
			swipe.addPreference(swipe17);
			swipe.addPreference(swipe18);
			
			// Refilled in display order, swipe_a to swipe_r; clickListener_Swipe scans this list.
			list_swipe.clear();
			list_swipe.add(swipe1);
			list_swipe.add(swipe2);
			list_swipe.add(swipe3);
			list_swipe.add(swipe4);
			list_swipe.add(swipe5);
			list_swipe.add(swipe6);
			list_swipe.add(swipe7);
			list_swipe.add(swipe8);
			list_swipe.add(swipe9);
			list_swipe.add(swipe10);
			list_swipe.add(swipe11);
			list_swipe.add(swipe12);
			list_swipe.add(swipe13);
			list_swipe.add(swipe14);
			list_swipe.add(swipe15);
			list_swipe.add(swipe16);
			list_swipe.add(swipe17);
			list_swipe.add(swipe18);

			
		}

		/**
		 * Turns the colour boxes into a single choice. Example: with style_a checked, clicking
		 * style_c unchecks style_a, then checks style_c and saves "style_c". Clicking a box that
		 * is already checked changes nothing and saves nothing.
		 */
		public CheckBoxAppearance.OnCheckboxClickListener clickListener_Colors = new CheckBoxAppearance.OnCheckboxClickListener() {
            @Override
            public void OnCheckboxClick(CheckBoxAppearance clickedBox) {
            	for(CheckBoxAppearance checkbox : list_colors){
            		if (!checkbox.getKey().equals(clickedBox.getKey()) && checkbox.isChecked()) checkbox.setChecked(false);  
            		else if (checkbox.getKey().equals(clickedBox.getKey()) && !checkbox.isChecked()) {
            			checkbox.setChecked(true);
            			IO_Functions.mPreferences.setPreference_Settings_Appearance_Colors(checkbox.getKey());
            		}
            	}
            }
		};
		/**
		 * Single choice for swipe: every other checked box is unchecked, and the tapped box is set
		 * checked and saved whatever its previous state, so tapping the selected box again leaves
		 * it selected.
		 */
		public Preference.OnPreferenceClickListener clickListener_Swipe = new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
            	for(CheckBoxPreference checkbox : list_swipe){
            		if (!checkbox.getKey().equals(preference.getKey()) && checkbox.isChecked()) checkbox.setChecked(false);    
            		else if (checkbox.getKey().equals(preference.getKey())) {
            			checkbox.setChecked(true);
            			IO_Functions.mPreferences.setPreference_Settings_Appearance_Swipe(checkbox.getKey());
            		}
            	}
            	// Returning false lets the preference's default click handling go on.
            	return false;
			}
		};

	    @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        int id = item.getItemId();
	        // Same as the other fragments: Up opens a fresh SettingsActivity on top.
	        if (id == android.R.id.home) {
	            startActivity(new Intent(getActivity(), SettingsActivity.class));
	            return true;
	        }
	        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Makes the clicked CheckBox the only checked one among all boxes seen so far. Example:
	 * clicking A and then B unchecks A, checks B and leaves the list as [A, B]; clicking A again
	 * unchecks B and checks A.
	 */
	public void onCheckbox_Style_Color_Clicked (View view) {
		for (CheckBox checkbox : checkBoxes)	checkbox.setChecked(false);
		// view has to be a CheckBox, otherwise this cast throws ClassCastException.
		CheckBox clickedButton = (CheckBox) view;
        clickedButton.setChecked(true);		
		if(!checkBoxes.contains(clickedButton)) {
		    checkBoxes.add(clickedButton);
		}
	}	
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // At activity level Up acts as Back, unlike inside the fragments, where it starts a
            // new SettingsActivity.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    
	/**
	 * Receives the key of the backup or reset item the user tapped, p1 to p5.
	 */
	public interface OnResultListener {
		void OnResult(String action);
	}
}
