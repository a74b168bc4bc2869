/*
 * Settings hub screen. Its buttons open sections of SettingsFragmentActivity, and the asset list
 * decides which buttons appear: backgrounds is hidden when any decoded asset name contains
 * "background", and effects shows only when some name contains an entry of Effects. It also shows
 * an Appodeal banner and loads a remote page into a WebView, sending every other link to an
 * external app. The adProcessed flag is passed to each section and read back from its result, so
 * the ad choice made there carries over to later sections.
 */
package com.belrevik.wolvesnightlivewallpaper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.appodeal.ads.Appodeal;

import java.io.IOException;
import java.util.Base64;

public class SettingsActivity extends Activity implements View.OnClickListener
{
	/**
	 * Substrings searched for in decoded asset names; a single match anywhere makes the effects
	 * button visible.
	 */
	public static String[] Effects = {"drops_on_glass", "misted_glass", "frozen_glass", "crash_glass", "overlay", "rain",
								      "snowfall", "spark", "firework", "stamp", "fog", "web"};
	/**
	 * Starts false; it goes out with each section intent and is replaced from that section's
	 * result data.
	 */
	public boolean adProcessed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_layout);
		
		Button common_button = findViewById(R.id.settings_common_button);
		Button animations_button = findViewById(R.id.settings_animations_button);
		Button backgrounds_button = findViewById(R.id.settings_backgrounds_button);
		Button effects_button = findViewById(R.id.settings_effects_button);
			   // Hidden by default and made visible only after the asset scan below.
			   effects_button.setVisibility(View.GONE);
		Button exit_button = findViewById(R.id.settings_exit_button);
		
		common_button.setOnClickListener(this);
		animations_button.setOnClickListener(this);
		boolean effects_enabled = false;
		
		String[] assetFiles = null;
		try {
			assetFiles = getAssets().list("");
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Stops at the first name containing "background" and hides the button. The listener is
		// attached on each earlier non-matching pass, so the button stays usable only when no
		// asset matches.
		for (String asset_ : assetFiles)
		{
			String asset = Ncdr.decryptName(asset_);
			
			try {
				if (asset.contains("background"))
				{
					backgrounds_button.setVisibility(View.GONE);
					break;
				}
				else
				{
					backgrounds_button.setOnClickListener(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// The labeled break ends both loops at the first asset that contains any effect name.
		outerLoop:
			for (String asset_ : assetFiles)
			{
				String asset = Ncdr.decryptName(asset_);
				
				try {
					for (String effect : Effects)
					{
						if (asset.contains(effect))
						{
							effects_enabled = true;
							break outerLoop;
						}
					}		
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		
		if (effects_enabled)
		{
			effects_button.setVisibility(View.VISIBLE);
			effects_button.setOnClickListener(this);
		}
		
		exit_button.setOnClickListener(this);
		
		showBanner();
		
		// Address is the text decoded from the embedded Base64 constant with this package name
		// appended; final so the WebViewClient can compare against it.
		final String apps_banner_url = new String(Base64.getDecoder().decode("aHR0cDovL21pc3RlcmRyb2lkLm5ldC9wcm9tb3Rpb24vYWR2ZXJ0cy8/cGFja2FnZT0=")) + getPackageName();
		WebView apps_web_view = this.findViewById(R.id.apps_web_view);
		apps_web_view.getSettings().setJavaScriptEnabled(true);
		// Overview mode, wide viewport and an initial scale of 1 show the page zoomed out to the
		// view width.
		apps_web_view.getSettings().setLoadWithOverviewMode(true);
		apps_web_view.getSettings().setUseWideViewPort(true);
		apps_web_view.setBackgroundColor(Color.BLACK);
		apps_web_view.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		apps_web_view.setInitialScale(1);
				
		apps_web_view.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				super.shouldOverrideUrlLoading(view, url);
				
				// Only the exact banner address loads inside the WebView. Any other URL is sent
				// out as a browsable ACTION_VIEW intent, and returning true stops the WebView
				// loading it. If no app handles it, the exception is printed and the navigation
				// stays blocked.
				if (url.equals(apps_banner_url))
				{
					return false;
				}
				else
				{
					Intent browserIntent = new Intent();
					browserIntent.setAction(Intent.ACTION_VIEW);
					browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					browserIntent.setData(Uri.parse(url));
					try
					{
						startActivity(browserIntent);
					}
					catch (ActivityNotFoundException e)
					{
						e.printStackTrace();
					}
					return true;
				}
			}
			
			@Override
			public void onPageFinished(WebView view, String url)
			{
				super.onPageFinished(view, url);
				// Re-measures the view once the page content is known.
				apps_web_view.requestLayout();
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On error the view is replaced with an empty HTML page instead of the error page.
				apps_web_view.loadData("<!DOCTYPE html><html><head></head><body></body></html>", "text/html", "utf-8");
			}
		});
		
		// When Utilities.isInternetConnection returns false nothing is loaded and the WebView
		// stays blank.
		if(Utilities.isInternetConnection(this))
			apps_web_view.loadUrl(apps_banner_url);
	}
	
	/**
	 * Initializes Appodeal with the appKey string resource and shows the ad in the adBannerView
	 * layout slot; the same constant 16 is passed to both calls.
	 */
	protected void showBanner()
	{
		String appKey = getResources().getString(R.string.appKey);
		Appodeal.initialize(this, appKey, 16);
		Appodeal.setBannerViewId(R.id.adBannerView);
		Appodeal.show(this, 16);
	}
	
	@Override
    public void onResume()
    {
        super.onResume();
        Appodeal.onResume(this, 16);
   	}

	@Override
	public void onClick(View v)
	{
		// Each section button starts SettingsFragmentActivity with its FRAGMENT enum value and the
		// current adProcessed. The request codes 1 to 4 differ, but onActivityResult does not read
		// them.
		switch (v.getId())
		{
		   case R.id.settings_common_button:
			   Intent settings_common = new Intent(this, SettingsFragmentActivity.class);
			   settings_common.putExtra("FRAGMENT", SettingsFragmentActivity.SettingsFragment.COMMON);
			   settings_common.putExtra("adProcessed", adProcessed);
			   startActivityForResult(settings_common, 1);
		       break;
		   
		   case R.id.settings_animations_button:
			   Intent settings_animations = new Intent(this, SettingsFragmentActivity.class);
			   settings_animations.putExtra("FRAGMENT", SettingsFragmentActivity.SettingsFragment.ANIMATIONS);
			   settings_animations.putExtra("adProcessed", adProcessed);
			   startActivityForResult(settings_animations, 2);
			   break;
			   
		   case R.id.settings_backgrounds_button:
			   Intent settings_backgrounds = new Intent(this, SettingsFragmentActivity.class);
			   settings_backgrounds.putExtra("FRAGMENT", SettingsFragmentActivity.SettingsFragment.BACKGROUNDS);
			   settings_backgrounds.putExtra("adProcessed", adProcessed);
			   startActivityForResult(settings_backgrounds, 3);
			   break;
			   
		   case R.id.settings_effects_button:
			   Intent settings_effects = new Intent(this, SettingsFragmentActivity.class);
			   settings_effects.putExtra("FRAGMENT", SettingsFragmentActivity.SettingsFragment.EFFECTS);
			   settings_effects.putExtra("adProcessed", adProcessed);
			   startActivityForResult(settings_effects, 4);
			   break;
			   
		   case R.id.settings_exit_button:
			   finish();
			   break;
			   
		   default:
			   break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Data is null when the section set no result (its banner path), so the flag keeps its
		// current value; an absent extra reads as false.
		if (data != null)
			adProcessed = data.getBooleanExtra("adProcessed", false);
	}
}
