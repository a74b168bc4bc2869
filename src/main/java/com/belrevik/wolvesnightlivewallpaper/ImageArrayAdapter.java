/*
 * Builds each row of a single-choice list from the superclass's CheckedTextView, loads the asset
 * named at that position through Ncdr.decodeFile and BitmapFactory, scales it to 100 pixels high
 * and sets it at the row's left.
 */
package com.belrevik.wolvesnightlivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.io.IOException;
import java.util.List;

/**
 * Rows of BackListPref's dialog: each entry's text beside the picture of the asset at the same
 * position (none for an empty name), the row at selectedIndex marked as chosen.
 */
public class ImageArrayAdapter extends ArrayAdapter<CharSequence>
{
	/**
	 * Indexed by row position, so it needs at least as many names as there are entries.
	 */
	private List<String> assetNames;
	private int selectedIndex;

	public ImageArrayAdapter(Context context, int layout, CharSequence[] entries, List<String> assetNames, int selectedIndex)
	{
		super(context, layout, entries);
		this.assetNames = assetNames;
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		CheckedTextView row = (CheckedTextView) super.getView(position, convertView, parent);
		BitmapDrawable picture = null;
		String asset = assetNames.get(position);
		if (asset.length() > 0)
		{
			try {
				byte[] bytes = Ncdr.decodeFile(getContext().getAssets().open(asset));
				Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				// Keeps the aspect ratio at a height of 100. For example, a 90×160 picture becomes
				// 56×100, because 100*90/160 gives 56 by integer division.
				bitmap = Bitmap.createScaledBitmap(bitmap, 100 * bitmap.getWidth() / bitmap.getHeight(), 100, true);
				picture = new BitmapDrawable(getContext().getResources(), bitmap);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Passing null also clears a picture left on a recycled convertView.
		row.setCompoundDrawablesWithIntrinsicBounds(picture, null, null, null);
		row.setChecked(position == selectedIndex);
		return row;
	}
}
