/*
 * Opens each settings page the way the user does, through the home screen's button and the intent
 * it starts. It then checks the preferences offered and what they store in the default
 * SharedPreferences. bar() reaches into a SeekBarPref's view for the SeekBar at child 1. The
 * backgrounds test drives the gallery dialog built on ImageArrayAdapter. The last test builds
 * pages directly to check ad requests and the adProcessed result.
 */
package com.belrevik.wolvesnightlivewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentActivityTest
{
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	/** Opens a page from its button on the settings screen, as the user does. */
	private SettingsFragmentActivity open(int button)
	{
		// Builds a fresh home screen on each call, so preference edits made earlier are in place
		// when the page is built.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(button).performClick();
		Intent page = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsFragmentActivity.class, page).setup().get();
	}

	private SeekBar bar(SettingsFragmentActivity page, String key)
	{
		Preference pref = page.findPreference(key);
		// getView with a null convertView builds and binds the row, so the bar shows the stored
		// value and has its listener attached.
		return (SeekBar) ((ViewGroup) pref.getView(null, page.getListView())).getChildAt(1);
	}

	@Test
	public void commonPageOffersTheGalleryAndAVolumeThatStoresItsLevel()
	{
		SettingsFragmentActivity page = open(R.id.settings_common_button);
		assertNotNull(page.findPreference("transition"));
		assertNotNull(page.findPreference("period"));
		SeekBar volume = bar(page, "volumeLevel");
		assertEquals(100, volume.getMax());
		// These are SeekBarPref's defaults, because no level is stored yet.
		assertEquals(50, volume.getProgress());
		// Cleared first, so the assertion below shows that the change itself raised the flag.
		SettingsFragmentActivity.sharedPreferenceChanged = false;
		volume.setProgress(70);
		// A setProgress made from code is stored because onBindView left the listener attached.
		assertEquals(70, prefs.getInt("volumeLevel", 50));
		assertTrue(SettingsFragmentActivity.sharedPreferenceChanged);
	}

	@Test
	public void animationsPageHasABarPerSpriteAndRainOnlyWithTheRainEffect()
	{
		SettingsFragmentActivity page = open(R.id.settings_animations_button);
		assertNotNull(page.findPreference("seekBar1").getIcon());
		// seekBar2 appears only once the rain effect is chosen. Opening the page again after the
		// edit builds it anew.
		assertNull(page.findPreference("seekBar2"));

		prefs.edit().putString("effects", "rain_enabled").commit();
		page = open(R.id.settings_animations_button);
		SeekBar rain = bar(page, "seekBar2");
		assertEquals(100, rain.getMax());
		// The rain bar starts at 100, not SeekBarPref's 50.
		assertEquals(100, rain.getProgress());
	}

	@Test
	public void backgroundsPageOpensTheGalleryAndStoresThePictureTapped()
	{
		// Stored before opening, so the dialog marks this picture as chosen.
		prefs.edit().putString("listBackground", "ground2_vert.png").commit();
		open(R.id.settings_backgrounds_button);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		ListView list = dialog.getListView();
		// There are three rows: the dynamic gallery and two pictures. Row 0 has no picture, and
		// row 2 matches the stored value, so it is checked.
		assertEquals(3, list.getAdapter().getCount());
		CheckedTextView dynamic = (CheckedTextView) list.getAdapter().getView(0, null, list);
		CheckedTextView chosen = (CheckedTextView) list.getAdapter().getView(2, null, list);
		assertEquals("Dynamic gallery", dynamic.getText().toString());
		assertNull(dynamic.getCompoundDrawables()[0]);
		assertNotNull(chosen.getCompoundDrawables()[0]);
		assertFalse(dynamic.isChecked());
		assertTrue(chosen.isChecked());

		// Tapping row 1 stores that row's value. Idling the main looper lets the click's posted
		// work run before the preference is read.
		list.performItemClick(null, 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ground1_vert.png", prefs.getString("listBackground", null));
	}

	@Test
	public void effectsPageOffersTheShippedEffects()
	{
		SettingsFragmentActivity page = open(R.id.settings_effects_button);
		ListPreference effects = (ListPreference) page.findPreference("effects");
		// Entries and values are parallel arrays: "0" means no effect, and the others are values
		// LiveWallpaperService reads.
		assertArrayEquals(new CharSequence[] {"None", "Drops on glass", "Rain"}, effects.getEntries());
		assertNotNull(page.findPreference("mist_enabled"));

		assertArrayEquals(new CharSequence[] {"0", "drops_on_glass_hor", "rain_enabled"}, effects.getEntryValues());
	}

	@Test
	public void firstPageAsksForAnInterstitialAndLaterPagesForTheBanner()
	{
		SettingsFragmentActivity first = Robolectric.buildActivity(SettingsFragmentActivity.class,
				new Intent().putExtra("FRAGMENT", SettingsFragmentActivity.SettingsFragment.COMMON)).setup().get();
		// Without adProcessed, the page logs a show request and returns adProcessed true as its
		// result. With it, the page sets the banner view instead and returns no result.
		assertTrue(SettingsActivityTest.ads().contains("show 1: no ad shown"));
		assertTrue(shadowOf(first).getResultIntent().getBooleanExtra("adProcessed", false));

		SettingsFragmentActivity later = Robolectric.buildActivity(SettingsFragmentActivity.class,
				new Intent().putExtra("FRAGMENT", SettingsFragmentActivity.SettingsFragment.COMMON).putExtra("adProcessed", true)).setup().get();
		assertTrue(SettingsActivityTest.ads().contains("setBannerViewId " + R.id.adBannerView));
		assertNull(shadowOf(later).getResultIntent());
	}
}
