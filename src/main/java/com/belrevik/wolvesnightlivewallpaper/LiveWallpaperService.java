package com.belrevik.wolvesnightlivewallpaper;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The live wallpaper that Android starts. Its engine loads Resources when the surface gets its size
 * and draws a frame: the loaded grounds, the chosen gallery picture (with the dynamic gallery, each
 * picture in turn, every "period" seconds), the chosen glass overlay and the mist; it plays a sound
 * while visible. Sprite, spark, firework and stamp animation and background transitions are the
 * renderer's work, which is not rebuilt here: they stay loaded in Resources, not drawn.
 */
public class LiveWallpaperService extends WallpaperService
{
	@Override
	public Engine onCreateEngine()
	{
		return new WallpaperEngine();
	}

	class WallpaperEngine extends Engine
	{
		private final Handler handler = new Handler(Looper.getMainLooper());
		private final Runnable nextPicture = new Runnable()
		{
			@Override
			public void run()
			{
				picture++;
				drawFrame();
			}
		};
		private SurfaceHolder holder;
		private int width;
		private int height;
		private int picture;
		private boolean visible;

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			super.onSurfaceChanged(holder, format, width, height);
			this.holder = holder;
			this.width = width;
			this.height = height;
			Resources.getAnInstance().LoadResources(LiveWallpaperService.this, width, height);
			drawFrame();
		}

		@Override
		public void onVisibilityChanged(boolean visible)
		{
			this.visible = visible;
			Resources resources = Resources.getAnInstance();
			if (visible)
			{
				if (SettingsFragmentActivity.sharedPreferenceChanged)
				{
					SettingsFragmentActivity.sharedPreferenceChanged = false;
					resources.LoadResources(LiveWallpaperService.this, width, height);
				}
				drawFrame();
				resources.playSound(LiveWallpaperService.this);
			}
			else
			{
				handler.removeCallbacks(nextPicture);
				resources.stopSound();
			}
		}

		@Override
		public void onDestroy()
		{
			super.onDestroy();
			handler.removeCallbacks(nextPicture);
			Resources.getAnInstance().stopSound();
			Resources.getAnInstance().clear();
		}

		private void drawFrame()
		{
			if (holder == null)
				return;
			Canvas canvas = holder.lockCanvas();
			if (canvas == null)
				return;
			Resources resources = Resources.getAnInstance();
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(LiveWallpaperService.this);
			for (Bitmap ground : resources.grounds)
				canvas.drawBitmap(ground, 0, 0, null);

			handler.removeCallbacks(nextPicture);
			String background = prefs.getString("listBackground", "-1");
			if (background.equals("-1"))
			{
				// The dynamic gallery: the pictures that BackListPref offers after its own "-1" entry.
				CharSequence[] gallery = new BackListPref(LiveWallpaperService.this, null).getEntryValues();
				if (gallery.length > 1)
					background = gallery[1 + picture % (gallery.length - 1)].toString();
				if (visible)
					handler.postDelayed(nextPicture, Integer.parseInt(prefs.getString("period", "30")) * 1000L);
			}
			draw(canvas, resources.getBitmap(LiveWallpaperService.this, background, width, height), 0);
			draw(canvas, resources.getOverlay(LiveWallpaperService.this, prefs.getString("effects", "0"), width, height), 0);
			if (prefs.getBoolean("mist_enabled", false))
			{
				Bitmap mist = resources.getMist(LiveWallpaperService.this, width, height);
				draw(canvas, mist, mist == null ? 0 : height - mist.getHeight());
			}
			holder.unlockCanvasAndPost(canvas);
		}

		private void draw(Canvas canvas, Bitmap bitmap, int top)
		{
			if (bitmap != null)
				canvas.drawBitmap(bitmap, 0, top, null);
		}
	}
}
