/*
 * A ListPreference for picking a background, whose rows are built from the asset root rather than
 * from XML. The constructor decodes each asset name with Ncdr.decryptName and takes one
 * orientation postfix from the first matching background asset. It then lists every matching
 * asset, keeping the raw asset name as the row value and image id, with a blank label.
 * onSetInitialValue rescans with the same filter before the stored value is restored.
 * onPrepareDialogBuilder hands the constructor's labels and image ids to ImageArrayAdapter,
 * together with the index of the stored selection.
 */
package com.belrevik.wolvesnightlivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.ListAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class BackListPref extends ListPreference
{
	/**
	 * Marker that a decoded name must contain to be listed; it stays "background" when no asset
	 * shows an orientation marker, so then only names containing "background" pass.
	 */
	private String postfix;
	/**
	 * Raw asset names in dialog row order, parallel to entries; index 0 is an empty string for the
	 * gallery row.
	 */
	private List<String> resourceIds = null;
	private List<String> entries = null;
	private List<String> values = null;
	
	public BackListPref(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BackListPref);
		String[] images = null;
		List<String> imageIDs = new ArrayList<String>();
		entries = new ArrayList<String>();
		values = new ArrayList<String>();
		
		try {
			images = context.getAssets().list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		postfix = "background";
		
		// Row 0 is always the fixed gallery option with value "-1"; every later row is one asset.
		imageIDs.add("");
		entries.add(context.getResources().getString(R.string.galleryDynamic));
		values.add(String.valueOf(-1));
		
		// The first decoded name holding "ground" plus a landscape or portrait marker decides
		// postfix and ends both loops; e.g. "x_hor_background" gives "_hor", and later portrait
		// assets are ignored.
		mainLoop:
			for (String image_ : images)
			{	
				String image = Ncdr.decryptName(image_);
				if ((image.contains("_hor") || image.contains("_landscape")) && (image.contains("ground")))
				{
					if (image.contains("_hor"))
						postfix = "_hor";
					else if (image.contains("_landscape"))
						postfix = "_landscape";
					
					break mainLoop;
				}
				
				else if ((image.contains("_vert") || image.contains("_portrait")) && (image.contains("ground")))
				{
					if (image.contains("_vert"))
						postfix = "_vert";
					else if (image.contains("_portrait"))
						postfix = "_portrait";
					
					break mainLoop;
				}
			}
		
		for (String image_ : images)
		{
			String image = Ncdr.decryptName(image_);
			
			// Pieces named "_top", "_bottom" or "blankstub" are skipped; the raw (undecoded) name
			// is stored as the value, and the label is a single space because the row shows an
			// image.
			try { if (image.contains(postfix) && (image.contains("ground")) && !(image.contains("_top")) && !(image.contains("_bottom")) && !(image.contains("blankstub")))
				{
					imageIDs.add(image_);
					entries.add(" ");
					values.add(image_);
				}
			} catch(Exception e) {
				;
			}
		}
		
		setEntries(entries.toArray(new CharSequence[entries.size()]));
		setEntryValues(values.toArray(new CharSequence[values.size()]));
		
		resourceIds = new ArrayList<String>();
		
		for (int i = 0; i < imageIDs.size(); i++)
		{
			resourceIds.add(imageIDs.get(i));
		}
		
		// No styled attribute is read from ta; it is only recycled.
		ta.recycle();
	}
	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		String[] images = null;
		// Values are rebuilt from scratch with the constructor's filter, so the stored value can
		// be matched; the entries field keeps the constructor's labels for the dialog.
		values = new ArrayList<String>();
		values.add(String.valueOf(-1));
		
		try {
			images = getContext().getAssets().list("");
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		for (String image_ : images)
		{			
			String image = Ncdr.decryptName(image_);
			try { if (image.contains(postfix) && (image.contains("ground")) && !(image.contains("_top")) && !(image.contains("_bottom")) && !(image.contains("blankstub")))
				{
					values.add(image_);
				}
			} catch(Exception e) {
				;
			}
		}
		
		setEntries(values.toArray(new CharSequence[values.size()]));
		setEntryValues(values.toArray(new CharSequence[values.size()]));
		
		// Called last, so the persisted or default value is restored only after entry values
		// exist.
		super.onSetInitialValue(restoreValue, defaultValue);
	}
	
   	@Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder)
    {
   		// The fallback "1" is used when nothing is stored; findIndexOfValue returns -1 when the
   		// value is not among the entry values.
   		int selectedIndex = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
   		ListAdapter listAdapter = new ImageArrayAdapter(getContext(), R.layout.listitem, entries.toArray(new CharSequence[entries.size()]), resourceIds, selectedIndex);
   		// Rows come from the custom adapter and clicks go to this preference; super then adds
   		// ListPreference's own setup to the same builder.
   		builder.setAdapter(listAdapter, this);
    	super.onPrepareDialogBuilder(builder);
    }
}
