/*
 * The kinds of sprite that SpriteParameters.setType can record.
 */
package com.belrevik.wolvesnightlivewallpaper;

public enum SpriteType
{
	FIREFLY,
	STAR,
	BUTTERFLY,
	BUBBLE,
	LEAF,
	CLOUD,
	FISH,
	BIRD,
	DIAMOND,
	FLOWER,
	HEART,
	SNOW,
	COFFEE,
	NUT,
	RAIN,
	SNOWFALL,
	PUMPKIN,
	METEOR,
	STATIC;
}
