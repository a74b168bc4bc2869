/*
 * Loads and holds the wallpaper's assets in one shared instance: background bitmaps, sprite and
 * effect bitmaps with their parsed parameters, and sound tracks. LoadResources lists the asset
 * root and passes each name through Ncdr.decryptName. It sorts the assets by those names and
 * chooses them by substrings in them, then scales the bytes from Ncdr.decodeFile either to the
 * screen or to a share of the background height. parseSpriteParameters reads frames, size,
 * position, motion, type and behaviours from underscore-separated name tokens. getBitmap,
 * getOverlay and getMist load single bitmaps on demand, and playSound plays a random loaded track
 * through MediaPlayer.
 */
package com.belrevik.wolvesnightlivewallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

public class Resources {

	/**
	 * Created lazily by getAnInstance and then shared by every caller, so the lists below outlive
	 * any single load.
	 */
	private static Resources resources = null;
	
	/**
	 * Filled together with spritesParameters, one parameter entry per accepted sprite asset and
	 * one bitmap when scaling succeeds.
	 */
	public ArrayList<Bitmap> sprites = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> sparks = new ArrayList<Bitmap>(); 
	public ArrayList<Bitmap> fireworks = new ArrayList<Bitmap>();
	public ArrayList<Bitmap> stamps = new ArrayList<Bitmap>(); 
	public ArrayList<Bitmap> grounds = new ArrayList<Bitmap>();
	/**
	 * Always grows together with grounds, so groundsNames at index i is the name returned by
	 * Ncdr.decryptName for grounds at index i.
	 */
	public ArrayList<String> groundsNames = new ArrayList<String>();
	public ArrayList<SpriteParameters> spritesParameters;
	public ArrayList<SpriteParameters> sparksParameters;
	public ArrayList<SpriteParameters> fireworksParameters;
	public ArrayList<SpriteParameters> stampsParameters;
	/**
	 * Size of the first scaled background in sorted name order; backHeight is also the base for
	 * every sprite height.
	 */
	public int backWidth;
	public int backHeight;
	/**
	 * Shared by all loaders and reassigned for each asset before its bounds are read.
	 */
	private InputStream is;
	/**
	 * Each loader sets inJustDecodeBounds to true, so decodeStream with these options fills only
	 * outWidth and outHeight and builds no bitmap.
	 */
	private BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	/**
	 * Stays null until LoadResources runs and returns to null in clear; playSound returns false in
	 * both cases.
	 */
	private ArrayList<byte[]> audioTracks = null;
	private Random randomGen = new Random();
	SharedPreferences prefs;
	/**
	 * Replaced by a new player on each playByteArray call after stopSound has released the
	 * previous one.
	 */
	MediaPlayer mediaPlayer = new MediaPlayer();
	
	private Resources() {}
	
	public static Resources getAnInstance() {
		if (resources == null) {
			resources = new Resources();
		}
		return resources;		
	}
	
	/**
	 * Loads resources from assets.
	 * @param context Context instance.
	 * @param width Width of Android screen.
	 * @param height Height of Android screen.
	 * @return Always true.
	 */
	public boolean LoadResources(Context context, int width, int height) {
		String[] resourceList = null;
		// Put into bounds-only mode before any decodeStream below that needs only the image size.
		bitmapOptions.inJustDecodeBounds = true;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		try {
			resourceList = context.getAssets().list("");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		String[] resourceDecList = new String[resourceList.length];
		// Fills resourceDecList so that index i holds the name returned by Ncdr.decryptName for
		// resourceList at index i; all later matching uses these names.
		for (int i = 0 ; i < resourceList.length; i++) {
			String resource = Ncdr.decryptName(resourceList[i]);
			resourceDecList[i] = resource;
			Log.i("Name:", resource);
		}
		//Sort both lists by decrypted name
		for (int i = 0 ; i < resourceDecList.length; i++) {
			// Exchange sort on the trimmed names that swaps both arrays together, so each name
			// stays next to its own asset file. For names "b_x" and "a_y", both arrays are
			// swapped. This order decides which background counts as first and the order in which
			// every list is filled.
			for (int j = i + 1; j < resourceDecList.length; j++) {	
				if (resourceDecList[j].trim().compareTo(resourceDecList[i].trim()) < 0) {
					String tmpStr = resourceDecList[i];
					resourceDecList[i] = resourceDecList[j];
					resourceDecList[j] = tmpStr;
					tmpStr = resourceList[i];
					resourceList[i] = resourceList[j];
					resourceList[j] = tmpStr;
				}
			}
		}
		System.gc();
		//Read sound tracks
		audioTracks = new ArrayList<byte[]>();
		// Any name containing "sound_" or "_sound" matches, so "x_sound_1" matches. If opening the
		// asset throws IOException, a null entry is still added to audioTracks.
		for (int i = 0; i < resourceList.length; i++) {
			String currentResource = resourceDecList[i];
			if (currentResource.contains("_sound_") || currentResource.contains("sound_") || currentResource.contains("_sound")) {
				byte[] audioTrack = null;
				try {
					audioTrack = Ncdr.decodeFile(context.getAssets().open(resourceList[i]));
				} catch (IOException e) {
					e.printStackTrace();
				}
				audioTracks.add(audioTrack);
			}
		}
		// Default used if no scaled background sets backWidth and backHeight, for example when
		// only blankstub backgrounds exist.
		backHeight = height;
		boolean rain = false;
		boolean snowfall = false;
		boolean sparksEnabled = false;
		boolean fireworksEnabled = false;
		boolean stampsEnabled = false;
		spritesParameters = new ArrayList<SpriteParameters>();
		sparksParameters = new ArrayList<SpriteParameters>();
		fireworksParameters = new ArrayList<SpriteParameters>();
		stampsParameters = new ArrayList<SpriteParameters>();
		sprites = new ArrayList<Bitmap>();
		sparks = new ArrayList<Bitmap>();
		fireworks = new ArrayList<Bitmap>();
		//Read user settings
		String effectsKey = prefs.getString("effects", "");
		// Only one effect can be on at a time. The default of "" matches none, so rain and
		// snowfall sprites, sparks, fireworks and stamps all stay off.
		if (effectsKey.equals("rain_enabled")) {
			rain = true;
		}
		else if (effectsKey.equals("snowfall_enabled")) {
			snowfall = true;
		}
		else if (effectsKey.equals("sparks_enabled")) {
			sparksEnabled = true;
		}
		else if (effectsKey.equals("fireworks_enabled")) {
			fireworksEnabled = true;
		}
		else if (effectsKey.equals("stamps_enabled")) {
			stampsEnabled = true;
		}
		//Screen aspect ratio
		float aspectRatio = ((float)width) / ((float)height);
		// Background lists are rebuilt on each load, so a second call replaces what the first
		// loaded.
		grounds = new ArrayList<Bitmap>();
		groundsNames = new ArrayList<String>();
		try {
			for (int i = 0; i < resourceList.length; i++) {
				String currentResource = resourceDecList[i];
				if (currentResource.contains("background")) {
					// Portrait screens skip "_hor" names and landscape screens skip "_vert" names.
					// On a square screen neither branch holds, so no background is loaded.
					if ((width < height && !currentResource.contains("_hor")) || (width > height && !currentResource.contains("_vert"))) { //Orientation of screen
						byte[] backgroundImage = Ncdr.decodeFile(context.getAssets().open(resourceList[i]));
						is = new ByteArrayInputStream(backgroundImage);									
						// A blankstub is decoded at full size with default options and does not
						// change backWidth or backHeight.
						if (currentResource.contains("blankstub")) { //Don't scale
							grounds.add(BitmapFactory.decodeStream(is, null, null));
							groundsNames.add(currentResource);
						}
						else {               							
							BitmapFactory.decodeStream(is, null, bitmapOptions);
							float aspectRatioBack = ((float)bitmapOptions.outWidth) / ((float)bitmapOptions.outHeight);
							try {
								// Cover scaling keeps the image ratio and fills both screen sides.
								// On a 1920x1080 screen (ratio 1.78), a 1.33 image becomes
								// 1920x1440. On a 1080x1920 screen (ratio 0.56), the same image
								// takes the vertical branch and becomes 2560x1920.
								if (aspectRatio > aspectRatioBack) { //horizontal
									grounds.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length), width, (int)(width / aspectRatioBack), true));
									groundsNames.add(currentResource);
									// Only the first background added sets the shared size. A
									// blankstub added first also counts as that first entry.
									if (grounds.size() == 1) { //first background
										backWidth = width;
										backHeight = (int)(width / aspectRatioBack);
									}
								}
								else { //vertical
									grounds.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length), (int)(height * aspectRatioBack), height, true));
									groundsNames.add(currentResource);
	    							if (grounds.size() == 1) { //first background
	    								backWidth = (int)(height * aspectRatioBack);
	    								backHeight = height;
	    							}
								}		
							}
							catch (OutOfMemoryError e) { //Retry without filtering
	    	    				// After an OutOfMemoryError the same scaling is tried again with
	    	    				// filtering off; an error on this second try is not caught here.
	    	    				try {
	    	    					if (aspectRatio > aspectRatioBack) { //horizontal
	    	    						grounds.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length), width, (int)(width / aspectRatioBack), false));
	    	    						groundsNames.add(currentResource);
	    	    						if (grounds.size() == 1) { //first background
						        			backWidth = width;
					        				backHeight = (int)(width / aspectRatioBack);
					        			}
	    	    					}
	    	    					else { //vertical
	    	    						grounds.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(backgroundImage, 0, backgroundImage.length), (int)(height * aspectRatioBack), height, false));
	    	    						groundsNames.add(currentResource);
	    	    						if (grounds.size() == 1) { //first background
					        				backWidth = (int)(height * aspectRatioBack);
					        				backHeight = height;
					        			}
	    	    					}
	    						} 
	    						catch (IllegalArgumentException ex) {
	    							ex.printStackTrace();
	    						}
	    	    			}
							catch (IllegalArgumentException ex) {
								ex.printStackTrace();
							}
	    					is.close();
	    				}
					}
				}
			}
		} 
		catch (IOException e) {
			// An IOException on any asset ends the whole background loop, and the backgrounds
			// loaded so far are kept.
			e.printStackTrace();
		}
 		//Read sprites parameters and images                 		
		try {
	        for (int i = 0; i < resourceList.length; i++) {
	        	String currentResource = resourceDecList[i];
	            if (currentResource.contains("sprite")) {
	            	// Rain and snowfall sprites load only when that effect is the selected one.
	            	if (currentResource.contains("_rain") && !rain) {
	            		continue;
	            	}
	            	if (currentResource.contains("_snowfall") && !snowfall) {
	            		continue;
	            	}
	    			// Unlike backgrounds, a square screen accepts every sprite here, because
	    			// neither orientation test holds.
	    			if ((width < height && (currentResource.contains("_hor") || currentResource.contains("_landscape"))) || (width > height && (currentResource.contains("_vert") || currentResource.contains("_portrait")))) { //Orientation of screen
	    				continue;
	    			}
	            	byte[] spriteImage = Ncdr.decodeFile(context.getAssets().open(resourceList[i]));
					is = new ByteArrayInputStream(spriteImage);
					// A blankstub sprite gets default parameters and its bitmap unscaled.
					if (currentResource.contains("blankstub")) { //Don't scale
						spritesParameters.add(new SpriteParameters());
						try {
							sprites.add(BitmapFactory.decodeByteArray(spriteImage, 0, spriteImage.length));
						} catch (IllegalArgumentException ex) {
							ex.printStackTrace();
						}
					}
					else {               							
						// The parameters are added before the bitmap is scaled, so a sprite whose
						// scaling fails still leaves its parameter entry.
						SpriteParameters parsedParameters = parseSpriteParameters(currentResource, width, height);
						spritesParameters.add(parsedParameters);									
						BitmapFactory.decodeStream(is, null, bitmapOptions);
						int size = parsedParameters.getSize();
						int numberOfPictures = parsedParameters.getFrames();
						//Shrink width until it divides evenly into frames
						for (int j = 0; j < 101; j++) {
							// The target height is backHeight*size/100 and the target width
							// follows the image ratio, all in integer steps from left to right.
							// The width then shrinks by j until it divides evenly by the frame
							// count. With backHeight 1920, size 10, a 800x100 image and 7 frames:
							// height 192, width 1536, and 1536-3=1533=7*219, so j is 3.
							double free = ((double)(backHeight * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j)) / ((double)numberOfPictures);							   
							if (isInt(free)) {
			    				try {
			    					sprites.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(spriteImage, 0, spriteImage.length), backHeight * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j, backHeight * size / 100, true));
								} catch (IllegalArgumentException e) {
									e.printStackTrace();
								}
			    				// Leaves the search at the first whole-number width even if that
			    				// scaling threw. If no j from 0 to 100 fits, no bitmap is added.
			    				break;
			    			}
						}
					}
					is.close();
	    		}
	            else if ((currentResource.contains("spark_") && sparksEnabled) || (currentResource.contains("firework_") && fireworksEnabled) || (currentResource.contains("stamp_") && stampsEnabled)) {
	            	byte[] sparkImage = Ncdr.decodeFile(context.getAssets().open(resourceList[i]));
	                is = new ByteArrayInputStream(sparkImage);
	                SpriteParameters parsedParameters = parseSpriteParameters(currentResource, width, height);
	                // Fireworks and sparks are forced to STAR whatever type their name gives;
	                // stamps keep their parsed type.
	                if (currentResource.contains("firework_")) {
	                	parsedParameters.setType(SpriteType.STAR);
	                	fireworksParameters.add(parsedParameters);
	                }
	                else if (currentResource.contains("stamp_")) {
	                	stampsParameters.add(parsedParameters);
	                }
	                else {
	                	parsedParameters.setType(SpriteType.STAR);
	                	sparksParameters.add(parsedParameters);
	                }
					BitmapFactory.decodeStream(is, null, bitmapOptions);
		    		int size = parsedParameters.getSize();
		    		int numberOfPictures = parsedParameters.getFrames();
		    		// Same frame-width search as for sprites, with the bitmap sent to the list
		    		// that matches the name.
		    		for (int j = 0; j < 101; j++) {
		    			if (isInt(((double)(backHeight * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j)) / ((double)numberOfPictures))) {
		    				try {
		    					if (currentResource.contains("firework_")) {
		    						fireworks.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(sparkImage, 0, sparkImage.length), backHeight * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j, backHeight * size / 100, true));
		    					}
		    					else if (currentResource.contains("stamp_")) {
		    						stamps.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(sparkImage, 0, sparkImage.length), backHeight * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j, backHeight * size / 100, true));
		    					}
		    					else {
		    						sparks.add(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(sparkImage, 0, sparkImage.length), backHeight * size / 100 * bitmapOptions.outWidth / bitmapOptions.outHeight - j, backHeight * size / 100, true));
		    					}
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}
		    				break;
		    			}
		    		}
		            is.close();
	            }
	        }
	    } 
		catch (IOException e1) {
	        e1.printStackTrace();
	    }
		// Returns true even when assets failed to load, because each exception is only printed.
		return true;
	}
	
	/**
	 * Loads a bitmap whose asset name contains the given string and scales it to the screen.
	 * @param context Context instance.
	 * @param resource Part of the asset name.
	 * @param width Width of Android screen.
	 * @param height Height of Android screen.
	 * @return Scaled bitmap or null if none was loaded.
	 */
	public Bitmap getBitmap(Context context, String resource, int width, int height) {
		String[] resourceList = null;
		bitmapOptions.inJustDecodeBounds = true;
		try {
			resourceList = context.getAssets().list("");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		// Matches the requested text against the names as listed, not against Ncdr.decryptName
		// output, and returns the first match that scales without an exception.
		for (String currentResource : resourceList) {
			if (currentResource.contains(resource)) {
				byte[] bitmapByteArray = null;
				try {
					bitmapByteArray = Ncdr.decodeFile(context.getAssets().open(currentResource));
				} catch (IOException e) {
					e.printStackTrace();
				}
				is = new ByteArrayInputStream(bitmapByteArray);
				BitmapFactory.decodeStream(is, null, bitmapOptions);
				float aspectRatio = ((float)width) / ((float)height);
				float aspectRatioBack = ((float)bitmapOptions.outWidth) / ((float)bitmapOptions.outHeight);
				try { 
					if (aspectRatio > aspectRatioBack) { //horizontal
						Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), width, (int)(width / aspectRatioBack), true);
						// Crops the taller scaled image to the screen, centred vertically. On a
						// 1920x1080 screen with a 1.33 image, the scaled size is 1920x1440 and the
						// crop starts at y = (1440-1080)/2 = 180.
						return Bitmap.createBitmap(sourceBitmap, 0, (int)(width / aspectRatioBack - height) / 2, width, height);
					}
					else { //vertical
						Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), (int)(height * aspectRatioBack), height, true);
						// The vertical case keeps the full scaled width, which can be wider than
						// the screen.
						return Bitmap.createBitmap(sourceBitmap, 0, 0, (int)(height * aspectRatioBack), height);
					}		
				}
				catch (OutOfMemoryError e) { //Retry without filtering
    				// Same scaling and cropping again with filtering off after an
    				// OutOfMemoryError.
    				try {
    					if (aspectRatio > aspectRatioBack) { //horizontal
    						Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), width, (int)(width / aspectRatioBack), false);
							return Bitmap.createBitmap(sourceBitmap, 0, (int)(width / aspectRatioBack - height) / 2, width, height);
    					}
    					else { //vertical
    						Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), (int)(height * aspectRatioBack), height, false);
							return Bitmap.createBitmap(sourceBitmap, 0, 0, (int)(height * aspectRatioBack), height);
    					}
					} 
    				catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					}
    			}
				catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Loads an overlay bitmap matching the given name and screen orientation.
	 * @param context Context instance.
	 * @param name Part of the decrypted asset name.
	 * @param width Width of Android screen.
	 * @param height Height of Android screen.
	 * @return Scaled overlay bitmap or null if none was loaded.
	 */
	public Bitmap getOverlay(Context context, String name, int width, int height) {
		// Any name shorter than two characters, including the empty string, gives no overlay.
		if (name.length() < 2) {
			return null;
		}
		if (width < height) {
			// On a portrait screen a landscape name is switched to its "_vert" form, so the same
			// setting finds the portrait asset.
			name = name.replace("_hor", "_vert");
		}
		String[] resourceList = null;
		try {
			resourceList = context.getAssets().list("");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		String[] resourceDecList = new String[resourceList.length];
		for (int i = 0 ; i < resourceList.length; i++) {
			resourceDecList[i] = Ncdr.decryptName(resourceList[i]);
		}
		bitmapOptions.inJustDecodeBounds = true;
		for (int i = 0; i < resourceList.length; i++) {
			String currentResource = resourceDecList[i];
			if (currentResource.contains(name)) { 
				// Same orientation rule as backgrounds: a square screen matches no overlay.
				if ((width > height && !currentResource.contains("_vert")) || (width < height && !currentResource.contains("_hor"))) { //Orientation of screen
					byte[] bitmapByteArray = null;
					try {
						bitmapByteArray = Ncdr.decodeFile(context.getAssets().open(resourceList[i]));
					} catch (IOException e) {
						e.printStackTrace();
					}
					is = new ByteArrayInputStream(bitmapByteArray);
					BitmapFactory.decodeStream(is, null, bitmapOptions);
					float aspectRatio = ((float)width) / ((float)height);
					float aspectRatioBack = ((float)bitmapOptions.outWidth) / ((float)bitmapOptions.outHeight);
					try { 
						// Top and bottom strips are scaled to the screen width only, with height
						// from their own ratio and no cropping.
						if (currentResource.contains("_bottom") || currentResource.contains("_top")) {
							return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), width, (int)(width / aspectRatioBack), true);						
						}
						try {
							if (aspectRatio > aspectRatioBack) { //horizontal
								Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), width, (int)(width / aspectRatioBack), true);
								return Bitmap.createBitmap(sourceBitmap, 0, (int)(width / aspectRatioBack - height) / 2, width, height);
							}
							else { //vertical
								Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), (int)(height * aspectRatioBack), height, true);
								// Unlike getBitmap, this vertical case crops the width centred. On
								// a 1080x1920 screen with a 1.33 image, the scaled size is
								// 2560x1920 and the crop starts at x = (2560-1080)/2 = 740.
								return Bitmap.createBitmap(sourceBitmap, (int)(height * aspectRatioBack - width) / 2, 0, width, height);
							}		
						}
						catch (OutOfMemoryError e) { //Retry without filtering
		    				try {
		    					if (aspectRatio > aspectRatioBack) { //horizontal
		    						Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), width, (int)(width / aspectRatioBack), false);
									return Bitmap.createBitmap(sourceBitmap, 0, (int)(width / aspectRatioBack - height) / 2, width, height);
		    					}
		    					else { //vertical
		    						Bitmap sourceBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), (int)(height * aspectRatioBack), height, false);
									return Bitmap.createBitmap(sourceBitmap, (int)(height * aspectRatioBack - width) / 2, 0, width, height);
		    					}
							} 
		    				catch (IllegalArgumentException ex) {
								ex.printStackTrace();
							}
		    			}
					}
					catch (IllegalArgumentException ex) {
						ex.printStackTrace();
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Loads mist bitmap from assets.
	 * @param context Context instance
	 * @param width Width of Android screen.
	 * @param height Height of Android screen.
	 * @return Mist bitmap scaled to screen width or null if none was loaded.
	 */
	public Bitmap getMist(Context context, int width, int height) {
		String[] resourceList = null;
		bitmapOptions.inJustDecodeBounds = true;
		try {
			resourceList = context.getAssets().list("");
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		for (String currentResource : resourceList) {
			String currentResourceDec = Ncdr.decryptName(currentResource);
			// Takes the first asset whose name from Ncdr.decryptName contains "fog_".
			if (currentResourceDec.contains("fog_")) { 
				byte[] bitmapByteArray = null;
				try {
					bitmapByteArray = Ncdr.decodeFile(context.getAssets().open(currentResource));
				} catch (IOException e) {
					e.printStackTrace();
				}
				is = new ByteArrayInputStream(bitmapByteArray);
				BitmapFactory.decodeStream(is, null, bitmapOptions);
				float aspectRatioBack = ((float)bitmapOptions.outWidth) / ((float)bitmapOptions.outHeight);
				try { 
					// Scaled to the screen width, with height from the image ratio and no crop. A
					// 1000x400 mist image on a 1080-wide screen becomes 1080x432.
					return Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(bitmapByteArray, 0, bitmapByteArray.length), width, (int)(width / aspectRatioBack), true);						
				}
				catch (IllegalArgumentException ex) {
					ex.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Picks a sound and starts playing it.
	 * @param context Context instance.
	 * @return True if play is successful, false if not.
	 */
	public boolean playSound(Context context) {
		// Returns false when LoadResources has not run, clear has run, or no sound asset was
		// found.
		if (audioTracks == null || audioTracks.size() == 0) {
			return false;
		}
		// Releases the previous player so only one track plays.
		stopSound();
		// Picks uniformly from all loaded tracks, so the same track can repeat.
		int track = randomGen.nextInt(audioTracks.size());
		byte[] audioTrack = audioTracks.get(track);
		// A failure inside playByteArray is only printed, so this still returns true.
		playByteArray(context, audioTrack);
		return true;
	}
	
	//Supplementary function
	private void playByteArray(Context context, byte [] mp3SoundByteArray) {		
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The stored level runs from 0 to 100 and defaults to 50; 50 gives a volume of 0.5f on
		// both channels.
		int volumeInt = prefs.getInt("volumeLevel", 50); 
		float volume = ((float)volumeInt) / 100.0f;
		try {
	        // The bytes go to a file in the cache directory because the player is given a file
	        // path. The file is deleted once the player has opened it.
	        File tempMp3 = File.createTempFile("TCL", "mp3", context.getCacheDir());
	        // Also marks the file for removal at exit in case the delete below does not happen.
	        tempMp3.deleteOnExit();
	        FileOutputStream fos = new FileOutputStream(tempMp3);
	        fos.write(mp3SoundByteArray);
	        fos.close();
			mediaPlayer = new MediaPlayer();
	        mediaPlayer.setDataSource(tempMp3.getPath());
	        tempMp3.delete();
			mediaPlayer.setVolume(volume, volume);
	        // Prepares synchronously, so start runs only once the data is ready.
	        mediaPlayer.prepare();
	        mediaPlayer.start();
	    } 
		catch (IOException ex) {
	        ex.printStackTrace();
	    }
	}
	
	/**
	 * Stops sound playing.
	 * @return True if success and false if not.
	 */
	public boolean stopSound() {
		// Gives false only before any player exists and true in every other case.
		if (mediaPlayer == null) {
			return false;
		}
		try {
			// A player already released by an earlier call makes isPlaying throw
			// IllegalStateException. That exception is caught, so repeated calls still return
			// true.
			if (mediaPlayer.isPlaying()) {
				mediaPlayer.pause();
				mediaPlayer.stop();
			}
			mediaPlayer.release();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		return true;
	}
	
	//Supplementary functions
	private SpriteParameters parseSpriteParameters(String resourceName, int width, int height) {
		// Splits the name on underscores and sets one parameter per recognised token; tokens it
		// does not recognise are only counted.
		SpriteParameters parameters = new SpriteParameters();
		int size = 0;
		int position = 0;
		String[] arr = resourceName.split("_");
		for (String element : arr) {
			// Only the last token loses everything from its first dot onward, so "10pr.png" is
			// read as "10pr".
			if (position++ == arr.length - 1) {
				element = element.split("\\.")[0];
			}
			if (element.endsWith("fr")) {
				// Numeric tokens keep the digits before the first lowercase letter: "12fr" sets 12
				// frames and "10pr" sets a size of 10 percent. A token with no leading digits
				// throws NumberFormatException out of this method and out of LoadResources.
				parameters.setFrames(Integer.valueOf(element.split("[a-z]")[0]));
			}
			else if (element.endsWith("pr")) {
				parameters.setSize(Integer.valueOf(element.split("[a-z]")[0]));
			}
			else if (element.endsWith("pos")) {
				// The position token has the form "XposYpos", and a leading n marks a negative
				// number. "n5pos20pos" splits into "n5" and "20", giving Point(-5, 20).
				String xString = element.split("pos")[0];
				String yString = element.split("pos")[1];
				int x;
				if (xString.startsWith("n")) {
					x = Integer.valueOf(xString.replaceFirst("n", "-"));
				}
				else {
					x = Integer.valueOf(xString);
				}
				int y;
				if (yString.startsWith("n")) {
					y = Integer.valueOf(yString.replaceFirst("n", "-"));
				}
				else {
					y = Integer.valueOf(yString);
				}
				parameters.setPosition(new Point(x, y));
			}
			else if (element.equals("tr")) {
				parameters.setTrajectoryRandom(true);
			}
			else if (element.endsWith("ms")) {
				// "500ms" sets a delay of 500.
				parameters.setDelay(Integer.valueOf(element.split("[a-z]")[0]));
			}
			else if (element.endsWith("gr")) { 
				// A negative value is written as "3ngr", because the digits must come before any
				// letter. Here an n anywhere in the token makes the result negative.
				if (element.contains("n")) {
					int gravity = Integer.valueOf(element.split("[a-z]")[0]);
					if (gravity == 0) {
						parameters.setGravity(0);
					}
					else {
						// The value is per mille of the longer screen side: 3 on a 1920 side gives
						// 5.76, stored as 5 or -5. A nonzero result below 1 is raised to a
						// magnitude of 1.
						float calculatedGravity = (float)((width > height) ? width : height) * gravity / 1000.0f; //Scale by the longer screen side
						if (calculatedGravity < 1.0f) {
							parameters.setGravity(-1);
						}
						else {
							parameters.setGravity(-(int)calculatedGravity);
						}
					}
				}
				else { 
					int gravity = Integer.valueOf(element.split("[a-z]")[0]);
					if (gravity == 0) {
						parameters.setGravity(0);
					}
					else {
						float calculatedGravity = (float)((width > height) ? width : height) * gravity / 1000.0f; //Scale by the longer screen side
						if (calculatedGravity < 1.0f) {
							parameters.setGravity(1);
						}
						else {
							parameters.setGravity((int)calculatedGravity);
						}
					}
				}
			}
			else if (element.endsWith("wd")) {
				// Wind uses the same per mille rule and the same n sign marker as gravity, with
				// the token ending in "wd".
				if (element.contains("n")) {
					int wind = Integer.valueOf(element.split("[a-z]")[0]);
					if (wind == 0) {
						parameters.setWind(0);
					}
					else {
						float calculatedWind = (float)((width > height) ? width : height) * wind / 1000.0f; //Scale by the longer screen side
						if (calculatedWind < 1.0f) {
							parameters.setWind(-1);
						}
						else {
							parameters.setWind(-(int)calculatedWind);
						}		
					}
				}
				else {
					int wind = Integer.valueOf(element.split("[a-z]")[0]);
					if (wind == 0) {
						parameters.setWind(0);
					}
					else {
						float calculatedWind = (float)((width > height) ? width : height) * wind / 1000.0f; //Scale by the longer screen side
						if (calculatedWind < 1.0f) {
							parameters.setWind(1);
						}
						else {
							parameters.setWind((int)calculatedWind);
						}			
					}
				}
			}
			else if (element.equals("firefly")) {
				// Type tokens must equal the whole token; when several appear, the last one sets
				// the type.
				parameters.setType(SpriteType.FIREFLY);
			}
			else if (element.equals("star")) {
				parameters.setType(SpriteType.STAR);
			}
			else if (element.equals("butterfly")) {
				parameters.setType(SpriteType.BUTTERFLY);
			}
			else if (element.equals("bubble")) {
				parameters.setType(SpriteType.BUBBLE);
			}
			else if (element.equals("leaf")) {
				parameters.setType(SpriteType.LEAF);
			}
			else if (element.equals("cloud")) {
				parameters.setType(SpriteType.CLOUD);
			}
			else if (element.equals("fish")) {
				parameters.setType(SpriteType.FISH);
			}
			else if (element.equals("bird")) {
				parameters.setType(SpriteType.BIRD);
			}
			else if (element.equals("diamond")) {
				parameters.setType(SpriteType.DIAMOND);
			}
			else if (element.equals("flower")) {
				parameters.setType(SpriteType.FLOWER);
			}
			else if (element.equals("heart")) {
				parameters.setType(SpriteType.HEART);
			}
			else if (element.equals("snow")) {
				parameters.setType(SpriteType.SNOW);
			}
			else if (element.equals("coffee")) {
				parameters.setType(SpriteType.COFFEE);
			}
			else if (element.equals("nut")) {
				parameters.setType(SpriteType.NUT);
			}
			else if (element.equals("rain")) {
				parameters.setType(SpriteType.RAIN);
			}
			else if (element.equals("snowfall")) {
				parameters.setType(SpriteType.SNOWFALL);
			}
			else if (element.equals("pumpkin")) {
				parameters.setType(SpriteType.PUMPKIN);
			}
			else if (element.equals("meteor")) {
				parameters.setType(SpriteType.METEOR);
			}
			else if (element.equals("static")) {
				parameters.setType(SpriteType.STATIC);
			}
			else if (element.equals("rotate")) {
				// Behaviour tokens add to a collection instead of replacing, so a sprite can both
				// rotate and scale.
				parameters.addBehavior(SpriteBehavior.ROTATE);
			}
			else if (element.equals("pendulum")) {
				parameters.addBehavior(SpriteBehavior.PENDULUM);
			}
			else if (element.equals("scale")) {
				parameters.addBehavior(SpriteBehavior.SCALE);
			}
			else if (element.equals("press")) {
				parameters.addBehavior(SpriteBehavior.PRESS);
			}
			else if (element.equals("firework")) {
				parameters.addBehavior(SpriteBehavior.FIREWORK);
			}
			else if (element.equals("stamp")) {
				parameters.addBehavior(SpriteBehavior.STAMP);
			}
			else {
				size++;
			}
		}
		return parameters;
	}
	
	/**
	 * True when the value has no fractional part after truncation, so 219.0 gives true and 219.43
	 * gives false.
	 */
	private boolean isInt(double number) {
		int converted = (int)number;
		return ((number - converted) == 0.0);
	}
	
	/**
	 * Drops the sprite, stamp and background bitmaps and the sound tracks, and resets the decode
	 * options. Sparks, fireworks and every parameter list are left as they were.
	 */
	public void clear() {
		sprites = new ArrayList<Bitmap>();
		stamps = new ArrayList<Bitmap>();
		grounds = new ArrayList<Bitmap>();
		bitmapOptions = new BitmapFactory.Options();
		audioTracks = null;
		System.gc();
	}
}
