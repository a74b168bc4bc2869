/*
 * Stand-in for the Appodeal ad SDK, an outside service that is not rebuilt here. It shows no ad:
 * each call only logs, under the tag "Appodeal", what the app asked for.
 */
package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

public class Appodeal
{
	public static void initialize(Activity activity, String appKey, int adTypes)
	{
		Log.i("Appodeal", "initialize " + adTypes + ": no ad SDK here");
	}

	public static void setBannerViewId(int viewId)
	{
		Log.i("Appodeal", "setBannerViewId " + viewId);
	}

	public static boolean show(Activity activity, int adTypes)
	{
		Log.i("Appodeal", "show " + adTypes + ": no ad shown");
		return false;
	}

	public static void onResume(Activity activity, int adTypes)
	{
		Log.i("Appodeal", "onResume " + adTypes);
	}
}
