/*
 * Checks the settings home screen under Robolectric. Each page button starts
 * SettingsFragmentActivity on its page, and ad requests are read back from the log. The promotions
 * WebView loads only when online and sends other links to the browser. Page results are fed back
 * with receiveResult, so the adProcessed flag can be followed from one page to the next.
 */
package com.belrevik.wolvesnightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	/**
	 * The order matches SettingsFragment.values(), so index i here is compared with the i-th
	 * fragment constant.
	 */
	static final int[] PAGE_BUTTONS = {R.id.settings_common_button, R.id.settings_animations_button,
			R.id.settings_backgrounds_button, R.id.settings_effects_button};

	/** What the app asked of the ad stand-in. */
	static List<String> ads()
	{
		// Returns the messages logged under the ad tag, in order; callers only test whether one is
		// present.
		return ShadowLog.getLogsForTag("Appodeal").stream().map(log -> log.msg).collect(Collectors.toList());
	}

	private SettingsActivity start()
	{
		// setup() runs create, start, resume and visible, so the view lookups and ad calls made at
		// start are done before the test reads them.
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	@Test
	public void startsWithEveryPageAndExitAndAsksForTheBanner()
	{
		SettingsActivity activity = start();
		for (int id : PAGE_BUTTONS)
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.settings_exit_button).getVisibility());
		assertTrue(ads().contains("show 16: no ad shown"));
	}

	@Test
	public void eachPageButtonOpensItsPageAndCarriesAdProcessed()
	{
		SettingsActivity activity = start();
		Intent result = new Intent().putExtra("adProcessed", true);
		for (int i = 0; i < PAGE_BUTTONS.length; i++)
		{
			activity.findViewById(PAGE_BUTTONS[i]).performClick();
			Intent page = shadowOf(activity).getNextStartedActivity();
			assertEquals(SettingsFragmentActivity.class.getName(), page.getComponent().getClassName());
			assertEquals(SettingsFragmentActivity.SettingsFragment.values()[i], page.getSerializableExtra("FRAGMENT"));
			// The first page opens before any result has come back, so it carries false. The
			// result fed back after it makes every later page carry true.
			assertEquals(i > 0, page.getBooleanExtra("adProcessed", false));
			// Plays the part of the page finishing with adProcessed set, as the first page does.
			shadowOf(activity).receiveResult(page, Activity.RESULT_OK, result);
		}
		activity.findViewById(R.id.settings_exit_button).performClick();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void promotionsLoadOnlyOnlineAndOpenOtherLinksInTheBrowser()
	{
		SettingsActivity activity = start();
		WebView web = activity.findViewById(R.id.apps_web_view);
		ShadowWebView shadow = shadowOf(web);
		String page = shadow.getLastLoadedUrl();
		// The promotions address ends in the app's package name.
		assertTrue(page.endsWith(activity.getPackageName()));
		WebViewClient client = shadow.getWebViewClient();
		// The loaded page itself stays in the WebView (false). Any other link is taken over (true)
		// and started as an ACTION_VIEW intent with that URI.
		assertFalse(client.shouldOverrideUrlLoading(web, page));
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/app"));
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(Uri.parse("https://example.org/app"), browser.getData());
		// After a load error, the view is filled with an empty HTML page.
		client.onReceivedError(web, -2, "offline", page);
		assertEquals("<!DOCTYPE html><html><head></head><body></body></html>", shadow.getLastLoadData().data);

		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Utilities.isInternetConnection is false, so a new activity loads
		// no URL.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertNull(shadowOf((WebView) start().findViewById(R.id.apps_web_view)).getLastLoadedUrl());
	}
}
