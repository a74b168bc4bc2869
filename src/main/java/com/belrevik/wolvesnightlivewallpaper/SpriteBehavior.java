/*
 * The kinds of motion a sprite can be given in SpriteParameters.
 */
package com.belrevik.wolvesnightlivewallpaper;

public enum SpriteBehavior
{
	ROTATE,
	PENDULUM,
	SCALE,
	PRESS,
	FIREWORK,
	STAMP;
}
