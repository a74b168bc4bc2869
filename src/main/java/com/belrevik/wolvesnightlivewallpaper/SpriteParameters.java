/*
 * A plain holder that setters fill field by field; only the frame count and size can be read back.
 */
package com.belrevik.wolvesnightlivewallpaper;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * What a sprite's asset name says of it (see Resources.parseSpriteParameters). A sprite has one
 * frame unless its name says more.
 */
public class SpriteParameters
{
	/**
	 * A sprite has one frame until setFrames changes it.
	 */
	private int frames = 1;
	private int size;
	private Point position;
	private boolean trajectoryRandom;
	private int delay;
	private int gravity;
	private int wind;
	private SpriteType type;
	/**
	 * Behaviours build up in the order they are added, and duplicates are kept.
	 */
	private List<SpriteBehavior> behaviors = new ArrayList<SpriteBehavior>();

	public int getFrames()
	{
		return frames;
	}

	public void setFrames(int frames)
	{
		this.frames = frames;
	}

	public int getSize()
	{
		return size;
	}

	public void setSize(int size)
	{
		this.size = size;
	}

	public void setPosition(Point position)
	{
		this.position = position;
	}

	public void setTrajectoryRandom(boolean trajectoryRandom)
	{
		this.trajectoryRandom = trajectoryRandom;
	}

	public void setDelay(int delay)
	{
		this.delay = delay;
	}

	public void setGravity(int gravity)
	{
		this.gravity = gravity;
	}

	public void setWind(int wind)
	{
		this.wind = wind;
	}

	public void setType(SpriteType type)
	{
		this.type = type;
	}

	public void addBehavior(SpriteBehavior behavior)
	{
		behaviors.add(behavior);
	}
}
