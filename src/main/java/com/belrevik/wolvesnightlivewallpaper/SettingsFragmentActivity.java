/*
 * Shows one of four preference screens, chosen by the FRAGMENT extra, and fills or trims it from
 * the names in the asset root. Common hides options by asset content, animations adds one
 * thumbnail slider per sprite sheet, backgrounds opens the background list at once, and effects
 * builds the effect choices. While the activity is resumed, any preference change sets the static
 * sharedPreferenceChanged flag. It then shows an interstitial on the first section visit,
 * reporting adProcessed true back to SettingsActivity, and a banner on later visits.
 */
package com.belrevik.wolvesnightlivewallpaper;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import com.appodeal.ads.Appodeal;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SettingsFragmentActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
	/**
	 * Section selector passed as the "FRAGMENT" extra; each value picks one preference XML and its
	 * setup branch in onCreate.
	 */
	enum SettingsFragment
	{
		COMMON,
		ANIMATIONS,
		BACKGROUNDS,
		EFFECTS;
	}
	
	SharedPreferences prefs;
	/**
	 * Set true by any change to these preferences; nothing in this class resets it.
	 */
	public static boolean sharedPreferenceChanged;

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		sharedPreferenceChanged = true;
	}

	@Override
	protected void onResume()
	{
		// Registered here and removed in onPause, so only changes made while the screen is in
		// front are counted.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}
	
	/**
	 * Taken from the launching intent; false shows an interstitial, true a banner.
	 */
	private boolean adProcessed;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		adProcessed = getIntent().getBooleanExtra("adProcessed", false);
		this.prefs = PreferenceManager.getDefaultSharedPreferences(this);
		setContentView(R.layout.settings_fragment_layout);   
		// The "FRAGMENT" extra is required; every branch below depends on its value.
		SettingsFragment settingsFragment = (SettingsFragment) getIntent().getExtras().get("FRAGMENT");    
		String[] assetFiles = null;
		try {
			assetFiles = getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		if (settingsFragment.equals(SettingsFragment.COMMON))
		{
			addPreferencesFromResource(R.xml.settings_fragment_common);
			
			PreferenceScreen screen = (PreferenceScreen) findPreference("common_settings_screen");
			ListPreference changePref = (ListPreference) findPreference("transition");
			ListPreference periodPref = (ListPreference) findPreference("period");
			SeekBarPref volumePref = (SeekBarPref) findPreference("volumeLevel");
			// Volume is always removed first and added back only if a sound asset exists.
			screen.removePreference(volumePref);
			
			// Matches raw asset names, not decoded ones; one containing "background" removes both
			// the transition and period options.
			for (String asset : assetFiles)
			{			
				try {
					if (asset.contains("background"))
					{
						screen.removePreference(changePref);
						screen.removePreference(periodPref);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			for (String asset_ : assetFiles)
			{
				String asset = Ncdr.decryptName(asset_);
				try {
					if ((asset.contains("_sound_") || asset.contains("sound_") || asset.contains("_sound")))
					{
						screen.addPreference(volumePref);
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		else if (settingsFragment.equals(SettingsFragment.ANIMATIONS))
		{
			addPreferencesFromResource(R.xml.settings_fragment_animations);
			
			PreferenceCategory category = (PreferenceCategory) findPreference("animationsCategory");
			BitmapFactory.Options opt = new BitmapFactory.Options();
			// With inJustDecodeBounds set, decodeStream below only fills outWidth and outHeight.
			opt.inJustDecodeBounds = true;			
			
			// Counts each listed sprite, with or without "_tr_", so key "seekBarN" is the sprite's
			// position in asset order; e.g. sprites A (no "_tr_") then B give B the key
			// "seekBar2".
			int i = 1;
			// Rain and snowfall sprites are listed only when the "effects" preference currently
			// holds that effect.
			boolean rain = prefs.getString("effects", "").equals("rain_enabled");
			boolean snow = prefs.getString("effects", "").equals("snowfall_enabled");
			
			for (String image_ : assetFiles)
			{
				String image = Ncdr.decryptName(image_);
				if (image.contains("sprite") && (!image.contains("_rain") || rain) && (!image.contains("_snowfall") || snow))
				{
					if (image.contains("_tr_"))
					{
						// Frame count comes from the first underscore part ending in "fr":
						// "bird_tr_8fr_x" gives "8fr", whose digits before the first lowercase
						// letter give 8; with no such part count stays 1.
						String[] datas = image.split("_");
						int count = 1;
						
						for (String dat : datas)
						{
							if (dat.endsWith("fr"))
							{
								count = Integer.valueOf(dat.split("[a-z]")[0]);
								break;
							}
						}
										
						byte[] byteArray = null;
						try {
							// Ncdr.decodeFile turns the opened asset into the image bytes decoded
							// below.
							byteArray = Ncdr.decodeFile(getAssets().open(image_));
						} catch (IOException e) {
							e.printStackTrace();
						}
						ByteArrayInputStream istr = new ByteArrayInputStream(byteArray);
						BitmapFactory.decodeStream(istr, null, opt);
					   	Bitmap decodedByte = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
					   	// Crops the first frame (sheet width divided by count, e.g. 800 / 8 = 100
					   	// px wide) and scales it to a 100x100 thumbnail for the slider.
					   	Bitmap resource = Bitmap.createBitmap(decodedByte, 0, 0, opt.outWidth / count, opt.outHeight);
					   	resource = Bitmap.createScaledBitmap(resource, 100, 100, false);
					   	SeekBarPref seekbar = new SeekBarPref(this, resource, i);
					   	
					   	if (image.contains("_rain") || image.contains("_snowfall"))
					   	{
					   		// Rain and snowfall sliders get maximum 100 and default 100.
					   		seekbar.setMaxValue(100);
					   		seekbar.setDefaultValue(100);
					   	}
					   	
					   	seekbar.setKey("seekBar" + i);
					   	i++; 
					   	category.addPreference(seekbar);
				   	}
					else
					{
						i++;
					}
				}
			}	
		}
		else if (settingsFragment.equals(SettingsFragment.BACKGROUNDS))
		{
			addPreferencesFromResource(R.xml.settings_fragment_backgrounds);
			
			PreferenceScreen screen = (PreferenceScreen) findPreference("backgrounds_settings_screen");
			// Uses the order of "listBackground" as the list position and simulates a click, so
			// its dialog opens straight away.
			int pos = findPreference("listBackground").getOrder();
			screen.onItemClick(null, null, pos, 0);
		}
		else if (settingsFragment.equals(SettingsFragment.EFFECTS))
		{
			addPreferencesFromResource(R.xml.settings_fragment_effects);
			
			boolean overlay_enabled = false;
			boolean rain_enabled = false;
			boolean snow_enabled = false;
			boolean sparks_enabled = false;
			boolean fireworks_enabled = false;
			boolean stamps_enabled = false;
			boolean fog_enabled = false;
			
			// Parallel lists; row 0 is always "none" with value "0".
			List<String> entries = new ArrayList<String>();
			List<String> values =  new ArrayList<String>();
			entries.add(getResources().getString(R.string.none));
			values.add("0");
			
			// The else-if chain lets each asset add at most one row, so a name matching two
			// effects counts only for the earlier one. Overlay, rain, snowfall, sparks, fireworks
			// and stamps are added once, using their flags. The glass effects and web need "_hor"
			// and add a row for each matching asset. Fog only toggles the checkbox.
			for (String asset_ : assetFiles)
			{
				String asset = Ncdr.decryptName(asset_);
				
				if (asset.contains("drops_on_glass") && asset.contains("_hor"))
				{
					entries.add(getResources().getString(R.string.dropsonGlass));
					// Glass effect values come from string resources; the other effects use
					// literal values.
					values.add(getResources().getString(R.string.drops_on_glass));
				}
				else if (asset.contains("misted_glass") && asset.contains("_hor"))
				{
					entries.add(getResources().getString(R.string.mistedGlass));
					values.add(getResources().getString(R.string.misted_glass));
				}
				else if (asset.contains("frozen_glass") && asset.contains("_hor"))
				{
					entries.add(getResources().getString(R.string.frozenGlass));
					values.add(getResources().getString(R.string.frozen_glass));
				}
				else if (asset.contains("crash_glass") && asset.contains("_hor"))
				{
					entries.add(getResources().getString(R.string.crashGlass));
					values.add(getResources().getString(R.string.crash_glass));
				}
				else if (asset.contains("overlay_") && !overlay_enabled)
				{
					entries.add(getResources().getString(R.string.overlay_enabled));
					values.add("overlay_enabled");
					overlay_enabled = true;
				}
				else if (asset.contains("_rain") && !rain_enabled)
				{
					entries.add(getResources().getString(R.string.rain_enabled));
					values.add("rain_enabled");
					rain_enabled = true;
				}
				else if (asset.contains("_snowfall") && !snow_enabled)
				{
					entries.add(getResources().getString(R.string.snowfall_enabled));
					values.add("snowfall_enabled");
					snow_enabled = true;
				}
				else if (asset.contains("spark_") && !sparks_enabled)
				{
					entries.add(getResources().getString(R.string.sparks_enabled));
					values.add("sparks_enabled");
					sparks_enabled = true;
				}
				else if (asset.contains("firework_") && !fireworks_enabled)
				{
					entries.add(getResources().getString(R.string.fireworks_enabled));
					values.add("fireworks_enabled");
					fireworks_enabled = true;
				}
				else if (asset.contains("stamp_") && !stamps_enabled)
				{
					entries.add(getResources().getString(R.string.stamps_enabled));
					values.add("stamps_enabled");
					stamps_enabled = true;
				}
				else if (asset.contains("fog_"))
				{
					fog_enabled = true;
				}
				else if (asset.contains("web_") && asset.contains("_hor"))
				{
					entries.add(getResources().getString(R.string.web_enabled));
					values.add("web_enabled");
				}
			}
			
			PreferenceScreen screen = (PreferenceScreen) findPreference("effects_settings_screen");
			ListPreference effects = (ListPreference) findPreference("effects");
			CheckBoxPreference fog = (CheckBoxPreference) findPreference("mist_enabled");
			effects.setEntries(entries.toArray(new CharSequence[entries.size()]));
			effects.setEntryValues(values.toArray(new CharSequence[values.size()]));
			
			// The fog checkbox remains only when some decoded name contains "fog_".
			if (!fog_enabled)
				screen.removePreference(fog);
		}
		
		if (adProcessed)
		{
			showBanner();
		}
		else
		{
			showInterstitial();
		}
	}
	
	/**
	 * Besides showing the ad, it sets result data with adProcessed true, so SettingsActivity
	 * passes true to later sections and they show a banner instead.
	 */
	private void showInterstitial()
	{
		String appKey = getResources().getString(R.string.appKey);
		Appodeal.initialize(this, appKey, 1);
		Appodeal.show(this, 1);
		Intent data = new Intent();
		data.putExtra("adProcessed", true);
		setResult(RESULT_OK, data);
	}
	
	/**
	 * Uses the same appKey and the adBannerView slot as the hub screen, with 4 passed to
	 * initialize and 16 to show.
	 */
	protected void showBanner()
	{
		String appKey = getResources().getString(R.string.appKey);
		Appodeal.initialize(this, appKey, 4);
		Appodeal.setBannerViewId(R.id.adBannerView);
		Appodeal.show(this, 16);
	}
}
