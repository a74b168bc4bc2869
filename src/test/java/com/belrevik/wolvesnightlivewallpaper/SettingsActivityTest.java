package com.belrevik.wolvesnightlivewallpaper;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest
{
	@Test
	public void startsWithEveryPageAndExit()
	{
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		for (int id : new int[] {R.id.settings_common_button, R.id.settings_animations_button, R.id.settings_backgrounds_button,
				R.id.settings_effects_button, R.id.settings_exit_button})
			assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
	}
}
