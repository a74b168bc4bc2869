/*
 * Puts the standard preference row and a SeekBar in a vertical LinearLayout, so onBindView finds
 * the bar as child 1. Binding loads the stored int, or the default, into the bar, and each later
 * change is stored at once. setMaxValue only reaches the bar at the next bind.
 */
package com.belrevik.wolvesnightlivewallpaper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * A preference showing a SeekBar under its title, or beside a sprite's picture, that stores the
 * bar's int under the preference's key.
 */
public class SeekBarPref extends Preference implements SeekBar.OnSeekBarChangeListener
{
	/**
	 * The bar's range is 100 unless setMaxValue changes it.
	 */
	private int maxValue = 100;
	/**
	 * The fallback used when neither XML nor storage gives a value.
	 */
	private int value = 50;

	public SeekBarPref(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/** A bar for the sprite with the given number on the Animations page, shown beside its picture. */
	public SeekBarPref(Context context, Bitmap picture, int number)
	{
		super(context);
		setIcon(new BitmapDrawable(context.getResources(), picture));
	}

	public void setMaxValue(int maxValue)
	{
		this.maxValue = maxValue;
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// Reads the XML default as an int and falls back to 50.
		return a.getInt(index, value);
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		// Only the non-restored case copies the default; a restored value is read by
		// getPersistedInt in onBindView.
		if (!restoreValue)
			value = (Integer) defaultValue;
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(super.onCreateView(parent));
		layout.addView(new SeekBar(getContext()));
		return layout;
	}

	@Override
	protected void onBindView(View view)
	{
		super.onBindView(view);
		SeekBar bar = (SeekBar) ((ViewGroup) view).getChildAt(1);
		// The listener is detached while max and progress are set, so these changes made by code
		// store nothing, even if setMax clamps the progress.
		bar.setOnSeekBarChangeListener(null);
		bar.setMax(maxValue);
		bar.setProgress(getPersistedInt(value));
		bar.setOnSeekBarChangeListener(this);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		// Stores every change as it happens, without waiting for the touch to end.
		persistInt(progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}
}
