/*
 * Drives the wallpaper engine under Robolectric. A proxied SurfaceHolder hands out a Canvas over a
 * 90×160 bitmap, so each drawn frame can be read back pixel by pixel. Preferences set before
 * showOnScreen decide what is drawn. The tests check the picture, overlay and mist layers, the
 * gallery timer on the main looper, sound following visibility, the reload after a settings
 * change, and how Resources scales sprites and pictures.
 */
package com.belrevik.wolvesnightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.lang.reflect.Proxy;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperServiceTest
{
	/**
	 * The colours the test pictures are expected to show at the pixels sampled below.
	 */
	private static final int BLUE = Color.rgb(30, 60, 160);
	private static final int GREEN = Color.rgb(40, 130, 60);
	private static final int CYAN = Color.rgb(0, 220, 220);

	private final Context context = RuntimeEnvironment.getApplication();
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	private final Resources resources = Resources.getAnInstance();
	/** The wallpaper's surface: a portrait screen the shape of the gallery pictures. */
	private final Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
	private WallpaperService.Engine engine;

	@Before
	public void startTheWallpaper()
	{
		// Gives every media source a length of 1000 ms and no preparation delay, so the shadow
		// MediaPlayer can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The flag is static, so a value left by another test would cause a reload on the first
		// showOnScreen.
		SettingsFragmentActivity.sharedPreferenceChanged = false;
		engine = Robolectric.setupService(LiveWallpaperService.class).onCreateEngine();
	}

	private void showOnScreen()
	{
		// Every SurfaceHolder method returns null except lockCanvas, so unlockCanvasAndPost does
		// nothing and the drawn pixels stay in frame.
		SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {SurfaceHolder.class},
				(proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
		engine.onSurfaceChanged(holder, 0, frame.getWidth(), frame.getHeight());
		// The surface comes first because drawFrame returns early without a holder, and Resources
		// needs the size to load.
		engine.onVisibilityChanged(true);
	}

	@Test
	public void frameShowsTheChosenPictureOverlayAndMist()
	{
		prefs.edit().putString("listBackground", "ground2_vert.png").putString("effects", "drops_on_glass_hor")
				.putBoolean("mist_enabled", true).commit();
		showOnScreen();
		// Pixel (5,5) lies in the picture layer and (45,80) is the screen centre, where the
		// overlay shows. Pixel (5,150) is near the bottom, where the mist is drawn flush with the
		// lower edge.
		assertEquals(GREEN, frame.getPixel(5, 5));
		assertEquals(CYAN, frame.getPixel(45, 80));
		int misted = frame.getPixel(5, 150);
		assertTrue(Color.red(misted) > 120 && Color.blue(misted) > 120);
	}

	@Test
	public void dynamicGalleryTurnsAfterThePeriod()
	{
		prefs.edit().putString("period", "10").commit();
		showOnScreen();
		// With no listBackground stored, "-1" picks the dynamic gallery. Picture 0 gives entry 1 +
		// 0 % 2 = 1, and the next tick gives entry 1 + 1 % 2 = 2.
		assertEquals(BLUE, frame.getPixel(5, 5));
		// Moves the looper clock forward by exactly the period: "10" × 1000L ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(GREEN, frame.getPixel(5, 5));
	}

	@Test
	public void soundPlaysWhileVisibleAndStopsWhenHidden()
	{
		showOnScreen();
		assertTrue(resources.mediaPlayer.isPlaying());
		engine.onVisibilityChanged(false);
		// END shows that the player was released, not just paused.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(resources.mediaPlayer).getState());
	}

	@Test
	public void aSettingsChangeReloadsWhenShownAgain()
	{
		showOnScreen();
		// The count goes from 1 to 2 only because the engine, hidden and then shown again, saw the
		// flag and reloaded.
		assertEquals(1, resources.sprites.size());
		engine.onVisibilityChanged(false);
		prefs.edit().putString("effects", "rain_enabled").commit();
		// onVisibilityChanged(true) reloads only while this flag is set, and then clears it.
		SettingsFragmentActivity.sharedPreferenceChanged = true;
		engine.onVisibilityChanged(true);
		assertFalse(SettingsFragmentActivity.sharedPreferenceChanged);
		assertEquals(2, resources.sprites.size());
	}

	@Test
	public void resourcesScaleSpritesByTheirNameAndFitPicturesToTheScreen()
	{
		resources.LoadResources(context, 90, 160);
		Bitmap firefly = resources.sprites.get(0);
		// The sprite's size comes from its asset name and the 90×160 screen, as Resources parses
		// them.
		assertEquals(16, firefly.getHeight());
		assertEquals(32, firefly.getWidth());

		Bitmap overlay = resources.getOverlay(context, "drops_on_glass_hor", 90, 160);
		assertNotNull(overlay);
		assertEquals(CYAN, overlay.getPixel(45, 80));

		// A portrait picture asked for at 160×90 comes back at exactly that size.
		Bitmap landscape = resources.getBitmap(context, "ground1_vert", 160, 90);
		assertEquals(160, landscape.getWidth());
		assertEquals(90, landscape.getHeight());
	}
}
